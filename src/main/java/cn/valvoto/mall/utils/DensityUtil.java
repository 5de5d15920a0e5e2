package cn.valvoto.mall.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the current screen.
 */
public class DensityUtil {

	/**
	 * dp times the display density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
