// Stand-in for the Google Maps add-on (a map renderer, not rebuilt here): screen pixels to and
// from points.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
