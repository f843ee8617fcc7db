/*
 * Extends the built-in device-location overlay. Each new fix is first handled by the base class
 * and then passed on as a fresh home item to MapManager's name lookup, tagged "change".
 */
package com.milarix.hunting;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The device's position on a map tab. Each fix becomes the home LocationItem, named by its
 * address (LocationChangeLoader puts it on the map).
 */
public class LocationOverlay extends MyLocationOverlay {
	private final LocationMap locationMap;

	public LocationOverlay(Context context, LocationMap locationMap, MapView mapView) {
		super(context, mapView);
		this.locationMap = locationMap;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The base class updates its own position and drawing before the app builds its item.
		super.onLocationChanged(location);
		LocationItem home = new LocationItem(true);
		home.setLatitude(location.getLatitude());
		home.setLongitude(location.getLongitude());
		home.setName("Current Location");
		// The name "Current Location" stays until the lookup replaces it.
		locationMap.mapManager.loadLocationName(home, "change");
	}
}
