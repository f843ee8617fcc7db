package com.milarix.hunting;

import android.app.ProgressDialog;

class LocationMap$4 implements Runnable
{
  final LocationMap locationMap;
  private final boolean cancellable;
  private final String title;
  private final String message;

  LocationMap$4(LocationMap paramLocationMap, boolean paramBoolean, String paramString1, String paramString2)
  {
    locationMap = paramLocationMap;
    cancellable = paramBoolean;
    title = paramString1;
    message = paramString2;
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
