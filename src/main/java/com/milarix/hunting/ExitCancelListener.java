package com.milarix.hunting;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener
{
  final LocationMap locationMap;
  
  ExitCancelListener(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }
  
  /**
   * Cancel does nothing more, so the exit dialog just closes.
   */
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
