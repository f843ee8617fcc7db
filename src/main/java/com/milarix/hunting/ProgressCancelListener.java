package com.milarix.hunting;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener
{
  final LocationMap locationMap;
  
  ProgressCancelListener(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }

  /**
   * dismissProgress also clears the field, so the next showProgress finds no stale dialog.
   */
  public void onCancel(DialogInterface dialog)
  {
    locationMap.dismissProgress();
  }
}
