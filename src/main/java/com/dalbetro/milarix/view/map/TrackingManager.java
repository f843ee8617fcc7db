package com.dalbetro.milarix.view.map;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.map.Breadcrumb;
import com.dalbetro.milarix.models.map.GPSPoint;
import com.dalbetro.milarix.models.map.Perimeter;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.view.reusableviews.MapCard;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * TrackingManager used to trace user's activity in the map
 * Used singleton pattern
 */
class TrackingManager {

  private static final TrackingManager ourInstance = new TrackingManager();
  /**
   * The dot-and-gap pattern, with 15 px gaps, is shared by the tracking and breadcrumb lines.
   */
  private static final PatternItem DOT = new Dot();
  private static final int PATTERN_GAP_LENGTH_PX = 15;
  private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
  /**
   * Static, so the current track outlives a map change and setMap can redraw it.
   */
  private static Polyline trackingPolyline;
  private GoogleMap map;
  private boolean userMovedMap;

  private TrackingManager() {
  }

  static TrackingManager getInstance() {
    return ourInstance;
  }

  public void setMap(GoogleMap map) {
    this.map = map;
    // Redraws an existing track on the new map with the same points and style, but without the
    // start and end caps.
    if (trackingPolyline != null) {
      trackingPolyline = map.addPolyline(new PolylineOptions()
        .pattern(Arrays.asList(DOT, GAP))
        .width(20)
        .addAll(trackingPolyline.getPoints())
        .color(ContextCompat.getColor(SLApplication.getAppContext(), R.color.primary)));
    }
  }

  /**
   * Boolean variable to control when the user moves the map
   *
   * @param userMoved true if the user moved the map, false otherwise
   */
  public void setUserMovedMap(Boolean userMoved) {
    // While true, addPoint stops re-centering the camera.
    this.userMovedMap = userMoved;
  }

  /**
   * Updates the tracking line with the path and shows its distance and speed
   *
   * @param path points of the path so far
   * @param speedKmh current speed
   * @param topView card whose height pads the map
   * @param bottomView view that shows distance, speed and points
   */
  public void addPoint(ArrayList<LatLng> path, float speedKmh, MapCard topView, TrackingView bottomView) {
    // A null path is ignored. Unless the user moved the map, the path must hold at least one
    // point, because the last one is read for centering.
    if (path == null) {
      return;
    }

    // The line is created on the first call with start and stop caps; later calls only replace its
    // points.
    if (trackingPolyline == null) { // No point added yet
      // Start and end markers for the line
      CustomCap customCapStart = new CustomCap(BitmapDescriptorFactory.fromResource(R.mipmap.marker_start), 20);
      CustomCap customCapStop = new CustomCap(BitmapDescriptorFactory.fromResource(R.mipmap.marker_stop), 20);

      trackingPolyline = map.addPolyline(new PolylineOptions()
        .pattern(Arrays.asList(DOT, GAP))
        .width(20)
        .startCap(customCapStart)
        .endCap(customCapStop)
        .color(ContextCompat.getColor(SLApplication.getAppContext(), R.color.primary)));
    }
    trackingPolyline.setPoints(path);

    // Distance traveled and current speed
    double totalLength = SphericalUtil.computeLength(path); // distance traveled
    bottomView.setDistance(totalLength);
    bottomView.setSpeed((double) speedKmh);
    bottomView.setPoints(GPSPoint.pointsFromLatLng(path));

    // Center map in the last known position
    if (!userMovedMap) {
      centerMap(path.get(path.size() - 1), topView);
    }
  }

  /**
   * Zoom 19. The top padding equals the card's height, so the point is centered in the part of the
   * map below the card.
   */
  private void centerMap(LatLng location, MapCard topView) {
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
      new LatLng(location.latitude, location.longitude),
      19.0F);
    map.setPadding(0, topView.getTopContainerHeight(), 0, 0);
    map.animateCamera(cameraUpdate);
  }

  /**
   * Stop tracking the polyline
   */
  public void stopTracking() {
    if (trackingPolyline != null) {
      trackingPolyline.remove();
      // Clearing the reference lets the next addPoint start a new line with caps.
      trackingPolyline = null;
    }
  }

  /**
   * The color string goes to Color.parseColor, which throws IllegalArgumentException for an
   * unknown format. The tag lets click handlers get the breadcrumb back from the line.
   */
  public Polyline breadcrumbLine(Breadcrumb breadcrumb) {
    int breadcrumbColor;
    if (breadcrumb.getColor() != null) {
      breadcrumbColor = Color.parseColor(breadcrumb.getColor());
    } else {
      breadcrumbColor = ContextCompat.getColor(SLApplication.getAppContext(), R.color.primary);
    }

    // Start and end markers for the breadcrumb line

    CustomCap customCapStart = new CustomCap(BitmapDescriptorFactory.fromResource(R.mipmap.marker_start), 20);
    CustomCap customCapStop = new CustomCap(BitmapDescriptorFactory.fromResource(R.mipmap.marker_stop), 20);

    Polyline polyline = map.addPolyline(new PolylineOptions()
      .addAll(GPSPoint.pointsToLatLng(breadcrumb.getPoints()))
      .clickable(true)
      .pattern(Arrays.asList(DOT, GAP))
      .width(20)
      .startCap(customCapStart)
      .endCap(customCapStop)
      .color(breadcrumbColor));

    polyline.setTag(breadcrumb);
    return polyline;
  }

  /**
   * A solid, narrower line (15) with no pattern or caps. It is tagged with the perimeter for click
   * handling.
   */
  public Polyline perimeterLine(Perimeter perimeter) {
    int perimeterColor;
    if (perimeter.getColor() != null) {
      perimeterColor = Color.parseColor(perimeter.getColor());
    } else {
      perimeterColor = ContextCompat.getColor(SLApplication.getAppContext(), R.color.primary);
    }

    Polyline polyline = map.addPolyline(new PolylineOptions()
      .addAll(GPSPoint.pointsToLatLng(perimeter.getPoints()))
      .clickable(true)
      .width(15)
      .color(perimeterColor));
    polyline.setTag(perimeter);
    return polyline;
  }

}
