package com.milarix.hunting;

import android.view.MotionEvent;
import android.view.View;

class LocationMap$6 implements View.OnTouchListener
{
  final LocationMap locationMap;
  
  LocationMap$6(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }

  /**
   * Consumes every touch, so the view's touches never pass through to the map.
   */
  public boolean onTouch(View v, MotionEvent e)
  {
    return true;
  }
}
