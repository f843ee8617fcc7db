/*
 * Lists the locations from MapManager.parsedLocations in one section per category, plus a row for
 * the device's current location. The user's choice goes back to the calling activity through
 * setResult, and the screen then finishes. onCreate builds each section with addSection, which
 * fills the shared locationIdGroups so the click listener can map a tapped row back to a location.
 * The current tab of MapManager.tabHost decides which categories get sections. A banner ad is
 * fetched on create and on start, shown when it arrives and removed on stop, and the scroll view
 * is reset to the top after each layout change.
 */
package com.milarix.hunting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * My Locations
 * Displays the locations grouped by category, with an entry for the current location.
 */
public class MyLocations extends Activity implements FlurryAdListener
{
	/**
	 * Same list as MapManager.parsedLocations, read in onCreate; addSection and the click listener
	 * both scan it.
	 */
	ArrayList<LocationItem> locations;
	/**
	 * Holds one entry per section actually shown, in display order, each with the ids of that
	 * section's locations; a section's ListView id is its index here.
	 */
	ArrayList<ArrayList<Integer>> locationIdGroups;

	Context mapContext;
	/**
	 * Counts every addSection call, including categories with no locations that add no view.
	 */
	public int sectionCount = 0;
	/**
	 * Parallel to typeCodes: titles[i] is the heading for the category whose numeric code is
	 * typeCodes[i].
	 */
	private static String [] titles;
	private static String [] typeCodes;

	private Context adContext;
	private final String adLogTag = "FlurryAdServingAPI";
	public static String flurryApiKey;
	private String adSpace;

