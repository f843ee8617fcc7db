/*
 * Drives the location screens end to end: each test opens the map, gets a location's options with
 * optionsOf, follows buttons into child activities with open, and hands results back with
 * finish(child, parent), whose order mirrors the stack of screens. Checks rest on the dialogs and
 * toasts shown, the markers in map.itemOverlay, the static lists in MapManager and what
 * afterRestart gives back for a name, so a save counts only if it survives a restart. All tests
 * start from the sample account's three locations: Oak Stand, Duck Slough and Camp.
 */
package com.milarix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.milarix.hunting.locationDetails.LocationOptions;
import com.milarix.hunting.locationDetails.LocationSave;
import com.milarix.hunting.locationDetails.LocationSaveQuick;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LocationDetailsTest extends AppTest {
	@Test
	public void optionsShowTheButtonsForTheItemsKind() throws Exception {
		openMap();
		// Oak Stand is a saved whitetail location: saved items offer delete but not save or
		// remove, and whitetail gets a scent cone but no zone.
		LocationOptions whitetail = optionsOf("Oak Stand");
		assertTrue(shown(whitetail, R.id.delete_location_btn) && shown(whitetail, R.id.scent_cone_btn));
		assertTrue(!shown(whitetail, R.id.save_location_btn) && !shown(whitetail, R.id.set_zone_btn)
				&& !shown(whitetail, R.id.remove_from_map_btn));
		// The buttons follow the kind: waterfowl gets a zone but no scent cone, while Camp's
		// hunting kind gets both.
		LocationOptions waterfowl = optionsOf("Duck Slough");
		assertTrue(shown(waterfowl, R.id.set_zone_btn) && !shown(waterfowl, R.id.scent_cone_btn));
		LocationOptions hunting = optionsOf("Camp");
		assertTrue(shown(hunting, R.id.set_zone_btn) && shown(hunting, R.id.scent_cone_btn));
		// The home item exists only once a fix has arrived, so its options are read after the
		// wait; it can be saved but not removed, deleted or edited.
		Host.sendFix(45.4, -93.4);
		Host.waitFor(() -> MapManager.deviceLocation != null);
		LocationOptions home = optionsOf("");
		assertTrue(shown(home, R.id.save_location_btn) && !shown(home, R.id.remove_from_map_btn)
				&& !shown(home, R.id.delete_location_btn) && !shown(home, R.id.edit_location_btn));
	}

	@Test
	public void saveCreatesANewLocationUnderItsCategoryAndEditUpdatesIt() throws Exception {
		openMap();
		// The final true leaves the pin unsaved, which is why its options offer remove and quick
		// save.
		map.startNewLocation(45.52, -93.47, "Cedar Swamp", true);
		LocationOptions options = optionsOf("Cedar Swamp");
		assertTrue(shown(options, R.id.remove_from_map_btn) && shown(options, R.id.quick_save_btn));
		options.findViewById(R.id.save_location_btn).performClick();
		LocationSave save = open(LocationSave.class);
		// The category is checked before the name, so this first click reports only the missing
		// category.
		save.findViewById(R.id.saveLocation).performClick();
		assertEquals("Please select a Category.", lastDialogMessage());
		pick(save, save.findViewById(R.id.editCategory).findViewById(R.id.timeSpinner), "Turkey / Small Game");
		((EditText) save.findViewById(R.id.editName)).setText("");
		// With a category chosen, an emptied name is the next thing refused.
		save.findViewById(R.id.saveLocation).performClick();
		assertEquals("Please name your location.", lastDialogMessage());
		((EditText) save.findViewById(R.id.editName)).setText("Cedar Swamp");
		((EditText) save.findViewById(R.id.editDescription)).setText("Gobblers at dawn");
		save.findViewById(R.id.saveLocation).performClick();
		// Results travel back one screen at a time, from save to options and then from options to
		// map; only then does the map report the add.
		finish(save, options);
		finish(options, map);
		// The new marker is the last overlay item and uses the drawable of its category.
		Host.waitFor(() -> "Location added".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(map.getResources().getDrawable(R.drawable.turkeysmallgame).getConstantState(),
				map.itemOverlay.getItem(map.itemOverlay.size() - 1).getMarker(0).getConstantState());

		// Turkey / Small Game is stored as type 10, and the description comes back unchanged after
		// the restart.
		LocationItem saved = afterRestart("Cedar Swamp");
		assertEquals(10, saved.getType());
		assertEquals("Gobblers at dawn", saved.getDescription());
		options = optionsOf("Cedar Swamp");
		// Once the item is saved, edit takes the place of save.
		assertTrue(shown(options, R.id.edit_location_btn) && !shown(options, R.id.save_location_btn));
		options.findViewById(R.id.edit_location_btn).performClick();
		save = open(LocationSave.class);
		// The edit form opens with the stored category already picked.
		assertEquals("Turkey / Small Game", ((Button) save.findViewById(R.id.editCategory).findViewById(R.id.timeSpinner)).getText().toString());
		// No to the delete prompt leaves its Yes off the next prompt.
		save.findViewById(R.id.deleteLocation).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		((EditText) save.findViewById(R.id.editName)).setText("");
		save.findViewById(R.id.saveLocation).performClick();
		assertEquals(View.GONE, ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		((EditText) save.findViewById(R.id.editName)).setText("Cedar Swamp Blind");
		// Renaming goes through as an update and keeps type 10 under the new name.
		save.findViewById(R.id.saveLocation).performClick();
		finish(save, options);
		finish(options, map);
		Host.waitFor(() -> "Location updated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, afterRestart("Cedar Swamp Blind").getType());
	}

	@Test
	public void quickSaveNamesTheSignAndSaysWhatIsMissing() throws Exception {
		openMap();
		map.startNewLocation(45.53, -93.46, "Aspen Edge", true);
		LocationOptions options = optionsOf("Aspen Edge");
		options.findViewById(R.id.quick_save_btn).performClick();
		LocationSaveQuick quick = open(LocationSaveQuick.class);
		// With both fields missing, one message names the category and the sign together; once a
		// category is set, only the sign is asked for.
		quick.findViewById(R.id.saveLocation).performClick();
		assertEquals("Please select a Category and a ScoutMarx Sign", lastDialogMessage());
		pick(quick, quick.findViewById(R.id.editCategory).findViewById(R.id.timeSpinner), "Whitetail");
		quick.findViewById(R.id.saveLocation).performClick();
		assertEquals("Please select a ScoutMarx Sign", lastDialogMessage());
		// The sign spinner sits inside the editName view, because the quick form names the
		// location by its sign.
		pick(quick, quick.findViewById(R.id.editName).findViewById(R.id.timeSpinner), "Scrape");
		quick.findViewById(R.id.saveLocation).performClick();
		finish(quick, options);
		finish(options, map);
		Host.waitFor(() -> "Location added".equals(ShadowToast.getTextOfLatestToast()));
		// The saved name is the sign in brackets, and Whitetail gives type 7.
		assertEquals(7, afterRestart("[Scrape]").getType());
	}

	@Test
	public void deleteRemovesTheLocationOnTheServerAndRemoveTakesAnUnsavedOneOff() throws Exception {
		openMap();
		LocationOptions options = optionsOf("Oak Stand");
		options.findViewById(R.id.delete_location_btn).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Location?", shadowOf(confirm).getTitle().toString());
		// Yes sends the delete, and idleFor(0) lets the posted work run before the options screen
		// hands back.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		finish(options, map);
		Host.waitFor(() -> "Location deleted".equals(ShadowToast.getTextOfLatestToast()));
		// The overlay drops from three markers to two, and the location is still gone after a
		// restart.
		assertEquals(2, map.itemOverlay.size());
		assertEquals(null, afterRestart("Oak Stand"));

		map.startNewLocation(45.52, -93.47, "Cedar Swamp", true);
		options = optionsOf("Cedar Swamp");
		// Removing an unsaved pin takes it off both the overlay and allLocations and leaves the
		// two saved ones in place.
		options.findViewById(R.id.remove_from_map_btn).performClick();
		finish(options, map);
		assertEquals(2, map.itemOverlay.size());
		assertEquals(2, MapManager.allLocations.size());
	}

	@Test
	public void myLocationsListsByCategoryAndAPickCentresTheMap() throws Exception {
		// The address is placed at the fix, so the device location is named by its street and town
		// joined with a space.
		GeocoderService.addPlace("9 Pine Road", "Deerwood", 45.4, -93.4);
		openMap();
		Host.sendFix(45.4, -93.4);
		Host.waitFor(() -> MapManager.deviceLocation != null && "9 Pine Road Deerwood".equals(MapManager.deviceLocation.getName()));
		mapManager.findViewById(R.id.myLocationsButton).performClick();
		MyLocations list = open(MyLocations.class);
		assertEquals("9 Pine Road Deerwood", ((TextView) list.findViewById(R.id.myCurrentLocationText)).getText().toString());
		String text = Host.visibleText(list.findViewById(R.id.main_layout));
		// Each category heading is followed by its locations, in the order Hunting, Whitetail,
		// Waterfowl.
		assertTrue(text, text.contains("Hunting\nCamp\nWhitetail\nOak Stand\nWaterfowl\nDuck Slough"));
		// Child 3 of main_layout is the Waterfowl group, and its child 1 is that group's list;
		// item 0 in it is Duck Slough.
		ListView waterfowl = (ListView) ((LinearLayout) ((LinearLayout) list.findViewById(R.id.main_layout)).getChildAt(3)).getChildAt(1);
		waterfowl.performItemClick(null, 0, 0);
		finish(list, mapManager);
		Host.idleFor(0);
		// Duck Slough sits at 45.51, -93.49, which is 45510000, -93490000 in E6 units.
		assertEquals(new GeoPoint(45510000, -93490000), map.mapView.getMapCenter());

		// Tab 3 lists only the kinds that offer a zone, so Whitetail drops out; tab 2 lists only
		// those with a scent cone, so Waterfowl drops out.
		selectTab(3);
		mapManager.findViewById(R.id.myLocationsButton).performClick();
		text = Host.visibleText(open(MyLocations.class).findViewById(R.id.main_layout));
		assertTrue(text, text.endsWith("Hunting\nCamp\nWaterfowl\nDuck Slough\n"));
		selectTab(2);
		mapManager.findViewById(R.id.myLocationsButton).performClick();
		text = Host.visibleText(open(MyLocations.class).findViewById(R.id.main_layout));
		assertTrue(text, text.endsWith("Hunting\nCamp\nWhitetail\nOak Stand\n"));
	}
}
