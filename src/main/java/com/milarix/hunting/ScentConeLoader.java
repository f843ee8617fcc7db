/*
 * Uses the shared currentMap rather than looking a tab up. It clears the map's zone before it
 * draws the displayed locations. isLoading is reset as soon as it is read, so the centre-and-zone
 * step happens for one load only. Otherwise the first displayed location becomes the centre.
 */
package com.milarix.hunting;

import com.google.android.maps.GeoPoint;

/**
 * Runs once a zone tab's locations have arrived (code 2): draws them and, when a location was
 * sent here from its options (MapManager.isLoading), centres on it and loads its zone.
 */
public class ScentConeLoader implements Runnable {
	private final MapManager mapManager;

	public ScentConeLoader(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	public void run() {
		LocationMap map = MapManager.currentMap;
		map.setMapManager(mapManager);
		map.zoneOverlay = null;
		map.drawLocations(MapManager.displayedLocations);
		map.setupZoomControls(map.mapView);
		if (MapManager.isLoading) {
			MapManager.isLoading = false;
			// toE6 turns degrees into millionths, and the same pair both centres the map and picks
			// the location for the zone.
			int lat = map.toE6(MapManager.centerLatitude), lng = map.toE6(MapManager.centerLongitude);
			map.mapView.getController().animateTo(new GeoPoint(lat, lng));
			map.zoneOverlay = new ZoneOverlay(map.findLocationAt(lat, lng), map);
		} else if (MapManager.displayedLocations.size() > 0) {
			LocationItem first = (LocationItem) MapManager.displayedLocations.get(0);
			map.mapView.getController().setCenter(new GeoPoint(map.toE6(first.getLatitude()), map.toE6(first.getLongitude())));
		}
		mapManager.dismissProgressDialog();
	}
}
