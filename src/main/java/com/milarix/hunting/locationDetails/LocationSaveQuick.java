/*
 * Offers a shortened save for a location: the user picks a category and a sign from NotePad lists,
 * and the result returns to the launcher with a locInfo list whose name is the bracketed sign.
 * onCreate starts a Flurry session and may fetch a full-screen ad. Then, if MapManager.tabHost
 * exists, it reads itemIndex, isHome and itemType from the intent, selects the LocationItem, and
 * sets both buttons to their prompts. Picks come back through onActivityResult by request code,
 * and save insists both prompts were replaced. spaceDidReceiveAd shows the ad, and onStop removes
 * it and ends the session.
 */
package com.milarix.hunting.locationDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.milarix.hunting.AdHelper;
import com.milarix.hunting.LocationItem;
import com.milarix.hunting.LoginScreen;
import com.milarix.hunting.MapManager;
import com.milarix.hunting.NotePad;
import com.milarix.hunting.R;

import java.util.ArrayList;

public class LocationSaveQuick extends Activity implements FlurryAdListener {

	// UI Resources
	Button cancelButton;
	Button saveButton;
	Button signButton;
	Button categoryButton;

	// Device-state Vars / Preferences
	String selectedSign;
	public String[] signNames;
	public String[] signIds;
	String signPrompt;

	public String[] categoryNames;
	public String[] categoryIds;
	String categoryPrompt;
	String selectedCategory;
	int itemIndex; // the index of the location to be modified
	String itemType; // "new" for an unsaved location
	boolean isHome;
	LocationItem location;
	AlertDialog.Builder dialogBuilder;

	/**
	 * Request codes for the two NotePad pickers; onActivityResult switches on them to know which
	 * button to update.
	 */
	final int categoryRequest = 1;
	final int signRequest = 2;

	// Intent-RETURN_CHOICE
	private final String cancelChoice = "cancel";
	private final String saveChoice = "save";

	// FlurryAd
	public static String flurryApiKey;
	private String adSpaceName;
	private Context context;
	private final String flurryTag = "FlurryAdServingAPI";
	FrameLayout adContainer;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case categoryRequest:
			String nextCategory = null;
			// A result with no data keeps the previous pick, so the button never shows null; the
			// sign case below follows the same rule.
			if (data == null)
			{
				nextCategory = selectedCategory;
			} else
			{
				nextCategory = data.getStringExtra("returnedString");
			}

