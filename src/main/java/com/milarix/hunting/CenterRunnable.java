package com.milarix.hunting;

class CenterRunnable implements Runnable
{
  final LocationMap locationMap;
  
  CenterRunnable(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }
  
  /**
   * Weather for a normal item, name lookup for home.
   */
  public void run()
  {
    locationMap.resolveSelectedLocation();
  }
}
