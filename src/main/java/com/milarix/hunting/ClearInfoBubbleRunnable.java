package com.milarix.hunting;

class ClearInfoBubbleRunnable implements Runnable
{
  final LocationMap locationMap;
  
  ClearInfoBubbleRunnable(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }
  
  /**
   * Posted to the main looper, since view changes must run on the UI thread.
   */
  public void run()
  {
    locationMap.clearInfoBubble();
  }
}
