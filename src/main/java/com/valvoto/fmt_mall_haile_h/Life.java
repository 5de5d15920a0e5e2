/*
 * Plays a horizontal sprite strip: the decoded bitmap holds `frames` equal-width frames side by
 * side, and each onDraw clips the canvas to one frame-wide window and shifts the strip left so the
 * current frame lines up with it. The frame index advances only when more than 70 ms have passed
 * since the last advance, then wraps to the first frame after the last.
 */
package com.valvoto.fmt_mall_haile_h;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

@SuppressLint("DrawAllocation")
public class Life {

	private int x = 0;
	private int y = 0;
	private int frames = 0;
	private static final int ANIM_INTERVAL = 70;
	private Bitmap mPlay;
	private Rect mClipRect;
	private long animTime;// 动画时间
	private int mPicPosition = 0;// 指定绘制Bitmap哪一个部分
	private long datet;

	public Life(Resources res, int id, Long x, Long y, int frames) {
		this.y = y.intValue();
		this.frames = frames;
		animTime = System.currentTimeMillis();
		mPlay = BitmapFactory.decodeResource(res, id);
		// Centres one frame on the given x: a 300-pixel strip of 3 frames placed at x=100 starts
		// at 100 - 100/2 = 50.
		this.x = x.intValue() - mPlay.getWidth() / frames / 2;
	}

	public void onDraw(Canvas canvas) {
		datet = System.currentTimeMillis() - animTime;
		mClipRect = new Rect(x, y, x + mPlay.getWidth() / frames, y
				- mPlay.getHeight());
		if (canvas != null) {
			canvas.save();
			canvas.clipRect(mClipRect);
			// Shifting left by mPicPosition frame widths brings that frame to x; with 100-pixel
			// frames, frame 2 draws the strip from x-200.
			canvas.drawBitmap(mPlay, x - mPicPosition * mPlay.getWidth()
					/ frames, y - mPlay.getHeight(), new Paint());
			canvas.restore();
			if (datet > ANIM_INTERVAL) {
				mPicPosition++;
				animTime = System.currentTimeMillis();// 重置animTime
			}
			// With 3 frames the index runs 0, 1, 2 and then returns to 0.
			if (mPicPosition > frames - 1) {
				mPicPosition = 0;
			}
		}
	}
}
