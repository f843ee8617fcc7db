package com.milarix.hunting;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable
{
  final LocationMap locationMap;
  private final boolean cancellable;
  private final String title;
  private final String message;

  ShowProgressRunnable(LocationMap locationMap, boolean cancellable, String title, String message)
  {
    this.locationMap = locationMap;
    this.cancellable = cancellable;
    this.title = title;
    this.message = message;
  }

  public void run()
  {
    // A cancellable dialog clears progressDialog through progressCancelListener when cancelled.
    // The other form cannot be cancelled by the user.
    if (cancellable)
    {
      locationMap.progressDialog = ProgressDialog.show(locationMap, title, message, true, true, locationMap.progressCancelListener);
      return;
    }
    locationMap.progressDialog = ProgressDialog.show(locationMap, title, message, true);
  }
}
