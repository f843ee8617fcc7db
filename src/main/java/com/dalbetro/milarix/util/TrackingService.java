/*
 * Runs a started and bound service that receives fused location updates, filters them by accuracy,
 * and broadcasts the recorded path and current speed under ACTION through LocalBroadcastManager.
 * onCreate builds the GoogleApiClient and request, onStartCommand connects the client, and
 * onConnected starts updates, sets the distance flag in SLPREFS and creates fresh point and time
 * lists. onDestroy stops updates, resets both flags and drops the lists. Updates start with
 * interval 0 and slow to 3 s once a fix of 20 m or better arrives. Each accepted fix is appended
 * to the path, speed is averaged over up to the last four points, and a middle point lying on a
 * near-straight line is removed.
 */
package com.dalbetro.milarix.util;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class TrackingService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    protected static final String TAG = "TrackingService";

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    /**
     * Keys in the SLPREFS preferences file. The distance flag is set true when updates start and
     * false when they stop. The pause flag is only read here, and stopping resets it to false.
     */
    public static final String PREF_TRACKING_DISTANCE = "tracking_distance";
    public static final String PREF_TRACKING_PAUSE = "tracking_pause";

    /**
     * Applied after the first fix accurate to 20 m or better; until then the request uses interval
     * 0, asking for fixes as fast as they come.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000L;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1500L;

    //These two arraylists get CLEARED when tracking ends:
    private ArrayList<LatLng> points;
    /**
     * Parallel lists: times holds the wall-clock millisecond time at which the point at the same
     * index was recorded, so any removal must hit the same index in both. Both are null before
     * onConnected and after stopLocationUpdates.
     */
    private ArrayList<Long> times;

    public static final String ACTION = "TrackingService.locationChanged";

    /**
     * Returned from onBind so that a client in the same process can reach this instance through
     * LocalBinder.getServerInstance.
     */
    IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        buildGoogleApiClient();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service if it is killed; an already
        // connected client needs no new connect call.
        if (mGoogleApiClient.isConnected()) {
            return START_STICKY;
        }

        // Reached only when the client is not connected. Connection results come back through
        // onConnected or onConnectionFailed.
        if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }

        return START_STICKY;
    }



    /**
     * Used to connect to the service
     */
    public class LocalBinder extends Binder {
        public TrackingService getServerInstance() {
            return TrackingService.this;
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The service registers itself for connection and failure callbacks, so a successful
        // connect leads to onConnected and from there to startLocationUpdates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Interval 0 asks for fixes as fast as available; onLocationChanged raises it once
        // accuracy is good enough.
        mLocationRequest.setInterval(0L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        // Without fine-location permission no updates are requested, the distance flag is left
        // untouched and the lists are not created.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        // Records in SLPREFS that tracking is active; apply() writes in the background, without
        // blocking.
        SharedPreferences prefs = getSharedPreferences("SLPREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_TRACKING_DISTANCE, true);
        editor.apply();

        // A fresh path starts on every connect, so reconnecting after onConnectionSuspended throws
        // away the points recorded before.
        points = new ArrayList<LatLng>();
        times = new ArrayList<Long>();
    }

    protected void stopLocationUpdates() {
        // Updates can only be removed through a connected client; the flags and lists are reset
        // either way.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        SharedPreferences prefs = getSharedPreferences("SLPREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_TRACKING_DISTANCE, false);
        editor.putBoolean(PREF_TRACKING_PAUSE, false);
        editor.apply();

        if (points != null) {
            points.clear();
            points = null;
        }

        if (times != null) {
            times.clear();
            times = null;
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        /**
         * slow down the rate at which locations are updated after a faster initial
         * accuracy period as long as it's reasonably accurate
         */
        if (location.getAccuracy() <= 20 && mLocationRequest.getInterval() == 0L) {
            // The check that the interval is still 0 makes this switch happen once; later accurate
            // fixes leave the request alone.
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            // Requesting again replaces this listener's earlier request.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

        // Buckets the accuracy radius in metres: 8 or less is GOOD, over 8 up to 20 is FAIR,
        // anything worse stays POOR; for example 12.5 gives FAIR.
        TrackingAccuracy accuracy = TrackingAccuracy.POOR;
        if (location.getAccuracy() <= 8) {
            accuracy = TrackingAccuracy.GOOD;
        } else if (location.getAccuracy() <= 20) {
            accuracy = TrackingAccuracy.FAIR;
        }

        final SharedPreferences prefs = this.getSharedPreferences("SLPREFS", MODE_PRIVATE);
        Intent intent = new Intent(ACTION);
        intent.putExtra("accuracy", accuracy);

        // Fixes that arrive while paused, or with POOR accuracy, are not recorded; listeners get
        // an intent with only the accuracy extra, without points or speed.
        if (prefs.getBoolean(PREF_TRACKING_PAUSE, false) || accuracy == TrackingAccuracy.POOR) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            return;
        }

        float speed = 0;
        points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        // The timestamp is the device clock at delivery, not the time stored in the Location.
        times.add(System.currentTimeMillis());

        // Speed is metres per second along the path of the last lookBack points, at most four,
        // timed from the oldest of them. With 6 points, lookBack is 4, the path runs through
        // indices 2 to 5 and the time from times[2] to now; 120 m over 40 s gives 3 m/s. With a
        // single point, speed stays 0.
        if (points.size() > 1) {
            int lookBack = 4;
            if (points.size() < 4) {
                lookBack = points.size();
            }
            ArrayList<LatLng> lastPoints = new ArrayList<LatLng>(points.subList(points.size() - (lookBack), points.size()));
            Long timeBack = times.get(points.size() - (lookBack));

            Double distance = SphericalUtil.computeLength(lastPoints);
            // Converts to seconds; the end time is a new currentTimeMillis reading, slightly later
            // than the newest stored timestamp.
            float duration = (System.currentTimeMillis() - timeBack) / 1000f;

            speed = distance.floatValue() / duration;

            /**
             * Removes "bad" interim points, e.g. if a point was added where the distance between the two
             * points given by the location services manager is actually less than the distance of a
             * triangle made from that result and the two points on either side, which is actually a straight
             * line, this will still show you moving (even if you are stationary)
              */
            if (points.size() > 3) {
                int currentIndex = points.size() - 1;
                double distBetweenTwoPoints = SphericalUtil.computeDistanceBetween(points.get(currentIndex - 2), points.get(currentIndex));
                double distTriangle = SphericalUtil.computeLength(points.subList(currentIndex - 2, currentIndex + 1));
                // If going through the middle point is within 0.5 m of the direct distance, that
                // point adds no turn and is removed from both lists. For example, legs of 10.2 and
                // 9.9 m against a direct 19.8 m differ by 0.3 m, so the point goes. This runs
                // after speed is computed, so it changes only the broadcast path and later fixes.
                if (Math.abs(distBetweenTwoPoints - distTriangle) < .5) {
                    points.remove(currentIndex - 1);
                    times.remove(currentIndex - 1);
                }
            }
        }

        // The whole recorded path goes out with every accepted fix.
        intent.putExtra("points", points);
        intent.putExtra("speed", speed);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Callback that fires when the location services client is disconnected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // attempts to reconnect
        mGoogleApiClient.connect();
    }

    /**
     * Callback that fires when the connection to Play services fails
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates before disconnecting, because removing updates needs a connected client.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }
}
