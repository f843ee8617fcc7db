/*
 * Animates a weather layer on a Google map by cycling through a list of tile providers, one
 * overlay per frame. getLayer resets state and asks Weather for the providers and their time
 * labels, and its callback draws the last frame. updateLayer drives the loop: each call wraps the
 * index, removes older overlays except the newest, adds the current frame, reports its time to the
 * listener, and schedules itself again on the UI thread after 300 ms from a background thread. The
 * pause and scheduled flags are shared between updateLayer, setPauseLayer and removeAllLayers, and
 * the listener must be set before the loop runs because it is called without a null check.
 */
package com.dalbetro.milarix.view.map;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.dalbetro.milarix.models.map.TileLayerCallback;
import com.dalbetro.milarix.models.weather.Weather;

import java.util.ArrayList;
import java.util.List;

public class OverlayManager {


  /**
   * Oldest first. Between ticks two overlays are on the map, the frame just drawn and the one
   * before it, so the new frame is added before the old one disappears.
   */
  public List<TileOverlay> previousOverlays = new ArrayList<>();
  private GoogleMap map;
  private OverlayManagerListener overlayManagerListener;
  private List<TileProvider> layers;
  private List<String> times;
  private int layerIndex = 0;
  private Activity activity;
  private boolean pauseLayer;
  // True while a call of updateLayer is waiting to run, so unpausing starts no second loop.
  private boolean scheduled;

  public OverlayManager(Activity activity, GoogleMap map) {
    this.activity = activity;
    this.map = map;
  }

  public void getLayer(Weather.WeatherLayer layer) {
    layerIndex = 0;
    pauseLayer = false;
    Weather.tilesFor(layer, new TileLayerCallback() {
      @Override
      public void tileSource(List<TileProvider> tileProviders, List<String> times) {
        layers = tileProviders;
        OverlayManager.this.times = times;

        // Starting at the last index means the first updateLayer tick redraws that frame and then
        // wraps: with 5 providers the order is 4, 4, 0, 1, 2, 3, 4, 0.
        layerIndex = tileProviders.size() - 1;
        showSingleOverlay();
      }
    });
  }

  private void showSingleOverlay() {
    TileOverlay tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(layers.get(layerIndex)));
    previousOverlays.add(tileOverlay);
  }


  private void removePreviousOverlays() {
    // Leaves the most recent overlay in place so the map is not blank before the next frame is
    // added.
    while (previousOverlays.size() > 1) {
      previousOverlays.get(0).remove();
      previousOverlays.remove(0);
    }
  }

  public void updateLayer() {
    if (layers == null || layerIndex > layers.size()) return;
    if (pauseLayer) return;

    // Example with 5 frames: after showing index 4 it becomes 5, and this line wraps it to 0 on
    // the next tick.
    layerIndex = layerIndex % layers.size();
    removePreviousOverlays();
    showSingleOverlay();

    overlayManagerListener.updateTime(times.get(layerIndex));

    layerIndex += 1;

    scheduled = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The sleep runs on a throwaway thread so the UI thread is not blocked; an interruption
          // is only logged and the tick still follows.
          Thread.sleep(300);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Cleared before calling updateLayer, so if that call returns early because of a
            // pause, scheduled stays false and setPauseLayer(false) can restart the loop.
            scheduled = false;
            updateLayer();
          }
        });
      }
    }).start();
  }

  public void removeAllLayers() {
    // Setting the pause first makes a pending tick return without redrawing; layers and index are
    // kept, so unpausing resumes the same animation.
    pauseLayer = true;
    while (previousOverlays.size() > 0) {
      previousOverlays.get(0).remove();
      previousOverlays.remove(0);
    }
  }

  public boolean isPauseLayer() {
    return pauseLayer;
  }

  /**
   * Setting false restarts the loop unless it is still scheduled; setting true makes the call
   * return immediately.
   */
  public void setPauseLayer(boolean pauseLayer) {
    this.pauseLayer = pauseLayer;
    if (!scheduled) updateLayer();
  }

  public void setOverlayManagerListener(OverlayManagerListener overlayManagerListener) {
    this.overlayManagerListener = overlayManagerListener;
  }


  public interface OverlayManagerListener {
    void updateTime(String time);

    void loopFinished();
  }
}
