/*
 * Edits a map location's name, category and description and hands the edits back to the launching
 * screen as an activity result. onCreate reads itemIndex, itemType and isHome from the intent,
 * takes the LocationItem from MapManager, binds the views and fills them. The category button
 * opens NotePad, and the pick comes back through onActivityResult. Save checks the fields and
 * returns RETURN_CHOICE "save" with a locInfo list, cancel returns "cancel", and delete returns
 * "delete" after a confirm dialog. If MapManager.tabHost is null, the activity only starts
 * LoginScreen.
 */
package com.milarix.hunting.locationDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milarix.hunting.LocationItem;
import com.milarix.hunting.LoginScreen;
import com.milarix.hunting.MapManager;
import com.milarix.hunting.NotePad;
import com.milarix.hunting.R;

import java.util.ArrayList;

public class LocationSave extends Activity {

	// UI Resources
	Button cancelButton;
	Button saveButton;
	Button categoryButton;
	Button deleteButton;
	TextView titleView;
	EditText nameEdit;
	EditText descriptionEdit;

	// Device-state Vars / Preferences
	public String[] categoryNames;
	public String[] categoryIds;
	String categoryPrompt;
	String selectedCategory;
	/**
	 * Passed back unchanged on save so the caller can match the edits to an entry of
	 * MapManager.allLocations; it is not used for the lookup when isHome is true.
	 */
	int itemIndex; // the index of the location to be modified
	String itemType = ""; // "new" for an unsaved location
	boolean isHome;
	LocationItem location;
	AlertDialog.Builder dialogBuilder;

	/**
	 * Request code for the NotePad category picker; onActivityResult matches on it.
	 */
	final int categoryRequest = 1;

	// Intent-RETURN_CHOICE
	private final String cancelChoice = "cancel";
	private final String saveChoice = "save";
	private final String deleteChoice = "delete";

	// YES/NO Labels
	String positiveLabel = "Yes";
	String negativeLabel = "No";

