/*
 * WebViewClient that starts the radar page after every load by calling initMap with the
 * LocationMap view's centre, so the radar opens where the map is.
 */
package com.milarix.hunting.radar;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.maps.GeoPoint;

/**
 * Starts the radar page once it has loaded: init() with the screen's size and the shared map's
 * centre.
 */
public class RadarPageClient extends WebViewClient {
	private final RadarWebView radarWebView;

	public RadarPageClient(RadarWebView radarWebView) {
		this.radarWebView = radarWebView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		GeoPoint center = radarWebView.locationMap.mapView.getMapCenter();
		// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: 45500000 becomes 45.5.
		radarWebView.initMap(center.getLatitudeE6() / 1E6, center.getLongitudeE6() / 1E6);
	}
}
