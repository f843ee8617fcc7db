package com.milarix.hunting;

import android.content.DialogInterface;

class LocationMap$9 implements DialogInterface.OnClickListener
{
  final LocationMap locationMap;
  
  LocationMap$9(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }

  /**
   * OK in the exit dialog; MapManager handles finishing.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    locationMap.mapManager.finishWithResult();
  }
}
