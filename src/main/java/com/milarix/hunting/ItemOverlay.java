/*
 * Keeps the tab's markers in its own list and serves them to the ItemizedOverlay base through
 * createItem and size. Every change to the list is followed by populate(), which makes the base
 * class read the list again. Without that call the map would keep drawing and hit-testing the old
 * items. Touch handling only writes the shared press fields in MapManager and never consumes the
 * event, so the map still pans and taps still reach onTap.
 */
package com.milarix.hunting;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The markers of one map tab. A tap on a marker focuses it; a press on the map starts the
 * long-press timer (LocationMap.startLocationTimer) until the finger moves or lifts.
 */
public class ItemOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private final LocationMap locationMap;
	private float downX, downY;

	public ItemOverlay(Drawable defaultMarker, LocationMap locationMap) {
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on the point,
		// which puts the pin's tip on the location.
		super(boundCenterBottom(defaultMarker));
		this.locationMap = locationMap;
		// populate() is needed even while the list is empty, so that the base class has a valid
		// state before the first draw.
		populate();
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	public void insertItem(int index, OverlayItem item) {
		items.add(index, item);
		populate();
	}

	public void removeItem(OverlayItem item) {
		items.remove(item);
		populate();
	}

	public void removeItemAt(int index) {
		items.remove(index);
		populate();
	}

	public void clearItems() {
		items.clear();
		populate();
	}

	public void refresh() {
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		// The index is the marker's position in this overlay's list. Returning true claims the
		// tap.
		locationMap.focusItem(getItem(index), index);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// The held point, in pixels, is kept in pressX and pressY for the timer task.
			MapManager.pressX = (int) downX;
			MapManager.pressY = (int) downY;
			MapManager.pressStartTime = System.currentTimeMillis();
			MapManager.isPressed = true;
			locationMap.startLocationTimer();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement of more than 10 px on either axis counts as a drag. e.g. a press at
			// (100,100) that moves to (105,112) cancels the long press.
			if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10)
				MapManager.isPressed = false;
			break;
		default:
			// UP, CANCEL and every other action end the press, so lifting the finger before the
			// timer's 600 ms means the timer never fires.
			MapManager.isPressed = false;
			break;
		}
		// Returning false lets the MapView go on to pan, zoom and tap-test as usual.
		return false;
	}
}
