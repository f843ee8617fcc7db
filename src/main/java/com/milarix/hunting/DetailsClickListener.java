/*
 * Handles the bubble's Details button. It closes the bubble and opens the location options screen
 * with the pending location's coordinates and type, the selected index, and whether the entry is
 * new or already saved. The entry counts as saved when the selected entry of allLocations is, by
 * identity, one of the objects parsed from the server.
 */
package com.milarix.hunting;

import android.content.Intent;
import android.view.View;

import com.milarix.hunting.locationDetails.LocationOptions;

import java.util.ArrayList;

class DetailsClickListener implements View.OnClickListener
{
  final LocationMap locationMap;
  
  DetailsClickListener(LocationMap locationMap)
  {
    this.locationMap = locationMap;
  }

  /**
   * Starts LocationOptions with request code 1, which onActivityResult handles as requestDetails.
   * selectedIndex must be a valid index into allLocations.
   */
  public void onClick(View v)
  {
    // The bubble is removed before the options screen covers the map.
    locationMap.clearInfoBubble();
    Intent intent = new Intent();
    intent.setClass(locationMap.getApplicationContext(), LocationOptions.class);
    String newItem = "new";
    boolean isHome = false;
    // Home always opens as "new".
    if (MapManager.pendingLocation.isHome() == true) {
     	isHome = true;
    	newItem = "new";
    }
    else {
    	// The test is by identity, so an equal copy of a parsed item would still open as "new".
    	for (LocationItem loc : (ArrayList<LocationItem>) MapManager.parsedLocations) {
    		if (MapManager.allLocations.get(locationMap.selectedIndex) == loc) {
            	// .. this item is found in the parsed list, so it has been saved previously
            	// ... so we set the current item to "edit" instead of "new"
            	newItem = "edit";
            }
    	}
    } 

    intent.putExtra("isHome", isHome);
    // Coordinates and type come from pendingLocation, while selectedIndex is used only to choose
    // between new and edit.
    intent.putExtra("lat", MapManager.pendingLocation.getLatitude());
    intent.putExtra("lon", MapManager.pendingLocation.getLongitude());
    intent.putExtra("itemIndex", locationMap.selectedIndex);
    intent.putExtra("itemType", newItem);
    intent.putExtra("locationType", MapManager.pendingLocation.getLocationType());
    locationMap.startActivityForResult(intent, 1);
  }
}
