/*
 * Supplies map tiles by downloading each one synchronously with Picasso from a parcel tile
 * service, only within the zoom band checkTileExists accepts and only while a valid token exists.
 * getTile asks getTileImage for PNG bytes and wraps them in a Tile of the configured size, or
 * answers NO_TILE when there are none. createTileOverlayOptions builds overlay options bound to
 * this provider with fade-in switched off where that option exists.
 */
package com.dalbetro.milarix.view.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.dalbetro.milarix.api.ReportAllManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// Tile provider that loads property parcel tiles for zoom levels 14 to 21
public class PropertyCachingTileProvider implements TileProvider {
  private final int mTileWidth;
  private final int mTileHeight;
  private Context context;

  public PropertyCachingTileProvider(Context context, int width, int height) {
    mTileWidth = width;
    mTileHeight = height;
    this.context = context;
  }

  @Override
  public Tile getTile(int x, int y, int z) {
    // The Maps SDK calls getTile from its own background threads, so the blocking download inside
    // does not stall the UI.
    byte[] image = getTileImage(x, y, z);
    if (image != null) {
      return new Tile(mTileWidth, mTileHeight, image);
    }
    // NO_TILE tells the map that no tile exists here, unlike a null return, which the map treats
    // as a request to retry later.
    return NO_TILE;
  }

  private byte[] getTileImage(int x, int y, int z) {
    // Outside the zoom band or without a valid token, no network request is made at all.
    if (checkTileExists(z) && ReportAllManager.hasValidToken(context)) {

      Bitmap synchronousLoad = null;
      try {
        // get() blocks until the bitmap loads and throws IOException on failure; the exception is
        // only logged, and the null result leads to NO_TILE.
        synchronousLoad = Picasso.with(context)
          .load(getTileUrl(x, y, z))
          .get();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (synchronousLoad == null) {
        return null;
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Re-encoding produces the byte array that Tile needs; PNG is lossless, so the quality value
      // 100 has no effect.
      synchronousLoad.compress(Bitmap.CompressFormat.PNG, 100, stream);

      return stream.toByteArray();
    } else {
      return null;
    }
  }

  public TileOverlayOptions createTileOverlayOptions() {
    TileOverlayOptions opts = new TileOverlayOptions().tileProvider(this);
    try {
      // fadeIn is found by reflection, so when the method is missing the exception is swallowed
      // and the options are returned with their default fade.
      opts.getClass().getMethod("fadeIn", boolean.class).invoke(opts, false);
    } catch (Exception ex) {
    }
    return opts;
  }

  public String getTileUrl(int x, int y, int z) {
    // The tile coordinates are joined by '+', for example x=100, y=200, z=15 gives
    // "tile=100+200+15".
    String url = String.format("https://reportallusa.com/dyn/tile.py?map=siteroot/Base_Layers.map&layer=Parcels&mode=tile&tilemode=gmap&tile=%d+%d+%d&token=" + ReportAllManager.getToken(context), x, y, z);

    // Returns null outside the zoom band; getTileImage checks the zoom first, so Picasso never
    // receives a null URL from this class.
    if (checkTileExists(z)) {
      return url;
    } else {
      return null;
    }

  }

  private boolean checkTileExists(int zoom) {
    return zoom >= 14 && zoom <= 21;
  }

}
