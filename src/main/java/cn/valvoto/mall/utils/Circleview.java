package cn.valvoto.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import cn.valvoto.mall.R;

import com.valvoto.fmt_mall_haile.UIHelper;

/**
 * Lottery wheel of 7 sectors (drawable share_lottery, sector 0 at the top, numbered clockwise)
 * under a fixed pointer (share_lottery_pointer). setStopRoter(false) spins it until the sector set
 * by setStopPlace is under the pointer, then opens the result page.
 */
public class Circleview extends View {

	private static final int SECTORS = 7;
	/** Whole turns before the wheel settles. */
	private static final int TURNS = 5;
	private static final long SPIN_TIME = 5000;
	private static final long FRAME_TIME = 20;

	private Bitmap wheel;
	private Bitmap pointer;
	private int screenWidth;
	private RectF rect = new RectF();

	private int stopPlace;
	/** Wheel rotation in degrees, clockwise. */
	private float angle;
	private float startAngle;
	private float endAngle;
	private long startTime;

	private Handler handler = new Handler();
	private Runnable spin = new Runnable() {
		@Override
		public void run() {
			float t = (float) (SystemClock.uptimeMillis() - startTime) / SPIN_TIME;
			if (t >= 1) {
				angle = endAngle % 360;
				postInvalidate();
				UIHelper.showWiningResult(getContext());
				return;
			}
			// Slows down towards the end.
			angle = startAngle + (endAngle - startAngle) * (1 - (1 - t) * (1 - t));
			postInvalidate();
			handler.postDelayed(this, FRAME_TIME);
		}
	};

	public Circleview(Context context, int width) {
		super(context);
		screenWidth = width;
		wheel = BitmapFactory.decodeResource(getResources(), R.drawable.share_lottery);
		pointer = BitmapFactory.decodeResource(getResources(), R.drawable.share_lottery_pointer);
	}

	/**
	 * The sector (0-6) the next spin stops on.
	 */
	public void setStopPlace(int place) {
		stopPlace = place;
	}

	/**
	 * false spins the wheel to the stop place; true stops it where it is.
	 */
	public void setStopRoter(boolean stop) {
		handler.removeCallbacks(spin);
		if (!stop) {
			// Sector n sits under the pointer when the wheel is turned back by n sectors.
			float target = (360 - stopPlace * 360f / SECTORS) % 360;
			startAngle = angle;
			endAngle = angle - angle % 360 + TURNS * 360 + target;
			startTime = SystemClock.uptimeMillis();
			handler.post(spin);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(spin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = screenWidth / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(screenWidth, getHeight()) / 2f;
		rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.save();
		canvas.rotate(angle, cx, cy);
		canvas.drawBitmap(wheel, null, rect, null);
		canvas.restore();
		// The pointer keeps its proportion to the wheel image.
		float scale = 2 * radius / wheel.getWidth();
		float pw = pointer.getWidth() * scale / 2;
		float ph = pointer.getHeight() * scale / 2;
		rect.set(cx - pw, cy - ph, cx + pw, cy + ph);
		canvas.drawBitmap(pointer, null, rect, null);
	}
}
