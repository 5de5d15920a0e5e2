/*
 * Draws a decoded bitmap resource on a canvas with its bottom-left corner at the point last given
 * to setXY.
 */
package com.valvoto.fmt_mall_haile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TermianlLoc {
	private int x = 0;
	private int y = 0;
	private Bitmap mPlay;
	private Rect mClipRect;

	public TermianlLoc(Resources res, int id) {
		mPlay = BitmapFactory.decodeResource(res, id);
	}

	public void setXY(Long x, Long y) {
		// Subtracting the height makes the given y the image's bottom edge, so a 40-pixel-tall
		// image set at y=100 is drawn from y=60.
		this.y = y.intValue() - mPlay.getHeight();
		this.x = x.intValue();
	}

	public void onDraw(Canvas canvas) {
		if (mPlay != null) {
			canvas.drawBitmap(mPlay, x, y, new Paint());
		}
	}
}
