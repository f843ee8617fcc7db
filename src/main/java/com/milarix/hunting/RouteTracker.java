/*
 * Wires the shared track bar held in MapManager.trackLayout: the constructor looks up the bar's
 * name view and sets the button's listener. On a click, the button collects one label per segment
 * of the current map's zone and opens NotePad with them. Nothing happens when there is no zone or
 * the zone has no segments.
 */
package com.milarix.hunting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * The track bar of the ScentCone and SetZone tabs: the zone's name, and the hour picker (NotePad
 * "TRACKER") whose pick redraws the zone for that hour's segment.
 */
public class RouteTracker {
	public final TextView locationName;
	private final LocationMap locationMap;

	public RouteTracker(LocationMap map) {
		locationMap = map;
		locationName = (TextView) MapManager.trackLayout.findViewById(R.id.trackName);
		MapManager.trackLayout.findViewById(R.id.trackButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads currentMap when clicked, not the map given to the constructor, so it lists
				// the segments of whichever tab is showing.
				ZoneOverlay zone = MapManager.currentMap.zoneOverlay;
				if (zone == null || zone.getSegments().isEmpty())
					return;
				String[] hours = new String[zone.getSegments().size()];
				for (int i = 0; i < hours.length; i++)
					hours[i] = ((ZoneSegment) zone.getSegments().get(i)).getLabel();
				Intent notePad = new Intent(v.getContext(), NotePad.class);
				notePad.putExtra("List", hours);
				notePad.putExtra("NoteType", "TRACKER");
				notePad.putExtra("NoteTitle", "Select an Hour");
				// Started without asking for a result, so nothing about the pick comes back to
				// this listener.
				v.getContext().startActivity(notePad);
			}
		});
	}

	/** Takes the zone's mark off and draws it again for the segment at zoneIndex. */
	public void deleteLocation(int index) {
		if (locationMap.zoneOverlay != null)
			locationMap.drawZoneOverlay(locationMap.zoneOverlay);
	}
}
