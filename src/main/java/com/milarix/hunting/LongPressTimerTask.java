/*
 * Polls the press state that ItemOverlay writes into MapManager. A press held long enough becomes
 * a new location at the pressed point.
 */
package com.milarix.hunting;

import android.content.Context;
import android.os.Vibrator;

import com.google.android.maps.GeoPoint;

import java.util.TimerTask;

class LongPressTimerTask extends TimerTask
{
  final LocationMap locationMap;
  
  LongPressTimerTask(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }

  /**
   * Fires once the press has been held, meaning isPressed is set and 600 ms have passed since
   * pressStartTime. It then vibrates, stops polling, and starts a location at pixel (pressX,
   * pressY).
   */
  public void run()
  {
    if (MapManager.isPressed)
    {
      // The elapsed time is cast to int before the comparison. e.g. a press at t=1000 checked at
      // t=1650 gives 650, which is at least 600, so it fires.
      if ((int)(System.currentTimeMillis() - MapManager.pressStartTime) >= 600)
      {
        ((Vibrator)locationMap.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        MapManager.isPressed = false;
        // A cancelled java.util.Timer takes no more tasks, so a later press needs a new timer.
        MapManager.refreshTimer.cancel();
        LocationMap.isNewLocation = true;
        // fromPixels turns the screen point into E6 coordinates, and dividing by a million gives
        // degrees.
        GeoPoint geoPoint = locationMap.mapView.getProjection().fromPixels(MapManager.pressX, MapManager.pressY);
        locationMap.startNewLocation(geoPoint.getLatitudeE6() / 1000000.0, geoPoint.getLongitudeE6() / 1000000.0, "New Location", false);
        MapManager.searchPending = true;
      } 
    } 
  }
}
