/*
 * Background thread that asks the server for the current weather at one point. Before sending, it
 * puts a fresh WeatherInfo on the LocationMap, so the reply is parsed into a new object rather
 * than into the previous place's values.
 */
package com.milarix.hunting;

class WeatherRequestThread extends Thread
{
  final LocationMap locationMap;
  private final double latitude;
  private final double longitude;
  
  WeatherRequestThread(LocationMap locationMap, double latitude, double longitude)
  {
    this.locationMap = locationMap;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  /**
   * The reply arrives through onDataParsed with caller 1, which dismisses the progress dialog. Any
   * exception here shows a toast instead.
   */
  public void run()
  {
    // The try covers building and sending the request, so any exception becomes the toast below
    // instead of ending the thread with an uncaught error.
    try
    {
      // send api request for current weather from server
      locationMap.weatherInfo = new WeatherInfo();
      if (locationMap.weatherInfo != null)
      {
    	  ApiRequest request = new ApiRequest(locationMap,locationMap.weatherInfo,1,"this location's weather");
  		  if (request != null) {
  	        request.setMethod("GET");
  	        request.setLatitude(Double.valueOf(latitude));
  	        request.setLongitude(Double.valueOf(longitude));
  	        request.send("mapCurrent/"); 
  		  } 
  	  }
    } catch (Exception e) {
      locationMap.showToast("There was an error loading your location.");
    }
  }
}