			categoryButton.setText(nextCategory);
			selectedCategory = nextCategory;
			break;
		case signRequest:
			String nextSign = null;
			if (data == null)
			{
				nextSign = selectedSign;
			} else
			{
				nextSign = data.getStringExtra("returnedString");
			}
			signButton.setText(nextSign);
			selectedSign = nextSign;
			break;
		}
	}

	@Override
	public void onAdClicked(String arg0)
	{
	}

	@Override
	public void onAdClosed(String arg0)
	{
	}

	@Override
	public void onAdOpened(String arg0)
	{
	}

	@Override
	public void onApplicationExit(String arg0)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.save_location_quick);

		// initFlurry must run before loadAd, which reads the adSpaceName, context and adContainer
		// it sets; both run even when the user is then sent to login.
		initFlurry();
		loadAd();

		if (MapManager.tabHost == null)
		{
			Intent loginIntent = new Intent(this, LoginScreen.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
		} else
		{

			categoryPrompt = getResources().getString(R.string.category_prompt);
			signPrompt = getResources().getString(R.string.name_prompt);

			// The category list is a filtered copy, while the sign names and ids are used exactly
			// as MapManager holds them.
			loadCategories();
			signNames = MapManager.legendNames;
			signIds = MapManager.legendValues;

			// GET STORED VALUES
			Bundle param = getIntent().getExtras();
			itemIndex = param.getInt("itemIndex");
			isHome = param.getBoolean("isHome");
			itemType = param.getString("itemType");

			// If home, grab from the map manager
			if (isHome)
			{
				location = MapManager.deviceLocation;
			} else
			{
				location = (LocationItem) MapManager.allLocations.get(itemIndex);
			}

			/*** UI Resources Init ***/
			cancelButton = (Button) findViewById(R.id.cancelSelection);
			saveButton = (Button) findViewById(R.id.saveLocation);

			signButton = (Button) findViewById(R.id.editName).findViewById(R.id.timeSpinner);
			categoryButton = (Button) findViewById(R.id.editCategory).findViewById(R.id.timeSpinner);

			TextView tV = (TextView) findViewById(R.id.quickTitleText);
			tV.setText(location.getName());

			// Both pickers start at their prompt strings, which saveListener treats as nothing
			// picked.
			selectedCategory = categoryPrompt;
			categoryButton.setText(categoryPrompt);

			selectedSign = signPrompt;
			signButton.setText(signPrompt);

			/*** AlertBox Prompt ***/
			dialogBuilder = new AlertDialog.Builder(this);

			/**
			 * OnClickDelegates
			 * 
			 */

			cancelButton.setOnClickListener(cancelListener);
			saveButton.setOnClickListener(saveListener);

			categoryButton.setOnClickListener(categoryListener);
			signButton.setOnClickListener(signListener);

		}
	}

	/**
	 * Fetches only when AdHelper records no ad shown yet for this ad space and Flurry has none
	 * ready; a fetched ad is displayed later by spaceDidReceiveAd.
	 */
	private void loadAd()
	{
		if (!AdHelper.hasShownAd(this, adSpaceName))
		{

			if (!FlurryAds.isAdReady(adSpaceName))
			{
				FlurryAds.fetchAd(context, adSpaceName, adContainer, FlurryAdSize.FULLSCREEN);
			}
		}
	}

	/**
	 * Copies MapManager's parallel category ids and names, dropping entries whose id is "100" or
	 * "101" and keeping the two arrays aligned; e.g. ids {"1","100","5"} with names {"X","Y","Z"}
	 * give ids {"1","5"} and names {"X","Z"}.
	 */
	private void loadCategories()
	{
		ArrayList catNames = new ArrayList();
		ArrayList catIds = new ArrayList();

		// Names, skipping categories "100" and "101"
		for (int i = 0; i < MapManager.categoryValues.length; i++)
		{
			if (MapManager.categoryValues[i].equals("100"))
			{
			} else if (MapManager.categoryValues[i].equals("101"))
			{
			} else
			{
				catIds.add(MapManager.categoryValues[i]);
				catNames.add(MapManager.categoryNames[i]);
			}
		}

		categoryNames = (String[]) catNames.toArray(new String[catNames.size()]);
		categoryIds = (String[]) catIds.toArray(new String[catIds.size()]);
	}

	/**
	 * Builds the location info list from the UI selections
	 */
	private ArrayList buildLocationInfo()
	{

		// Index of the picked category; it falls back to 0 when the button text matches no name,
		// and the last match wins for duplicate names.
		int selectedCategory = 0;
		for (int i = 0; i < categoryNames.length; i++)
		{
			if (categoryButton.getText().equals(categoryNames[i]))
			{
				selectedCategory = i;
			}
		}
		// -1 means no sign matched, which makes the name fall back to the location's own name and
		// the sign id to "0"; e.g. a sign named "S" with id "9" gives name "[S]" and sign id "9".
		int selectedSign = -1;
		for (int i = 0; i < signNames.length; i++)
		{
			if (signButton.getText().equals(signNames[i]))
			{
				selectedSign = i;
			}
		}

		ArrayList return_location = new ArrayList(); // NAME, CAT, SIGN, DESC

		if (selectedSign >= 0)
		{
			return_location.add("[" + signNames[selectedSign] + "]");
		} else
		{
			return_location.add(location.getName());
		}

		return_location.add(categoryIds[selectedCategory]);

		if (selectedSign >= 0)
		{
			return_location.add(signIds[selectedSign]);
		} else
		{
			return_location.add("0");
		}

		// The description is passed through from the stored location unchanged, since this screen
		// has no field to edit it.
		return_location.add(location.getDescription());

		return return_location;
	}

	/**
	 * Returns the location info to the caller and closes
	 */
	final void saveAndFinish()
	{
		Intent i = new Intent();
		i.putExtra("RETURN_CHOICE", saveChoice);
		i.putExtra("itemIndex", itemIndex);
		i.putExtra("itemType", itemType);
		i.putExtra("isHome", isHome);
		// locInfo uses the same four-slot order as LocationSave (name, category id, sign slot,
		// description), but here the third slot carries the sign id.
		i.putExtra("locInfo", buildLocationInfo());

		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * Chooses the API key and ad space, switching both to test values when the flurry_test string
	 * resource reads "true". It then starts the Flurry session, registers this activity as the ad
	 * listener, and finds the container that ads render into.
	 */
	public void initFlurry()
	{
		flurryApiKey = "FLURRY_API_KEY";
		adSpaceName = "HUNTING_FREE_QUICKSAVE_AD_ANDROID";

		String isTest = getString(R.string.flurry_test);
		if (isTest.equals("true"))
		{
			flurryApiKey = "FLURRY_TEST_API_KEY";
			adSpaceName = "Takeover";
		}

		context = this;
		// Entry and Exit Flurry Session stuff here

		FlurryAgent.onStartSession(context, flurryApiKey);

		FlurryAds.setAdListener(this);

		adContainer = (FrameLayout) findViewById(R.id.mFullScreen);
	}

	/**
	 * Listeners for Buttons & Delegates
	 * 
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			Intent i = new Intent();
			i.putExtra("RETURN_CHOICE", cancelChoice);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};

	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			// Check all required info added on save button

			String prompt = "";
			boolean signMissing = false;
			boolean categoryMissing = false;

			if (categoryButton.getText().toString().equals(categoryPrompt))
			{
				categoryMissing = true;
			}
			if (signButton.getText().toString().equals(signPrompt))
			{
				signMissing = true;
			}

			// One dialog names every missing selection: both missing gives the combined message,
			// while a single missing pick gives its own message.
			if (categoryMissing || signMissing)
			{
				if (categoryMissing && signMissing)
				{
					prompt = "Please select a Category and a ScoutMarx Sign";
				} else if (signMissing)
				{
					prompt = "Please select a ScoutMarx Sign";
				} else if (categoryMissing)
				{
					prompt = "Please select a Category";
				}
				dialogBuilder.setTitle("ScoutMarx");
				dialogBuilder.setMessage(prompt);
				dialogBuilder.setNegativeButton("OK", dismissListener);
				dialogBuilder.show();
			} else
			{

				saveAndFinish();
			}

		}
	};

	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which)
		{
			return;
		}
	};

	// /FlurryAd Methods

	@Override
	public void onRenderFailed(String arg0)
	{
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Pairs with onEndSession in onStop, so each start of the activity opens a session that
		// its stop closes.
		FlurryAgent.onStartSession(context, flurryApiKey);
		FlurryAds.enableTestAds(false); // test ads off
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The ad view is removed from its container before the session ends.
		FlurryAds.removeAd(context, adSpaceName, adContainer);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onVideoCompleted(String arg0)
	{
	}

	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1)
	{
		// Always accepts, so any ad Flurry offers for this space may show.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String arg0)
	{
	}

	@Override
	public void spaceDidReceiveAd(String arg0)
	{
		Log.d(flurryTag, "spaceDidReceiveAd( " + arg0 + " )");
		// Displays at once and records the ad space as shown, so later loadAd calls skip fetching
		// for it.
		FlurryAds.displayAd(context, adSpaceName, adContainer);
		AdHelper.markAdShown(this, adSpaceName);
	}

	private View.OnClickListener categoryListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			Intent notePad = new Intent(LocationSaveQuick.this, NotePad.class);
			notePad.putExtra("List", categoryNames);
			notePad.putExtra("NoteType", "SAVE");
			notePad.putExtra("NoteTitle", "Select a Category");
			startActivityForResult(notePad, categoryRequest);
		}
	};

	private View.OnClickListener signListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			Intent notePad = new Intent(LocationSaveQuick.this, NotePad.class);
			notePad.putExtra("List", signNames);
			notePad.putExtra("NoteType", "SAVE");
			notePad.putExtra("NoteTitle", "Select a ScoutMarx Sign");
			startActivityForResult(notePad, signRequest);
		}
	};
}