	FrameLayout bannerView;
	/**
	 * Loads the view for My Locations
	 */
	@Override	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylocations_main);
		setupAds();
		// Without a tab host the shared map state is absent, so the user is sent to the login
		// screen and no list is built.
		if(MapManager.tabHost == null)
		{
			Intent i = new Intent(this, LoginScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
		{
			Bundle b = getIntent().getExtras();

			// A caller can pass close=true to have this screen pass the close request straight
			// back with isHome set.
			if(b != null && !b.isEmpty() && b.containsKey("close") && b.getBoolean("close"))
			{
				Intent returnInt = new Intent();
				returnInt.putExtra("isHome", true);
				returnInt.putExtra("close", true);
				setResult(RESULT_OK, returnInt);
				finish();
			}

			locations = MapManager.parsedLocations;
			mapContext = MapManager.tabHost.getCurrentView().getContext();
			updateTitle();

			titles = MapManager.categoryNames;
			typeCodes = MapManager.categoryValues;

			// With no device location the current-location row keeps its layout visibility; it is
			// hidden only when a location exists without a name.
			if(MapManager.deviceLocation != null)
			{
				String curLocName = MapManager.deviceLocation.getName();
				if(curLocName != null)
				{
					LinearLayout currentLocLayout = (LinearLayout) findViewById(R.id.currentLoc_layout);
					currentLocLayout.setVisibility(View.VISIBLE);
					String curLocText = curLocName;
					// Names over 33 characters are cut to their first 33 plus "...", the same rule
					// addSection uses for list rows.
					if(curLocName.length() > 33) {
						curLocText = curLocName.substring(0, 33) + "...";
					}

					TextView myCurrentLocationText = (TextView) findViewById(R.id.myCurrentLocationText);
					myCurrentLocationText.setText(curLocText);
				}
				else
				{
					LinearLayout currentLocLayout = (LinearLayout) findViewById(R.id.currentLoc_layout);
					currentLocLayout.setVisibility(View.GONE);
				}
			}

			// Tapping the current-location row returns only isHome=true, with no returnedIndex.
			LinearLayout myCurrentLocationBtn = (LinearLayout) findViewById(R.id.currentLocBtn);
			myCurrentLocationBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent returnInt = new Intent();
					returnInt.putExtra("isHome", true);
					setResult(RESULT_OK, returnInt);
					finish();
				}
			});

			locationIdGroups = new ArrayList<ArrayList<Integer>>();
			final String tabID = MapManager.tabHost.getCurrentTabTag();

			for(int i = 0; i < titles.length; i++)
			{
				boolean beginGroup = false;
				if (i > 0) {
					beginGroup = true;
				}

				// Each code must parse as an int; a non-numeric entry throws NumberFormatException
				// here.
				int curCategory = Integer.valueOf(typeCodes[i]).intValue();

				// On the setzone tab only categories 1 and 8 get sections; scentcone shows all but
				// 8, 100 and 101; location_map and radar show every category; any other tab tag
				// shows none.
				if (tabID.equals("setzone") && (curCategory == 1 || curCategory == 8)
						&& curCategory != 100 && curCategory != 101) {
					addSection(curCategory, titles[i], beginGroup);
				}
				else if (tabID.equals("scentcone") && curCategory != 8
						&& curCategory != 100 && curCategory != 101) {
					addSection(curCategory, titles[i], beginGroup);
				}
				else if(tabID.equals("location_map") || tabID.equals("radar")) {
					addSection(curCategory, titles[i], beginGroup);
				}
			}
		}

		scrollToTop();
	}


	/**
	 * Builds one heading plus list for the locations whose type equals category, keeping their
	 * order in locations, and appends it to main_layout. A category with no matching locations
	 * adds nothing to the view or to locationIdGroups. The beginGroup argument is not read here.
	 */
	private void addSection(int category, String title, boolean beginGroup) {
		TextView sectionTitle = new TextView(getApplicationContext());
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sectionTitle.setTextSize(16);
		sectionTitle.setBackgroundColor(0xff98968a);
		sectionTitle.setTextColor(0xffe0ddca);
		sectionTitle.setText(title);
		sectionTitle.setPadding(10, 10, 10, 10);
		sectionTitle.setLayoutParams(titleParams);

		ArrayList<String> listItemStrings = new ArrayList<String>();
		ArrayList<Integer> idGroup = new ArrayList<Integer>();

		// idGroup and listItemStrings are filled together, so row n of the list and idGroup.get(n)
		// describe the same location.
		for(int i = 0; i < locations.size(); i++) {
			if (locations.get(i).getType() == category) {
				idGroup.add(locations.get(i).getId());
				String listItem = locations.get(i).getName();
				// A null name shows as an empty row but keeps its id in the group.
				if (listItem == null) { listItem = ""; }
				if (listItem.length() > 33) {
					listItem = listItem.substring(0, 33) + "...";
				}
				listItemStrings.add(listItem);
			}
		}

		if (listItemStrings.size() > 0) {
			locationIdGroups.add(idGroup);
			String[] listItems = listItemStrings.toArray(new String[0]);

			ListView locationListView = new ListView(getApplicationContext());
			LocationListAdapter listAdapter = new LocationListAdapter(this, this, R.layout.spinner_title, listItems);
			locationListView.setCacheColorHint(0);
			locationListView.setAdapter(listAdapter);
			locationListView.setOnItemClickListener(itemClickListener);
			locationListView.setFooterDividersEnabled(false);
			locationListView.setScrollContainer(false);
			GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffc0c3c0, 0xffc0c3c0, 0xffc0c3c0});
			locationListView.setDivider(grad);
			locationListView.setDividerHeight(1);

			// Row height comes from screen density: at 320 dpi, 320 / 4.1 = 78.05, rounded to 78
			// px.
			double itemHeightDouble = ((double) getResources().getDisplayMetrics().densityDpi / 4.1);
			int itemHeight = (int) Math.round(itemHeightDouble);
			int listHeight = 0;
			// Sizes the list to show every row at once inside the outer scroll view: rows times
			// item height plus a 1 px divider between neighbours. For example, 3 rows at 78 px
			// give 78*3 + 2*1 = 236 px. The enclosing check guarantees at least one row here.
			if (listItemStrings.size() == 0 || listItemStrings.size() == 1) {
				listHeight = itemHeight;
			} else if (listItemStrings.size() > 1) {
				listHeight = itemHeight * listItemStrings.size() + (listItemStrings.size() - 1) * locationListView.getDividerHeight();
			}
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
			locationListView.setLayoutParams(listParams);
			// The id equals this group's index in locationIdGroups, which the click listener reads
			// back through parent.getId().
			locationListView.setId(locationIdGroups.size() - 1);

			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);

			LinearLayout sectionLayout = new LinearLayout(this);
			LinearLayout.LayoutParams sectionParams;

			sectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			sectionLayout.setBackgroundResource(R.drawable.notepad_bkgd);
			sectionParams.setMargins(0, 25, 0, 0);
			sectionLayout.setLayoutParams(sectionParams);

			sectionLayout.addView(sectionTitle);
			sectionLayout.addView(locationListView);
			sectionLayout.bringChildToFront(locationListView);

			mainLayout.addView(sectionLayout);
		}

		sectionCount++;
		scrollToTop();
	}

	/**
	 * Resets the outer scroll view to its top with three successive calls; it runs after sections
	 * are added and after ad events, which change the layout height.
	 */
	final void scrollToTop()
    {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.scrollTo(0, 0);
        scrollView.pageScroll(View.FOCUS_UP);
        scrollView.fullScroll(View.FOCUS_UP);
    }
	
	/**
	 * Updates the name of the screen according to the current map mode.
	 */
	private void updateTitle()
	{
		// Modes 0 and 1 share a title; any other mode keeps the title from the layout.
		switch(MapManager.mapMode)
		{
			case 0:
				((TextView)findViewById(R.id.myLocationsTitle)).setText("My Locations");
				break;
			case 1:
				((TextView)findViewById(R.id.myLocationsTitle)).setText("My Locations");
				break;
			case 2:
				((TextView)findViewById(R.id.myLocationsTitle)).setText("ScentCone Locations");
				break;
			case 3:
				((TextView)findViewById(R.id.myLocationsTitle)).setText("SetZone Locations");
				break;
		}
	}

    /**
     * Turns a tapped row into the returnedIndex extra and finishes with RESULT_OK.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            Intent returnInt = new Intent();
        	if(MapManager.mapMode != 1)
        	{
        		// Outside mode 1 the result is the position in locations of the location with the
        		// tapped id, skipping entries with a null name. If several match, the last one
        		// wins, and -1 is returned if none does. Example: ids [7, 3, 9] with tapped id 9
        		// give 2.
        		int orderedPosition = -1;
        		for(int i = 0; i < locations.size(); i++)
        		{
        			if(locations.get(i).getName() != null
        					&& locations.get(i).getId() == locationIdGroups.get(parent.getId()).get(position))
        			{
        				orderedPosition = i;
        			}
        		}
        		position = orderedPosition;
        	}
        	else {
        		// In mode 1 the location id itself is returned rather than a list position.
        		position = locationIdGroups.get(parent.getId()).get(position);
        	}

            returnInt.putExtra("returnedIndex", position);

            setResult(RESULT_OK, returnInt);
            finish();
        }
    };

	/**
	 * Opens an analytics session and requests a bottom banner into the banner frame; this activity
	 * is the ad listener, so spaceDidReceiveAd shows the banner once it loads.
	 */
	public void setupAds() {
		flurryApiKey = getString(R.string.flurry_api);
		adSpace = "HUNTING_FREE_MYLOCATION_BANNER_AD_ANDROID";
		adContext = this;
		FlurryAgent.onStartSession(adContext, flurryApiKey);
		FlurryAds.setAdListener(this);
		bannerView = (FrameLayout) findViewById(R.id.banner);
		FlurryAds.fetchAd(adContext, adSpace, bannerView, FlurryAdSize.BANNER_BOTTOM);
	}


	/**
	 * Each start opens a new session and refetches the banner that onStop removed, with test ads
	 * off.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, flurryApiKey);
		FlurryAds.enableTestAds(false);
		FlurryAds.fetchAd(this, adSpace, bannerView, FlurryAdSize.BANNER_BOTTOM);
	}

	/**
	 * Pairs with onStart: each time the screen stops, the banner is taken down and the session
	 * ended.
	 */
	@Override
	public void onStop()	{
		super.onStop();
		FlurryAds.removeAd(this, adSpace, bannerView);
		scrollToTop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1)	{
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String arg0) {
		scrollToTop();
	}

	@Override
	public void onAdClicked(String arg0) {	}

	@Override
	public void onAdClosed(String arg0) {	}

	@Override
	public void onAdOpened(String arg0) { }

	@Override
	public void onApplicationExit(String arg0) {	}

	@Override
	public void onRenderFailed(String arg0) {	}

	@Override
	public void onVideoCompleted(String arg0) {}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		Log.d(adLogTag, "spaceDidReceiveAd( " + this.adSpace + " )");
		// Shows the ad for the adSpace field, not the space named in the callback argument, then
		// scrolls to the top again because the banner changes the layout.
		FlurryAds.displayAd(adContext, this.adSpace, bannerView);
		scrollToTop();
	}


}
