/*
 * Checks the map tab itself: markers by type, the home item from a GPS fix, the ten-second search
 * timeout, taps, long presses, address search, zoom, help, leaving, and how markers are matched
 * back to locations. Touch input goes straight to map.mapView as MotionEvents stamped with
 * SystemClock.uptimeMillis, so gestures pass through the view's own handling. tap and longPress
 * differ only in whether the finger is held until a location appears. The helpers read
 * map.itemOverlay and the static MapManager fields that the app updates.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LocationMapTest extends AppTest {
	private void touch(int action, Point at) {
		// Down time and event time are both now, so each event stands alone.
		long now = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
	}

	/** Taps the point on the map, as a finger would. */
	void tap(GeoPoint point) {
		Point at = map.mapView.getProjection().toPixels(point, null);
		// The point is turned into screen pixels through the map's projection and aimed 5 pixels
		// above it. Down and up follow with no pause, so the gesture reads as a tap rather than a
		// long press.
		at.offset(0, -5);
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_UP, at);
	}

	String bubbleText() throws Exception {
		// The bubble counts as shown only once it is attached to a parent; the returned text joins
		// the name and the weather with ' | '.
		Host.waitFor(() -> map.infoBubble != null && map.infoBubble.getParent() != null);
		return map.infoBubble.nameText.getText() + " | " + map.infoBubble.weatherText.getText();
	}

	OverlayItem markerOf(String name) {
		// Searches by title and returns the first match; a missing name fails the test with that
		// name as the message.
		for (int i = 0; i < map.itemOverlay.size(); i++)
			if (name.equals(map.itemOverlay.getItem(i).getTitle()))
				return map.itemOverlay.getItem(i);
		throw new AssertionError(name);
	}

	@Test
	public void savedLocationsShowByTypeAndAFixBecomesTheHomeSpeck() throws Exception {
		openMap();
		assertSame(map.getResources().getDrawable(R.drawable.whitetail).getConstantState(),
				markerOf("Oak Stand").getMarker(0).getConstantState());
		assertSame(map.getResources().getDrawable(R.drawable.waterfowl).getConstantState(),
				markerOf("Duck Slough").getMarker(0).getConstantState());
		Host.sendFix(45.505, -93.505);
		Host.waitFor(() -> MapManager.deviceLocation != null);
		// The fix adds the home item at index 0 of both allLocations and the overlay, taking the
		// markers from three to four; 45.505 becomes 45505000 in E6 units.
		assertTrue(((LocationItem) MapManager.allLocations.get(0)).isHome());
		assertEquals(4, map.itemOverlay.size());
		assertEquals(new GeoPoint(45505000, -93505000), map.itemOverlay.getItem(0).getPoint());
	}

	@Test
	public void withoutAFixTheSearchForThePositionStopsAfterTenSeconds() throws Exception {
		openMap();
		// The progress bar stays up while no fix has come; idling 10000 ms reaches the timeout,
		// which shows the toast and hides the bar.
		assertEquals(View.VISIBLE, MapManager.progressBarLayout.getVisibility());
		Host.idleFor(10000);
		assertEquals("Unable to detect current location at this time.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, MapManager.progressBarLayout.getVisibility());
	}

	@Test
	public void tappingAMarkerCentresOnItAndShowsItsWeather() throws Exception {
		openMap();
		GeoPoint oak = markerOf("Oak Stand").getPoint();
		tap(oak);
		assertEquals("Oak Stand | 41\u2109  Light Rain\nWind N 12 MPH", bubbleText());
		assertEquals(oak, map.mapView.getMapCenter());
	}

	@Test
	public void tappingTheHomeSpeckLoadsItsAddress() throws Exception {
		GeocoderService.addPlace("9 Pine Road", "Deerwood", 45.505, -93.505);
		openMap();
		Host.sendFix(45.505, -93.505);
		Host.waitFor(() -> MapManager.deviceLocation != null);
		tap(map.itemOverlay.getItem(0).getPoint());
		// The home item's bubble shows the geocoded address, and the home item becomes the pending
		// location.
		assertTrue(bubbleText().startsWith("9 Pine Road Deerwood | "));
		assertTrue(MapManager.pendingLocation.isHome());
	}

	private void longPress(int x, int y) throws Exception {
		// The finger stays down until allLocations grows, so the press lasts as long as the app
		// needs to drop a location, and only then lifts.
		int before = MapManager.allLocations.size();
		touch(MotionEvent.ACTION_DOWN, new Point(x, y));
		Host.waitFor(() -> MapManager.allLocations.size() > before);
		touch(MotionEvent.ACTION_UP, new Point(x, y));
	}

	@Test
	public void aLongPressDropsALocationNamedByItsAddress() throws Exception {
		GeocoderService.addPlace("4 Marsh Lane", "Aitkin", 45.5, -93.5);
		openMap();
		// The point is read before the press, with the same projection the press uses; E6 over 1E6
		// gives degrees, compared to within 1E-6.
		GeoPoint pressed = map.mapView.getProjection().fromPixels(120, 200);
		longPress(120, 200);
		LocationItem dropped = (LocationItem) MapManager.allLocations.get(MapManager.allLocations.size() - 1);
		assertEquals("4 Marsh Lane Aitkin", dropped.getName());
		assertEquals(pressed.getLatitudeE6() / 1E6, dropped.getLatitude(), 1E-6);
		assertEquals(4, map.itemOverlay.size());

		// With the geocoder failing, the dropped location falls back to a fixed name.
		GeocoderService.failing = true;
		longPress(160, 260);
		dropped = (LocationItem) MapManager.allLocations.get(MapManager.allLocations.size() - 1);
		assertEquals("Address Unavailable", dropped.getName());
	}

	@Test
	public void searchAddsALocationAtTheMatchOrSaysThereIsNone() throws Exception {
		GeocoderService.addPlace("Mille Lacs Lake", "Minnesota", 46.2, -93.65);
		openMap();
		mapManager.findViewById(R.id.searchToggle).performClick();
		assertEquals(View.VISIBLE, MapManager.searchLayout.getVisibility());
		// The query is in lower case and still finds the place; the new location is the fourth,
		// and the map centres on 46200000, -93650000.
		MapManager.searchField.setText("mille lacs");
		MapManager.searchGoButton.performClick();
		Host.waitFor(() -> MapManager.allLocations.size() == 4);
		Host.waitFor(() -> map.mapView.getMapCenter().equals(new GeoPoint(46200000, -93650000)));
		assertEquals("Mille Lacs Lake", ((LocationItem) MapManager.allLocations.get(3)).getName());

		mapManager.findViewById(R.id.searchToggle).performClick();
		MapManager.searchField.setText("Atlantis");
		MapManager.searchGoButton.performClick();
		Host.waitFor(() -> "No location was found for that search.".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no match adds nothing.
		assertEquals(4, MapManager.allLocations.size());
	}

	@Test
	public void zoomButtonsZoomAndScaleTheZoneSpan() throws Exception {
		openMap();
		int zoom = map.mapView.getZoomLevel();
		double span = MapManager.spanLatitude;
		// Child 1 zooms in and halves spanLatitude; child 0 zooms out, so two presses of it leave
		// the level one below the start.
		MapManager.zoomControls.getChildAt(1).performClick();
		assertEquals(zoom + 1, map.mapView.getZoomLevel());
		assertEquals(span / 2, MapManager.spanLatitude, 1E-12);
		MapManager.zoomControls.getChildAt(0).performClick();
		MapManager.zoomControls.getChildAt(0).performClick();
		assertEquals(zoom - 1, map.mapView.getZoomLevel());
	}

	@Test
	public void helpOpensForTheCurrentTab() throws Exception {
		openMap();
		mapManager.findViewById(R.id.helpButton).performClick();
		Intent help = shadowOf((Activity) mapManager).getNextStartedActivity();
		// The Location Map tab is help index 0, and a HelpScreen built from the same intent shows
		// the matching title.
		assertEquals(0, help.getIntExtra("helpIndex", -1));
		HelpScreen screen = Robolectric.buildActivity(HelpScreen.class, help).setup().get();
		assertEquals("Location Map", ((TextView) screen.findViewById(R.id.helpTitle)).getText().toString());
	}

	@Test
	public void doneReturns2AndLeavingByBackReturns3() throws Exception {
		openMap();
		mapManager.findViewById(R.id.doneButton).performClick();
		// Done returns 2 and finishes the activity.
		assertEquals(2, shadowOf((Activity) mapManager).getResultIntent().getIntExtra("Return Value", 0));
		assertTrue(mapManager.isFinishing());

		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave Application?", shadowOf(dialog).getTitle().toString());
		// Yes on the leave prompt replaces the result with 3; idleFor(0) lets the posted click
		// work run first.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		assertEquals(3, shadowOf((Activity) mapManager).getResultIntent().getIntExtra("Return Value", 0));
	}

	@Test
	public void markersAreMatchedToLocationsByCoordinates() throws Exception {
		openMap();
		// Without a fix there is no home item, so index 0 is Oak Stand.
		LocationItem oak = (LocationItem) MapManager.allLocations.get(0);
		oak.setLatitude(45.1234567);
		// findIndexOf rounds to six places and allows 0.000003: 45.123457 matches 45.123455.
		map.findIndexOf(new OverlayItem(new GeoPoint(45123455, -93500000), "", ""));
		assertSame(oak, MapManager.pendingLocation);
		assertEquals(0, map.selectedIndex);
		MapManager.pendingLocation = null;
		// 45.123450 against the stored 45.123457 differs by 0.000007, more than the 0.000003
		// allowed, so nothing is picked.
		map.findIndexOf(new OverlayItem(new GeoPoint(45123450, -93500000), "", ""));
		assertEquals(null, MapManager.pendingLocation);
		// A locale with a decimal comma matches alike.
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			map.findIndexOf(new OverlayItem(new GeoPoint(45123455, -93500000), "", ""));
		} finally {
			java.util.Locale.setDefault(before);
		}
		assertSame(oak, MapManager.pendingLocation);
		MapManager.pendingLocation = null;
		// findLocationAt compares truncated E6 values exactly, and gives an empty item when none match.
		assertSame(oak, map.findLocationAt(45123456, -93500000));
		assertEquals(null, map.findLocationAt(45123457, -93500000).getName());
		// The point 0, 0 matches nothing, and the empty item returned is not the home one.
		assertFalse(map.findLocationAt(0, 0).isHome());
	}
}
