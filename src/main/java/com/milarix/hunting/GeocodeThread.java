/*
 * Reverse-geocodes the point held in the map's latitude and longitude. It names the map's
 * currentLocation after the address and sets isUsLocation. The outcome is reduced to loadLocation,
 * which LocationLookupTask uses either to add the location or to drop it with a message. All
 * results are written straight into LocationMap fields from this background thread.
 */
package com.milarix.hunting;

import android.location.Address;
import android.util.Log;

import java.io.IOException;

class GeocodeThread extends Thread
{
  final GeocodeRunnable geocodeRunnable;
  
  GeocodeThread(GeocodeRunnable geocodeRunnable)
  {
    this.geocodeRunnable = geocodeRunnable;
  }

  /**
   * getFromLocation blocks on the network, so it runs here rather than on the main thread.
   */
  public void run()
  {
    boolean loadLocation = false;
    try
    {
      // Asks for at most one result and keeps the list in the map's geocodeResults. A null list
      // fails at size() and falls to the generic catch, which drops the location.
      geocodeRunnable.locationMap.geocodeResults = geocodeRunnable.locationMap.geocoder.getFromLocation(geocodeRunnable.locationMap.latitude, geocodeRunnable.locationMap.longitude, 1);
      String address = "";
      // e.g. lines "12 Oak St" and "Springfield, IL" give "12 Oak St Springfield, IL".
      if (geocodeRunnable.locationMap.geocodeResults.size() > 0)
      {
        // The address is the first two address lines joined by a space, or the first alone.
        address = ((Address) geocodeRunnable.locationMap.geocodeResults.get(0)).getAddressLine(0)
            + (((Address) geocodeRunnable.locationMap.geocodeResults.get(0)).getAddressLine(1) == null ? "" : " " + ((Address) geocodeRunnable.locationMap.geocodeResults.get(0)).getAddressLine(1));
  
        // isUsLocation is true only for US addresses outside Alaska and Hawaii. With no results,
        // the name becomes empty and the flag stays unchanged.
        if ("US".equals(((Address) geocodeRunnable.locationMap.geocodeResults.get(0)).getCountryCode())
            && !"Alaska".equals(((Address) geocodeRunnable.locationMap.geocodeResults.get(0)).getAdminArea())
            && !"Hawaii".equals(((Address) geocodeRunnable.locationMap.geocodeResults.get(0)).getAdminArea()))
          geocodeRunnable.locationMap.isUsLocation = true;
        else
          geocodeRunnable.locationMap.isUsLocation = false;
      }
      geocodeRunnable.locationMap.currentLocation.setName(address);
      geocodeRunnable.locationMap.currentLocation.setAddress(address);
      loadLocation = true;
    }
    catch (IllegalArgumentException ie)
    {
      Log.i("IllegalArgumentException","IllegalArgumentException");
      ie.printStackTrace();
      // Geocoder throws this for a latitude or longitude outside the valid range, so the point is
      // not loaded.
      loadLocation = false;
    }
    catch (IOException ioe)
    {
      Log.i("IOException", "IOException");
      ioe.printStackTrace();
      // The location is still loaded, just without an address.
      geocodeRunnable.locationMap.currentLocation.setName("Address Unavailable");
      // Only the name is replaced here. The address and isUsLocation keep what they held before.
      loadLocation = true;
    }
    catch (Exception e) 
    {
    	Log.i("Exception", "Exception");
    	loadLocation = false;
    }

    // run() is called directly, not on a new thread. The task posts its work to the UI thread, so
    // the dialog can close before the marker is drawn.
    LocationLookupTask locationLookup = new LocationLookupTask(geocodeRunnable.locationMap, loadLocation);
    locationLookup.run();
    // Reached on every path, so the progress dialog always closes.
    geocodeRunnable.locationMap.dismissProgress();
  }
}
