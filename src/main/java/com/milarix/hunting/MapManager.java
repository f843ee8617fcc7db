/*
 * Hosts four map tabs (location map, radar, scent cone and set zone), loads the account's
 * locations from the server, and keeps the shared state that the tab activities and loaders read
 * through public static fields. onCreate either sends the user to LoginScreen or calls startApp.
 * startApp checks for a location provider and then calls setUp, or shows the settings dialog.
 * setUp binds the views, requests ScoutMarx data, adds the tabs, fetches all locations and
 * installs the tab listener. Server replies arrive in onDataParsed under a request code and go to
 * a loader. Switching to scent cone or set zone fetches that tab's locations, and searches and the
 * MyLocations screen recentre whichever map is current.
 */
package com.milarix.hunting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.milarix.hunting.radar.RadarWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.xml.sax.helpers.DefaultHandler;

public class MapManager extends TabActivity implements FlurryAdListener, ParseCallback
{
	public static LinearLayout radarControlLayout;
	public static TextView frameTimeText;
	public static Button playPauseButton;
	public static ImageView playPauseImage;
	/**
	 * Toggled by the play/pause button and reset to false on every tab change, together with the
	 * play icon.
	 */
	public static boolean radarPlaying = false;
	public static Calendar calendar = Calendar.getInstance();
	/**
	 * Set only by the radar tab's delayed setup and cleared by the other tabs. While it is true,
	 * leaving the tab stops the radar animation.
	 */
	public static boolean radarShowing = false;
	public static boolean overlayVisible = false;
	public static int pressX;
	// A press held on the map: set while it lasts, its start time, and its pixel in
	// (pressX, pressY)
	public static boolean isPressed;
	public static long pressStartTime;
	public static int pressY;
	/**
	 * Copied from LoginScreen.accountId in setUp before setupTabs starts its request, and sent
	 * with every locations request.
	 */
	static int accountId;
	public static int selectedCategory;
	public static int zoomLevel;
	public static boolean isLoading;
	
	public static LocationResponse locationsParser;
	public static LocationItem deviceLocation;
	public static List geocodeResults;
	public static Geocoder geocoder;
	/**
	 * Rebuilt on each code 1 parse as a new list holding the same LocationItem objects as
	 * parsedLocations. The identity comparison in onActivityResult depends on that sharing.
	 */
	public static ArrayList allLocations; //ArrayList of all locations loaded
	/**
	 * Replaced by the code 2 parse result for scent cone or set zone, and pointed back at
	 * allLocations whenever the location map tab is shown.
	 */
	public static ArrayList displayedLocations; //ArrayList of locations currently being displayed 
	public static ArrayList scentConeLocations;
	/**
	 * Raw list from the code 1 parse. onActivityResult treats the MyLocations returnedIndex as a
	 * position in it, or as an item id when in radar mode.
	 */
	public static ArrayList parsedLocations;
	/**
	 * Holds only the most recently shown dialog, so dismissProgressDialog acts on that one alone.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Set to deviceLocation when the user picks their own location, and used to rebuild the zone
	 * overlay after the scent cone ad closes.
	 */
	public static LocationItem pendingLocation;
	/**
	 * LocationMap activity of the visible tab. While radar is showing it is the map of the last
	 * non-radar tab, named by radarTabTag.
	 */
	public static LocationMap currentMap;

	public static LocationManager locationManager;

	/**
	 * The values follow the order tabs are added in setupTabs: 0 location map, 1 radar, 2 scent
	 * cone, 3 set zone.
	 */
	public static int mapMode; //Current tab index
	public static TabHost tabHost;
	public static boolean[] tabLoaded = new boolean[4];
	public static boolean showTabs = true;
	public static String[] categoryNames;
	public static String[] categoryValues;
	public static String[] legendNames;
	public static String[] legendValues;
	public static Timer refreshTimer;
	public static LinearLayout toolbarLayout;
	public static LinearLayout searchLayout;
	public static LinearLayout trackLayout;
	public static LinearLayout progressBarLayout;
	public static LinearLayout keyLayout;
	public static boolean hasLocationFix = false;
	public static boolean locationUpdatesPaused = false;
	public static boolean animateOnMove = false;
	public static boolean mapReady = false;
	/**
	 * Tag of the last non-radar tab, written at the end of the delayed tab setup. The radar tab
	 * and radar-mode searches borrow that tab's LocationMap.
	 */
	public static String radarTabTag;
	public static String loginStatus; // "no" skips the login screen on create
	
	public static boolean skipLocationSettings = false; // Set when the user skips the location settings dialog
	/**
	 * Set by scheduleLocationTimeout when no device location has arrived after 10 seconds.
	 */
	public static boolean locationTimedOut = false;
	public static boolean searchPending = false;
	public static ZoomControls zoomControls;

	private String adSpaceName;
	public static String flurryApiKey;
	private Context adContext;
	FrameLayout adLayout;
	
	public static String baseUrl = "http://www.fieldmaps.example/mobileApp/";
	/**
	 * Request for the scent cone or set zone locations. Its parse arrives as code 2.
	 */
	ApiRequest refreshTask;
	public String currentTabName;
	
	public static SearchEditText searchField;
	public static Button searchGoButton;
	public static double spanLatitude = 0, spanLongitude = 0;
	public static ImageView scentConeLogo;
	public AlertDialog.Builder settingsDialog;
	private final String adServingTag = "FlurryAdServingAPI";

