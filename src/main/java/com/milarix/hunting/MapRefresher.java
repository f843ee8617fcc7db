/*
 * All its work happens in the constructor: creating one asks the map view to redraw on a later
 * frame.
 */
package com.milarix.hunting;

/**
 * Redraws a map tab's MapView once its overlays have changed; safe from any thread.
 */
public class MapRefresher {
	public MapRefresher(LocationMap locationMap) {
		locationMap.mapView.postInvalidate();
	}
}
