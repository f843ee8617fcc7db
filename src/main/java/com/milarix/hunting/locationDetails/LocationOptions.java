/*
 * Shows the action menu for one map location and reports the chosen action back to the activity
 * that opened it. onCreate reads the launching Intent's extras and takes the LocationItem from
 * MapManager's shared state. It then hides the buttons that do not fit the item's itemType and
 * locationType. Each button either finishes at once with a result Intent whose "RETURN_CHOICE"
 * extra names the action, or opens WeatherManager, LocationSave or LocationSaveQuick.
 * onActivityResult passes those child results back to the caller. If MapManager.tabHost is null,
 * the layout is hidden and LoginScreen is started instead, with no extras read and no listeners
 * attached.
 */
package com.milarix.hunting.locationDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.milarix.hunting.LocationItem;
import com.milarix.hunting.LoginScreen;
import com.milarix.hunting.MapManager;
import com.milarix.hunting.R;
import com.milarix.hunting.weatherDetails.WeatherManager;

public class LocationOptions extends Activity{

	/**
	 * Copied from the launching Intent's extras in onCreate, and read again by the listeners when
	 * they build result or child Intents.
	 */
	int itemIndex, locationType;
	boolean isHome;
	double lat, lon;
	/**
	 * Set on the UI thread before the worker thread starts; the thread reads it when it builds the
	 * WeatherManager Intent.
	 */
	String itemType, weatherType;
	/**
	 * Either MapManager.deviceLocation or an entry of MapManager.allLocations; weather requests
	 * take their coordinates from this item.
	 */
	LocationItem location;
	
	ProgressDialog progressDialog;
	AlertDialog.Builder deleteDialog;
	
	/**
	 * Request codes that let onActivityResult tell which child replied. LocationSave and
	 * LocationSaveQuick share 3, so their results are handled the same way.
	 */
	private final int locationSaveRequest = 3;
	private final int weatherRequest = 2;
	private final int weatherDetailsRequest = 6;
	/**
	 * Values of the "RETURN_CHOICE" extra, compared with equals against child results and written
	 * into the results sent to the caller.
	 */
	private final String cancelChoice = "cancel",
			 			 saveChoice = "save",
			 			 deleteChoice = "delete",
			 			 mapChoice = "map",
			 			 editChoice = "edit",
			 			 removeChoice = "remove",
			 			 scentConeChoice = "scentcone",
			 			 setZoneChoice = "setzone";
	
