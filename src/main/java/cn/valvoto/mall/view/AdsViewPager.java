package cn.valvoto.mall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

/**
 * The home screen's ad pager (pager1E_Ads); HomeActivity itself stops and restarts its auto
 * scrolling around videos.
 */
public class AdsViewPager extends JazzyViewPager {

	public AdsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
