/*
 * Shows hunting locations as markers on a satellite map and runs their create, update, delete,
 * weather and zone flows. A tapped marker reaches focusItem, which records the selection and
 * matches it to an entry in MapManager.allLocations. Depending on MapManager.mapMode, it then
 * centers the map and loads weather, or builds a zone overlay. Detail screens report back through
 * onActivityResult, which routes to saveLocation, deleteLocation or a tab switch. Server replies
 * come back through onDataParsed, keyed by the caller code given to each request, such as 3 for
 * save and 4 for delete. Most state is shared through static MapManager fields, and removeLocation
 * uses one index for both MapManager.allLocations and the item overlay, so the two must stay in
 * the same order.
 */
package com.milarix.hunting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.xml.sax.helpers.DefaultHandler;

public class LocationMap extends MapActivity implements ResponseCallback {
	// used to determine phone dimensions
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	// data
	public LocationItem editingLocation;
	public LocationItem currentLocation;
	// controls the loading data
	public static boolean isNewLocation = false;
	public static boolean pendingCenter = false;
	/**
	 * requestDetails and requestMap are the request codes that onActivityResult switches on; the
	 * result is ignored unless it also carries RESULT_OK.
	 */
	private final int requestDetails = 1;
	private final int requestMap = 2;
	private final int requestSave = 2;
	private final int requestDelete = 3;

	/**
	 * Each of these is compared against the RETURN_CHOICE extra of a returned intent to decide
	 * what onActivityResult does.
	 */
	private final String removeChoice = "remove";
	private final String mapChoice = "map";
	private final String scentConeChoice = "scentcone";
	private final String setZoneChoice = "setzone";
	private final String saveChoice = "save";
	private final String deleteChoice = "delete";

	/**
	 * Set when a weather load starts for the selected item and reset by clearInfoBubble, so a
	 * repeated center callback does not start a second load.
	 */
	public boolean isLoading;

	// section other classes
	public MapManager mapManager;
	public WeatherInfo weatherInfo;
	public SparseIntArray markerIcons = new SparseIntArray();
	public RouteTracker routeTracker = null;
	// progress dialog - used when loading location data or weather
	public ProgressDialog progressDialog;
	// basic data
	public ArrayList locationList;
	// layout and views
	public MapView mapView;
	public LocationOverlay locationOverlay;
	public ItemOverlay itemOverlay;
	public ZoneOverlay zoneOverlay;
	public ItemOverlay zoneItemOverlay;
	/**
	 * Picks which segment of a ZoneOverlay drawZoneOverlay uses for the arrow direction; it must
	 * be a valid index whenever the zone has segments.
	 */
	public int zoneIndex = 0;
	public boolean isUsLocation = true;
	public boolean isMapRefreshing = false;
	public LinearLayout mapContainer;
	// used for looking up addresses based on lat and lon
	public Geocoder geocoder;
	// geocoder result
	public List geocodeResults = null;
	public double latitude;
	public double longitude;
	public InfoBubble infoBubble;
	public int maxZoomLevel;

	/**
	 * Set by focusItem and drawLocations; saveLocation later removes selectedItem and inserts the
	 * rebuilt marker at selectedPosition, so an edited marker keeps its place in the overlay.
	 */
	public OverlayItem selectedItem;
	public int selectedPosition;
	public int selectedIndex;
	public int editIndex;
	public int deleteIndex;
	public boolean isNewItem = false;

	/**
	 * Passed to animateTo so the weather or name lookup starts only after the map has finished
	 * moving to the selected point.
	 */
	public Runnable centerRunnable = new Runnable() {
		public void run() {
			resolveSelectedLocation();
		}
	};

