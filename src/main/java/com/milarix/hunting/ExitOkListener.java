package com.milarix.hunting;

import android.content.DialogInterface;

class ExitOkListener implements DialogInterface.OnClickListener
{
  final LocationMap locationMap;
  
  ExitOkListener(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }

  /**
   * OK in the exit dialog; MapManager handles finishing.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    locationMap.mapManager.finishWithResult();
  }
}
