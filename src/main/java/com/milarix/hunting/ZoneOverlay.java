/*
 * SAX handler for one location's zone that also starts its own request. Constructing it resets the
 * map's zoneIndex to 0 and sends GET zone/ with the location's coordinates. Each segment element
 * in the reply adds one ZoneSegment in document order. onDataLoaded then hands the overlay to
 * LocationMap.drawZoneOverlay.
 */
package com.milarix.hunting;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The scent cone or set zone of one location: its wind by hour, loaded from the server's zone/
 * reply (&lt;segment label direction&gt;, code 5), then drawn by LocationMap.drawZoneOverlay from
 * the segment at zoneIndex.
 */
public class ZoneOverlay extends DefaultHandler {
	private final LocationItem location;
	private final LocationMap locationMap;
	private final ArrayList<ZoneSegment> segments = new ArrayList<ZoneSegment>();
	private OverlayItem arrowItem;

	public ZoneOverlay(LocationItem location, LocationMap locationMap) {
		this.location = location;
		this.locationMap = locationMap;
		// Resetting zoneIndex here means a newly opened zone is drawn from its first segment.
		locationMap.zoneIndex = 0;
		ApiRequest request = new ApiRequest(locationMap, this, 5, "loading this location's zone");
		request.setMethod("GET");
		request.setLatitude(location.getLatitude());
		request.setLongitude(location.getLongitude());
		request.send("zone/");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A segment without a direction, or with one that is not a number, makes Integer.parseInt
		// throw NumberFormatException during parsing.
		if (qName.equals("segment"))
			segments.add(new ZoneSegment(attributes.getValue("label"),
					Integer.parseInt(attributes.getValue("direction"))));
	}

	/** Draws the zone and names it in the track bar. */
	public void onDataLoaded() {
		locationMap.drawZoneOverlay(this);
		// The track bar's name is set only when a route tracker exists.
		if (locationMap.routeTracker != null)
			locationMap.routeTracker.locationName.setText(location.getName());
	}

	/**
	 * Returns the live list, not a copy, and it stays empty until the reply's segments are parsed.
	 */
	public ArrayList getSegments() {
		return segments;
	}

	public LocationItem getLocation() {
		return location;
	}

	/**
	 * Null until setArrowItem is called.
	 */
	public OverlayItem getArrowItem() {
		return arrowItem;
	}

	public void setArrowItem(OverlayItem arrowItem) {
		this.arrowItem = arrowItem;
	}
}
