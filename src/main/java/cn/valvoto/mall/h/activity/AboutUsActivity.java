/*
 * Shows a swipeable slideshow plus three fixed images, all loaded from files under the "20/"
 * folder of the app's save path. loadData reads content rows by code from DataSourceContent into
 * saContent_aboutus and the three image views. ShopAdapter then builds one page per entry of that
 * array. The left and right arrows page the JazzyViewPager and restart the parent MainActivity's
 * timerToAds, and setPrimaryItem hides whichever arrow has no page beyond it. loadData has to run
 * before the adapter is set, because getCount and instantiateItem read the array.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import cn.valvoto.data.Content;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AboutUsActivity extends Activity {

	private JazzyViewPager jzPagerAboutUs;

	/**
	 * Page contents keyed by page position; a position with no entry gives an empty page.
	 */
	private SparseArray<Content> saContent_aboutus;

	private ImageView iv_tech;

	private ImageView iv_left;

	private ImageView iv_right;

	/**
	 * Host activity; the arrow handlers restart its timerToAds countdown on each tap.
	 */
	MainActivity main ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us_h);

		main = (MainActivity)getParent();
		iv_tech = (ImageView) findViewById(R.id.iv_tech);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// jzPagerAboutUs is assigned later in onCreate, but this runs only on a tap, by
				// which point it is set.
				jzPagerAboutUs.arrowScroll(View.FOCUS_LEFT);
				// Cancel followed by start restarts the countdown from the beginning, so each
				// arrow tap postpones whatever the timer triggers.
				if (main.timerToAds != null) {
					main.timerToAds.cancel();
					main.timerToAds.start();
				}
			}
		});
		// Starts hidden because the pager opens on position 0; setPrimaryItem toggles it from then
		// on.
		iv_left.setVisibility(View.GONE);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jzPagerAboutUs.arrowScroll(View.FOCUS_RIGHT);
				if (main.timerToAds != null) {
					main.timerToAds.cancel();
					main.timerToAds.start();
				}
			}

		});
		
		loadData();
		
		jzPagerAboutUs = (JazzyViewPager) findViewById(R.id.jzPagerAboutUs);
		
		jzPagerAboutUs.setTransitionEffect(TransitionEffect.Standard);
		jzPagerAboutUs.setAdapter(new ShopAdapter(jzPagerAboutUs));
		
	}

	private void loadData() {
		DataSourceContent dsContent = new DataSourceContent(this);
		saContent_aboutus = dsContent.getContentMulti("H8A");
		
		Content saContent_tech = dsContent.getContentSingle("H8B");
		ImageLoader.getInstance().displayImage(
				"file://" + Setting.SAVE_PATH + "20/"
						+ saContent_tech.content_file, iv_tech,
				Setting.getDisplayImageOptions());
		
		Content saContent_left = dsContent.getContentSingle("H8C");
		ImageLoader.getInstance().displayImage(
				"file://" + Setting.SAVE_PATH + "20/"
						+ saContent_left.content_file, iv_left,
				Setting.getDisplayImageOptions());
		
		Content saContent_right = dsContent.getContentSingle("H8D");
		ImageLoader.getInstance().displayImage(
				"file://" + Setting.SAVE_PATH + "20/"
						+ saContent_right.content_file, iv_right,
				Setting.getDisplayImageOptions());
		
		dsContent.close();
	}

	class ShopAdapter extends PagerAdapter {

		private JazzyViewPager jazzyViewPager;

		public ShopAdapter(JazzyViewPager jazzyViewPager) {
			this.jazzyViewPager = jazzyViewPager;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(AboutUsActivity.this);

			// A null entry still adds a blank ImageView, so the page count and positions stay
			// aligned with getCount.
			if (saContent_aboutus.get(position) != null) {
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH + "20/"
								+ saContent_aboutus.get(position).content_file,
								imageView, Setting.getDisplayImageOptions());
				// Keeps the entry's duration on the view under a tag key so code holding the view
				// can read it.
				imageView.setTag(R.string.tag_content_duration, saContent_aboutus.get(position).duration);
			}

			container.addView(imageView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Registers the view with the pager by position; destroyItem looks it up the same way
			// instead of using obj.
			jazzyViewPager.setObjectForPosition(imageView, position);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(jazzyViewPager.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return saContent_aboutus.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// the pager may wrap page views in an OutlineContainer
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// With three pages, position 0 hides the left arrow, position 2 hides the right one,
			// and position 1 shows both; a single page hides both.
			if (position == 0) {
				iv_left.setVisibility(View.GONE);
			}else{
				iv_left.setVisibility(View.VISIBLE);
			}
			if (position == (saContent_aboutus.size() -1)) {
				iv_right.setVisibility(View.GONE);
			}else{
				iv_right.setVisibility(View.VISIBLE);
			}
			super.setPrimaryItem(container, position, object);
		}
	}

}
