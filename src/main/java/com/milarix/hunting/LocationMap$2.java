package com.milarix.hunting;

import android.view.View;

import com.google.android.maps.MapView;

class LocationMap$2 implements View.OnClickListener
{
  final LocationMap locationMap;
  private final MapView mapView;
  
  LocationMap$2(LocationMap paramLocationMap, MapView paramMapView)
  {
    locationMap = paramLocationMap;
    mapView = paramMapView;
  }

  /**
   * Zooming in halves the stored spans, e.g. 0.04 becomes 0.02. These spans size the zone arrow.
   */
  public void onClick(View v)
  {
    locationMap.itemOverlay.refresh();
    mapView.getController().zoomIn();
    locationMap.setSpanLat(MapManager.lastLatitude / 2);
    locationMap.setSpanLon(MapManager.lastLongitude / 2);
    if (locationMap.itemOverlay != null)
      locationMap.itemOverlay.refresh();
    new MapRefresher(locationMap);
  }
}
