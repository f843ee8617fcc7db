/*
 * Posts all of its work to the UI thread, because it changes shared lists, the current overlay and
 * a view. The position in allLocations doubles as the marker index. That holds only while
 * allLocations and the overlay's items stay in the same order.
 */
package com.milarix.hunting;

import android.view.View;

import java.util.ArrayList;

/**
 * Puts a new device fix on the map: the home item replaces the last one at the front of
 * allLocations, and on the Location Map tab its speck is drawn at marker index 0.
 */
public class LocationChangeLoader implements Runnable {
	private final MapManager mapManager;
	private final LocationItem home;

	public LocationChangeLoader(MapManager mapManager, LocationItem home) {
		this.mapManager = mapManager;
		this.home = home;
	}

	public void run() {
		mapManager.runOnUiThread(new Runnable() {
			public void run() {
				LocationMap map = MapManager.currentMap;
				// LocationItem does not override equals, so indexOf finds the exact previous
				// device object.
				int old = MapManager.allLocations.indexOf(MapManager.deviceLocation);
				if (old >= 0) {
					MapManager.allLocations.remove(old);
					// The size check skips removing a marker when the overlay holds fewer items
					// than that index.
					if (map.itemOverlay != null && old < map.itemOverlay.size())
						map.itemOverlay.removeItemAt(old);
				}
				MapManager.deviceLocation = home;
				MapManager.allLocations.add(0, home);
				MapManager.hasLocationFix = true;
				MapManager.progressBarLayout.setVisibility(View.GONE);
				// In any other mode the new home item is stored but not drawn.
				if (MapManager.mapMode == 0) {
					ArrayList<LocationItem> list = new ArrayList<LocationItem>();
					list.add(home);
					map.drawLocations(list);
				}
			}
		});
	}
}
