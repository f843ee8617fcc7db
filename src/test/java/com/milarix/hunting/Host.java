/*
 * Static helpers the tests use to run the app in one process. They start the server and point the
 * app at it, run the main looper until a condition holds and control location providers. They also
 * log in and open the map, clear the app's static state between runs, and dump a screen's text and
 * image. Background requests run on their own threads, so waitFor alternates looper runs with
 * short sleeps.
 */
package com.milarix.hunting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part in the start and the tests: the server stand-in, waiting, screens. */
public final class Host {
	static AppServer server;

	private Host() {
	}

	/** Starts the server stand-in on the data file and points baseUrl at it. */
	static void startServer(String dataFile) throws Exception {
		server = new AppServer(new File(dataFile));
		MapManager.baseUrl = server.start();
	}

	/** Runs the main looper, and lets background requests finish, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Posted UI work runs before each check, so results that background threads handed to
			// the UI thread are visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The limit is 20 seconds from the first call, and the 20 ms sleep gives background
			// threads time between passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper's tasks that fall due within the next ms milliseconds. */
	static void idleFor(long ms) {
		// Unlike waitFor, this advances the looper's clock, so delayed posts that fall within the
		// window run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** On: location on with GPS alone; off: the device's location turned off, no provider on. */
	static void setGps(boolean on) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// The passive provider follows GPS, and the network provider stays off in both cases.
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	static void sendFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Both the wall-clock time and the elapsed-realtime stamp are set, so the fix carries a
		// current time on either clock.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Uses the current map's location manager, so the map must be open first.
		LocationManager manager = (LocationManager) MapManager.currentMap.getSystemService("location");
		shadowOf(manager).simulateLocation(fix);
	}

	/** Types the account and password into the login screen and presses Log In. */
	static LoginScreen logIn(String account, String password) throws InterruptedException {
		final LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.loginAccount)).setText(account);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		((Button) login.findViewById(R.id.loginButton)).performClick();
		// Waits until the login button is enabled again, up to waitFor's limit.
		waitFor(() -> login.loginButton.isEnabled());
		return login;
	}

	/** Opens the map that the login started and waits until its locations are on it. */
	static MapManager openMap(LoginScreen login) throws InterruptedException {
		Intent started = shadowOf(login).getNextStartedActivity();
		// The host lists that start for a result too; left there, a later wait for a screen would see it.
		shadowOf(login).getNextStartedActivityForResult();
		MapManager map = Robolectric.buildActivity(MapManager.class, started).setup().get();
		// Returns only after the map reports mapReady.
		waitFor(() -> MapManager.mapReady);
		return map;
	}

	/** Clears what a run leaves in the app's static state. */
	static void reset() {
		// Four entries, one for each tab.
		MapManager.tabLoaded = new boolean[4];
		MapManager.mapReady = false;
		MapManager.loginStatus = null;
		MapManager.deviceLocation = null;
		MapManager.tabHost = null;
		MapManager.currentMap = null;
		MapManager.skipLocationSettings = false;
		// The geocoder's places and failure switch are static too, so they are cleared along with
		// the app's state.
		GeocoderService.places.clear();
		GeocoderService.failing = false;
	}

	/** The text of every shown TextView (buttons too) under the view, one a line. */
	static String visibleText(View view) {
		// A view that is not visible hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder text = new StringBuilder();
		// Empty texts add no line. Example: a layout with a shown TextView "Wind" and a gone
		// Button "Save" gives "Wind" plus a newline.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(visibleText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	/** Writes the screen's visible text and a PNG of it under target/screens. */
	static void capture(Activity activity, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
			out.write(visibleText(root).getBytes("UTF-8"));
		}
		// A window that has not been laid out falls back to 480 by 800 pixels.
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measuring and laying out at exactly that size gives every view a size before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
