/*
 * Drawable that draws a zone's mark as a filled path rotated to an angle in degrees: mode 2 draws
 * a cone, and any other mode draws an arrow. Its bounds are a 120-pixel square centred on the
 * origin, and the path is built around (0, 0). setAngle stores the angle and asks for a redraw.
 */
package com.milarix.hunting;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The zone's mark at the end of its arrow, pointing along the angle (0 east, 90 north, as
 * LocationMap places it): a scent cone (mode 2) or a zone arrow (mode 3).
 */
public class ZoneMarker extends Drawable {
	private static final int LENGTH = 60;
	private final int mode;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int angle;

	public ZoneMarker(LocationMap locationMap, int mode, ZoneOverlay zone) {
		this.mode = mode;
		// Mode 2 takes one colour and every other mode takes the other, fixed for the drawable's
		// life.
		paint.setColor(mode == 2 ? 0xB0FF8C00 : 0xE000A050);
		setBounds(-LENGTH, -LENGTH, LENGTH, LENGTH);
	}

	public void setAngle(int angle) {
		this.angle = angle;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// save and restore keep the rotation from carrying over into whatever the canvas draws
		// next.
		canvas.save();
		// Screen y grows downward, so a compass-style angle turns the other way.
		canvas.rotate(-angle);
		// Example: angle 90 gives rotate(-90), which turns the tip at (60, 0) to (0, -60),
		// straight up on screen.
		Path path = new Path();
		if (mode == 2) {
			// The cone widens downwind from the mark.
			path.moveTo(-LENGTH / 3, 0);
			path.lineTo(LENGTH, -LENGTH / 2);
			path.lineTo(LENGTH, LENGTH / 2);
		} else {
			// The arrow is a shaft 12 wide from x = -60 to 30, then a head 36 wide that ends in a
			// point at x = 60.
			path.moveTo(-LENGTH, -6);
			path.lineTo(LENGTH / 2, -6);
			path.lineTo(LENGTH / 2, -18);
			path.lineTo(LENGTH, 0);
			path.lineTo(LENGTH / 2, 18);
			path.lineTo(LENGTH / 2, 6);
			path.lineTo(-LENGTH, 6);
		}
		// close joins the last point back to the first, which for the cone draws the triangle's
		// third side.
		path.close();
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		// This alpha replaces the alpha the paint took from the colour set in the constructor.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