	/**
	 * Filled by initLocationManager. Every caller checks for null before asking whether the
	 * provider is enabled.
	 */
	public String bestProvider = "";
	/**
	 * True while the search bar is open. showTrackLayout keeps the track bar hidden while it is
	 * set.
	 */
	boolean searchVisible = false;
	boolean adOpen = false;
	/**
	 * When true at the moment the scent cone ad closes, the zone overlay is rebuilt for
	 * pendingLocation.
	 */
	boolean pendingOverlayRefresh = false;
	public static double defaultLatitude;
	public static double defaultLongitude;
	public static double centerLatitude;
	public static double centerLongitude;
	public static boolean autoStart;
	/**
	 * Finishes this activity with return value 3 (which also stops radar animation) and then opens
	 * the system location settings.
	 */
	private DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			finishWithResult();
			Intent settingsIntent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(settingsIntent);
		}
	};

	/**
	 * Continues setup without a location provider and records that the user declined to enable
	 * one.
	 */
	private DialogInterface.OnClickListener skipClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			skipLocationSettings = true;
			setUp();
		}
	};

	/**
	 * Returns to the caller with return value 2.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Return Value", 2);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	};

	/**
	 * The current tab index goes to HelpScreen so it can show help for that tab.
	 */
	View.OnClickListener helpClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(v.getContext(), HelpScreen.class);
			intent.putExtra("helpIndex", tabHost.getCurrentTab());
			startActivity(intent);

		}
	};

	/**
	 * Request code 5 is the one onActivityResult handles.
	 */
	View.OnClickListener myLocationsClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(),
					MyLocations.class);
			startActivityForResult(intent, 5);
		}
	};

	/**
	 * Clears the field, then flips the search bar. Opening it hides the track bar, and the
	 * following showTrackLayout leaves the bar hidden because searchVisible is already true.
	 * Closing it lets showTrackLayout bring the bar back on tabs 2 and 3.
	 */
	View.OnClickListener searchToggleListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			searchField.setText("");

			if (searchVisible)
			{
				hideKeyboard();
				searchLayout.setVisibility(View.GONE);
				searchVisible = !searchVisible;
				showTrackLayout();
			}
			else if (!searchVisible)
			{
				searchLayout.setVisibility(View.VISIBLE);
				trackLayout.setVisibility(View.GONE);
				searchVisible = !searchVisible;
				showTrackLayout();
				searchField.requestFocus();

			}

		}
	};

	/**
	 * Shared setup for the scent cone and set zone tabs. It shows the key and track bars, fits a
	 * new RouteTracker, and starts a background request whose code 2 reply is handled in
	 * onDataParsed. Both callers pass currentMap itself, so the tracker is attached to the map
	 * being shown. The label chooses the dialog text and whether the ScentCone logo is shown.
	 */
	private void changeTab(LocationMap map) {
		keyLayout.setVisibility(View.VISIBLE);
		showTrackLayout();
		((LinearLayout) MapManager.zoomControls.getParent()).setPadding(0,
				0, 0, 80);
		currentMap.routeTracker = new RouteTracker(currentMap);

		currentMap = map;
		
		
		String label = "";
		if (currentTabName.equals("scentcone")) {
			label = "ScentCone";
			scentConeLogo.setVisibility(View.VISIBLE);
		}
		else if (currentTabName.equals("setzone")) {
			label = "SetZone";
			scentConeLogo.setVisibility(View.GONE);
		}
		Log.e("JANE DOE", "Calling showProgressDialog from changeTab");
		showProgressDialog("Please wait...", "Loading " + label + "...");
		final String loadingLabel = label;
		// The request starts on a worker thread. The progress dialog opened above is closed later
		// by the code that handles the reply.
		Thread thread = new Thread() {
			public void run() {
				try {

					locationsParser = new LocationResponse();
					refreshTask = new ApiRequest(MapManager.this,
							locationsParser, 2, "loading " + loadingLabel);
					refreshTask.setMethod("GET");
					refreshTask.setAccountId(accountId);
					refreshTask.setType(currentTabName);
					refreshTask.execute("locations/");

				}

				catch (Exception e) {
					return;
				}

			}
		};
		thread.start();
	}

	/**
	 * Lets the radar web view draw on top of whichever LocationMap is current.
	 */
	public static void bindRadarMap(RadarWebView radarWebView)
	{

		radarWebView.setLocationMap(currentMap);
	}

	/**
	 * Uses the application context, so the toast does not depend on this activity's window.
	 */
	private void showToast(CharSequence text, int duration)
	{
		Context context = getApplicationContext();
		Log.e("JANE DOE", "Making Toast");
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * When the flurry_test resource reads "true", every call asks for the "Takeover" space. Only
	 * an ad that is not already ready is fetched here, and showing it happens later in
	 * spaceDidReceiveAd.
	 */
	private void showAd(String adSpaceName) {
		String testOrProduction = getString(R.string.flurry_test);				
		if (testOrProduction.equals("true")) {
			adSpaceName = "Takeover";
		}
		
		if (!FlurryAds.isAdReady(adSpaceName))
			FlurryAds.fetchAd(adContext, adSpaceName, adLayout, FlurryAdSize.FULLSCREEN);
	}

	
	/**
	 * Checks only the upper bound. With a list of size 3, index 3 gives false and index 2 gives
	 * true, and a negative index also gives true.
	 */
	public static boolean isIndexValid(ArrayList list, int index) {
		if (index < list.size()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static int getAccountId() {
		return accountId;
	}
	
	/**
	 * Keeps the context and container that every Flurry call uses, and picks the API key from
	 * resources, with the test key when flurry_test is "true". onStart needs both values.
	 */
	private void initAds() {
		
		adContext = this;
		adLayout = (FrameLayout)findViewById(R.id.adLayout);
		flurryApiKey = getString(R.string.flurry_api);
		String testOrProduction = getString(R.string.flurry_test);				
		if (testOrProduction.equals("true")) {
			flurryApiKey = "YOUR_FLURRY_TEST_API_KEY";
		}
		
		
		
	}

	/**
	 * Reacts to each tab switch in two stages. Right away it stops the radar, picks the new
	 * currentMap, resets every tab icon to unselected and clears the overlays. One second later,
	 * on the main thread, it applies the layout and data for the chosen tab.
	 */
	final void setTabListener()
	{
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(final String tabId)
			{
				// Makes later map moves animate. The location map branch turns this off again.
				animateOnMove = true;
				hideKeyboard();
				showTrackLayout();
				// Zoom controls stay hidden here. Only the location map tab calls
				// setupZoomControls again.
				zoomControls.setVisibility(View.GONE);
				((LinearLayout) zoomControls.getParent())
						.setVisibility(View.INVISIBLE);

				// Leaving the radar stops its animation. When the target is the location map, the
				// radar is first asked for a location.
				if (radarShowing)
				{
					RadarWebView rw;
					rw = (RadarWebView) getLocalActivityManager().getActivity(
							"radar");
					if (rw != null)
					{
						if (tabId.equals("location_map"))
						{
							rw.requestLocation();
						}
						rw.stopAnimation();
					}
				}

				// The radar tab has no LocationMap of its own, so it keeps using the map of the
				// tab recorded in radarTabTag.
				if (!tabId.equals("radar"))
					currentMap = (LocationMap) getLocalActivityManager()
							.getActivity(tabId);

				else
				{
					currentMap = (LocationMap) getLocalActivityManager()
							.getActivity(radarTabTag);
				}

				currentMap.mapView.invalidate();
				((TextView) tabHost.getTabWidget().getChildAt(0))
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.tab_location_unselected,
								0, 0);
				((TextView) tabHost.getTabWidget().getChildAt(2))
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.tab_scentcone_unselected,
								0, 0);
				((TextView) tabHost.getTabWidget().getChildAt(3))
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.tab_setzone_unselected,
								0, 0);
				((TextView) tabHost.getTabWidget().getChildAt(1))
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.tab_radar_unselected,
								0, 0);
				currentMap.setMapManager(MapManager.this);
				playPauseImage.setImageResource(R.drawable.button_arrow_right);
				radarPlaying = false;
				mapMode = tabHost.getCurrentTab();
				// Clears every overlay before the delayed branch redraws the chosen tab's markers.
				currentMap.mapView.getOverlays().clear();

				if (currentMap.itemOverlay != null)
					currentMap.itemOverlay.clearItems();

				// Posts to the main looper with a 1000 ms delay. By then the tab activity fetched
				// above has been started.
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable()
						{
							public void run()
							{
								if (tabId.equals("radar"))
								{
									((TextView) tabHost.getTabWidget()
											.getChildAt(1))
											.setCompoundDrawablesWithIntrinsicBounds(
													0,
													R.drawable.tab_radar_selected,
													0, 0);
									trackLayout.setVisibility(View.GONE);
									keyLayout.setVisibility(View.GONE);
									scentConeLogo.setVisibility(View.GONE);
									radarShowing = true;
									radarControlLayout
											.setVisibility(View.VISIBLE);
									((LinearLayout) findViewById(R.id.radar_time))
											.setVisibility(View.VISIBLE);

									RadarWebView wv;
									wv = (RadarWebView) getLocalActivityManager()
											.getActivity(tabId);
									wv.setLocationMap(currentMap);
									wv.updateTime();
									// The map centre is stored in microdegrees, so dividing by 1E6
									// gives degrees. For example, 45123456 becomes 45.123456.
									wv.loadRadar(currentMap.mapView
											.getMapCenter().getLatitudeE6() / 1E6,
											currentMap.mapView.getMapCenter()
													.getLongitudeE6() / 1E6);
									// Each radar ad space is fetched only until AdHelper records
									// it as shown, which happens in spaceDidReceiveAd.
									if (!AdHelper.isAdShown(MapManager.this, "HUNTING_FREE_RADAR_MAP_AD_ANDROID")) {
										showAd("HUNTING_FREE_RADAR_MAP_AD_ANDROID");
									}

								}
								else
								{
									radarShowing = false;
									if (tabId.equals("location_map"))
									{
										((TextView) tabHost.getTabWidget()
												.getChildAt(0))
												.setCompoundDrawablesWithIntrinsicBounds(
														0,
														R.drawable.tab_location_selected,
														0, 0);
										trackLayout.setVisibility(View.GONE);
										keyLayout.setVisibility(View.GONE);
										scentConeLogo.setVisibility(View.GONE);
										radarControlLayout
												.setVisibility(View.GONE);
										((LinearLayout) findViewById(R.id.radar_time))
												.setVisibility(View.GONE);

										// The location map shows the full list rather than a
										// filtered one, so it shares the list object allLocations.
										displayedLocations = allLocations;
										currentMap.clearInfoBubble();
										currentMap.setupLocationOverlay();
										currentMap
												.drawLocations(displayedLocations);
										currentMap
												.setupZoomControls(currentMap.mapView);
										((LinearLayout) zoomControls
												.getParent()).setPadding(0, 0,
												0, 0);
										animateOnMove = false;
										
										// The location map ad needs the "location_map_shown_once"
										// flag as well, so it is not fetched on the first visit.
										if (AdHelper.isFlagSet(MapManager.this, "location_map_shown_once") && !AdHelper.isAdShown(MapManager.this, "HUNTING_FREE_LOCATION_MAP_AD_ANDROID")) {
											showAd("HUNTING_FREE_LOCATION_MAP_AD_ANDROID");
										}
									}
									
									
									
									else if (tabId.equals("scentcone"))
									{
										((TextView) tabHost.getTabWidget()
												.getChildAt(2))
												.setCompoundDrawablesWithIntrinsicBounds(
														0,
														R.drawable.tab_scentcone_selected,
														0, 0);
										radarControlLayout
												.setVisibility(View.GONE);
										((LinearLayout) findViewById(R.id.radar_time))
												.setVisibility(View.GONE);
										// changeTab reads currentTabName to build its label and
										// request type, so the name must be set before the call.
										currentTabName = "scentcone";
										changeTab(currentMap);
										if (!AdHelper.isAdShown(MapManager.this, "HUNTING_FREE_SCENTCONE_MAP_AD_ANDROID")) {
											showAd("HUNTING_FREE_SCENTCONE_MAP_AD_ANDROID");
										}
									}
									
									
									else if (tabId.equals("setzone"))
									{
										((TextView) tabHost.getTabWidget()
												.getChildAt(3))
												.setCompoundDrawablesWithIntrinsicBounds(
														0,
														R.drawable.tab_setzone_selected,
														0, 0);
										radarControlLayout
												.setVisibility(View.GONE);
										((LinearLayout) findViewById(R.id.radar_time))
												.setVisibility(View.GONE);
										currentTabName = "setzone";
										changeTab(currentMap);
										if (!AdHelper.isAdShown(MapManager.this, "HUNTING_FREE_SETZONE_MAP_AD_ANDROID")) {
											showAd("HUNTING_FREE_SETZONE_MAP_AD_ANDROID");
										}
									}
									// Only non-radar tabs reach this line, so radarTabTag always
									// names a LocationMap tab.
									radarTabTag = tabId; 
								}

							}
						}, 1000);

			}
		});
	}

	/**
	 * Geocodes the text in the search field and hands the result to SearchLoader. In radar mode
	 * the search uses the map in radarTabTag and leaves currentMap unchanged. In the other modes
	 * currentMap is refreshed from the current tab.
	 */
	final void searchLocation()
	{
		LocationMap tempMap;

		if (mapMode != 1)
		{
			currentMap = (LocationMap) getLocalActivityManager().getActivity(
					tabHost.getCurrentTabTag());
			tempMap = currentMap;
		}
		else
			tempMap = (LocationMap) getLocalActivityManager().getActivity(
					radarTabTag);

		hideKeyboard();
		searchLayout.setVisibility(View.GONE);
		searchVisible = false;

		showTrackLayout();

		// Scent cone and set zone (tabs 2 and 3) keep their track bar visible after the search bar
		// closes.
		if (tabHost.getCurrentTab() == 2 || tabHost.getCurrentTab() == 3)
			trackLayout.setVisibility(View.VISIBLE);

		tempMap.clearInfoBubble();

		final String query = searchField.getText().toString();

		Log.e("JANE DOE", "calling showProgressDialog from searchClick");
		showProgressDialog("Please wait...", "Searching for location...");

		Thread thread = new Thread()
		{
			public void run()
			{
				// Asks for at most one match. An IOException leaves geocodeResults null for
				// SearchLoader.
				geocodeResults = null;
				geocoder = new Geocoder(getApplicationContext());

				try
				{
					geocodeResults = geocoder.getFromLocationName(query, 1);
				}
				catch (IOException e)
				{}

				new SearchLoader(MapManager.this).run();

				Log.e("JANE DOE",
						"calling dismissProgressDialog from SearchClicked");

				dismissProgressDialog();

			}
		};
		thread.start();
	}

	/**
	 * The inflated tab_view root is cast to TextView, so the layout's root must be one.
	 */
	public View createTabView(final Context context, final String text)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tab_view,
				null);

		TextView tv = (TextView) view;

		tv.setText(text);

		return view;
	}

	/**
	 * Runs the geocoder lookup on the caller's thread. It returns the first address line, with the
	 * second added after a space when present, "" when nothing matches, and "Current Location"
	 * when the lookup throws IOException.
	 */
	public String reverseGeocode(LocationItem locationItem)
	{
		geocoder = new Geocoder(getApplicationContext());
		String returnString;
		try
		{
			List<Address> addresses = geocoder.getFromLocation(
					locationItem.getLatitude(), locationItem.getLongitude(), 1);

			if (addresses.size() > 0)
			{
				returnString = String.valueOf(addresses.get(0)
						.getAddressLine(0)
						+ (addresses.get(0).getAddressLine(1) == null ? ""
								: " " + addresses.get(0).getAddressLine(1)));
			}
			else
			{
				returnString = "";
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			returnString = "Current Location";
		}

		return returnString;
	}

	/**
	 * Entry point after login. It continues to setUp only when a fine-accuracy provider exists and
	 * is enabled, and otherwise closes any progress dialog and asks the user to open location
	 * settings.
	 */
	public void startApp()
	{
		initLocationManager();
		if ((bestProvider != null)
				&& locationManager.isProviderEnabled(bestProvider))
			setUp();
		else
		{
			Log.e("JANE DOE",
					"calling dismissProgressDialog from startApp");
			dismissProgressDialog();
			showSettingsDialog();
		}
	}
	
	/**
	 * Reverse-geocodes the item on a worker thread, started from a main-looper post, and stores
	 * the result as both its name and address. "change" then runs LocationChangeLoader, and
	 * "bubble" closes the dialog opened here and loads weather for the selected item. Any other
	 * arg only stores the name.
	 */
	public void loadLocationName(final LocationItem locationItem,
			final String arg)
	{
		final double lat = locationItem.getLatitude();
		final double lng = locationItem.getLongitude();
		Log.i("GET LOCATION NAME", "GET LOCATION NAME");
		if (arg.equals("bubble"))
		{
			Log.e("JANE DOE",
					"calling showProgressDialog from getNewLocationNAme");

			showProgressDialog("Please wait...", "Loading location...");
		}

		geocodeResults = null;
		geocoder = new Geocoder(getApplicationContext());

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				Thread thread = new Thread()
				{
					public void run()
					{
						try
						{
							geocodeResults = geocoder.getFromLocation(lat, lng,
									1);

							String addressString = "";

							// Joins the first two address lines with a space, or takes the first
							// alone. When no address comes back, an empty name and address are stored.
							if (geocodeResults.size() > 0)
							{
								addressString = String.valueOf(((Address) geocodeResults
										.get(0)).getAddressLine(0)
										+ (((Address) geocodeResults.get(0)).getAddressLine(1) == null ? ""
												: " " + ((Address) geocodeResults.get(0))
														.getAddressLine(1)));
							}

							locationItem.setName(addressString);

							locationItem.setAddress(addressString);
						}
						catch (Exception e)
						{

						}

						// When the lookup throws, the item keeps whatever name it had before, so
						// this check can still pass with the old name.
						if (locationItem.getName() != null)
						{
							if (arg.equals("change"))
								new LocationChangeLoader(MapManager.this,
										locationItem).run();
							else if (arg.equals("bubble"))
							{
								Log.e("JANE DOE",
										"calling dismissProgressDialog from getNewLocation....");

								dismissProgressDialog();

								currentMap
										.loadWeather(currentMap.selectedItem);

								currentMap.isLoading = true;
							}
						}

					}
				};
				thread.start();
			}

		});

	}

	public void showMessage(CharSequence text)
	{
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * Safe to call from worker threads because the dialog is created on the UI thread. If
	 * ProgressDialog.show throws, progressDialog keeps its previous value.
	 */
	public void showProgressDialog(final String title, final String message)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.e("JANE DOE", "Showing MyProgrssDialog on UIThread");
				try
				{
					progressDialog = ProgressDialog.show(MapManager.this,
							title, message, true);
				}
				catch (Exception ex)
				{

				}
			}
		});
	}

	/**
	 * The request code is the third argument given to ApiRequest: 0 comes from setUp (ScoutMarx
	 * legend), 1 from setupTabs (all locations) and 2 from changeTab (scent cone or set zone
	 * locations). Any other code is ignored.
	 */
	@Override
	public void onDataParsed(DefaultHandler parser, int code)
	{
		switch (code)
		{
		// Handle ScoutMarx data...
		case 0:
			legendNames = ((LocationResponse) parser).getNames();
			legendValues = ((LocationResponse) parser).getValues();
			
			break;
		// Handle Locations data...
		case 1:
			
			allLocations = new ArrayList<LocationItem>();
			parsedLocations = ((LocationResponse) parser).getLocations();
			for (int i = 0; i < parsedLocations.size(); i++) {
				allLocations.add((LocationItem) parsedLocations.get(i));
			}
			
			new LocationListLoader(this).run();
			break;
		case 2:
			
			displayedLocations = ((LocationResponse) parser).getLocations();

			new ScentConeLoader(this).run();
			break;
		default:
			break;
		}
	}

	/**
	 * With fetch true it adds the four tabs in the fixed order that gives mapMode its index
	 * values. Every call then requests all locations on a worker thread, and the reply comes back
	 * as code 1.
	 */
	public void setupTabs(boolean fetch)
	{
		if (fetch)
		{
			View tab1 = createTabView(tabHost.getContext(), "Location Map");
			((TextView) tab1)
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.tab_location_selected, 0, 0);
			Intent i1 = new Intent().setClass(this, LocationMap.class);
			TabHost.TabSpec spec1 = tabHost.newTabSpec("location_map")
					.setIndicator(tab1).setContent(i1);
			tabHost.addTab(spec1);

			View tab2 = createTabView(tabHost.getContext(), "Radar");
			((TextView) tab2)
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.tab_radar_unselected, 0, 0);
			Intent i2 = new Intent().setClass(this, RadarWebView.class);
			TabHost.TabSpec spec2 = tabHost.newTabSpec("radar")
					.setIndicator(tab2).setContent(i2);
			tabHost.addTab(spec2);

			View tab3 = createTabView(tabHost.getContext(), "ScentCone");
			((TextView) tab3)
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.tab_scentcone_unselected, 0, 0);
			Intent i3 = new Intent().setClass(this, LocationMap.class);
			TabHost.TabSpec spec3 = tabHost.newTabSpec("scentcone")
					.setIndicator(tab3).setContent(i3);
			tabHost.addTab(spec3);

			View tab4 = createTabView(tabHost.getContext(), "SetZone");
			((TextView) tab4)
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.tab_setzone_unselected, 0, 0);
			Intent i4 = new Intent().setClass(this, LocationMap.class);
			TabHost.TabSpec spec4 = tabHost.newTabSpec("setzone")
					.setIndicator(tab4).setContent(i4);
			tabHost.addTab(spec4);
		}

		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{

					LocationResponse parser = new LocationResponse();
					ApiRequest request = new ApiRequest(MapManager.this,
							parser, 1, "loading locations");
					request.setMethod("GET");
					request.setAccountId(accountId);
					request.execute("locations/");

				}
				catch (Exception e)
				{
					// If creating or starting the request throws, it is retried through
					// setupTabs(false), which skips adding tabs. This repeats for as long as the
					// request keeps throwing.
					setupTabs(false);
					return;
				}

			}
		};

		thread.start();
	}

	/**
	 * Fetches the system LocationManager and the best enabled provider for fine accuracy.
	 * startApp, onResume and the MyLocations result all depend on it being refreshed.
	 */
	public void initLocationManager()
	{
		String context = Context.LOCATION_SERVICE;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		locationManager = (LocationManager) getSystemService(context);
		bestProvider = locationManager.getBestProvider(criteria, true);
	}

	/**
	 * Lists the gps and network providers the user should turn on. With no best provider, both are
	 * named. Otherwise the best provider and "passive" are left out. The names are joined with "
	 * and " in the order getProviders returns them, so [network, gps] gives "wireless networks and
	 * GPS".
	 */
	public void showSettingsDialog()
	{
		List<String> providerList = locationManager.getProviders(false);
		ArrayList<String> providers = new ArrayList();
		for (String p : providerList)
		{
			if (bestProvider == null
					|| (!p.equals(bestProvider) && !p.equals("passive")))
			{
				if (p.equals("network"))
					providers.add("wireless networks");
				else if (p.equals("gps"))
					providers.add("GPS");

			}
		}

		String allProviders = "";

		for (int i = 0; i < providers.size(); i++)
		{
			if (i > 0)
			{
				allProviders += " and ";
			}
			allProviders += providers.get(i);

		}

		settingsDialog = new AlertDialog.Builder(this);
		settingsDialog.setTitle("FieldMaps");
		settingsDialog
				.setMessage("In order to accurately detect your location, you must turn on "
						+ allProviders
						+ " in your location settings. Go to Location Settings now?");
		settingsDialog.setPositiveButton("Settings", settingsClickListener);
		settingsDialog.setNegativeButton("Skip", skipClickListener);

		Log.e("JANE DOE",
				"showing locationDialog MapManager.showSettingsDialog()");
		settingsDialog.show();
	}

	/**
	 * Builds the whole screen once a provider is ready or the user skipped the settings dialog.
	 * Views and accountId are set before setupTabs and setTabListener, because the tab listener
	 * and the locations request read them. searchField is created afterwards, which is in time
	 * because the listener reads it only when a tab changes.
	 */
	public void setUp()
	{

		Log.e("JANE DOE", "calling showProgressDialog from setUp");
		showProgressDialog("Successfully logged in...", "Loading locations...");

		tabHost = getTabHost();
		tabHost.setup();

		allLocations = new ArrayList();
		parsedLocations = new ArrayList();
		pendingLocation = new LocationItem();
		trackLayout = (LinearLayout) findViewById(R.id.trackLayout);
		keyLayout = (LinearLayout) findViewById(R.id.keyLayout);
		scentConeLogo = (ImageView) findViewById(R.id.scent_cone_logo);
		scentConeLocations = new ArrayList();
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

		LocationResponse sp = new LocationResponse();

		ApiRequest smRequest = new ApiRequest(this, sp, 0,
				"loading ScoutMarx");

		smRequest.setMethod("GET");
		// The ScoutMarx request carries no account id, and its reply fills the legend arrays
		// through code 0.
		smRequest.execute("scoutmarx/");

		categoryNames = getResources().getStringArray(R.array.cat_array);
		categoryValues = getResources().getStringArray(R.array.cat_int_array);

		toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
		radarControlLayout = (LinearLayout) findViewById(R.id.radarControlLayout);
		playPauseButton = (Button) findViewById(R.id.playpause_btn);
		playPauseImage = (ImageView) findViewById(R.id.playpause_img);
		frameTimeText = (TextView) findViewById(R.id.frame_time);
		playPauseButton.setOnClickListener(playPauseListener);
		zoomControls = (ZoomControls) findViewById(R.id.zoomControl);
		findViewById(R.id.doneButton).setOnClickListener(doneClickListener);
		findViewById(R.id.helpButton).setOnClickListener(helpClickListener);
		findViewById(R.id.myLocationsButton).setOnClickListener(myLocationsClickListener);
		findViewById(R.id.searchToggle).setOnClickListener(searchToggleListener);
		
		accountId = LoginScreen.accountId;
		
		
		
		showTabs = true;

		setupTabs(true);
		setTabListener();
		// Starts the 10 second wait for a device location in parallel with the tab loading.
		scheduleLocationTimeout();

		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		searchField = new SearchEditText(this, MapManager.this);

		searchField.setImeOptions(EditorInfo.IME_ACTION_DONE); // Sets field to return Done instead of return
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		searchField.setLayoutParams(params);
		searchLayout.addView(searchField, 0);
		searchGoButton = (Button) findViewById(R.id.searchGo);
		searchGoButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				searchLocation();
			}
		});

		// Gaining focus toggles the soft keyboard rather than forcing it open.
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInputFromWindow(
							searchField.getWindowToken(),
							0, 0);
				}
			}

		});
	}

	/**
	 * Looks up the radar activity by the current tab tag. This only works on the radar tab, the
	 * one tab where radarControlLayout is visible.
	 */
	private View.OnClickListener playPauseListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			radarPlaying = !radarPlaying;
			RadarWebView rw = (RadarWebView) getLocalActivityManager()
					.getActivity(tabHost.getCurrentTabTag());

			if (radarPlaying)
			{
				playPauseImage.setImageResource(R.drawable.button_stop);
				rw.startAnimation();
			}
			else
			{
				playPauseImage.setImageResource(R.drawable.button_arrow_right);
				rw.stopAnimation();
			}

		}
	};

	/**
	 * Stops radar animation, if the radar tab was ever created, before finishing with return value
	 * 3.
	 */
	public void finishWithResult()
	{
		RadarWebView rw;
		rw = (RadarWebView) getLocalActivityManager().getActivity("radar");
		if (rw != null)
			rw.stopAnimation();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("Return Value", 3);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Only ever shows the track bar, and only on tabs 2 and 3 while search is closed. Hiding it is
	 * left to the callers.
	 */
	public void showTrackLayout()
	{
		if ((searchVisible == false)
				&& (tabHost.getCurrentTab() == 2 || tabHost.getCurrentTab() == 3))
			trackLayout.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard()
	{
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	public void scheduleLocationTimeout()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		// After 10 s with no device location, the spinner is hidden and locationTimedOut is set.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// deviceLocation is assigned outside this class. onResume also clears it when no
				// provider is enabled.
				if (deviceLocation == null)
				{
					showToast(
							"Unable to detect current location at this time.",
							Toast.LENGTH_LONG);
					progressBarLayout.setVisibility(View.GONE);
					locationTimedOut = true;
				}
			}
		}, 10000);

	}

	public void dismissProgressDialog()
	{
		Log.e("JANE DOE", "dismissProgressDialog");
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles the choice made on MyLocations (request code 5). isHome recentres on the device
	 * location. Otherwise returnedIndex picks a saved location, matched as an item id in radar
	 * mode and as a position in parsedLocations in the other modes. The "close" extra suppresses
	 * the unable-to-detect toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled MyLocations screen changes nothing.
		if (resultCode != RESULT_CANCELED)
		{
			int returnedIndex;
			int matchingIndex = -1;
			LocationItem foundLocation;

			switch (requestCode)
			{
			case 5:
				if (resultCode == RESULT_OK)
				{
					if (mapMode != 1)
					{
						// In radar mode currentMap is left as the borrowed map chosen in the tab
						// listener.
						currentMap = (LocationMap) getLocalActivityManager()
								.getActivity(tabHost.getCurrentTabTag());
					}

					MapView mapView = currentMap.getMapView();

					currentMap.clearInfoBubble();

					returnedIndex = data.getIntExtra("returnedIndex", -1);

					boolean isMyLocation = data.getBooleanExtra("isHome", false);

					boolean isCurrentLocation = data.getBooleanExtra("close",
							false);

					MapController mc = mapView.getController();

					if (!isMyLocation)
					{
						if (returnedIndex >= 0)
						{
							// In radar mode the last parsed location whose id equals returnedIndex
							// wins, and matchingIndex becomes its position in parsedLocations.
							if (mapMode == 1)
							{

								// If tracking mode...
								for (int i = 0; i < parsedLocations
										.size(); i++)
								{
									if (isIndexValid(parsedLocations, i)) {
										if (((LocationItem) parsedLocations.get(i))
												.getId() == returnedIndex) {
											matchingIndex = i;
									}
								}
								}
							}
							else
							{

								// In the map modes the overlay is searched for an item whose E6
								// coordinates equal those of parsedLocations[returnedIndex]. The
								// last matching overlay position wins.
								if (currentMap.itemOverlay != null)
								{
									for (int i = 0; i < currentMap.itemOverlay
											.size(); i++)
									{
										OverlayItem item = currentMap.itemOverlay
												.getItem(i);
										if (isIndexValid(parsedLocations, returnedIndex))
											foundLocation = (LocationItem) parsedLocations
											.get(returnedIndex);
										else
											foundLocation = null; 

										if (foundLocation != null)
										{
											if (item.getPoint()
													.getLatitudeE6() == currentMap
													.toE6(foundLocation.getLatitude())
													&& item.getPoint()
															.getLongitudeE6() == currentMap
															.toE6(foundLocation
																	.getLongitude()))
												matchingIndex = i;
										}
									}
								}
							}

							if (matchingIndex >= 0)
							{

								if (mapMode != 1)
								{
									currentMap.findIndexOf(currentMap.itemOverlay.getItem(matchingIndex));

									if (mapMode == 0)
									{
										currentMap.selectedItem = currentMap.itemOverlay
												.getItem(matchingIndex);
										currentMap.selectedPosition = matchingIndex;

										boolean foundMatch = false;
										
										// Turns returnedIndex into the position of the same object
										// in allLocations, comparing by identity and keeping the
										// first match. If nothing matches, the parsedLocations
										// position is kept.
										for (int i = 0; i < allLocations
												.size(); i++)
											if (isIndexValid(parsedLocations, returnedIndex) && isIndexValid(allLocations, i))
												if ((LocationItem) parsedLocations
														.get(returnedIndex) == 
														(LocationItem) allLocations
														.get(i))
													if (foundMatch == false)
												{
													foundMatch = true;
													returnedIndex = i;
												}

										currentMap.selectedIndex = returnedIndex;

										mc.animateTo(
												currentMap.itemOverlay
														.getItem(matchingIndex)
														.getPoint(),
												currentMap.centerRunnable);

									}
									else if (mapMode == 2 || mapMode == 3)
									{
										// Scent cone and set zone rebuild the zone overlay around
										// the location at the chosen marker instead of opening the
										// info bubble.
										GeoPoint pos = currentMap.itemOverlay.getItem(
												matchingIndex).getPoint();

										LocationItem loc = currentMap
												.findLocationAt(
														pos.getLatitudeE6(),
														pos.getLongitudeE6());

										currentMap.zoneOverlay = new ZoneOverlay(
												loc, currentMap);

										mc.animateTo(pos);
									}
								}
								else
								{
									
									if (isIndexValid(parsedLocations, matchingIndex)) {
										foundLocation = (LocationItem) parsedLocations
											.get(matchingIndex);
									
										
										RadarWebView wv;
										
											wv = (RadarWebView) getLocalActivityManager()
											.getActivity(tabHost
													.getCurrentTabTag());
										// The radar is moved to the chosen location with
										// skipReload set on the web view before the move.
										wv.skipReload = true;
										wv.setMapLocation(foundLocation.getLatitude(), foundLocation.getLongitude());
									}
								}

							}

						}

					}
					else
					{
						GeoPoint pos = currentMap.locationOverlay.getMyLocation();

						if (mapMode != 1)
						{
							pendingLocation = deviceLocation;
							currentMap.selectedItem = new OverlayItem(pos, "",
									"");

							// Refreshes bestProvider so the toast can tell "no provider" apart
							// from "no fix yet".
							initLocationManager();
							if (pos == null || deviceLocation == null)
							{
								if (bestProvider == null)
									showToast(
											"Please turn on a location provider in your settings in order to accurately access your current location.",
											Toast.LENGTH_SHORT);
								else if (isCurrentLocation == false)
									showToast(
											"Unable to detect current location at this time.",
											Toast.LENGTH_SHORT);
							}
							else
							{
								if (mapMode == 0)
								{

									mc.animateTo(pos, currentMap.centerRunnable);
								}

								else if (mapMode == 2 || mapMode == 3)
								{

									mc.animateTo(pos);
									currentMap.zoneOverlay = new ZoneOverlay(
											pendingLocation, currentMap);

								}
							}
						}
						else
						{
							RadarWebView wv;

								// The radar view is the current tab's activity. It is moved to the
								// overlay's location, converted from microdegrees to degrees.
								wv = (RadarWebView) getLocalActivityManager()
										.getActivity(tabHost.getCurrentTabTag());
							if (pos == null || deviceLocation == null)
							{
								showToast(
										"Unable to detect current location at this time.",
										Toast.LENGTH_SHORT);
							}
							else
							{
								wv.setMapLocation(
										pos.getLatitudeE6() / 1E6,
										pos.getLongitudeE6() / 1E6);
							}
						}
					}
				}
				break;
			}
		}
	}

	//
	// Flurry methods

	@Override
	public void onAdClicked(String adSpaceName) {
		Log.d(adServingTag, "onAdClicked( " + adSpaceName + " )");
		
	}

	@Override
	public void onAdClosed(String adSpaceName) {
		Log.d(adServingTag, "onAdClosed( " + adSpaceName + " )");
		// Only the scent cone ad space tracks its open state and a pending overlay rebuild.
		if (adSpaceName.equals("HUNTING_FREE_SCENTCONE_MAP_AD_ANDROID")) {
			adOpen = false;
			if (pendingOverlayRefresh)
				currentMap.zoneOverlay = new ZoneOverlay(pendingLocation, currentMap);
			pendingOverlayRefresh = false;
		}
		
	}

	@Override
	public void onAdOpened(String adSpaceName)
	{
		Log.d(adServingTag, "onAdOpened( " + adSpaceName + " )");
		if (adSpaceName.equals("HUNTING_FREE_SCENTCONE_MAP_AD_ANDROID")) {
			adOpen = true;
		}
	}

	@Override
	public void onApplicationExit(String adSpaceName) {
		Log.d(adServingTag, "onApplicationExit( " + adSpaceName + " )");
		
	}

	/**
	 * Ads are set up before anything else because onStart uses their context and key. Unless
	 * loginStatus holds "no", the user is sent to LoginScreen with FLAG_ACTIVITY_CLEAR_TOP and
	 * startApp is not called here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_manager);
		
		
		initAds();
	
		if ((loginStatus != null) && (loginStatus == "no"))
		{
			autoStart = true;
			startApp();
		}

		else
		{
			Intent intent = new Intent(this, LoginScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}

		

	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stops the current map's my-location updates while this activity is in the background.
		if (currentMap != null && currentMap.locationOverlay != null)
			currentMap.locationOverlay.disableMyLocation();
	}

	@Override
	public void onRenderFailed(String adSpaceName) {
		Log.d(adServingTag, "onRenderFailed( " + adSpaceName + " )");
		
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (currentMap != null)
			currentMap.clearInfoBubble();

		initLocationManager();

		// With no enabled provider, any device location kept from before is dropped, so later code
		// treats the location as unknown.
		if (bestProvider == null
				|| !locationManager.isProviderEnabled(bestProvider))
			deviceLocation = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Set the flurry ads listener
			FlurryAds.setAdListener(this);

			// Starts the Flurry analytics session that onStop ends. An exception here is logged
			// with only its message.
			FlurryAgent.onStartSession(adContext, flurryApiKey);
			FlurryAds.enableTestAds(false);
		} catch (Exception e) {
			Log.e(adServingTag, e.getMessage());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		
		// Removes the ad shown in adLayout and ends the Flurry session started in onStart.
		FlurryAds.removeAd(adContext, adSpaceName, adLayout);

		FlurryAgent.onEndSession(adContext);
	}
	
	@Override
	public void onVideoCompleted(String adSpaceName) {
		Log.d(adServingTag, "onVideoCompleted( " + adSpaceName + " )");
		
	}

	@Override
	public boolean shouldDisplayAd(String adSpaceName, FlurryAdType type) {
		Log.d(adServingTag, "shouldDisplayAd( " + adSpaceName + ", " + type + " )");
		
		// Every ad space and type is allowed to display.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpaceName) {
		Log.d(adServingTag, "spaceDidFailToReceiveAd(" + adSpaceName + " )");
		
	}

	@Override
	public void spaceDidReceiveAd(String adSpaceName) {
		Log.d(adServingTag, "spaceDidReceiveAd( " + adSpaceName + " )");
		// Shows the fetched ad in adLayout and records the space as shown, so later showAd guards
		// skip it.
		FlurryAds.displayAd(adContext, adSpaceName, adLayout);
		AdHelper.markAdShown(this, adSpaceName);
		
		
	}

	

}
