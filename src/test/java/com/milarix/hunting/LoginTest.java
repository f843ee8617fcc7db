/*
 * Covers logging in: the sample account opens the map with its locations and tabs, a wrong
 * password keeps the login screen, and with no location provider the Skip choice still lets the
 * map load.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {
	@Test
	public void logInOpensTheMapWithTheAccountsLocationsAndFourTabs() throws Exception {
		openMap();
		// The sample account is id 7 and owns three locations, each shown as a marker, under four
		// tabs; its legend lists Rub and then Scrape.
		assertEquals(7, LoginScreen.accountId);
		assertEquals(3, MapManager.allLocations.size());
		assertEquals(3, map.itemOverlay.size());
		assertEquals(4, MapManager.tabHost.getTabWidget().getTabCount());
		assertArrayEquals(new String[] {"Rub", "Scrape"}, MapManager.legendNames);
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
		LoginScreen login = Host.logIn("tester", "wrong");
		TextView error = (TextView) login.findViewById(R.id.loginError);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("Wrong account or password.", error.getText().toString());
		// No activity is started, so the user stays on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withNoLocationProviderSkipStillSetsTheMapUp() throws Exception {
		Host.setGps(false);
		LoginScreen login = Host.logIn("tester", "secret");
		// MapManager is built by hand from the intent the login started, and idleFor(0) lets its
		// provider check raise the dialog.
		org.robolectric.Robolectric.buildActivity(MapManager.class, shadowOf(login).getNextStartedActivity()).setup();
		Host.idleFor(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("in your location settings"));
		assertEquals("Skip", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Choosing Skip still leads to mapReady and to the account's three locations.
		Host.waitFor(() -> MapManager.mapReady);
		assertEquals(3, MapManager.allLocations.size());
	}
}
