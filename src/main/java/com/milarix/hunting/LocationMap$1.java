package com.milarix.hunting;

class LocationMap$1 implements Runnable
{
  final LocationMap locationMap;
  
  LocationMap$1(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }
  
  /**
   * Weather for a normal item, name lookup for home.
   */
  public void run()
  {
    locationMap.resolveSelectedLocation();
  }
}
