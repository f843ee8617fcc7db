package com.milarix.hunting;

class LocationMap$12 implements Runnable
{
  final LocationMap locationMap;
  
  LocationMap$12(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }
  
  /**
   * Posted to the main looper, since view changes must run on the UI thread.
   */
  public void run()
  {
    locationMap.clearInfoBubble();
  }
}
