/*
 * Points the shared MapManager state at the location_map activity and rebuilds that activity's
 * overlays from allLocations. Only on the first load does it set the span and centre and record
 * that centre as the default position. It ends by setting mapReady and closing the progress
 * dialog. It touches views, so it has to run on the UI thread once the tab's activity exists.
 */
package com.milarix.hunting;

import com.google.android.maps.GeoPoint;

/**
 * Runs once the account's locations have arrived: sets up the Location Map tab (device position,
 * markers, zoom controls), joins the tab listener and centres the map on the first location.
 */
public class LocationListLoader implements Runnable {
	private final MapManager mapManager;

	public LocationListLoader(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	public void run() {
		// Fetches the tab's activity by its tag from the local activity manager; it is null if
		// that tab has not been created.
		LocationMap map = (LocationMap) mapManager.getLocalActivityManager().getActivity("location_map");
		MapManager.currentMap = map;
		MapManager.radarTabTag = "location_map";
		MapManager.displayedLocations = MapManager.allLocations;
		map.setMapManager(mapManager);
		// Clearing first means the location overlay and markers are added fresh each time instead
		// of stacking on earlier ones.
		map.mapView.getOverlays().clear();
		map.setupLocationOverlay();
		map.drawLocations(MapManager.allLocations);
		map.setupZoomControls(map.mapView);
		if (!MapManager.tabLoaded[0]) {
			MapManager.tabLoaded[0] = true;
			map.setSpanLat(0.01);
			map.setSpanLon(0.01);
			if (MapManager.allLocations.size() > 0) {
				LocationItem first = (LocationItem) MapManager.allLocations.get(0);
				map.mapView.getController().setCenter(new GeoPoint(map.toE6(first.getLatitude()), map.toE6(first.getLongitude())));
			}
			// E6 values are millionths of a degree, so 45500000 becomes 45.5.
			MapManager.defaultLatitude = map.mapView.getMapCenter().getLatitudeE6() / 1E6;
			MapManager.defaultLongitude = map.mapView.getMapCenter().getLongitudeE6() / 1E6;
		}
		MapManager.mapReady = true;
		mapManager.dismissProgressDialog();
	}
}
