package com.milarix.hunting;

import android.os.Vibrator;

import com.google.android.maps.GeoPoint;

import java.util.TimerTask;

class LocationMap$11 extends TimerTask
{
  final LocationMap locationMap;
  
  LocationMap$11(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }

  /**
   * Fires once the press has been held, meaning dataLoaded is set and 600 ms have passed since
   * previousTab. It then vibrates, stops polling, and starts a location at pixel (pendingMode,
   * retryCount).
   */
  public void run()
  {
    if (MapManager.dataLoaded)
    {
      if ((int)(System.currentTimeMillis() - MapManager.previousTab) >= 600)
      {
        ((Vibrator)locationMap.getSystemService("vibrator")).vibrate(200L);
        MapManager.dataLoaded = false;
        MapManager.refreshTimer.cancel();
        LocationMap.isNewLocation = true;
        GeoPoint geoPoint = locationMap.mapView.getProjection().fromPixels(MapManager.pendingMode, MapManager.retryCount);
        locationMap.startNewLocation(geoPoint.getLatitudeE6() / 1000000.0, geoPoint.getLongitudeE6() / 1000000.0, "New Location", false);
        MapManager.searchPending = true;
      } 
    } 
  }
}
