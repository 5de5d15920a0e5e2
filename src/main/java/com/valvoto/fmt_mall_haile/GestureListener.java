package com.valvoto.fmt_mall_haile;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal swipes: override left() for a leftward swipe and right()
 * for a rightward one.
 */
public class GestureListener implements View.OnTouchListener {

	/** Shortest horizontal travel, in pixels, that counts as a swipe. */
	private static final int MIN_DISTANCE = 100;

	private GestureDetector gestureDetector;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Taking the down event is what makes the rest of the gesture arrive.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
					return false;
				}
				return dx < 0 ? left() : right();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Called for a swipe to the left; returns whether it was handled.
	 */
	public boolean left() {
		return false;
	}

	/**
	 * Called for a swipe to the right; returns whether it was handled.
	 */
	public boolean right() {
		return false;
	}
}
