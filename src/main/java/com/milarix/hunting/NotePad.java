/*
 * Shows a titled list of strings passed in the intent extras (List, NoteTitle) and acts on the
 * tapped one according to NoteType. TRACKER writes it straight into the current LocationMap's
 * route tracker, and SAVE returns it as returnedString. onCreate reads the extras and calls
 * setupList, which adds the list to notepad_layout; every tap ends with RESULT_OK and finish.
 */
package com.milarix.hunting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Notepad
 * Shows a titled list of strings passed in the intent. A picked item is applied
 * to the tracker or returned to the caller, depending on the note type.
 */
public class NotePad extends Activity {
	ArrayAdapter adapter;
	Context context;

	/**
	 * TRACKER or SAVE selects an action in the click listener; any other value returns an empty
	 * result.
	 */
	String noteType;
	private String[] items;
	private ListView listView;

	public void setupList() {
		// Built in code and appended to notepad_layout, with a flat 1 px grey divider between
		// rows.
		listView = new ListView(getApplicationContext());
		adapter = new NoteListAdapter(this, context, R.layout.spinner_title, items);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFooterDividersEnabled(false);
		listView.setScrollContainer(false);
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xffc0c3c0, 0xffc0c3c0, 0xffc0c3c0});
		listView.setDivider(grad);
		listView.setDividerHeight(1);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.notepad_layout);
		mainLayout.addView(listView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notepad);

		// Without a tab host there is no current map to act on, so the layout is hidden and the
		// login screen is shown instead.
		if(MapManager.tabHost == null)
		{
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.notepad_main_layout);
			mainLayout.setVisibility(View.INVISIBLE);
			Intent i = new Intent(this,LoginScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
		{
			Bundle myBundle = getIntent().getExtras();
			items = myBundle.getStringArray("List");
			noteType = myBundle.getString("NoteType");
			String noteTitle = myBundle.getString("NoteTitle");
			// The current tab's map; from SDK 24 the tab view's own context is not the activity.
			context = MapManager.currentMap;
			
			TextView myTitle = (TextView)findViewById(R.id.notepad_text);
			myTitle.setText(noteTitle);

			// A missing List extra shows an error toast and closes at once, with no result set.
			if (items != null) {
				setupList();
			} else {
				Toast noteError = Toast.makeText(this, "There was an error loading the data.", Toast.LENGTH_LONG);
				noteError.show();
				finish();
			}
		}
		
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent returnInt = new Intent();

			// For TRACKER, context must be a LocationMap: zoneIndex becomes the tapped position,
			// the tracker location at that index is deleted, and the tapped text becomes the
			// location name, all before this screen closes.
			if(noteType.equals("TRACKER")){
				((LocationMap)context).zoneIndex = position;
				((LocationMap)context).routeTracker.deleteLocation(((LocationMap)context).zoneIndex);
				((LocationMap)context).routeTracker.locationName.setText((CharSequence) adapter.getItem(position));
			}
			else if (noteType.equals("SAVE")){
				returnInt.putExtra("returnedString", (String)adapter.getItem(position));
			}
			setResult(RESULT_OK, returnInt);
			finish();
		}
	};
}
