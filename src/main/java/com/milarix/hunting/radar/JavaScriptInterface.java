/*
 * Lets the radar web page call back into native code: RadarWebView registers an instance as
 * "Android", and each call acts on that activity, the shared LocationMap or the loading dialog, or
 * returns a value to the page.
 */
package com.milarix.hunting.radar;

import android.app.ProgressDialog;
import android.webkit.JavascriptInterface;

import com.google.android.maps.GeoPoint;
import com.milarix.hunting.LocationMap;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class JavaScriptInterface {
	
	RadarWebView webView = null;
	LocationMap locationMap = null;
	ProgressDialog progressDialog = null;

	/** Instantiate the interface and set the context */
	public JavaScriptInterface(RadarWebView c, LocationMap map, ProgressDialog progDialog) {
	    webView = c;
	    locationMap = map;
	    progressDialog = progDialog;
	}
	
	@JavascriptInterface
	public void mapIsLoaded() {
		progressDialog.dismiss();
	}
	
	@JavascriptInterface
	public void mapNotAvailable() {
		locationMap.showToast("Map not available at this time.");
	}

	@JavascriptInterface
	public void sendLocation(String loc) {
		// Expects "lat:lng:zoom", e.g. "40.5:-89.25:7" gives centre 40.5,-89.25 at zoom 7; fewer
		// than three parts or an unparseable number throws out of this call.
		String[] parts = loc.split(":");
		double centerLat = Double.valueOf(parts[0]).doubleValue();
		double centerLng = Double.valueOf(parts[1]).doubleValue();
		final int newZoom = Integer.valueOf(parts[2]).intValue();
		final GeoPoint point = new GeoPoint(locationMap.toE6(centerLat), locationMap.toE6(centerLng));
		// The page calls in off the UI thread, so the map is moved on it.
		webView.runOnUiThread(new Runnable() {
			public void run() {
				locationMap.mapView.getController().setCenter(point);
				locationMap.mapView.getController().setZoom(newZoom);
			}
		});
	}

	@JavascriptInterface
	public void setCurrentTime() {
		webView.updateTime();
	}
	
	@JavascriptInterface
	public int setTimeZone() {
		Calendar c = new GregorianCalendar();
		// Integer division truncates to whole hours, so DST 3600000 ms plus zone -18000000 ms
		// gives 1 + -5 = -4, returned as 4; the sign is dropped.
		int offsetHours = c.get(Calendar.DST_OFFSET) / 1000 / 60 / 60;
		int zoneHours = c.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60;
		return Math.abs(offsetHours+zoneHours);
	}

	@JavascriptInterface
	public void updateAnimateTime(String animateTimeString) {
		AnimateTimeRunnable animateTimeRunnable = new AnimateTimeRunnable(this, animateTimeString);
		// run() is called directly, so it executes on the page's calling thread, not the UI
		// thread.
		animateTimeRunnable.run();
	}
}
