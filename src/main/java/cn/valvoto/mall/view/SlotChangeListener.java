/*
 * Reacts to page changes in the ads pager. Scroll-state changes are only logged. A page selection
 * looks up the view for the pager's current item, reads the Advertisement stored in its tag and
 * hands video content to the home activity to show.
 */
package cn.valvoto.mall.view;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import cn.valvoto.data.Advertisement;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.HomeActivity;

public class SlotChangeListener implements ViewPager.OnPageChangeListener{
	
	public SlotChangeListener(HomeActivity activity,  AdsViewPager pager) {
		this.activity = activity;
		this.pager = pager;
	}
	private HomeActivity activity;
	private AdsViewPager pager;
	@Override
	public void onPageScrollStateChanged(int state) {
		// The states are only logged here.
		switch(state){
		case ViewPager.SCROLL_STATE_IDLE:
			Log.i("HomeActivity", "Pager scroll state -> idle" +  pager.getCurrentItem());
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			Log.i("HomeActivity", "Pager scroll state -> dragging" +  pager.getCurrentItem());
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			Log.i("HomeActivity", "Pager scroll state-> settling" +  pager.getCurrentItem());
			break;
		}
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		Log.i("HomeActivity", "Pager scroll state -> onPageSelected" + position);

		// Uses the pager's current item, not the position argument; if no view is found, nothing
		// happens.
		View currentView = pager.findViewFromObject(pager.getCurrentItem());
		if (currentView == null) {
			return;
		}
		// The tag key is a string resource id. A view without that tag yields null and is skipped,
		// and so is non-video content.
		final Advertisement content = (Advertisement) currentView.getTag(R.string.tag_content_data);
		if(content != null && content.content_type == Advertisement.ContentType.VIDEO){
			activity.showVideo(content);
		}
	}
}
