package com.milarix.hunting;

import android.content.DialogInterface;

class LocationMap$8 implements DialogInterface.OnCancelListener
{
  final LocationMap locationMap;
  
  LocationMap$8(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }

  /**
   * dismissProgress also clears the field, so the next showProgress finds no stale dialog.
   */
  public void onCancel(DialogInterface dialog)
  {
    locationMap.dismissProgress();
  }
}