	Button weatherButton, solunarButton, removeFromMapButton, saveButton, quickSaveButton, deleteButton, editButton, scentConeButton, setZoneButton, cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_newlocation_details);
		
		// Without MapManager's tab host, the shared location lists are not read. The options are
		// hidden and the login screen is opened with FLAG_ACTIVITY_CLEAR_TOP.
		if(MapManager.tabHost == null)
		{
			((LinearLayout)findViewById(R.id.options_main_layout)).setVisibility(View.INVISIBLE);
			Intent loginScreen = new Intent(LocationOptions.this, LoginScreen.class);
			loginScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginScreen);
		}
		else
		{
			// getExtras is used without a null check, so the launching Intent must carry extras.
			Bundle extras = getIntent().getExtras();
			itemIndex = extras.getInt("itemIndex");
			isHome = extras.getBoolean("isHome");
			lat = extras.getDouble("lat");
			lon = extras.getDouble("lon");
			itemType = extras.getString("itemType");
			locationType = extras.getInt("locationType");
			
			// isHome takes priority over itemIndex. For a stored pin, itemIndex 5 with a list of
			// size 5 fails the bounds check and only logs.
			if(isHome)
			{
				location = MapManager.deviceLocation;
			}
			else if(itemIndex < MapManager.allLocations.size())
			{
				location = (LocationItem)MapManager.allLocations.get(itemIndex);
			}
			else
			{
				Log.e("PAT EXAMPLE", "MapManager.locations IS less than itemIndex");
			}
			
			//Initialize Alert
			deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setTitle("Delete Location?");
			deleteDialog.setMessage(getString(R.string.delete_message));
			deleteDialog.setPositiveButton("Yes", deleteConfirmListener);
			deleteDialog.setNegativeButton("No", deleteCancelListener);
			
				weatherButton = (Button)findViewById(R.id.weather_details_btn);
				solunarButton = (Button)findViewById(R.id.solunar_details_btn);
				removeFromMapButton = (Button)findViewById(R.id.remove_from_map_btn);
				saveButton = (Button)findViewById(R.id.save_location_btn);
				quickSaveButton = (Button)findViewById(R.id.quick_save_btn);
				deleteButton = (Button)findViewById(R.id.delete_location_btn);
				editButton = (Button)findViewById(R.id.edit_location_btn);
				scentConeButton = (Button)findViewById(R.id.scent_cone_btn);
				setZoneButton = (Button)findViewById(R.id.set_zone_btn);
				cancelButton = (Button)findViewById(R.id.cancel_btn);
				
			// Weather and solunar share one listener, which tells them apart by view id.
			weatherButton.setOnClickListener(weatherClickListener);
			solunarButton.setOnClickListener(weatherClickListener);
			removeFromMapButton.setOnClickListener(removeClickListener);
			saveButton.setOnClickListener(saveLocationClickListener);
			quickSaveButton.setOnClickListener(quickSaveClickListener);
			deleteButton.setOnClickListener(deleteClickListener);
			editButton.setOnClickListener(editClickListener);
			scentConeButton.setOnClickListener(scentConeClickListener);
			setZoneButton.setOnClickListener(setZoneClickListener);
			cancelButton.setOnClickListener(cancelClickListener);
			
			// For "new", delete and edit are hidden, and remove is also hidden for the device
			// location. For "edit", remove, save and quick save are hidden. Any other itemType
			// leaves every button visible.
			if(itemType.equals("new"))
			{
				deleteButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				if(isHome)
				{
					removeFromMapButton.setVisibility(View.GONE);
				}
			}
			else if(itemType.equals("edit"))
			{
				removeFromMapButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				quickSaveButton.setVisibility(View.GONE);
				
				//remove buttons set zones, scent cone based on type of pin
				if(locationType == 8)
				{
					scentConeButton.setVisibility(View.GONE);
				}
				else if(locationType == 100 ||
						 locationType == 101)
				{
					setZoneButton.setVisibility(View.GONE);
					scentConeButton.setVisibility(View.GONE);
				}
				else if(locationType != 1)
				{
					setZoneButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	

	//---------------------------------------------------------------
	//CALLBACK LISTENERS
	
	private OnClickListener weatherClickListener = new OnClickListener() {
		public void onClick(View v) {
			
			if(v.getId() == R.id.weather_details_btn)
				weatherType = "current";
			else
				weatherType = "solunar";
			
			// The spinner is shown on the UI thread and dismissed by the worker after it tries to
			// launch WeatherManager.
			progressDialog = ProgressDialog.show(LocationOptions.this, "Please wait...", "Loading Weather Data...", true);
			
			// The thread reads itemIndex, itemType, isHome, weatherType and location when it runs,
			// not when the button is tapped.
			new Thread()
			{	
				public void run()
				{					
					try {												
						Intent intent = new Intent(getApplicationContext(), WeatherManager.class);
						intent.putExtra("itemIndex", itemIndex);
						intent.putExtra("itemType", itemType);
						intent.putExtra("isHome", isHome);
						intent.putExtra("weatherType", weatherType);
						intent.putExtra("lat", location.getLatitude());
						intent.putExtra("lon", location.getLongitude());
						
						startActivityForResult(intent, weatherRequest);
					} catch (Exception e) {}
					
					progressDialog.dismiss();
				}
			}.start();
		}
	};
	/**
	 * Same launch as weatherClickListener but driven by an int id. An id equal to
	 * weather_details_btn gives "current"; any other id, including the default 0 when no "ID"
	 * extra arrives, gives "solunar".
	 */
	private void loadWeather(int id){
		if(id == R.id.weather_details_btn)
			weatherType = "current";
		else
			weatherType = "solunar";
		
		progressDialog = ProgressDialog.show(LocationOptions.this, "Please wait...", "Loading Weather Data...", true);
		
		new Thread()
		{	
			public void run()
			{					
				try {												
					Intent intent = new Intent(getApplicationContext(), WeatherManager.class);
					intent.putExtra("itemIndex", itemIndex);
					intent.putExtra("itemType", itemType);
					intent.putExtra("isHome", isHome);
					intent.putExtra("weatherType", weatherType);
					intent.putExtra("lat", location.getLatitude());
					intent.putExtra("lon", location.getLongitude());
					
					startActivityForResult(intent, weatherRequest);
				} catch (Exception e) {}
				
				progressDialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * This result puts the index under "returnedIndex", while the other results use "itemIndex",
	 * so the caller must read this key for removals.
	 */
	private OnClickListener removeClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent results = new Intent();
			results.putExtra("returnedIndex", itemIndex);
			results.putExtra("isHome", isHome);
			results.putExtra("RETURN_CHOICE", removeChoice);
			setResult(RESULT_OK, results);
			finish();
		}
	};
	/**
	 * Opens the full save form as a new item; its reply comes back under locationSaveRequest.
	 */
	private OnClickListener saveLocationClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent locationSave = new Intent(v.getContext(), LocationSave.class);
			locationSave.putExtra("itemIndex", itemIndex);			
			locationSave.putExtra("itemType", "new");
			locationSave.putExtra("isHome", isHome);
			startActivityForResult(locationSave, locationSaveRequest);
		}
	};
	/**
	 * Same extras as the full save, but opens LocationSaveQuick; the shared request code sends its
	 * reply through the same branch.
	 */
	private OnClickListener quickSaveClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent locationSave = new Intent(v.getContext(), LocationSaveQuick.class);
			locationSave.putExtra("itemIndex", itemIndex);			
			locationSave.putExtra("itemType", "new");
			locationSave.putExtra("isHome", isHome);
			startActivityForResult(locationSave, locationSaveRequest);
		}
	};
	private OnClickListener deleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			deleteDialog.show();
		}
	};
		/**
		 * Sends "delete" with itemIndex only; unlike the other results, no isHome extra is added.
		 */
		private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent results = new Intent();
				results.putExtra("itemIndex", itemIndex);
				results.putExtra("RETURN_CHOICE", deleteChoice);
				setResult(RESULT_OK, results);
				finish();
			}
		};
		/**
		 * Does nothing, so the activity stays open; AlertDialog dismisses itself on button clicks.
		 */
		private DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		};
	/**
	 * Opens LocationSave in "edit" mode without an isHome extra.
	 */
	private OnClickListener editClickListener = new OnClickListener() {
		public void onClick(View v){
			Intent locationSave = new Intent(getApplicationContext(), LocationSave.class);
			locationSave.putExtra("itemIndex", itemIndex);
			locationSave.putExtra("itemType", "edit");
			startActivityForResult(locationSave, locationSaveRequest);
		}
	};
	/**
	 * Returns the scent cone choice straight to the caller without opening a child activity.
	 */
	private OnClickListener scentConeClickListener = new OnClickListener() {
		public void onClick(View v){
			Intent results = new Intent();
			results.putExtra("RETURN_CHOICE", scentConeChoice);
			results.putExtra("itemIndex", itemIndex);
			results.putExtra("isHome", isHome);
			setResult(RESULT_OK, results);
			finish();
		}
	};
	/**
	 * Returns the set zone choice directly, with the same index and isHome extras as the scent
	 * cone result.
	 */
	private OnClickListener setZoneClickListener = new OnClickListener() {
		public void onClick(View v){
			Intent results = new Intent();
			results.putExtra("RETURN_CHOICE", setZoneChoice);
			results.putExtra("itemIndex", itemIndex);
			results.putExtra("isHome", isHome);
			setResult(RESULT_OK, results);
			finish();
		}
	};
	private OnClickListener cancelClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Sends no data Intent, so the caller only sees RESULT_CANCELED.
			setResult(RESULT_CANCELED, null);
			finish();
		}
	};
	
	//-----------------------------------------------------------------
	//CALLBACK FUNCTIONS
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				
		// Results other than RESULT_OK are ignored and this menu stays open.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) {
			case weatherRequest:
				// A "map" reply is passed on with only the choice, no index.
				if(data.getStringExtra("RETURN_CHOICE").equals(mapChoice))
				{
					Intent results = new Intent();
					results.putExtra("RETURN_CHOICE", mapChoice);
					setResult(RESULT_OK, results);
					finish();
				}
				else if(data.getStringExtra("RETURN_CHOICE").equals(editChoice))
				{
					// Edit requested from the weather screen opens LocationSave with only
					// itemIndex; no itemType is passed.
					Intent locationSave = new Intent(getApplicationContext(), LocationSave.class);
					locationSave.putExtra("itemIndex", itemIndex);
					startActivityForResult(locationSave, locationSaveRequest);
				}
				else if(data.getStringExtra("RETURN_CHOICE").equals(saveChoice))
				{
					Intent results = new Intent();
					results.putExtra("RETURN_CHOICE", saveChoice);
					results.putExtra("itemIndex", itemIndex);
					results.putExtra("itemType", itemType);
					// isHome comes from the weather reply, defaulting to false, while the
					// locationSaveRequest branch uses this activity's own isHome.
					results.putExtra("isHome", data.getBooleanExtra("isHome", false));
					results.putExtra("locInfo", data.getStringArrayListExtra("locInfo"));
					
					setResult(RESULT_OK, results);
					finish();
				}
				else if(data.getStringExtra("RETURN_CHOICE").equals(deleteChoice))
				{
					Intent results = new Intent();
					results.putExtra("RETURN_CHOICE", deleteChoice);
					results.putExtra("itemIndex", itemIndex);
					results.putExtra("isHome", data.getBooleanExtra("isHome", false));
					setResult(RESULT_OK, results);
					finish();
				} 
					break;
	
			// Replies from LocationSave and LocationSaveQuick; "delete" and "save" are passed up
			// with this activity's index and isHome.
			case locationSaveRequest:
				{
				if(data.getStringExtra("RETURN_CHOICE").equals(deleteChoice))
				{
					Intent results = new Intent();
					results.putExtra("RETURN_CHOICE", deleteChoice);
					results.putExtra("itemIndex", itemIndex);
					results.putExtra("isHome", isHome);
					setResult(RESULT_OK, results);
					finish();
				}
				else if(data.getStringExtra("RETURN_CHOICE").equals(saveChoice))
				{
					Intent results = new Intent();
					results.putExtra("RETURN_CHOICE", saveChoice);
					results.putExtra("itemIndex", itemIndex);
					results.putExtra("itemType", itemType);
					results.putExtra("isHome", isHome);
					results.putExtra("locInfo", data.getStringArrayListExtra("locInfo"));
					
					setResult(RESULT_OK, results);
					finish();
				}
				else if(data.getStringExtra("RETURN_CHOICE").equals(cancelChoice))
				{
					
				}
				}
				break;
				// Reloads weather for the button id carried in the reply's "ID" extra; this is the
				// last case, so no break is needed.
				case(weatherDetailsRequest):{
					Log.i("DATA", ""+data.getExtras());
					loadWeather(data.getIntExtra("ID", 0));
				}
			}//END SWITCH
		}
	}
	
}
