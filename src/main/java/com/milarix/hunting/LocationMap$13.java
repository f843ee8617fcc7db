package com.milarix.hunting;

class LocationMap$13 implements Runnable
{
  final LocationMap locationMap;
  
  LocationMap$13(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }

  /**
   * Shows a cancellable dialog, then geocodes on a separate thread.
   */
  public void run()
  {
    locationMap.showProgress("Please Wait...", "Loading location...", true);
    new LocationMap$13$1(this).start();
  }
}
