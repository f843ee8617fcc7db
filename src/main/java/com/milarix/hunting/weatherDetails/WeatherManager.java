package com.milarix.hunting.weatherDetails;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.milarix.hunting.AdHelper;
import com.milarix.hunting.ApiRequest;
import com.milarix.hunting.LocationItem;
import com.milarix.hunting.LoginScreen;
import com.milarix.hunting.MapManager;
import com.milarix.hunting.R;
import com.milarix.hunting.ResponseCallback;
import com.milarix.hunting.locationDetails.LocationSave;

import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class WeatherManager extends TabActivity implements FlurryAdListener, ResponseCallback 
{
	// variables for the GUI
	Button 				mapButton;
	Button				editButton;
	LinearLayout		hazardLayoutOne;
	LinearLayout		hazardLayoutTwo;
	TextView 			hazardTextOne;
	TextView 			hazardTextTwo;
	TextView 			hazardMoreOne;
	TextView 			hazardMoreTwo;
	ProgressDialog 		loadingDialog;
	
	// variables for request codes
	private final int 	editRequestCode = 3;
	
	// variables for return choices
	private final String mapChoice		= "map";
	private final String saveChoice 	= "save";
	private final String deleteChoice 	= "delete";
	
	// variables used for map data
	public static LocationItem location;
	String				itemType;
	int					itemIndex;
	boolean				isHome;
	
	// weather variable needed for screens
	public static CurrentWeather weatherReport;
	private Context context;
	public static String flurryApiKey;
	private String bannerAdSpace;
	private String mapAdSpace;
	FrameLayout fullScreenContainer;
	FrameLayout bannerContainer;
	boolean hazardOneExpanded = false;
	boolean hazardTwoExpanded = false;
	String weatherType;
	private final String flurryLogTag = "FlurryAdServingAPI";
	
	// tab view used for displayed tab names
	public View createTabView(final Context context, final String text) 
	{
       // Inflated with no parent; the tab host attaches the view through setIndicator.
       View view = LayoutInflater.from(context).inflate(R.layout.weather_tab_view, null);
       TextView tv = (TextView) view.findViewById(R.id.tabText);
       tv.setText(text);
       return view;
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_manager);
        
        // Must follow setContentView, because it looks up the ad containers. It must also precede
        // fetchFullScreenAd, which needs context, mapAdSpace and fullScreenContainer set here.
        // onStart, which runs after onCreate, uses the same fields.
        initFlurryAds();
        if (AdHelper.getFlag(this, "weather_shown_on_login")) 
        {
        	fetchFullScreenAd();
    	}
    	// The flag is read before it is set. The full-screen fetch therefore depends on the value
    	// left by an earlier visit, and every later visit sees it as true.
    	AdHelper.setFlag(this, "weather_shown_on_login", true);
        
    	// With no map tab host the setup below is skipped, so the buttons, listeners and location
    	// stay unset and the user is sent back to login.
    	if (MapManager.tabHost != null)
    	{
	        // Create and show the progress screen
			loadingDialog = ProgressDialog.show(WeatherManager.this, "Please wait...", "Loading Weather Data...", true);    
			
	        // get the info sent to this activity
			Bundle passedData 		= this.getIntent().getExtras();
			// When isHome is false, itemIndex must be a valid position in MapManager.allLocations,
			// because it is read below.
			itemIndex				= passedData.getInt("itemIndex");
			isHome					= passedData.getBoolean("isHome");
			weatherType				= passedData.getString("weatherType");
	
	        // get the buttons and such
			mapButton 				= (Button) findViewById(R.id.goToMap);
			editButton 				= (Button) findViewById(R.id.editLocation);
			hazardLayoutOne 		= (LinearLayout) findViewById(R.id.hazardLayoutOne);
			hazardLayoutTwo 		= (LinearLayout) findViewById(R.id.hazardLayoutTwo);
			hazardTextOne	 		= (TextView) findViewById(R.id.hazardTextOne);
			hazardTextTwo	 		= (TextView) findViewById(R.id.hazardTextTwo);
			hazardMoreOne	 		= (TextView) findViewById(R.id.hazardMoreOne);
			hazardMoreTwo	 		= (TextView) findViewById(R.id.hazardMoreTwo);
	
			// get the other data
			if (isHome)
				location 			= MapManager.deviceLocation;
			else
				location 			= (LocationItem) MapManager.allLocations.get(itemIndex);
			itemType 				= passedData.getString("itemType");
			
			// if we should show something other than Delete
			if (itemType.equals("new")) 
				editButton.setText("Save");
			
			// set the listeners
			mapButton.setOnClickListener(mapClickListener);
			editButton.setOnClickListener(editClickListener);
	
			// set up a common assets item to get our weather data
	        try
			{
	        	WeatherHandler weatherHandler = new WeatherHandler();
	        	// editRequestCode doubles as this request's code. onRequestComplete matches it to
	        	// build the tabs, while onActivityResult uses the same value for LocationSave
	        	// results.
	        	ApiRequest weatherRequest = new ApiRequest(this, weatherHandler, editRequestCode, "this location's weather information");
	        	weatherRequest.setMethod("GET");
	        	weatherRequest.setLatitude(passedData.getDouble("lat"));
	        	weatherRequest.setLongitude(passedData.getDouble("lon"));
	        	weatherRequest.send("forecast/");
	        	// Kept in a static field, so the report outlives this activity and is replaced on
	        	// each visit. setupTabsAndHazards reads its hazards list.
	        	weatherReport = weatherHandler.getWeather();
			}
			catch(Exception e) 
			{
				// errors are ignored here
			}
    	}
    	else
    	{
	    	// there is a tabhost null value. go back to login screen, restart
	    	Intent goToLogin = new Intent(this, LoginScreen.class);
			goToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goToLogin);
    	}
    }
    
    // either display a String, or do it looking for NULLs
    public static String valueOrDash(String display) 
    {
		if (display == null) 
    		display = "--";
		return display;
    }
	
    /**
     * Manage tab creation and tab icon hazard updates
     */
    public void setupTabsAndHazards() 
    {
    	// make buttons reappear
    	mapButton.setVisibility(View.VISIBLE);
		// The buttons are made visible only after the weather request completes and the tabs are
		// built.
		editButton.setVisibility(View.VISIBLE);
    	
        // set up the tabs
    	TabHost tabHost = getTabHost();

    	/*
    	*  Current Conditions
    	*/
    	final String currentView = "Current";
    	View currentTabView = createTabView(tabHost.getContext(), currentView);
     	Intent currentIntent = new Intent().setClass(this, WeatherCurrent.class);
     	tabHost.addTab(tabHost.newTabSpec("current").setIndicator(currentTabView).setContent(currentIntent));
     	
    	/*
    	*  Hourly Conditions
    	*/
    	final String hourlyView = "Hourly 72";
    	View hourlyTabView = createTabView(tabHost.getContext(), hourlyView);
         Intent hourlyIntent = new Intent().setClass(this, WeatherHourly.class);
         tabHost.addTab(tabHost.newTabSpec("hourly").setIndicator(hourlyTabView).setContent(hourlyIntent));
	
    	/*
    	*  7 Day Conditions
    	*/
    	final String sevenView = "7 Day";
    	View sevenTabView = createTabView(tabHost.getContext(), sevenView);
    	Intent sevenIntent = new Intent().setClass(this, WeatherSeven.class);
    	tabHost.addTab(tabHost.newTabSpec("seven").setIndicator(sevenTabView).setContent(sevenIntent));
    	
    	/*
    	*  Solunar Conditions
    	*/
    	final String solunarView = "Solunar";
    	View solunarTabView = createTabView(tabHost.getContext(), solunarView);
    	Intent solunarIntent = new Intent().setClass(this, WeatherSolunar.class);
    	tabHost.addTab(tabHost.newTabSpec("solunar").setIndicator(solunarTabView).setContent(solunarIntent));
    	
    	// weatherType must match one of the four tab tags added above: "current", "hourly",
    	// "seven" or "solunar".
    	tabHost.setCurrentTabByTag(weatherType);
    	
    	// set up the hazard checks
        if (weatherReport.hazards.size() > 0) 
        {
           	findViewById(R.id.hazard_alert).setVisibility(View.VISIBLE);
           	hazardTextOne.setText(((Map) weatherReport.hazards.get(0)).get("type").toString());
        	// add an underline to the hazard more link
        	SpannableString spanOneTmp = new SpannableString("MORE INFO");
        	spanOneTmp.setSpan(new UnderlineSpan(), 0, spanOneTmp.length(), 0);
        	// The link text is set only when the hazard has a description, but the click listener
        	// is attached either way.
        	if (((Map) weatherReport.hazards.get(0)).get("desc") != null)
        		hazardMoreOne.setText(spanOneTmp);
           	hazardMoreOne.setOnClickListener(moreInfoClickListener);
        	
           	if (weatherReport.hazards.size() > 1) 
           	{
               	hazardLayoutTwo.setVisibility(View.VISIBLE);
               	hazardTextTwo.setText(((Map) weatherReport.hazards.get(1)).get("type").toString());
               	
            	// add an underline to the hazard more link
            	SpannableString spanTwoTmp = new SpannableString("MORE INFO");
            	spanTwoTmp.setSpan(new UnderlineSpan(), 0, spanTwoTmp.length(), 0);
            	if (((Map) weatherReport.hazards.get(1)).get("desc") != null)
            		hazardMoreTwo.setText(spanTwoTmp);
               	hazardMoreTwo.setOnClickListener(moreInfoClickListener);
           	}
           	else 
           	{
           		hazardLayoutTwo.setVisibility(View.GONE); 
           	}
        }
        else 
        {
       		findViewById(R.id.hazard_alert).setVisibility(View.GONE);
        }
        // dismiss the loading dialog
        if (loadingDialog!= null)
        	loadingDialog.dismiss();
    }
    
    
	// when we go from LocationSave and want the info on saving or editing or going back
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) 
		{
			switch(requestCode)
			{
			// the process of asking what to do in LocationSave is done
			case(editRequestCode):
	     		// Only "delete" and "save" close this screen with a result. Any other choice
	     		// leaves it open.
	     		if (data.getStringExtra("RETURN_CHOICE").equals(deleteChoice))
	     		{
	     			// send this back to the map tab
	     	    	Intent returnIntent = new Intent();
	     	    	// A delete reports only the index, so the map side finds the item by position
	     	    	// in MapManager.allLocations.
	     	    	returnIntent.putExtra("itemIndex", itemIndex);
	     	    	returnIntent.putExtra("RETURN_CHOICE", deleteChoice);
	     			setResult(RESULT_OK, returnIntent);	
	     			finish();
	     		}
	     		else if (data.getStringExtra("RETURN_CHOICE").equals(saveChoice))
	     		{
	     			// send this back to the map tab
	     	    	Intent returnIntent = new Intent();
	     	    	returnIntent.putExtra("RETURN_CHOICE", saveChoice);
	     	    	returnIntent.putExtra("itemIndex", itemIndex);
	     	    	returnIntent.putExtra("itemType", itemType);
	     	    	returnIntent.putExtra("isHome", isHome);
	     	    	// The location details edited in LocationSave are passed through unchanged to
	     	    	// the map tab.
	     	    	returnIntent.putExtra("locInfo", data.getStringArrayListExtra("locInfo"));
	     	    	setResult(RESULT_OK, returnIntent);
	     			finish();
	     		}
				break;
			}
		}
	}
	
	// listener for when someone hits the return from a location view
	private View.OnClickListener mapClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent goToMap = new Intent();
			// The map choice carries no index, since nothing about the item changed.
			goToMap.putExtra("RETURN_CHOICE", mapChoice);
	        setResult(RESULT_OK, goToMap);
	        finish();
		}
	};
	
	// listener for when someone hits the edit info for a location view
	private View.OnClickListener editClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent goToEdit = new Intent(getApplicationContext(), LocationSave.class);
			goToEdit.putExtra("itemIndex", itemIndex);
			goToEdit.putExtra("itemType", itemType);
			goToEdit.putExtra("isHome", isHome);
			startActivityForResult(goToEdit, editRequestCode);
		}
	};
	
	// what to do if someone taps "more info" in the hazard portion
	private View.OnClickListener moreInfoClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			TextView tv = null;
			TextView more = null;

			int which = -1;
			boolean expanded = false;
			if (v == hazardMoreOne) 
			{
				tv = hazardTextOne;
				more = hazardMoreOne;
				which = 0;
				// Each hazard keeps its own toggle, so expanding one leaves the other's state
				// unchanged.
				hazardOneExpanded = !hazardOneExpanded;
				expanded = hazardOneExpanded;
			}
			else if (v == hazardMoreTwo) 
			{
				tv = hazardTextTwo;
				more = hazardMoreTwo;
				which = 1;
				hazardTwoExpanded = !hazardTwoExpanded;
				expanded = hazardTwoExpanded;
			}
			
			// add more info if it's not there
			String hazardType = ((Map) weatherReport.hazards.get(which)).get("type").toString();
			String hazardDesc = ((Map) weatherReport.hazards.get(which)).get("desc").toString();
			String moreText = null;
			
			// if it's expanded, show more, collapsed shows less
			if (!expanded) 
			{
				tv.setText(hazardType);
				moreText = "MORE INFO";
			}
			else 
			{
				tv.setText(hazardType + " " + hazardDesc);
				moreText = "LESS INFO";
			}
			// underline the link text
			SpannableString moreWord = new SpannableString(moreText);
			moreWord.setSpan(new UnderlineSpan(), 0, moreWord.length(), 0);
			more.setText(moreWord);
		}
	};
	
	/*
     * Flurry Ad Serving API
     */
    
    /**
     * Initialize Flurry Ad API
     */
    public void initFlurryAds() 
    {
    	flurryApiKey = "YOUR_FLURRY_API_KEY";
    	bannerAdSpace = "HUNTING_FREE_WEATHERDATA_BANNER_AD_ANDROID";
    	mapAdSpace = "HUNTING_FREE_WEATHER_MAP_AD_ANDROID";
    	// The flurry_test string resource set to "true" switches to the test ad spaces.
    	if (getString(R.string.flurry_test).equals("true")) 
    	{
    		flurryApiKey = "YOUR_FLURRY_TEST_BANNER_API_KEY";
    		bannerAdSpace = "MediatedBannerBottom";
    		
    		flurryApiKey = "YOUR_FLURRY_TEST_TAKEOVER_API_KEY";
    		mapAdSpace = "Takeover";
    	}
    	// context is first assigned here, and onStart, onStop and the ad callbacks all use it.
    	context = WeatherManager.this;
		FlurryAgent.onStartSession(context, flurryApiKey);
    	
		// Set the ad listener to receive ad events
		FlurryAds.setAdListener(this);
		// Initialize all ad containers
		fullScreenContainer = (FrameLayout) findViewById(R.id.mFullScreen);
		bannerContainer = (FrameLayout) findViewById(R.id.banner);

		// Fetch display Banner Ad
		FlurryAds.fetchAd(context, bannerAdSpace, bannerContainer, FlurryAdSize.BANNER_BOTTOM);
    }

	/**
	 * FlurryAdListener Interface Implementation
	 */
	public void onApplicationExit(String adSpace) 
	{
	} 

	public void spaceDidFailToReceiveAd(String adSpace) 
	{
	} 

	public void spaceDidReceiveAd(String adSpace) 
	{
		Log.d(flurryLogTag, "spaceDidReceiveAd( " + bannerAdSpace + " )");
		// A full-screen ad is shown and recorded with AdHelper, which feeds the shouldSkipAd check
		// in fetchFullScreenAd. Any other space is treated as the banner.
		if(adSpace.equals(mapAdSpace)) 
		{
			FlurryAds.displayAd(context, mapAdSpace, fullScreenContainer);
			AdHelper.recordAdShown(this, mapAdSpace); 
		}
		else 
		{
			FlurryAds.displayAd(context, bannerAdSpace, bannerContainer);
		}
	} 

	public void onRenderFailed(String adSpace) 
	{
	}

	/**
	 * Fetch Full Screen Ads
	 */
	private void fetchFullScreenAd() 
	{
		// Fetches only when AdHelper does not ask to skip and no full-screen ad is already
		// waiting. This avoids a second fetch for the same space.
		if (!AdHelper.shouldSkipAd(this, mapAdSpace) && !FlurryAds.isAdReady(mapAdSpace)) 
		{
			FlurryAds.fetchAd(context, mapAdSpace, fullScreenContainer,	FlurryAdSize.FULLSCREEN);
		}
	}

	/**
	 * @param adSpace
	 *            Space name requesting the video.
	 */
	public void onVideoCompleted(String adSpace) 
	{
	}

	public void onAdOpened(String arg0) 
	{
	}

	public void onAdClosed(String arg0) 
	{
	}

	/**
	 * Always allow the ad to be displayed
	 */
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) 
	{
		// Returning true lets every ad space and type display without filtering.
		return true;
	}

	public void onAdClicked(String adSpace) 
	{
	}

	// basic handler for when the weather request is finished

	@Override
	public void onDataParsed(DefaultHandler handler, int reqCode) {
		switch(reqCode) {
		case editRequestCode:
			setupTabsAndHazards();
			break;
		}
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs each time the activity becomes visible, paired with the session end and ad removal
		// in onStop. On first launch this banner fetch follows the one already made in
		// initFlurryAds.
		FlurryAgent.onStartSession(context, flurryApiKey);
    	FlurryAds.enableTestAds(false);
    	FlurryAds.fetchAd(context, bannerAdSpace, bannerContainer, FlurryAdSize.BANNER_BOTTOM);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// Both ads are removed before the session ends, so neither container keeps an ad while
		// stopped.
		FlurryAds.removeAd(context, bannerAdSpace, bannerContainer);
		FlurryAds.removeAd(context, mapAdSpace, fullScreenContainer);
		
		FlurryAgent.onEndSession(context);
	}
	
}