	/**
	 * Holds the placeholder after initUIElements, or the stored description when there is one; the
	 * focus listener restores the placeholder only while this still equals it.
	 */
	String defaultDescription = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case categoryRequest:
			String nextCategory = null;
			// When the picker returns no data, the current category is kept instead of setting the
			// button text to null.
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
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.save_location);

		// Without a MapManager tab host the activity only forwards to LoginScreen; no views are
		// filled, no listeners are bound, and it does not finish itself.
		if (MapManager.tabHost == null)
		{
			Intent loginIntent = new Intent(this, LoginScreen.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
		} else
		{

			// GET STORED VALUES
			Bundle param = getIntent().getExtras();
			itemIndex = param.getInt("itemIndex");
			itemType = param.getString("itemType");
			isHome = param.getBoolean("isHome");

			// If home, grab from the map manager
			if (isHome)
			{
				location = MapManager.deviceLocation;
			} else
			{
				location = (LocationItem) MapManager.allLocations.get(itemIndex);
			}

			categoryPrompt = getResources().getString(R.string.category_prompt);
			categoryNames = MapManager.categoryNames;
			categoryIds = MapManager.categoryValues;

			// Must follow the location lookup, since initUIElements titles the screen with the
			// location name. Must also precede the description fill, since it resets
			// defaultDescription to the placeholder.
			initUIElements();

			// A new location has nothing to delete, so its delete button is removed from the
			// layout.
			if (itemType.equals("new"))
				deleteButton.setVisibility(View.GONE);

			dialogBuilder = new AlertDialog.Builder(this);

			/**
			 * OnClickDelegates
			 * 
			 */

			categoryButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view)
				{
					Intent notePad = new Intent(LocationSave.this, NotePad.class);
					notePad.putExtra("List", categoryNames);
					notePad.putExtra("NoteType", "SAVE");
					notePad.putExtra("NoteTitle", "Select a Category");
					startActivityForResult(notePad, categoryRequest);
				}
			});

			/**
			 * Inits
			 * 
			 */
			if (!itemType.equals("new"))
			{

				// Maps the stored numeric category id to its display name through the parallel id
				// and name arrays; with no match the button keeps its layout text and
				// selectedCategory stays null.
				for (int i = 0; i < categoryIds.length; i++)
				{
					if (categoryIds[i].equals(String.valueOf(location.getCategoryId())))
					{
						categoryButton.setText(categoryNames[i]);
						selectedCategory = categoryNames[i];
					}
				}

			} else
			{
				selectedCategory = categoryPrompt;
				categoryButton.setText(categoryPrompt);
			}
			
			nameEdit.setText(location.getName());

			// If description is empty, keep the default text
			if (location.getDescription() == null || location.getDescription().equals(""))
			{

			} else
			{
				descriptionEdit.setText(location.getDescription());
				defaultDescription = location.getDescription();
			}

			cancelButton.setOnClickListener(cancelListener);
			saveButton.setOnClickListener(saveListener);
			deleteButton.setOnClickListener(deleteListener);
		}
	}

	private void initUIElements()
	{
		cancelButton = (Button) findViewById(R.id.cancelSelection);
		titleView = (TextView) findViewById(R.id.titleText);
		saveButton = (Button) findViewById(R.id.saveLocation);

		nameEdit = (EditText) findViewById(R.id.editName);

		categoryButton = (Button) findViewById(R.id.editCategory).findViewById(R.id.timeSpinner);
		descriptionEdit = (EditText) findViewById(R.id.editDescription);
		descriptionEdit.setOnFocusChangeListener(descriptionFocusListener);
		defaultDescription = getString(R.string.desc_title);
		deleteButton = (Button) findViewById(R.id.deleteLocation);

		titleView.setText(location.getName());

	}

	/**
	 * Builds the list [name, category id, "0", description]. The category index comes from
	 * matching the button text against categoryNames and is 0 when nothing matches; e.g. names
	 * {"A","B"} with ids {"3","7"} and button text "B" give "7". A description still equal to the
	 * placeholder is sent as "".
	 */
	private ArrayList getLocationInfo()
	{

		ArrayList return_location = new ArrayList();

		int selected = 0;
		for (int i = 0; i < categoryNames.length; i++)
		{
			if (categoryButton.getText().equals(categoryNames[i]))
			{
				selected = i;
			}
		}

		return_location.add(nameEdit.getText().toString());
		return_location.add(categoryIds[selected]);
		return_location.add("0");

		if (descriptionEdit.getText().toString().equals(getString(R.string.desc_title)))
		{
			return_location.add("");
		} else
		{
			return_location.add(descriptionEdit.getText().toString());
		}

		return return_location;
	}

	/**
	 * Returns the edited location info to the caller and closes
	 */
	@SuppressWarnings("unchecked")
	final void saveAndFinish()
	{
		Intent i = new Intent();
		i.putExtra("RETURN_CHOICE", saveChoice);
		i.putExtra("itemIndex", itemIndex);
		i.putExtra("itemType", itemType);
		i.putExtra("isHome", isHome);

		ArrayList locInfo = getLocationInfo();
		Log.e("JANE DOE", "isHome: " + isHome + " , locInfo: " + locInfo.toString());
		// locInfo is a raw ArrayList of Strings, which the intent stores as a Serializable extra.
		i.putExtra("locInfo", locInfo);

		setResult(Activity.RESULT_OK, i);
		finish();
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
			// Cancel and delete also report RESULT_OK, so the caller tells the outcomes apart only
			// by RETURN_CHOICE.
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};

	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			// Check all required info added on save button
			if (categoryButton.getText().toString().equals(categoryPrompt))
			{
				dialogBuilder.setTitle("Category");
				dialogBuilder.setMessage("Please select a Category.");
				dialogBuilder.setNegativeButton("OK", dismissListener);
				dialogBuilder.show();
				return;
			} else if (nameEdit.getText().toString().equals(""))
			{
				dialogBuilder.setTitle("Location Name");
				dialogBuilder.setMessage("Please name your location.");
				dialogBuilder.setNegativeButton("OK", dismissListener);
				dialogBuilder.show();
				return;
			} else
			{
				saveAndFinish();
			}

		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View view)
		{
			dialogBuilder.setTitle("Delete Location?");
			dialogBuilder.setMessage(getString(R.string.delete_message));
			dialogBuilder.setPositiveButton(positiveLabel, deleteConfirmListener);
			dialogBuilder.setNegativeButton(negativeLabel, dismissListener);
			dialogBuilder.show();
			// The builder is shared: the prompts that follow get no Yes.
			dialogBuilder.setPositiveButton(null, null);
		}
	};

	/**
	 * Reached only from the Yes button of the delete dialog; the result carries only the choice,
	 * with no itemIndex or itemType.
	 */
	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which)
		{
			Intent i = new Intent();
			i.putExtra("RETURN_CHOICE", deleteChoice);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};

	/**
	 * Empty handler; AlertDialog closes on any button click, so this only gives the OK and No
	 * buttons a target.
	 */
	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which)
		{
			return;
		}
	};

	// FOCUS LISTENER for DESCRIPTION EDITTEXT
	private View.OnFocusChangeListener descriptionFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Leaving an empty field restores the placeholder only for locations that had no
			// stored description. Entering a field that shows the placeholder clears it so typing
			// starts blank.
			if (!hasFocus)
			{
				if (descriptionEdit.getText().toString().equals("") && defaultDescription.equals(getString(R.string.desc_title)))
				{
					descriptionEdit.setText(defaultDescription);
				}
			} else
			{
				if (descriptionEdit.getText().toString().equals(getString(R.string.desc_title)))
				{
					descriptionEdit.setText("");
				}
			}
		}
	};
}
