/*
 * Runs on the UI thread. On success the item goes into both the map's own locationList and
 * allLocations, and the whole locationList is drawn again.
 */
package com.milarix.hunting;

/**
 * Finishes a long-press location once its address lookup is done: the new marker is drawn and
 * centred, which opens its bubble. A failed lookup drops it with a message.
 */
public class LocationLookupTask implements Runnable {
	private final LocationMap locationMap;
	private final boolean loadLocation;

	public LocationLookupTask(LocationMap locationMap, boolean loadLocation) {
		this.locationMap = locationMap;
		this.loadLocation = loadLocation;
	}

	public void run() {
		locationMap.runOnUiThread(new Runnable() {
			public void run() {
				if (!loadLocation) {
					// On failure the flag is cleared and neither list changes.
					LocationMap.isNewLocation = false;
					locationMap.showToast("Unable to load this location.");
					return;
				}
				locationMap.locationList.add(locationMap.currentLocation);
				MapManager.allLocations.add(locationMap.currentLocation);
				LocationMap.pendingCenter = true;
				locationMap.drawLocations(locationMap.locationList);
			}
		});
	}
}
