package com.milarix.hunting;

import android.view.MotionEvent;
import android.view.View;

class BlockTouchListener implements View.OnTouchListener
{
  final LocationMap locationMap;
  
  BlockTouchListener(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }

  /**
   * Consumes every touch, so the view's touches never pass through to the map.
   */
  public boolean onTouch(View v, MotionEvent e)
  {
    return true;
  }
}
