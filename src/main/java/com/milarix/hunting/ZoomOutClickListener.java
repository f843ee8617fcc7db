package com.milarix.hunting;

import android.view.View;

import com.google.android.maps.MapView;

class ZoomOutClickListener implements View.OnClickListener
{
  final LocationMap locationMap;
  private final MapView mapView;
  
  ZoomOutClickListener(LocationMap locationMap, MapView mapView)
  {
    this.locationMap = locationMap;
    this.mapView = mapView;
  }

  /**
   * Zooming out doubles the stored spans, e.g. 0.02 becomes 0.04, keeping them in step with the
   * zoom level.
   */
  public void onClick(View v)
  {
    locationMap.itemOverlay.refresh();
    mapView.getController().zoomOut();
    locationMap.setSpanLat(MapManager.spanLatitude * 2);
    locationMap.setSpanLon(MapManager.spanLongitude * 2);
    if (locationMap.itemOverlay != null)
      locationMap.itemOverlay.refresh();
    new MapRefresher(locationMap);
  }
}