	/**
	 * Returning true marks every touch as consumed, so a view given this listener passes no
	 * touches on.
	 */
	View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			return true;
		}
	};

	/**
	 * Listener for the generic details button in the infoBubble.
	 */
	View.OnClickListener detailsClickListener = new DetailsClickListener(this);

	/**
	 * Dismisses the progress dialog when it is cancelled.
	 */
	public DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			dismissProgress();
		}
	};

	private void showToast(CharSequence message, int length) {
		Toast toast = Toast.makeText(getApplicationContext(), message, length);
		toast.show();
	}

	/**
	 * Compares each stored coordinate, converted with toE6, against the given E6 values for an
	 * exact match. Example: a stored latitude of 45.5 becomes 45500000 and matches a GeoPoint
	 * latitude of 45500000. If several entries match, the last one wins; with no match, a new
	 * empty LocationItem is returned instead of null.
	 */
	public LocationItem findLocationAt(double latE6, double lngE6) {
		LocationItem returnItem = new LocationItem();
		for (LocationItem loc : (ArrayList<LocationItem>) MapManager.allLocations) {
			if (toE6(loc.getLatitude()) == latE6
					&& toE6(loc.getLongitude()) == lngE6) {
				returnItem = loc;
			}
		}
		return returnItem;
	}

	// polls every 100 ms to start a new location at the pressed point
	public void startLocationTimer() {
		// The timer is kept in MapManager.refreshTimer so onCreate can cancel a running one; the
		// first run happens at once because the delay is 0.
		MapManager.refreshTimer = new Timer();
		MapManager.refreshTimer.scheduleAtFixedRate(new LongPressTimerTask(this), 0, 100);
	}

	// set the span of the map relative to the center latitude coordinate
	public void setSpanLat(double span) {
		MapManager.spanLatitude = span;
	}

	/**
	 * The bubble is cleared through a main-looper post, so this method may be called off the UI
	 * thread. The temporary item gets id 0 and privacy id 1 and becomes
	 * MapManager.pendingLocation, which the later save and delete flows act on. With isLoaded the
	 * address is already known, so the item is drawn at once, and isNewLocation makes
	 * drawLocations take its single-item zone path. Otherwise a GeocodeRunnable is posted to
	 * resolve the address.
	 */
	public void startNewLocation(double latitude, double longitude, String address, boolean isLoaded) {
		Handler handle = new Handler(Looper.getMainLooper());
		handle.post(new Runnable() {
			public void run() {
				clearInfoBubble();
			}
		});
		this.latitude = latitude;
		this.longitude = longitude;
		locationList = new ArrayList();
		// create new location item (temporary marker)

		currentLocation = new LocationItem();
		currentLocation.setLatitude(this.latitude);
		currentLocation.setLongitude(this.longitude);
		currentLocation.setComment("");
		currentLocation.setLocationId(0);
		currentLocation.setPrivacyId(1);
		assignLocationType(currentLocation);
		MapManager.pendingLocation = currentLocation;
		if (isLoaded) {
			currentLocation.setName(address);
			currentLocation.setAddress(address);
			
			locationList.add(currentLocation);
			MapManager.allLocations.add(currentLocation);
			isNewLocation = true;
			drawLocations(locationList);
		} else {
			geocodeResults = null;
			geocoder = new Geocoder(getApplicationContext());
	
			Handler geocodeHandler = new Handler(Looper.getMainLooper());
			geocodeHandler.post(new GeocodeRunnable(this));
		}
	}

	/**
	 * The index argument is not read. The target is MapManager.pendingLocation, found by identity
	 * and skipped if it is the home item. deleteIndex is its position in allLocations and
	 * editIndex its position in parsedLocations. A delete request goes out only when the item is
	 * in parsedLocations. Caller code 4 sends the reply to onDataParsed, which removes by these
	 * two stored indexes, so they must stay unchanged until that reply is handled.
	 */
	public void deleteLocation(int index) {
		editingLocation = null;
		deleteIndex = -1;
		editIndex = -1;
		for (int i = 0; i < MapManager.allLocations.size(); i++) {
			LocationItem loc = (LocationItem) MapManager.allLocations.get(i);
			if (MapManager.pendingLocation == loc
					&& loc.isHome() == false)
				deleteIndex = i;
		}
		for (int i = 0; i < MapManager.parsedLocations.size(); i++) {
			LocationItem loc = (LocationItem) MapManager.parsedLocations.get(i);
			if (MapManager.pendingLocation == loc
					&& loc.isHome() == false) {
				editIndex = i;
				editingLocation = loc;
			}
		}
		if (editingLocation != null) {
			LocationResponse response = new LocationResponse();
			ApiRequest request = new ApiRequest(this, response, 4, "deleting this location");
			request.setMethod("DELETE");
			request.setAccountId(MapManager.getAccountId());
			request.setLocationId(editingLocation.getLocationId());
			request.send("locations/");
		}
	}

	/**
	 * locationDetails holds strings in this order: name, type (category) id, privacy (sign) id,
	 * comment, as LocationSave and LocationSaveQuick build it. A
	 * non-numeric id throws NumberFormatException. For a non-home item, pendingLocation is edited
	 * in place and its marker is rebuilt at selectedPosition. For a home item, a new copy is
	 * appended.
	 */
	public void saveLocation(int index, ArrayList locationDetails, boolean creating, boolean isHome) {
		// The fresh item is only kept for the home branch; the non-home branch replaces it with
		// pendingLocation itself.
		editingLocation = new LocationItem();
		isNewItem = creating;
		String name;
		int privacyID;
		int locType;
		String comment;
		String address;
		double locLatitude;
		double locLongitude;
		if (isHome == false) {
			editingLocation = MapManager.pendingLocation;
			name = (String) locationDetails.get(0);
			privacyID = Integer.parseInt((String) locationDetails.get(2));
			locType = Integer.parseInt((String) locationDetails.get(1));
			comment = (String) locationDetails.get(3);

			editingLocation.setName(name);
			editingLocation.setPrivacyId(privacyID);
			editingLocation.setLocationType(locType);
			editingLocation.setComment(comment);
			// Recomputes the overlay type, because the type id may have changed in the details
			// screen.
			assignLocationType(MapManager.pendingLocation);
			if(!isHome)
				itemOverlay.removeItem(selectedItem);
			addLocationOverlay(editingLocation, selectedPosition);
		} else {
			name = (String) locationDetails.get(0);
			privacyID = Integer.parseInt((String) locationDetails.get(2));
			locType = Integer.parseInt((String) locationDetails.get(1));
			comment = (String) locationDetails.get(3);
			address = MapManager.pendingLocation.getAddress();
			locLatitude = MapManager.pendingLocation.getLatitude();
			locLongitude = MapManager.pendingLocation.getLongitude();

			editingLocation.setName(name);
			editingLocation.setAddress(address);
			editingLocation.setPrivacyId(privacyID);
			editingLocation.setLocationType(locType);
			editingLocation.setComment(comment);
			editingLocation.setLatitude(locLatitude);
			editingLocation.setLongitude(locLongitude);
			assignLocationType(editingLocation);
			MapManager.allLocations.add(editingLocation);
			// Index -1 appends the marker to the end of the item overlay.
			addLocationOverlay(editingLocation, -1);
		}

		LocationResponse response = new LocationResponse();
		// Caller code 3 sends the server reply to onDataParsed case 3, which stores the new server
		// id on editingLocation when creating.
		ApiRequest request = new ApiRequest(this, response, 3,"saving this location");
		request.setAccountId(MapManager.getAccountId());
		request.setLocation(editingLocation);
		if (creating) {
			// A created item is added to parsedLocations so that deleteLocation can later find it
			// and send a delete request.
			MapManager.parsedLocations.add(editingLocation);
			request.setMethod("CREATE");
			request.setParams(editingLocation.getCreateParams());
		} else {
			request.setMethod("UPDATE");
			request.setLocationId(editingLocation.getLocationId());
		}
		request.send("locations/");
		new MapRefresher(this);
	}

	/**
	 * Each zoom step halves or doubles both stored spans, matching one zoom level. Example: a
	 * spanLatitude of 0.04 becomes 0.02 after zoom in and 0.08 after zoom out. The spans feed the
	 * arrow length in drawZoneOverlay.
	 */
	public void setupZoomControls(final MapView mapView) {
		// zoom controls
		MapManager.zoomControls.hide();
		MapManager.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemOverlay.refresh();
				mapView.getController().zoomIn();
				setSpanLat(MapManager.spanLatitude / 2);
				setSpanLon(MapManager.spanLongitude / 2);
				if (itemOverlay != null)
					itemOverlay.refresh();
				new MapRefresher(LocationMap.this);
			}
		});
		MapManager.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemOverlay.refresh();
				mapView.getController().zoomOut();
				setSpanLat(MapManager.spanLatitude * 2);
				setSpanLon(MapManager.spanLongitude * 2);
				if (itemOverlay != null)
					itemOverlay.refresh();
				new MapRefresher(LocationMap.this);
			}
		});
	}

	public void loadWeather(OverlayItem item) {
		// GeoPoint stores millionths of a degree, so dividing by 1E6 gives degrees; for example
		// 45123456 becomes 45.123456.
		double latitude = (item.getPoint().getLatitudeE6() / 1E6);
		double longitude = (item.getPoint().getLongitudeE6() / 1E6);
		// The dialog is cancellable, so progressCancelListener can clear it while the weather
		// thread is still running.
		showProgress("Please Wait...", "Loading Current Forecast...", true);
		new WeatherRequestThread(this, latitude, longitude).start();
	}

	/**
	 * findIndexOf sets selectedIndex and MapManager.pendingLocation from the item's point. In mode
	 * 0 the map animates and then runs centerRunnable. Mode 1 only records the selection. Other
	 * modes look up the stored location and build a ZoneOverlay for it, animating without a
	 * callback.
	 */
	public void focusItem(OverlayItem item, int position) {
		selectedItem = item;
		selectedPosition = position;
		findIndexOf(item);
		clearInfoBubble();
		MapController mapController;

		if (MapManager.mapMode == 0) {
			mapController = mapView.getController();

			mapController.animateTo(selectedItem.getPoint(), centerRunnable);
		} else if (MapManager.mapMode != 1) {
			mapController = mapView.getController();

			LocationItem loc = findLocationAt(selectedItem.getPoint().getLatitudeE6(),selectedItem.getPoint().getLongitudeE6());
			
			zoneOverlay = new ZoneOverlay(loc, this);
			mapController.animateTo(selectedItem.getPoint());
		}
	}

	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	public void drawZoneOverlay(ZoneOverlay zone) {
		// Does nothing when the zone has no segments. Otherwise the arrow points opposite the
		// segment direction: 270 becomes 450 and then 90, and 180 becomes 360, which is kept
		// because only values above 360 wrap.
		if (zone.getSegments().size() > 0) {
			int angle = ((ZoneSegment) zone.getSegments().get(zoneIndex)).getDirection() + 180; // reverse the direction
			if (angle > 360)
				angle = angle - 360;
			List layers = mapView.getOverlays();
			if (layers.contains(zone.getArrowItem())) {
				layers.remove(zone.getArrowItem());
			}
			// add the item overlay to the map layers list
			Drawable drawable = getResources().getDrawable(
					R.drawable.ducks_green);
			// An overlay already on the map is reused rather than replaced, so repeated calls keep
			// a single arrow layer.
			if (layers.contains(zoneItemOverlay)) {
				int index = layers.indexOf(zoneItemOverlay);
				zoneItemOverlay = (ItemOverlay) layers.get(index);
			} else
				zoneItemOverlay = new ItemOverlay(drawable, this);
			Double lati = zone.getLocation().getLatitude();
			Double lng = zone.getLocation().getLongitude();
			double arrowLength = 0;
			// Mode 2 takes the length from spanLongitude and mode 3 from spanLatitude. Any other
			// mode gives 0, which puts the arrow on the location itself. The value is added
			// straight to degree coordinates.
			if (MapManager.mapMode == 2)
				arrowLength = MapManager.spanLongitude;
			else if (MapManager.mapMode == 3)
				arrowLength = MapManager.spanLatitude;
			double rad = Math.toRadians(angle);
			// The angle counts anticlockwise from east. Cosine goes to longitude and sine to
			// latitude, and the quadrant picks the signs. Example: angle 60 with radius 0.01 gives
			// lng += 0.005 and lati += 0.00866; angle 150 gives lng -= 0.00866 and lati += 0.005.
			double lngOffset = Math.abs(arrowLength * Math.cos(rad));
			double latOffset = Math.abs(arrowLength * Math.sin(rad));

			if (angle <= 90) {
				lng += lngOffset;
				lati += latOffset;
			} else if (angle <= 180) {
				lng -= lngOffset;
				lati += latOffset;
			} else if (angle <= 270) {
				lng -= lngOffset;
				lati -= latOffset;
			} else if (angle <= 360) {
				lng += lngOffset;
				lati -= latOffset;
			}

			GeoPoint endpoint = new GeoPoint(toE6(lati), toE6(lng));
			OverlayItem item = new OverlayItem(endpoint, "Set Zone", "");
			ZoneMarker zoneMarker = new ZoneMarker(this, MapManager.mapMode,
					zone);
			zoneMarker.setAngle(angle);
			item.setMarker(zoneMarker);
			zone.setArrowItem(item);
			// The zone overlay holds exactly one item, the current arrow.
			zoneItemOverlay.clearItems();
			zoneItemOverlay.addItem(zone.getArrowItem());

			// In mode 2 the arrow layer goes at index 0, so it is drawn before and beneath the
			// other overlays. In mode 3 it is appended on top. In any other mode it is not added.
			if (!layers.contains(zoneItemOverlay)) {
				if (MapManager.mapMode == 2)
					layers.add(0, zoneItemOverlay);
				else if (MapManager.mapMode == 3)
					layers.add(zoneItemOverlay);
			}
			new MapRefresher(this);
		}
	}

	/**
	 * Maps a type id to an overlay type: 1 gives both, 100 and 101 give none, 8 gives setzone, and
	 * any other id, such as 7, gives scentcone.
	 */
	public void assignLocationType(LocationItem locationItem) {
		if (locationItem.getLocationType() == 1)
			locationItem.setOverlayType("both");
		else if (locationItem.getLocationType() == 100
				|| locationItem.getLocationType() == 101)
			locationItem.setOverlayType("none");
		else if (locationItem.getLocationType() == 8)
			locationItem.setOverlayType("setzone");
		else
			locationItem.setOverlayType("scentcone");
	}

	/**
	 * A non-home item's type id must have an entry in markerIcons, which onCreate fills. The
	 * bounds put the bottom edge on the point and shift the image right by 12 percent of its
	 * width. Example: width 50 and height 60 give left -19, right 31, top -60 and bottom 0. A home
	 * item is drawn instead as a speck at the last GPS fix, inserted first; with no fix nothing is
	 * drawn.
	 */
	protected void addLocationOverlay(LocationItem locationItem, int index) {
		if (locationItem.isHome() == false) {
			GeoPoint endpoint = new GeoPoint(toE6(locationItem.getLatitude()), toE6(locationItem
							.getLongitude()));
			OverlayItem markerItem = new OverlayItem(endpoint,
					locationItem.getName(), locationItem.getDescription());

			int locationType = locationItem.getLocationType();
			Drawable marker = getResources().getDrawable(markerIcons.get(locationType));
			marker.setBounds(0 - marker.getIntrinsicWidth() / 2 + (int) (marker.getIntrinsicWidth() * .12),
									 0 - marker.getIntrinsicHeight(),
									 0 + marker.getIntrinsicWidth() / 2 + (int) (marker.getIntrinsicWidth() * .12),
									 0);

			markerItem.setMarker(marker);
			
			if (index >= 0)
				itemOverlay.insertItem(index, markerItem);
			else
				itemOverlay.addItem(markerItem);

		} else {
			if (locationOverlay.getLastFix() != null) {
				GeoPoint endpoint = new GeoPoint(toE6(locationOverlay.getLastFix().getLatitude()),
												 toE6(locationOverlay.getLastFix().getLongitude()));
				OverlayItem markerItem = new OverlayItem(endpoint, "", "");
				Drawable speck = getResources().getDrawable(R.drawable.speck);
				markerItem.setMarker(speck);
				itemOverlay.insertItem(0, markerItem);
			}
		}
	}

	public void showToast(CharSequence text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * Any open dialog is closed first. The new one is created in a post to the main looper, so
	 * this may be called from a worker thread; progressDialog is only assigned once that post
	 * runs.
	 */
	public void showProgress(final String title, final String message, final boolean isCancellable) {
		dismissProgress();
		Handler dialogHandler = new Handler(Looper.getMainLooper());

		dialogHandler.post(new Runnable() {
			public void run() {
				if (isCancellable) {
					progressDialog = ProgressDialog.show(LocationMap.this, title, message, true, true, progressCancelListener);
					return;
				}
				progressDialog = ProgressDialog.show(LocationMap.this, title, message, true);
			}
		});
	}

	// add one or more locations to the existing list of overlays
	protected void drawLocations(ArrayList locations) {
		// An itemOverlay already on the map is reused, so markers from earlier calls are kept and
		// the new ones are added to them.
		List layers = mapView.getOverlays();

		Drawable defaultMarker = getResources().getDrawable(R.drawable.hunting);

		if (layers.contains(itemOverlay)) {
			int index = layers.indexOf(itemOverlay);
			itemOverlay = (ItemOverlay) layers.get(index);
		} else
			itemOverlay = new ItemOverlay(defaultMarker, this);

		// In zone modes a just-created location draws only the list's first item and builds its
		// zone overlay; locations must then be non-empty.
		if ((MapManager.mapMode == 3 || MapManager.mapMode == 2) && isNewLocation) {
			addLocationOverlay((LocationItem) locations.get(0), -1);

			zoneOverlay = new ZoneOverlay((LocationItem) locations.get(0), this);
		} else {
			for (LocationItem locationItem : (ArrayList<LocationItem>) locations) {
				// hasLocationFix is cleared after the first item, so only that item is inserted at
				// the front and the rest are appended.
				if (MapManager.hasLocationFix) {
					addLocationOverlay(locationItem, 0);

					// In mode 0 with location updates paused, an open bubble is re-attached at the
					// front marker, and updates are marked resumed.
					if (MapManager.mapMode == 0 && MapManager.locationUpdatesPaused
							&& infoBubble != null && infoBubble.isShown()) {
						clearInfoBubble();

						MapView.LayoutParams mapParams = new MapView.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT,
								itemOverlay.getItem(0).getPoint(),

								MapView.LayoutParams.BOTTOM_CENTER);
						mapView.addView(infoBubble, mapParams);
						MapManager.locationUpdatesPaused = false;
					}

					MapManager.hasLocationFix = false;
				} else
					addLocationOverlay(locationItem, -1);

			}
		}
		isNewLocation = false;

		// Selects the last marker in the overlay but animates to the first location in the list.
		// Zone modes clear searchPending at once; the other modes hand off to centerRunnable after
		// the animation.
		if (pendingCenter) {
			GeoPoint endpoint = new GeoPoint(toE6(((LocationItem) locations.get(0)).getLatitude()),
											 toE6(((LocationItem) locations.get(0)).getLongitude()));
			
			selectedIndex = itemOverlay.size() - 1;
			selectedItem = (OverlayItem) itemOverlay.getItem(itemOverlay.size() - 1);
			selectedPosition = itemOverlay.size() - 1;
			if (MapManager.mapMode == 3 || MapManager.mapMode == 2) {
				MapController mapController = mapView.getController();
				mapController.animateTo(endpoint);

				MapManager.searchPending = false;
			} else {
				MapController mapController = mapView.getController();
				mapController.animateTo(endpoint, centerRunnable);
			}
			pendingCenter = false;
		}

		if (!layers.contains(itemOverlay))
			layers.add(itemOverlay);

		new MapRefresher(this);
	}

	@Override
	public void onDataParsed(DefaultHandler data, int caller) {
		switch (caller) {
		case 1: {
			WeatherInfo weatherData = (WeatherInfo) data;
			new WeatherTask(this, weatherData, true).run();
			dismissProgress();
			break;
		}
		case 3: {
			// Only a create checks the response. A successful create stores the server id and
			// shows "Location added". For an update the response is not read and "Location
			// updated" is shown. A failed create shows the long message.
			boolean success = false;
			if (isNewItem) {
				if (((LocationResponse) data).isSuccess() == true) {
					editingLocation.setLocationId(((LocationResponse) data).getLocationId());
					success = true;
				}
			} else {
				success = false;
			}
			dismissProgress();
			if (success)
				showToast("Location added");
			else if (!isNewItem)
				showToast("Location updated");
			else
				showToast(
						"Location not saved due to bad connection.",
						Toast.LENGTH_LONG);
			new MapRefresher(this);
			break;
		}
		case 4: {
			// Uses the editIndex and deleteIndex that deleteLocation stored before the request was
			// sent.
			MapManager.parsedLocations.remove(editIndex);
			showToast(((LocationResponse) data).getMessage());
			removeLocation(deleteIndex);
			break;
		}
		case 5: {
			zoneOverlay.onDataLoaded();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Location updates on any previous overlay are switched off before a new overlay is built and
	 * appended to the layers.
	 */
	public void setupLocationOverlay() {
		// create a my location overlay
		if (locationOverlay != null)
			locationOverlay.disableMyLocation();
		List layers = mapView.getOverlays();
		locationOverlay = new LocationOverlay(this, this, mapView);
		layers.add(locationOverlay);
		if (!locationOverlay.isMyLocationEnabled())
			locationOverlay.enableMyLocation();
	}

	// set the span of the map relative to the center longitude coordinate
	public void setSpanLon(double span) {
		MapManager.spanLongitude = span;
	}

	/**
	 * The same index removes from allLocations and from itemOverlay, so both must hold the same
	 * locations in the same order.
	 */
	public void removeLocation(int index) {
		MapManager.allLocations.remove(index);
		itemOverlay.removeItemAt(index);
		new MapRefresher(this);
		clearInfoBubble();
	}

	/**
	 * Each stored coordinate is rounded to six decimals. US symbols are used so the result always
	 * has a dot, which Double.valueOf needs. A match is within 0.000003 degrees on both axes, and
	 * the last match wins. With no match, selectedIndex and pendingLocation keep their previous
	 * values.
	 */
	public void findIndexOf(OverlayItem item) {
		double latitude = (item.getPoint().getLatitudeE6() / 1E6);
		double longitude = (item.getPoint().getLongitudeE6() / 1E6);
		DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));

		for (int count = 0; count < MapManager.allLocations.size(); count++) {
			LocationItem loc = (LocationItem) MapManager.allLocations
					.get(count);
			double roundedLat = Double.valueOf((df.format(loc.getLatitude())));
			double roundedLng = Double.valueOf((df.format(loc.getLongitude())));

			if (Math.abs(roundedLat - latitude) < .000003
					&& Math.abs(roundedLng - longitude) < .000003) {
				selectedIndex = count;
				MapManager.pendingLocation = loc;
			}
		}
	}

	/**
	 * The cast truncates toward zero: 45.1234567 becomes 45123456 and -93.2 becomes -93200000.
	 */
	public int toE6(double value) {
		return (int) (value * 1E6);
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Setting the field to null lets repeated calls, including the one from the cancel listener,
	 * do nothing.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Resetting isLoading lets the next center callback load weather again. The scent cone views
	 * are removed only while an infoBubble exists.
	 */
	public void clearInfoBubble() {
		isLoading = false;
		if (infoBubble != null) {
			for (View zoneView : (ArrayList<View>) MapManager.scentConeLocations)
				mapView.removeView(zoneView);
		}
	}

	/**
	 * Loads the weather for the selected item, or the location name when the
	 * pending location is the home location.
	 */
	public void resolveSelectedLocation() {
		// While a load is in progress, a repeat call only clears searchPending. Otherwise a
		// non-home item loads weather and the home item looks up its name for the bubble.
		if (isLoading == false) {
			if (MapManager.pendingLocation.isHome() == false) {
				loadWeather(selectedItem);
				isLoading = true;
			} else {
				mapManager.loadLocationName(MapManager.pendingLocation, "bubble");
			}
		} else
			MapManager.searchPending = false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Check which request we're responding to
			switch (requestCode) {

			// this result comes from the details button
			case (requestDetails): {
				// RETURN_CHOICE must be present, since its value is compared without a null check.
				String choice = data.getStringExtra("RETURN_CHOICE");

				if (choice.equals(removeChoice)) {
					int index = data.getIntExtra("returnedIndex", -1);

					if (index >= 0)
						removeLocation(index);
				} else if (choice.equals(saveChoice)) {
					int index = data.getIntExtra("itemIndex", -1);
					Boolean isHome = data.getBooleanExtra("isHome", false);
					ArrayList<String> details = data.getStringArrayListExtra("locInfo");
					String newOrSaved = data.getStringExtra("itemType");
					// Only an itemType of exactly "new" makes the save a create; any other value
					// sends an update.
					boolean creating = false;
					if (newOrSaved.equals("new"))
						creating = true;
					if (index >= 0) {
						saveLocation(index, details, creating, isHome);
					}
				} else if (choice.equals(deleteChoice)) {
					int index = data.getIntExtra("itemIndex", -1);

					if (index >= 0) {
						deleteLocation(index);
					}
				} else if (choice.equals(scentConeChoice)) {
					int index = data.getIntExtra("itemIndex", -1);
					Boolean isHome = data.getBooleanExtra("isHome", false);

					// The home item centers on the device location, and any other item centers on
					// its marker. The tab switch happens even when the index is negative, in which
					// case the center is left unchanged.
					if (isHome) {
						MapManager.isLoading = true;
						MapManager.centerLatitude = MapManager.deviceLocation.getLatitude();
						MapManager.centerLongitude = MapManager.deviceLocation.getLongitude();
					} else if (index >= 0) {
						OverlayItem item = itemOverlay.getItem(index);
						MapManager.isLoading = true;
						MapManager.centerLatitude = (item.getPoint().getLatitudeE6() / 1E6);
						MapManager.centerLongitude = (item.getPoint().getLongitudeE6() / 1E6);
					}
					// Tab 2 is the tab that becomes mapMode 2 when this activity is created there.
					MapManager.tabHost.setCurrentTab(2);
				} else if (choice.equals(setZoneChoice)) {
					int index = data.getIntExtra("itemIndex", -1);
					Boolean isHome = data.getBooleanExtra("isHome", false);

					if (isHome) {
						MapManager.isLoading = true;
						MapManager.centerLatitude = MapManager.deviceLocation.getLatitude();
						MapManager.centerLongitude = MapManager.deviceLocation.getLongitude();
					} else if (index >= 0) {
						OverlayItem item = itemOverlay.getItem(index);
						MapManager.isLoading = true;
						MapManager.centerLatitude = (item.getPoint().getLatitudeE6() / 1E6);
						MapManager.centerLongitude = (item.getPoint().getLongitudeE6() / 1E6);
					}
					// Tab 3 likewise becomes mapMode 3.
					MapManager.tabHost.setCurrentTab(3);
				}
				break;
			}

			case (requestMap): {
				String choice = data.getStringExtra("RETURN_CHOICE");
				
				// A "map" choice needs no action; only save and delete are handled here.
				if (!choice.equals(mapChoice)) {
					if (choice.equals(saveChoice)) {
						int index = data.getIntExtra("itemIndex", -1);
						ArrayList details = data.getStringArrayListExtra("locInfo");
						String newOrSaved = data.getStringExtra("itemType");
						boolean creating = false;
						if (newOrSaved.equals("new"))
							creating = true;
						Boolean isHome = data.getBooleanExtra("isHome", false);
						if (index >= 0)
							saveLocation(index, details, creating, isHome);
					} else if (choice.equals(deleteChoice)) {
						int index = data.getIntExtra("itemIndex", -1);

						if (index >= 0) {
							deleteLocation(index);
						}
					}
				}
				break;
			}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_locations);
		// Keys are location type ids. addLocationOverlay looks up each marker image here, so every
		// type in use needs an entry.
		markerIcons.put(0, R.drawable.map_blue_dot);
		markerIcons.put(1, R.drawable.hunting);
		markerIcons.put(7, R.drawable.whitetail);
		markerIcons.put(8, R.drawable.waterfowl);
		markerIcons.put(9, R.drawable.elkbiggame);
		markerIcons.put(10, R.drawable.turkeysmallgame);
		markerIcons.put(11, R.drawable.trapping);
		markerIcons.put(100, R.drawable.home);
		markerIcons.put(101, R.drawable.work);

		// The displayed locations start as the map's total list: both names refer to the same list.
		MapManager.displayedLocations = MapManager.allLocations;

		mapContainer = MapManager.trackLayout;
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setSatellite(true);
		// Zoom is capped three levels below the map's own maximum.
		maxZoomLevel = mapView.getMaxZoomLevel() - 3;

		MapManager.zoomControls.setVisibility(View.GONE);
		((LinearLayout) MapManager.zoomControls.getParent()).setVisibility(View.VISIBLE);

		// The current tab index becomes the map mode that the drawing and focus code switch on.
		MapManager.mapMode = MapManager.tabHost.getCurrentTab();

		// Stops any long-press poller from startLocationTimer left running from before.
		if (MapManager.refreshTimer != null)
			MapManager.refreshTimer.cancel();

		exitDialogBuilder = new AlertDialog.Builder(this);
		exitDialogBuilder.setTitle("Leave Application?");
		exitDialogBuilder.setMessage("This will end the application.");
		exitDialogBuilder.setPositiveButton("OK", exitOkListener);
		exitDialogBuilder.setNegativeButton("Cancel", exitCancelListener);

		// how to get the view port dimensions of the phone
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// Back opens the exit confirmation instead of closing the activity, and the key is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialogBuilder.show();
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	private DialogInterface.OnClickListener exitOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Depends on setMapManager having been called; otherwise mapManager is null here.
			mapManager.finishWithResult();
		}
	};

	private DialogInterface.OnClickListener exitCancelListener = new DialogInterface.OnClickListener() {
		// Left empty, so Cancel only closes the dialog.
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	public AlertDialog.Builder exitDialogBuilder;
	
	@Override
	protected void onPause() {
		super.onPause();
		// stop location updates while paused
		if (locationOverlay != null) {
			locationOverlay.disableMyLocation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns location updates back on only if an overlay exists and its updates are off.
		if ((locationOverlay != null) && (locationOverlay.isMyLocationEnabled() == false)) {
			locationOverlay.enableMyLocation();
		}
	}
	
}
