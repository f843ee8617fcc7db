/*
 * Starts the address lookup for a point. The progress dialog is shown first, and the blocking work
 * is handed to a GeocodeThread, which closes the dialog.
 */
package com.milarix.hunting;

class GeocodeRunnable implements Runnable
{
  final LocationMap locationMap;
  
  GeocodeRunnable(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }

  /**
   * Shows a cancellable dialog, then geocodes on a separate thread.
   */
  public void run()
  {
    locationMap.showProgress("Please Wait...", "Loading location...", true);
    new GeocodeThread(this).start();
  }
}
