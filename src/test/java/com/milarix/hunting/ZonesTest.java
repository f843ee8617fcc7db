/*
 * Exercises the map screen's zone tabs through the AppTest fixture. Each test opens the map and
 * selects tab 2 (the scent cone tab, by its icon) or tab 3. It then reaches a zone by focusing a
 * marker, pressing an options button, long-pressing or picking an hour, and waits until
 * map.zoneOverlay has an arrow. The arrow's GeoPoint is in E6 integers (millionths of a degree)
 * and is compared with the location to check which way the reversed wind carries the zone.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.milarix.hunting.locationDetails.LocationOptions;

import org.junit.Test;

public class ZonesTest extends AppTest {
	/** Selects the named marker of the current tab as a tap does, and waits for its zone. */
	OverlayItem selectZoneOf(String name) throws Exception {
		// The loop does not stop at the first match. If titles repeat, every match is focused in
		// turn and the last one decides the zone.
		for (int i = 0; i < map.itemOverlay.size(); i++)
			if (name.equals(map.itemOverlay.getItem(i).getTitle()))
				map.focusItem(map.itemOverlay.getItem(i), i);
		return waitForArrow();
	}

	/**
	 * Both checks are needed: zoneOverlay starts null, and the arrow is set some time after the
	 * overlay exists, as the last test's wait shows.
	 */
	OverlayItem waitForArrow() throws Exception {
		Host.waitFor(() -> map.zoneOverlay != null && map.zoneOverlay.getArrowItem() != null);
		return map.zoneOverlay.getArrowItem();
	}

	Drawable tabIcon(int tab) {
		// Android orders compound drawables left, top, right, bottom, so index 1 is the tab's top
		// icon.
		return ((TextView) MapManager.tabHost.getTabWidget().getChildAt(tab)).getCompoundDrawables()[1];
	}

	@Test
	public void scentConeTabShowsItsLocationsAndTheConeDownwind() throws Exception {
		openMap();
		selectTab(2);
		assertEquals(2, map.itemOverlay.size());
		// Two loads of one resource give distinct Drawables that share one ConstantState, so this
		// checks that the tab shows its selected icon.
		assertSame(mapManager.getResources().getDrawable(R.drawable.tab_scentcone_selected).getConstantState(),
				tabIcon(2).getConstantState());
		GeoPoint oak = new GeoPoint(45500000, -93500000);
		GeoPoint cone = selectZoneOf("Oak Stand").getPoint();
		// The first hour's wind is from the north, so the cone lies south of the stand.
		assertEquals(oak.getLongitudeE6(), cone.getLongitudeE6());
		assertTrue(cone.getLatitudeE6() < oak.getLatitudeE6());
		assertEquals("Oak Stand", ((TextView) MapManager.trackLayout.findViewById(R.id.trackName)).getText().toString());
	}

	@Test
	public void setZoneTabsHourPickRedrawsTheZone() throws Exception {
		openMap();
		selectTab(3);
		assertEquals(2, map.itemOverlay.size());
		GeoPoint north = selectZoneOf("Duck Slough").getPoint();
		MapManager.trackLayout.findViewById(R.id.trackButton).performClick();
		NotePad hours = open(NotePad.class);
		ListView list = (ListView) ((LinearLayout) hours.findViewById(R.id.notepad_layout)).getChildAt(0);
		assertEquals("10 AM", list.getAdapter().getItem(1));
		// Position 1 is the "10 AM" hour checked above. The arrow is read below with no wait, so
		// this pick must redraw the zone before returning.
		list.performItemClick(null, 1, 1);
		// The wind from the west carries the zone east of the slough.
		GeoPoint west = map.zoneOverlay.getArrowItem().getPoint();
		assertEquals(45510000, west.getLatitudeE6());
		assertTrue(west.getLongitudeE6() > -93490000);
		assertTrue(north.getLatitudeE6() < 45510000);
		assertEquals("10 AM", ((TextView) MapManager.trackLayout.findViewById(R.id.trackName)).getText().toString());
	}

	@Test
	public void scentConeFromTheOptionsOpensThatTabOnTheLocation() throws Exception {
		openMap();
		LocationOptions options = optionsOf("Camp");
		options.findViewById(R.id.scent_cone_btn).performClick();
		finish(options, map);
		Host.idleFor(1000);
		// The map is read again because the map shown after the options close need not be the
		// instance opened above.
		map = MapManager.currentMap;
		waitForArrow();
		assertEquals(2, MapManager.mapMode);
		assertEquals("Camp", map.zoneOverlay.getLocation().getName());
		assertEquals(new GeoPoint(45490000, -93510000), map.mapView.getMapCenter());
	}

	@Test
	public void aLongPressOnAZoneTabDropsALocationWithItsZone() throws Exception {
		openMap();
		selectTab(2);
		GeoPoint pressed = map.mapView.getProjection().fromPixels(100, 100);
		long now = android.os.SystemClock.uptimeMillis();
		// The up event is sent only after the zone appears, so the zone must come from holding the
		// press, not from a tap.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Host.waitFor(() -> map.zoneOverlay != null && map.zoneOverlay.getArrowItem() != null);
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		// The location stores degrees while GeoPoint holds E6, hence the division by 1E6 and a
		// tolerance of one E6 unit.
		assertEquals(pressed.getLatitudeE6() / 1E6, map.zoneOverlay.getLocation().getLatitude(), 1E-6);
		assertEquals(4, MapManager.allLocations.size());
	}

	@Test
	public void aSearchOnTheMapTabLeavesTheSetZoneTabAllItsLocationsAndNoZone() throws Exception {
		GeocoderService.addPlace("Mille Lacs Lake", "Minnesota", 46.2, -93.65);
		openMap();
		mapManager.findViewById(R.id.searchToggle).performClick();
		MapManager.searchField.setText("mille lacs");
		MapManager.searchGoButton.performClick();
		Host.waitFor(() -> MapManager.allLocations.size() == 4);
		selectTab(3);
		// The searched place is now in allLocations, yet it is not among the set zone tab's 2
		// markers and gets no zone.
		assertEquals(2, map.itemOverlay.size());
		assertNull(map.zoneOverlay);
	}

	@Test
	public void theArrowLiesAlongTheReversedWindInItsQuadrant() throws Exception {
		openMap();
		selectTab(3);
		MapManager.spanLatitude = 0.01;
		LocationItem spot = (LocationItem) MapManager.allLocations.get(0);
		ZoneOverlay zone = new ZoneOverlay(spot, map);
		map.zoneOverlay = zone;
		Host.waitFor(() -> zone.getArrowItem() != null);
		// The expected angle is the direction plus 180. For example, 150 gives 330: 10000 × cos
		// 330 ≈ 8660 east and 10000 × sin 330 = -5000 south. Every row assumes an arrow 10000 E6
		// long, matching the 0.01 span set above.
		int[][] expected = {
				// direction, then the arrow's offset in E6: longitude, latitude
				{270, 0, 10000}, // angle 90: north
				{150, 8660, -5000}, // angle 330: east and south
				{330, -8660, 5000}, // angle 150: west and north
				{180, 10000, 0}, // angle 360: east
				{60, -5000, -8660}}; // angle 240: west and south
		for (int[] row : expected) {
			zone.getSegments().clear();
			zone.getSegments().add(new ZoneSegment("", row[0]));
			map.drawZoneOverlay(zone);
			GeoPoint end = zone.getArrowItem().getPoint();
			// The offset is taken from the spot's own E6 coordinates, and a tolerance of 2 absorbs
			// rounding of the cosine and sine.
			assertEquals(row[0] + " lng", row[1], end.getLongitudeE6() - map.toE6(spot.getLongitude()), 2);
			assertEquals(row[0] + " lat", row[2], end.getLatitudeE6() - map.toE6(spot.getLatitude()), 2);
		}
	}
}
