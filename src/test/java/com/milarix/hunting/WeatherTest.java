/*
 * Tests the weather screen that a location's options open: the start tab asked for, the content of
 * each tab, hazard folding, and the Map and Edit buttons that pass results back through weather,
 * options and map. weatherOf opens the screen and waits for the goToMap button, whose visibility
 * marks a loaded screen. tab switches to a tag and returns that tab's activity. The options screen
 * is kept in a field so that finish can hand results back to it.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milarix.hunting.locationDetails.LocationOptions;
import com.milarix.hunting.locationDetails.LocationSave;
import com.milarix.hunting.weatherDetails.WeatherManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeatherTest extends AppTest {
	LocationOptions options;

	/** Opens the named location's weather from its options' button. */
	WeatherManager weatherOf(String name, int button) throws Exception {
		options = optionsOf(name);
		options.findViewById(button).performClick();
		// The weather screen is started for a result from mapManager, so the test waits for that
		// intent before opening it.
		Host.waitFor(() -> shadowOf((Activity) mapManager).peekNextStartedActivityForResult() != null);
		WeatherManager weather = open(WeatherManager.class);
		Host.waitFor(() -> weather.findViewById(R.id.goToMap).getVisibility() == View.VISIBLE);
		return weather;
	}

	static String text(Activity tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	Activity tab(WeatherManager weather, String tag) {
		weather.getTabHost().setCurrentTabByTag(tag);
		// idleFor(0) lets the tab host create the tab's activity before it is fetched by tag.
		Host.idleFor(0);
		return weather.getLocalActivityManager().getActivity(tag);
	}

	@Test
	public void weatherOpensOnTheTabAskedWithEveryTabFilled() throws Exception {
		openMap();
		WeatherManager weather = weatherOf("Oak Stand", R.id.solunar_details_btn);
		// The solunar button opens the screen on the solunar tab.
		assertEquals("solunar", weather.getTabHost().getCurrentTabTag());
		Activity solunar = weather.getLocalActivityManager().getActivity("solunar");
		// Times read as hours and minutes with AM or PM, and illumination reads as a percentage.
		assertTrue(text(solunar, R.id.txtSunrise).matches("\\d+:\\d\\d [AP]M"));
		assertTrue(text(solunar, R.id.txtLunarIllumination).matches("\\d+% Illumination"));
		assertTrue(Host.visibleText(solunar.findViewById(R.id.tableSolunarTimes)).contains("Major"));

		Activity current = tab(weather, "current");
		assertEquals("Oak Stand", text(current, R.id.weather_loc_name));
		assertEquals("41\u2109", text(current, R.id.txtTemp));
		assertEquals("--\u00b0", text(current, R.id.txtFeelsLike));
		assertTrue(Host.visibleText(current.findViewById(R.id.narratives)).contains("Rain ending by noon."));

		Activity hourly = tab(weather, "hourly");
		assertEquals("Today", text(hourly, R.id.hourlyCurrentTitle));
		assertTrue(Host.visibleText(hourly.findViewById(R.id.hourlyInfoContainer)).contains("SUNRISE 7:21 AM"));
		hourly.findViewById(R.id.btnNext).performClick();
		// Next moves the title from Today to Tomorrow, after which the layout holding Next is
		// hidden.
		assertEquals("Tomorrow", text(hourly, R.id.hourlyCurrentTitle));
		assertEquals(View.GONE, hourly.findViewById(R.id.btnNextLayout).getVisibility());

		Activity seven = tab(weather, "seven");
		assertTrue(Host.visibleText(seven.findViewById(R.id.container)).contains("Wed Dec 16"));
	}

	@Test
	public void hazardsUnfoldAndFoldAndNoHazardsHideTheBar() throws Exception {
		openMap();
		WeatherManager weather = weatherOf("Oak Stand", R.id.weather_details_btn);
		assertEquals(View.VISIBLE, weather.findViewById(R.id.hazard_alert).getVisibility());
		assertEquals("Wind Advisory", text(weather, R.id.hazardTextTwo));
		// The first hazard unfolds to add its text, and its button then reads LESS INFO; a second
		// press folds it back.
		weather.findViewById(R.id.hazardMoreOne).performClick();
		assertEquals("Flood Watch Creeks may rise.", text(weather, R.id.hazardTextOne));
		assertEquals("LESS INFO", text(weather, R.id.hazardMoreOne));
		weather.findViewById(R.id.hazardMoreOne).performClick();
		assertEquals("Flood Watch", text(weather, R.id.hazardTextOne));
		assertEquals("MORE INFO", text(weather, R.id.hazardMoreOne));

		// A new pin at 29.95, -90.07 gets no hazards, so the bar is hidden, and its solunar tab
		// shows tide peaks.
		map.startNewLocation(29.95, -90.07, "Bayou", true);
		weather = weatherOf("Bayou", R.id.solunar_details_btn);
		assertEquals(View.GONE, weather.findViewById(R.id.hazard_alert).getVisibility());
		assertTrue(Host.visibleText(weather.getLocalActivityManager().getActivity("solunar").findViewById(R.id.container))
				.contains("TIDE PEAKS"));
	}

	@Test
	public void mapGoesBackAndEditPassesTheSaveOn() throws Exception {
		openMap();
		WeatherManager weather = weatherOf("Oak Stand", R.id.weather_details_btn);
		weather.findViewById(R.id.goToMap).performClick();
		finish(weather, options);
		// Map returns the choice map to the options screen.
		assertEquals("map", shadowOf(options).getResultIntent().getStringExtra("RETURN_CHOICE"));

		weather = weatherOf("Oak Stand", R.id.weather_details_btn);
		// Edit opens the save form; the result goes back from save to weather, from weather to
		// options and from options to map, and the rename keeps type 7.
		weather.findViewById(R.id.editLocation).performClick();
		LocationSave save = open(LocationSave.class);
		((EditText) save.findViewById(R.id.editName)).setText("Oak Ridge Stand");
		save.findViewById(R.id.saveLocation).performClick();
		finish(save, weather);
		finish(weather, options);
		finish(options, map);
		Host.waitFor(() -> "Location updated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, afterRestart("Oak Ridge Stand").getType());
	}
}
