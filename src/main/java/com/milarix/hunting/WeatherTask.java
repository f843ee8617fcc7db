/*
 * Runnable that puts the weather info bubble over the selected marker. It creates the bubble once
 * on the LocationMap and reuses it afterwards. The title comes from MapManager.pendingLocation,
 * not from the selected marker.
 */
package com.milarix.hunting;

import android.view.ViewGroup;

import com.google.android.maps.MapView;

/**
 * Shows a place's current weather in the info bubble over the selected marker (when show is set).
 */
public class WeatherTask implements Runnable {
	private final LocationMap locationMap;
	private final WeatherInfo weather;
	private final boolean show;

	public WeatherTask(LocationMap locationMap, WeatherInfo weather, boolean show) {
		this.locationMap = locationMap;
		this.weather = weather;
		this.show = show;
	}

	public void run() {
		// Nothing is shown when show is false or no marker is selected, since the bubble is
		// anchored to that marker's point.
		if (!show || locationMap.selectedItem == null)
			return;
		if (locationMap.infoBubble == null)
			locationMap.infoBubble = new InfoBubble(locationMap);
		// The bubble is removed first because a view can have only one parent, and adding it while
		// it is still attached would throw.
		locationMap.mapView.removeView(locationMap.infoBubble);
		locationMap.infoBubble.show(MapManager.pendingLocation.getName(), weather);
		// BOTTOM_CENTER puts the bubble's bottom edge on the marker's point, so the bubble sits
		// above the marker.
		locationMap.mapView.addView(locationMap.infoBubble, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				locationMap.selectedItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		// clearInfoBubble takes the views listed here off the map.
		if (!MapManager.scentConeLocations.contains(locationMap.infoBubble))
			MapManager.scentConeLocations.add(locationMap.infoBubble);
	}
}
