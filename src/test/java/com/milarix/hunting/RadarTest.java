/*
 * Tests the radar tab, where the app talks to a WebView page by loading URLs and javascript:
 * scripts. PageLog records every loadUrl call. Because no JavaScript runs, each test plays the
 * page itself by calling onPageFinished and the JavaScriptInterface registered as Android.
 * openRadar clears the log, opens the map and switches to tab 1 before any checks.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.milarix.hunting.radar.JavaScriptInterface;
import com.milarix.hunting.radar.RadarWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric runs no JavaScript: the page's side is played by calling the app's interface. */
@Config(shadows = RadarTest.PageLog.class)
public class RadarTest extends AppTest {
	/** Host part: keeps every URL and script the app sends to the page, in order. */
	@Implements(WebView.class)
	public static class PageLog extends ShadowWebView {
		/**
		 * The list is static, so it outlives each WebView and is shared by all tests; openRadar
		 * clears it first.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Each URL is recorded before the real load, so the list keeps the order of the calls.
			sent.add(url);
			super.loadUrl(url);
		}
	}

	RadarWebView radar;
	WebView page;

	void openRadar() throws Exception {
		PageLog.sent.clear();
		openMap();
		selectTab(1);
		// The radar tab's activity is looked up under the id radar in the tab host's activity
		// manager.
		radar = (RadarWebView) mapManager.getLocalActivityManager().getActivity("radar");
		page = (WebView) radar.findViewById(R.id.webview);
	}

	@Test
	public void theRadarPageLoadsOnTheMapAndItsCallbacksReachTheApp() throws Exception {
		openRadar();
		// Opening the tab loads the page, asks for radar at 45.5, -93.5 and shows the radar
		// controls.
		assertTrue(PageLog.sent.contains(MapManager.baseUrl + "radar_tiles/webview.html"));
		assertTrue(PageLog.sent.contains("javascript:getRadar(45.5,-93.5);"));
		assertTrue(MapManager.radarControlLayout.isShown());
		// The finished page load is simulated by hand; the app answers with an init script that
		// ends with the coordinates, zoom 7 and 'Android'.
		shadowOf(page).getWebViewClient().onPageFinished(page, MapManager.baseUrl + "radar_tiles/webview.html");
		String init = PageLog.sent.get(PageLog.sent.size() - 1);
		assertTrue(init, init.startsWith("javascript:init(") && init.endsWith(",45.5,-93.5,7,'Android');"));

		JavaScriptInterface android = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading radar...", shadowOf((android.app.ProgressDialog) loading).getMessage().toString());
		// mapIsLoaded closes the loading dialog, and mapNotAvailable shows a toast.
		android.mapIsLoaded();
		assertFalse(loading.isShowing());
		android.mapNotAvailable();
		assertEquals("Map not available at this time.", ShadowToast.getTextOfLatestToast());
		android.updateAnimateTime("5:40");
		// The frame time reaches the text only after the UI thread runs its queue.
		Host.idleFor(0);
		assertEquals("5:40", MapManager.frameTimeText.getText().toString());
		// The page calls in on its own thread; the map moves on the UI thread.
		Thread bridge = new Thread(() -> android.sendLocation("45.6:-93.4:10"));
		bridge.start();
		bridge.join();
		// Right after the call the centre is still the old one; once the UI thread is idle it is
		// 45.6, -93.4 at zoom 10, as given in the lat:lon:zoom string.
		assertEquals(new GeoPoint(45500000, -93500000), MapManager.currentMap.mapView.getMapCenter());
		Host.idleFor(0);
		assertEquals(new GeoPoint(45600000, -93400000), MapManager.currentMap.mapView.getMapCenter());
		assertEquals(10, MapManager.currentMap.mapView.getZoomLevel());
	}

	@Test
	public void playStartsAndStopEndsTheAnimation() throws Exception {
		openRadar();
		// Play sends startAnimateRadar and switches the image to the stop button; a second press
		// sends stopAnimateRadar.
		MapManager.playPauseButton.performClick();
		assertEquals("javascript:startAnimateRadar();", PageLog.sent.get(PageLog.sent.size() - 1));
		assertSame(mapManager.getResources().getDrawable(R.drawable.button_stop).getConstantState(),
				MapManager.playPauseImage.getDrawable().getConstantState());
		MapManager.playPauseButton.performClick();
		assertEquals("javascript:stopAnimateRadar();", PageLog.sent.get(PageLog.sent.size() - 1));
		// Leaving the radar tab hides its controls.
		selectTab(3);
		assertEquals(View.GONE, MapManager.radarControlLayout.getVisibility());
	}

	@Test
	public void myLocationsMovesTheRadarAndLeavingAsksThePageWhereItIs() throws Exception {
		openRadar();
		mapManager.findViewById(R.id.myLocationsButton).performClick();
		MyLocations list = open(MyLocations.class);
		ListView waterfowl = (ListView) ((LinearLayout) ((LinearLayout) list.findViewById(R.id.main_layout)).getChildAt(3)).getChildAt(1);
		waterfowl.performItemClick(null, 0, 0);
		finish(list, mapManager);
		// A pick from My Locations moves the page to Duck Slough's coordinates.
		assertEquals("javascript:setMapLocation(45.51,-93.49);", PageLog.sent.get(PageLog.sent.size() - 1));

		PageLog.sent.clear();
		selectTab(0);
		// Leaving for tab 0 first asks the page for its location and then stops the animation, in
		// that order.
		assertEquals("javascript:getLocation();", PageLog.sent.get(0));
		assertEquals("javascript:stopAnimateRadar();", PageLog.sent.get(1));
	}
}
