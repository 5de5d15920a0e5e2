/*
 * Animates a sprite strip that holds its frames side by side. Each onDraw clips the canvas to one
 * frame-wide window and shifts the bitmap so the current frame shows through it. Once more than 70
 * ms have passed, it moves on one frame.
 */
package com.valvoto.fmt_mall_haile;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

@SuppressLint("DrawAllocation")
public class Life {
	private long animTime;
	private static final int ANIM_INTERVAL = 70;
	private int x = 0;
	private int y = 0;
	private int frames = 0;
	private int mPicPosition = 0;
	private long datet;
	private Bitmap mPlay;
	private Rect mClipRect;

	public Life(Resources res, int id, Long x, Long y, int frames) {
		this.y = y.intValue();
		this.frames = frames;
		animTime = System.currentTimeMillis();
		mPlay = BitmapFactory.decodeResource(res, id);
		// Centres the sprite on the given x. For example, a 400-pixel strip with 4 frames makes
		// each frame 100 wide, so x=500 becomes 450; frames must not be zero.
		this.x = x.intValue() - mPlay.getWidth() / frames / 2;
	}

	public void onDraw(Canvas canvas) {
		datet = System.currentTimeMillis() - animTime;
		mClipRect = new Rect(x, y, x + mPlay.getWidth() / frames, y
				- mPlay.getHeight());
		if (canvas != null) {
			canvas.save();
			canvas.clipRect(mClipRect);
			// The bitmap is drawn shifted left by one frame width per step, with its top at y
			// minus its height. In the example, frame 2 starts at 250, so strip pixels 200–300
			// land at 450–550.
			canvas.drawBitmap(mPlay, x - mPicPosition * mPlay.getWidth()
					/ frames, y - mPlay.getHeight(), new Paint());
			canvas.restore();
			if (datet > ANIM_INTERVAL) {
				mPicPosition++;
				animTime = System.currentTimeMillis();
			}
			if (mPicPosition > frames - 1) {
				mPicPosition = 0;
			}
		}
	}
}
