package com.milarix.hunting;

import android.content.DialogInterface;

class LocationMap$10 implements DialogInterface.OnClickListener
{
  final LocationMap locationMap;
  
  LocationMap$10(LocationMap paramLocationMap)
  {
    locationMap = paramLocationMap;
  }
  
  /**
   * Cancel does nothing more, so the exit dialog just closes.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
