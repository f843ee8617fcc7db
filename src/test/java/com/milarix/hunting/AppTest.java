/*
 * Base for the app's Robolectric tests. Before each test it clears the static app state, starts
 * the server on the test data and turns GPS on, and it stops the server afterwards. Its helpers
 * drive the screens as a user would: they open the map, switch tabs, open a screen started for a
 * result and hand its result back, pick from a NotePad list and open a marker's options. The
 * Config fixes a 400 by 720 dp screen and installs the listed shadows.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milarix.hunting.locationDetails.LocationOptions;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each test starts the server stand-in on its own data, with GPS on, as the program finds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, NoSdkSandbox.class, GeocoderService.class}, qualifiers = "w400dp-h720dp")
public abstract class AppTest {
	// Set by openMap, and null until a test calls it.
	MapManager mapManager;
	// The LocationMap currently shown, which selectTab refreshes because the current map can
	// change with the tab.
	LocationMap map;

	@Before
	public void startServer() throws Exception {
		Host.reset();
		Host.startServer("src/test/resources/appserver-test.xml");
		Host.setGps(true);
	}

	@After
	public void stopServer() {
		Host.server.stop();
	}

	/** Logs in as the test account and opens the map on its Location Map tab. */
	void openMap() throws Exception {
		mapManager = Host.openMap(Host.logIn("tester", "secret"));
		map = MapManager.currentMap;
		adoptTabs();
	}

	/** Host part: Robolectric leaves the tab activities' parent unset; the platform sets it. */
	void adoptTabs() {
		// Only tabs that have already been created are adopted, so this can be called again after
		// each tab switch.
		for (String tag : new String[] {"location_map", "radar", "scentcone", "setzone"})
			if (mapManager.getLocalActivityManager().getActivity(tag) != null)
				shadowOf(mapManager.getLocalActivityManager().getActivity(tag)).setParent(mapManager);
	}

	// Maps each built screen to the start record it came from, so finish can recover the request
	// code.
	final Map<Activity, IntentForResult> requests = new HashMap<Activity, IntentForResult>();

	/** The screen last started for a result, built as the platform builds it. */
	<T extends Activity> T open(Class<T> screen) {
		// Takes the next screen the map manager started for a result, and fails unless it is of
		// the expected class.
		IntentForResult started = shadowOf((Activity) mapManager).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// setup runs the whole start lifecycle, so the screen is resumed and its views exist.
		T built = Robolectric.buildActivity(screen, started.intent).setup().get();
		requests.put(built, started);
		return built;
	}

	/** Hands a finished screen's result to the screen that started it. */
	void finish(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		IntentForResult request = requests.get(finished);
		int code = shadowOf(finished).getResultCode();
		// LocationMap and MapManager get onActivityResult directly, and any other caller receives
		// the result through its shadow.
		if (caller instanceof LocationMap)
			((LocationMap) caller).onActivityResult(request.requestCode, code, shadowOf(finished).getResultIntent());
		else if (caller instanceof MapManager)
			((MapManager) caller).onActivityResult(request.requestCode, code, shadowOf(finished).getResultIntent());
		else
			shadowOf(caller).receiveResult(request.intent, code, shadowOf(finished).getResultIntent());
	}

	/** Opens a picker from the button and picks the row, as a finger would. */
	void pick(Activity caller, View button, String row) {
		button.performClick();
		NotePad notePad = open(NotePad.class);
		ListView list = (ListView) ((LinearLayout) notePad.findViewById(R.id.notepad_layout)).getChildAt(0);
		// Every row equal to the text is clicked, not only the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row.equals(list.getAdapter().getItem(i)))
				list.performItemClick(null, i, i);
		finish(notePad, caller);
	}

	/** Selects the named marker and opens its options from the bubble's details button. */
	LocationOptions optionsOf(String name) throws Exception {
		// The old bubble is taken off first, so the wait below is not met by a bubble left from an
		// earlier selection.
		map.clearInfoBubble();
		// If several markers share the title, each is focused in turn and the last one stays
		// selected.
		for (int i = 0; i < map.itemOverlay.size(); i++)
			if (name.equals(map.itemOverlay.getItem(i).getTitle()))
				map.focusItem(map.itemOverlay.getItem(i), i);
		Host.waitFor(() -> map.infoBubble != null && map.infoBubble.getParent() != null);
		// The details button is taken to be the bubble's last child.
		map.infoBubble.getChildAt(map.infoBubble.getChildCount() - 1).performClick();
		return open(LocationOptions.class);
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	LocationItem afterRestart(String name) throws Exception {
		// Only the app's static state is reset, and the server keeps running, so what the test
		// saved there is loaded again.
		Host.reset();
		openMap();
		for (Object location : MapManager.allLocations)
			if (name.equals(((LocationItem) location).getName()))
				return (LocationItem) location;
		// Null when no location has that name.
		return null;
	}

	/** Selects a tab as its indicator would and runs the tab listener's delayed part. */
	void selectTab(int index) throws Exception {
		MapManager.tabHost.setCurrentTab(index);
		adoptTabs();
		// Runs the delayed tasks that fall due within one second, which includes the tab
		// listener's delayed part.
		Host.idleFor(1000);
		Host.waitFor(() -> MapManager.progressDialog == null || !MapManager.progressDialog.isShowing());
		map = MapManager.currentMap;
	}
}
