package com.milarix.hunting;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each test starts the server stand-in on its own data, with GPS on, as the program finds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, NoSdkSandbox.class, GeocoderService.class}, qualifiers = "w400dp-h720dp")
public abstract class AppTest {
	MapManager mapManager;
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
	}

	/** Selects a tab as its indicator would and runs the tab listener's delayed part. */
	void selectTab(int index) throws Exception {
		MapManager.tabHost.setCurrentTab(index);
		Host.idleFor(1000);
		Host.waitFor(() -> MapManager.progressDialog == null || !MapManager.progressDialog.isShowing());
		map = MapManager.currentMap;
	}
}
