/*
 * Turns the first geocoder result for a search into a new, centred location on the shared map, or
 * shows a message when the search found nothing. run may be called from any thread, because its
 * work is posted to the UI thread, where the static MapManager results and flags are read and set.
 */
package com.milarix.hunting;

import android.location.Address;

/**
 * Takes the geocoder's match for a search: a new location there, centred; no match, a message.
 */
public class SearchLoader implements Runnable {
	private final MapManager mapManager;

	public SearchLoader(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	public void run() {
		mapManager.runOnUiThread(new Runnable() {
			public void run() {
				// A null list and an empty one are treated alike, and searchPending is cleared so
				// no search stays marked as waiting.
				if (MapManager.geocodeResults == null || MapManager.geocodeResults.isEmpty()) {
					MapManager.searchPending = false;
					mapManager.showMessage("No location was found for that search.");
					return;
				}
				// Only the first result is used, and the cast is needed because geocodeResults is
				// read as a raw list.
				Address match = (Address) MapManager.geocodeResults.get(0);
				String name = match.getAddressLine(0) != null ? match.getAddressLine(0) : match.getFeatureName();
				// Both flags are set before startNewLocation is called, so they already hold while
				// it runs.
				MapManager.searchPending = true;
				LocationMap.pendingCenter = true;
				MapManager.currentMap.startNewLocation(match.getLatitude(), match.getLongitude(), name, true);
			}
		});
	}
}
