/*
 * Follows the ad record through the app. No ad space counts as shown before an ad arrives, an
 * arrival recorded on MapManager is seen from the LocationMap, and the weather screen sets a flag
 * when it is first created.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milarix.hunting.weatherDetails.WeatherManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTest {
	@Test
	public void noAdArrivesAndShownSpacesAndFlagsAreRemembered() throws Exception {
		openMap();
		// The map's tabs asked for their ads: none arrived, so no space counts as shown.
		selectTab(2);
		assertFalse(AdHelper.isAdShown(mapManager, "HUNTING_FREE_SCENTCONE_MAP_AD_ANDROID"));
		// An ad that arrives is recorded, and every screen's check sees it.
		mapManager.spaceDidReceiveAd("HUNTING_FREE_QUICKSAVE_AD_ANDROID");
		assertTrue(AdHelper.hasShownAd(map, "HUNTING_FREE_QUICKSAVE_AD_ANDROID"));
		assertTrue(AdHelper.shouldSkipAd(map, "HUNTING_FREE_QUICKSAVE_AD_ANDROID"));
		// The weather screen's first visit sets its flag for the later ones.
		assertFalse(AdHelper.getFlag(map, "weather_shown_on_login"));
		Intent weather = new Intent(map, WeatherManager.class).putExtra("itemIndex", 0).putExtra("itemType", "edit")
				.putExtra("weatherType", "current").putExtra("lat", 45.5).putExtra("lon", -93.5);
		// create alone runs only onCreate, so the flag is set there rather than in a later
		// lifecycle step.
		Robolectric.buildActivity(WeatherManager.class, weather).create();
		assertTrue(AdHelper.isFlagSet(map, "weather_shown_on_login"));
	}
}
