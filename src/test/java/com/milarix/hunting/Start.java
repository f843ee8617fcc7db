/*
 * Runs the whole app once with Robolectric and native graphics on a 400 by 720 dp screen. It
 * resets the host, serves the sample data, logs in and sends a GPS fix, then walks through the
 * marker bubble, the options screen, each weather tab and each map tab, capturing every screen
 * under a numbered name. The shadows list puts the real tab classes in place, so the tabs start
 * real activities. Because loading is asynchronous, each step waits until the screen it captures
 * is ready.
 */
package com.milarix.hunting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.milarix.hunting.locationDetails.LocationOptions;
import com.milarix.hunting.weatherDetails.WeatherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the program on Robolectric against the server stand-in with its
 * sample data, logs in as the sample account and writes each screen it passes under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, NoSdkSandbox.class, GeocoderService.class}, qualifiers = "w400dp-h720dp")
public class Start {
	@Test
	public void run() throws Exception {
		Host.reset();
		Host.startServer("stubs/appserver/sample-data.xml");
		// The address sits at the fix sent below, so the home item gets a street name.
		GeocoderService.addPlace("1200 Oak Ridge Road", "Brainerd, MN 56401", 46.3530, -94.1950);
		Host.setGps(true);
		LoginScreen login = Host.logIn("hunter", "whitetail");
		Host.capture(login, "1-login");
		MapManager map = Host.openMap(login);
		Host.sendFix(46.3530, -94.1950);
		Host.waitFor(() -> MapManager.deviceLocation != null);
		Host.capture(map, "2-location-map");

		LocationMap tab = MapManager.currentMap;
		tab.focusItem(tab.itemOverlay.getItem(1), 1);
		Host.waitFor(() -> tab.infoBubble != null && tab.infoBubble.getParent() != null);
		Host.capture(map, "3-marker-weather");
		// The bubble's last child opens the options screen; that screen is started from the map
		// and built here from its intent.
		tab.infoBubble.getChildAt(tab.infoBubble.getChildCount() - 1).performClick();
		Activity options = Robolectric.buildActivity(LocationOptions.class, shadowOf((Activity) map).getNextStartedActivity()).setup().get();
		Host.capture(options, "4-options");
		options.findViewById(R.id.weather_details_btn).performClick();
		// The weather screen is also started from the map, so its intent is read from the map's
		// started activities.
		Host.waitFor(() -> shadowOf((Activity) map).peekNextStartedActivity() != null);
		Intent weatherIntent = shadowOf((Activity) map).getNextStartedActivity();
		WeatherManager weather = Robolectric.buildActivity(WeatherManager.class, weatherIntent).setup().get();
		Host.waitFor(() -> weather.findViewById(R.id.goToMap).isShown());
		for (String weatherTab : new String[] {"current", "hourly", "seven", "solunar"}) {
			weather.getTabHost().setCurrentTabByTag(weatherTab);
			Host.idleFor(0);
			Host.capture(weather, "5-weather-" + weatherTab);
		}

		String[] tabs = {"location_map", "radar", "scentcone", "setzone"};
		// Tab 0 was already captured as 2-location-map, so the loop starts at 1 and names its
		// files 6-radar, 7-scentcone and 8-setzone.
		for (int i = 1; i < 4; i++) {
			MapManager.tabHost.setCurrentTab(i);
			Host.idleFor(1000);
			Host.waitFor(() -> MapManager.progressDialog == null || !MapManager.progressDialog.isShowing());
			LocationMap zoneTab = MapManager.currentMap;
			// On the scent cone and zone tabs the first marker is focused, and the wait lasts
			// until its zone overlay has an arrow.
			if (i > 1 && zoneTab.itemOverlay.size() > 0) {
				zoneTab.focusItem(zoneTab.itemOverlay.getItem(0), 0);
				Host.waitFor(() -> zoneTab.zoneOverlay != null && zoneTab.zoneOverlay.getArrowItem() != null);
			}
			Host.capture(map, (5 + i) + "-" + tabs[i]);
		}
		System.out.println("Screens written to target/screens");
	}
}
