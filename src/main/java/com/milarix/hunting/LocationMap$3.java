package com.milarix.hunting;

import android.view.View;

import com.google.android.maps.MapView;

class LocationMap$3 implements View.OnClickListener
{
  final LocationMap locationMap;
  private final MapView mapView;
  
  LocationMap$3(LocationMap paramLocationMap, MapView paramMapView)
  {
    locationMap = paramLocationMap;
    mapView = paramMapView;
  }

  /**
   * Zooming out doubles the stored spans, e.g. 0.02 becomes 0.04, keeping them in step with the
   * zoom level.
   */
  public void onClick(View v)
  {
    locationMap.itemOverlay.refresh();
    mapView.getController().zoomOut();
    locationMap.setSpanLat(MapManager.lastLatitude * 2);
    locationMap.setSpanLon(MapManager.lastLongitude * 2);
    if (locationMap.itemOverlay != null)
      locationMap.itemOverlay.refresh();
    new MapRefresher(locationMap);
  }
}
