/*
 * Hosts the radar web page in a WebView and drives it by injecting javascript: URLs that call the
 * page's own functions, while JavaScriptInterface carries calls the other way. onCreate registers
 * the activity with MapManager and loads the page. It also shows a cancellable loading dialog that
 * the page closes, and routes the Back key to the LocationMap exit dialog. The page is reloaded on
 * every resume unless skipReload was set, which suppresses exactly one reload. setLocationMap must
 * run before onCreate, since onCreate passes and dereferences locationMap.
 */
package com.milarix.hunting.radar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;

import com.milarix.hunting.LocationMap;
import com.milarix.hunting.MapManager;
import com.milarix.hunting.R;

public class RadarWebView extends Activity {
	
	LocationMap locationMap = null;
	public Boolean skipReload = false;
	private final String radarUrl = MapManager.baseUrl + "radar_tiles/webview.html";
	private WebView webView;
	/**
	 * Fallback used only until onCreate replaces it with the display's real density.
	 */
	private float density = 1.5f;
	private AlertDialog.Builder cancelDialog;
	private float pinchStartDistance = 0;
	ProgressDialog progressDialog;
	private int pointerCount = 0;
	
	/**
	 * Distance in pixels between the first two pointers; callers must only use it when at least
	 * two pointers are down.
	 */
	private float pointerSpacing(MotionEvent event) {
		   float x = event.getX(0) - event.getX(1);
		   float y = event.getY(0) - event.getY(1);
		   return FloatMath.sqrt(x * x + y * y);
		}
	
	/** Dismiss the progress dialog when it is cancelled */
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			progressDialog.dismiss();
		}
	};

	public void startAnimation() {
		webView.loadUrl("javascript:startAnimateRadar();");
	}
	
	public void initMap(double lat, double lng) {
		LinearLayout radarControlLayout = ((LinearLayout) locationMap.getParent().findViewById(R.id.radarControlLayout));
		int radarControlHeight = radarControlLayout.getMeasuredHeight();
		TabWidget tabWidget = (TabWidget) locationMap.getParent().findViewById(android.R.id.tabs);
		int tabHeight = tabWidget.getMeasuredHeight();
		LinearLayout toolbarLayout = ((LinearLayout) locationMap.getParent().findViewById(R.id.toolbar_layout));
		int toolbarHeight = toolbarLayout.getMeasuredHeight() - 7;

		// Heights come from getMeasuredHeight, which reads 0 until the views have been measured,
		// so this must run after layout.
		int mapHeight = LocationMap.screenHeight - (radarControlHeight + tabHeight + toolbarHeight);
		
		// Pixels to dp, rounded by adding 0.5 before the cast: with screenWidth 480 and density
		// 1.5, 485 / 1.5 + 0.5 = 323.8 gives 323; a mapHeight of 574 gives 383 - 24 = 359.
		int fullWidth = (int) ((LocationMap.screenWidth + 5) / density + 0.5F);
		int fullHeight = (int) (mapHeight / density + 0.5F) - 24;//convert from pixels to dp

		// Arguments in order: size in dp, MapManager's default coordinates, the requested
		// coordinates, the account id and the platform tag.
		webView.loadUrl("javascript:init(" + 
				fullWidth + "," +
				fullHeight + ","
				+ MapManager.defaultLatitude + ","
				+ MapManager.defaultLongitude + ","
				+ lat + ","
				+ lng + ","
				+ MapManager.getAccountId()
				+ ",'Android');");
	}
	
	public void setLocationMap(LocationMap map) {
		locationMap = map;
	}
	
	public void stopAnimation() {
		webView.loadUrl("javascript:stopAnimateRadar();");
	}
	
	public void setMapLocation(double lat, double lng) {
		webView.loadUrl("javascript:setMapLocation(" + lat + "," + lng + ");");
	}
	
	public void requestLocation() {
		webView.loadUrl("javascript:getLocation();");
	}
	
	public void loadRadar(double lat, double lng) {
		webView.loadUrl("javascript:getRadar(" + lat + "," + lng + ");");
	}
	
	public void updateTime() {
		this.webView.loadUrl("javascript:updateAndroidTime();");
	}	
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only tab index 1 is inspected; ACTION_MASK strips the pointer index so multi-touch
		// actions match their base codes. The event always reaches super, so the WebView still
		// handles it.
		if (MapManager.tabHost.getCurrentTab() == 1) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			    case MotionEvent.ACTION_DOWN:
			    	break;
		        case MotionEvent.ACTION_POINTER_DOWN:
		        	pointerCount = event.getPointerCount();
		        	if (pointerCount == 2) {
			        	pinchStartDistance = pointerSpacing(event);
		        	}
		            break;
		        case MotionEvent.ACTION_POINTER_UP:
		            break;
		        case MotionEvent.ACTION_MOVE:
		            break;
		    }
		}
			
	    return super.dispatchTouchEvent(event);
	}
 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.radar_webview);
	    MapManager.radarShowing = true;
	    MapManager.mapMode = 1;
	    MapManager.bindRadarMap(this);

	    density = getResources().getDisplayMetrics().density;
	    
	    MapManager.radarControlLayout.setVisibility(View.INVISIBLE);
	    
	    webView = (WebView) findViewById(R.id.webview);
	    webView.getSettings().setJavaScriptEnabled(true);
	    // The page's mapIsLoaded dismisses it.
	    progressDialog = ProgressDialog.show(this, "Please wait...", "Loading radar...", true, true, cancelListener);
        // The page reaches this object under the name Android.
        webView.addJavascriptInterface(new JavaScriptInterface(this, locationMap, progressDialog), "Android");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        if (skipReload == false) {
            webView.loadUrl(radarUrl);
        }
        
        webView.setWebViewClient(new RadarPageClient(this));
        // Reused by onKeyDown; each show() builds a new dialog from it.
        cancelDialog = locationMap.exitDialogBuilder;
        
	    updateTime();
	    
	    View playPause = MapManager.playPauseButton;
		LinearLayout playPauseLayout = (LinearLayout) MapManager.playPauseImage.getParent();
        // Copies the measured size of the play/pause image's parent onto the button;
        // RelativeLayout params assume the button sits in a RelativeLayout.
        playPause.setLayoutParams(new RelativeLayout.LayoutParams(playPauseLayout.getMeasuredWidth(), playPauseLayout.getMeasuredHeight()));
	}
	
	/**
	 *  Show the exit dialog when the Back button is pressed
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelDialog.show();
			// Returning true consumes Back, so the activity is not finished here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
        if (skipReload == false) {
            webView.loadUrl(radarUrl);
        } else {
        	skipReload = false;
        }
	}
}
