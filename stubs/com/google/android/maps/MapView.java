// Stand-in for the Google Maps add-on (a map renderer, not rebuilt here): no tiles, a plain
// background; overlays are drawn and given touches, a drag pans, and the projection is real
// Web Mercator maths (256 pixels a tile, zoom 1 to 21).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 14;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		// The apiKey attribute is not read here and the view works in any activity, whereas the
		// add-on needs an API key and a hosting MapActivity.
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		// Fixed at 21 in this stub; in the add-on the maximum depends on the map mode and on where
		// the map is.
		return 21;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private double worldX(int lonE6) {
		return (lonE6 / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(int latE6) {
		double sin = Math.sin(Math.toRadians(latE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Projection getProjection() {
		final double left = worldX(center.getLongitudeE6()) - getWidth() / 2.0;
		final double top = worldY(center.getLatitudeE6()) - getHeight() / 2.0;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.set((int) Math.round(worldX(in.getLongitudeE6()) - left),
						(int) Math.round(worldY(in.getLatitudeE6()) - top));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double lon = (x + left) / worldSize() * 360 - 180;
				double n = Math.PI * (1 - 2 * (y + top) / worldSize());
				double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Satellite mode only changes this background colour here, where the add-on draws
		// satellite imagery.
		canvas.drawColor(satellite ? Color.rgb(74, 96, 62) : Color.rgb(226, 222, 206));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		// Only a one-finger drag pans in this stub; the add-on also zooms on a double tap.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged |= Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10;
			if (dragged) {
				Point middle = new Point(getWidth() / 2, getHeight() / 2);
				controller.setCenter(getProjection().fromPixels(
						(int) (middle.x - (event.getX() - lastX)), (int) (middle.y - (event.getY() - lastY))));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(point, this))
						return true;
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				Point p = params.point != null ? projection.toPixels(params.point, null) : new Point();
				x = p.x - ((params.alignment & 7) == 1 ? w / 2 : 0);
				y = p.y - ((params.alignment & 0x70) == 0x50 ? h : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		return params instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	/** Places a child at a point of the map; alignment uses Gravity's bits. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = 0x33;
		public static final int BOTTOM_CENTER = 0x51;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
