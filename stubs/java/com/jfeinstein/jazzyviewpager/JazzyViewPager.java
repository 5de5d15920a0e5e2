// Stand-in for JazzyViewPager (the library is not served by any registry); written from this app's
// calls only: transition effect, a position -> page map, and timed auto scrolling.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Setting;

/**
 * ViewPager with a simple page-change effect and auto scrolling. Adapters register each page with
 * setObjectForPosition and may tag it with its display time in seconds under
 * R.string.tag_content_duration.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, CubeOut, Stack
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private SparseArray<View> mObjs = new SparseArray<View>();

	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** Seconds a page stays when it has no duration of its own; 0 = Setting's default. */
	private int mInterval = 0;
	/** The pending step was timed before the current page existed (before the first layout). */
	private boolean mUnsized;
	private Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			mUnsized = false;
			PagerAdapter adapter = getAdapter();
			if (adapter == null || adapter.getCount() < 2) {
				return;
			}
			setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			schedule(pageDuration());
		}
	};

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, (View) obj);
		if (mUnsized && position == getCurrentItem()) {
			// The page has come: it stays its own duration.
			schedule(pageDuration());
		}
	}

	public View findViewFromObject(int position) {
		return mObjs.get(position);
	}

	/**
	 * (Re)starts auto scrolling; the current page stays for its own duration.
	 */
	public void setAutoScroll() {
		schedule(pageDuration());
	}

	/**
	 * Sets the interval for pages without their own duration and (re)starts auto scrolling, moving
	 * on after that many seconds.
	 */
	public void setAutoScroll(int seconds) {
		mInterval = seconds;
		schedule(seconds);
		mUnsized = false;
	}

	public void cancelAutoScroll() {
		mUnsized = false;
		mHandler.removeCallbacks(mScrollStep);
	}

	private void schedule(int seconds) {
		mHandler.removeCallbacks(mScrollStep);
		mHandler.postDelayed(mScrollStep, seconds * 1000L);
	}

	/** The current page's duration tag, else the interval, else Setting.PAGER_DEFAULT_DURATION. */
	private int pageDuration() {
		View page = findViewFromObject(getCurrentItem());
		mUnsized = page == null;
		Object tag = page == null ? null : page.getTag(R.string.tag_content_duration);
		if (tag instanceof Integer && (Integer) tag > 0) {
			return (Integer) tag;
		}
		return mInterval > 0 ? mInterval : Setting.PAGER_DEFAULT_DURATION;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		switch (mEffect) {
		case CubeOut:
			// The two pages turn about their shared edge like the outside of a cube.
			turn(left, -90f * offset);
			turn(right, 90f * (1 - offset));
			break;
		case Stack:
			// The incoming page grows and fades in.
			grow(left, 1f);
			grow(right, offset);
			break;
		default:
			break;
		}
	}

	/** Turns a page about its right edge (negative degrees) or its left edge. */
	private static void turn(View page, float degrees) {
		if (page != null) {
			page.setPivotX(degrees < 0 ? page.getWidth() : 0);
			page.setPivotY(page.getHeight() / 2f);
			page.setRotationY(degrees);
		}
	}

	private static void grow(View page, float fraction) {
		if (page != null) {
			page.setScaleX(0.5f + 0.5f * fraction);
			page.setScaleY(0.5f + 0.5f * fraction);
			page.setAlpha(fraction);
		}
	}
}
