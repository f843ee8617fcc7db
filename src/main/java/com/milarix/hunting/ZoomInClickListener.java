package com.milarix.hunting;

import android.view.View;

import com.google.android.maps.MapView;

class ZoomInClickListener implements View.OnClickListener
{
  final LocationMap locationMap;
  private final MapView mapView;
  
  ZoomInClickListener(LocationMap locationMap, MapView mapView)
  {
    this.locationMap = locationMap;
    this.mapView = mapView;
  }

  /**
   * Zooming in halves the stored spans, e.g. 0.04 becomes 0.02. These spans size the zone arrow.
   */
  public void onClick(View v)
  {
    locationMap.itemOverlay.refresh();
    mapView.getController().zoomIn();
    locationMap.setSpanLat(MapManager.spanLatitude / 2);
    locationMap.setSpanLon(MapManager.spanLongitude / 2);
    if (locationMap.itemOverlay != null)
      locationMap.itemOverlay.refresh();
    new MapRefresher(locationMap);
  }
}
