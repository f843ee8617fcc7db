package com.milarix.hunting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the program on Robolectric against the server stand-in with its
 * sample data, logs in as the sample account and writes each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, NoSdkSandbox.class, GeocoderService.class}, qualifiers = "w400dp-h720dp")
public class Start {
	@Test
	public void run() throws Exception {
		Host.reset();
		Host.startServer("stubs/appserver/sample-data.xml");
		GeocoderService.addPlace("1200 Oak Ridge Road", "Brainerd, MN 56401", 46.3530, -94.1950);
		Host.setGps(true);
		LoginScreen login = Host.logIn("hunter", "whitetail");
		Host.capture(login, "1-login");
		MapManager map = Host.openMap(login);
		Host.sendFix(46.3530, -94.1950);
		Host.waitFor(() -> MapManager.deviceLocation != null);
		Host.capture(map, "2-location-map");
		System.out.println("Screens written to target/screens");
	}
}
