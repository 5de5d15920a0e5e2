/*
 * Shows three image carousels on a member screen: top content images (slot 6B), rolling notices
 * (6C) and advertisements for this terminal (6D), each on its own JazzyViewPager. Each carousel
 * has a SparseArray field that is filled from a data source before an adapter is built; the
 * adapter then reads that same field on every page request. An empty result is replaced by one
 * placeholder whose slot_code is "NULL", which makes its adapter show a bundled default drawable.
 * Arrow buttons move a pager by one page and restart the parent activity's ads countdown. onPause
 * and onResume stop and restart auto-scroll on all three pagers.
 */
package cn.valvoto.mall.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Must run as a child of MainActivity, because onCreate casts getParent() to that type and keeps
 * it for the arrow listeners.
 */
public class MemberCenterActivity extends BaseActivity {

	/**
	 * Reused by several loads in turn; onDestroy closes whatever it still points to.
	 */
	private DataSourceContent dsContent;
	private MainActivity main;
	/**
	 * Adapters read these arrays directly and use the page position as the key, so a refill
	 * followed by a new adapter is what refreshes a carousel.
	 */
	private SparseArray<Content> advertisements6B;
	private SparseArray<Content> advertisements6C;
	private SparseArray<Advertisement> advertisements6D;
	private JazzyViewPager pager6B, pager6C, pager6D;
	private AdsPagerAdapter6B adapter6B;
	private AdsPagerAdapter6C adapter6C;
	private AdsPagerAdapter6D adapter6D;
	private DisplayTask6B displayTask6B;
	private DisplayTask6C displayTask6C;
	private DisplayTask6D dipslayTask6D;

	/**
	 * All three hold the application context; they are used to open data sources and to create
	 * page ImageViews.
	 */
	private Context context6B;
	private Context context6C;
	private Context context6D;

	FrameLayout fLayout1;
	FrameLayout fLayout2;
	LinearLayout lLayout1;
	LinearLayout lLayout2;

	public ImageView left6E;
	public ImageView right6F;

	ImageView left6G;
	ImageView right6H;

	ImageView left6K;
	ImageView right6L;

	ImageView left6M;
	ImageView right6N;

	/**
	 * Slot code for the top carousel, used both for the arrow check in onCreate and for
	 * loadTask6B.
	 */
	String contentTop = "6B";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_center);

		// Held for the arrow listeners, which call restartAdsCoundown on each click.
		this.main = (MainActivity) this.getParent();
		context6B = getApplicationContext();
		context6C = getApplicationContext();
		context6D = getApplicationContext();

		// Runs before the other views are looked up because it needs only its own pager and data
		// source.
		loadTask6D();

		// 顶部滚动图片
		left6E = (ImageView) findViewById(R.id.left6E);
		right6F = (ImageView) findViewById(R.id.right6F);
		dsContent = new DataSourceContent(context6B);
		// Queried here only to decide arrow visibility: with exactly one row there is nothing to
		// page to, so both arrows are hidden. With zero rows they stay visible, even though
		// loadTask6B will then show a single placeholder page.
		advertisements6B = dsContent.getContentMulti(contentTop);
		if (advertisements6B.size() == 1) {
			if (left6E != null) {
				left6E.setVisibility(View.INVISIBLE);
			}
			if (right6F != null) {
				right6F.setVisibility(View.INVISIBLE);
			}
		}
		// The source is closed and both fields cleared so the same fields can be reused;
		// loadTask6B queries again and fills advertisements6B for the adapter.
		dsContent.close();
		dsContent = null;
		advertisements6B = null;

		// 滚动公告
		left6G = (ImageView) findViewById(R.id.left6G);
		right6H = (ImageView) findViewById(R.id.right6H);
		dsContent = new DataSourceContent(context6C);
		// Same single-row check as for 6B, applied to the notice arrows.
		advertisements6C = dsContent.getContentMulti("6C");
		if (advertisements6C.size() == 1) {
			if (left6G != null) {
				left6G.setVisibility(View.INVISIBLE);
			}
			if (right6H != null) {
				right6H.setVisibility(View.INVISIBLE);
			}
		}
		dsContent.close();
		dsContent = null;
		advertisements6C = null;

		// 广告批次一的左右方向键
		left6K = (ImageView) findViewById(R.id.left6K);
		right6L = (ImageView) findViewById(R.id.right6L);

		// 广告批次二的左右方向键
		left6M = (ImageView) findViewById(R.id.left6M);
		right6N = (ImageView) findViewById(R.id.right6N);

		lLayout1 = (LinearLayout) findViewById(R.id.llayout1);
		fLayout1 = (FrameLayout) findViewById(R.id.flayout1);
		fLayout2 = (FrameLayout) findViewById(R.id.flayout2);

		// These refill advertisements6B and advertisements6C, which were set to null just above,
		// before the adapters read them.
		this.loadTask6B();
		this.loadTask6C();

		left6E.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moves back one page with animation; pager6B must already be set by loadTask6B,
				// so this listener depends on that call having run first.
				pager6B.setCurrentItem(pager6B.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});

		right6F.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager6B.setCurrentItem(pager6B.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});

		left6G.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pager6C.setCurrentItem(pager6C.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});

		right6H.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager6C.setCurrentItem(pager6C.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});

		left6K.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both arrow pairs for the advertisement batches page the same 6D pager.
				pager6D.setCurrentItem(pager6D.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});

		right6L.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager6D.setCurrentItem(pager6D.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});

		left6M.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pager6D.setCurrentItem(pager6D.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});

		right6N.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager6D.setCurrentItem(pager6D.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});

	}

	/**
	 * 6B:图片
	 */
	private void loadTask6B() {

		pager6B = (JazzyViewPager) findViewById(R.id.pager6B_ads);
		pager6B.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		pager6B.setPageMargin(0);

		dsContent = new DataSourceContent(context6B);
		advertisements6B = dsContent.getContentMulti(contentTop);
		// The placeholder guarantees getCount() is at least 1, so the pager never has zero pages
		// and instantiateItem always finds an item at position 0.
		if (advertisements6B.size() == 0) {
			Content c = new Content();
			c.slot_code = "NULL";
			advertisements6B.put(0, c);
		}

		dsContent.close();

		// The adapter is created only after the array is filled, since getCount() reads the field
		// directly.
		adapter6B = new AdsPagerAdapter6B();
		pager6B.setAdapter(adapter6B);
		pager6B.setCurrentItem(0, false);
	}

	/**
	 * 6C:滚动公告
	 */
	private void loadTask6C() {

		pager6C = (JazzyViewPager) findViewById(R.id.pager6C_ads);
		pager6C.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		// Unlike 6B, the notice pager uses a 30-pixel gap between pages and starts auto-scroll
		// here.
		pager6C.setPageMargin(30);
		pager6C.setAutoScroll(10);

		dsContent = new DataSourceContent(context6C);
		advertisements6C = dsContent.getContentMulti("6C");
		if (advertisements6C.size() == 0) {
			Content c = new Content();
			c.slot_code = "NULL";
			advertisements6C.put(0, c);
		}

		dsContent.close();
		adapter6C = new AdsPagerAdapter6C();
		pager6C.setAdapter(adapter6C);
		pager6C.setCurrentItem(0, false);
	}

	/**
	 * 6D:图片广告
	 */
	private void loadTask6D() {

		pager6D = (JazzyViewPager) findViewById(R.id.pager6D_ads);
		pager6D.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		pager6D.setPageMargin(30);

		// Ads are filtered by this device's terminal id, so different terminals can show different
		// 6D sets.
		Terminal terminal = Terminal.getTerminal(context6D);
		DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context6D);
		advertisements6D = dsAds.getActiveAds("6D", terminal.terminal_id);

		if (advertisements6D.size() == 0) {
			Advertisement c = new Advertisement();
			c.slot_code = "NULL";
			advertisements6D.put(0, c);
		}

		dsAds.close();

		adapter6D = new AdsPagerAdapter6D();
		pager6D.setAdapter(adapter6D);
		// After the placeholder step the count is at least 1, so the first check always passes;
		// auto-scroll is started only when there are two or more pages, e.g. 3 active ads scroll,
		// a lone placeholder stays still.
		if (adapter6D.getCount() > 0) {
			pager6D.setCurrentItem(0, false);
		}
		if (adapter6D.getCount() > 1) {
			pager6D.setAutoScroll();
		}
	}

	@Override
	public void onDestroy() {
		// Closes the shared source if a load left it set; loadTask6B and loadTask6C close it but
		// leave the field pointing at it.
		if (dsContent != null) {
			dsContent.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll is stopped while paused; onResume restarts it.
		pager6B.cancelAutoScroll();
		pager6C.cancelAutoScroll();
		pager6D.cancelAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns auto-scroll on for all three pagers, including 6B, which loadTask6B does not set,
		// and 6D even when it holds only one page.
		pager6B.setAutoScroll();
		pager6C.setAutoScroll();
		pager6D.setAutoScroll();
	}

	/**
	 * Serves pages for the top carousel straight from advertisements6B; positions are used as
	 * SparseArray keys, so they must run from 0 to size-1.
	 */
	class AdsPagerAdapter6B extends PagerAdapter {

		public Content getItem(int position) {
			return advertisements6B.get(position);
		}

		@Override
		public int getCount() {
			return advertisements6B.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the pager wraps a page in an OutlineContainer, the ImageView returned by
			// instantiateItem is its first child, so that child is what gets compared.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Content ads = this.getItem(position);
			ImageView iv = new ImageView(context6B);
			// The "NULL" placeholder shows the shop default image; real items load from the local
			// file under SAVE_PATH plus "6/" and the stored file name.
			if (ads.slot_code.equals("NULL"))
				iv.setImageResource(R.drawable.shopdef);
			else {
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH + "6/" + ads.content_file, iv,
						Setting.getDisplayImageOptions());
			}
			// Each page carries its item's duration under this tag key so that code holding only
			// the view can read it.
			iv.setTag(R.string.tag_content_duration, ads.duration);
			iv.setScaleType(ScaleType.FIT_XY);
			container.addView(iv, Screen.CONTENT_6B_WIDTH, Screen.CONTENT_6B_HEIGHT);
			// Registering the view by position lets destroyItem find it again and lets the pager
			// apply its transition effect to it.
			pager6B.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view is looked up by position through the pager instead of using obj, matching
			// the registration in instantiateItem.
			container.removeView(pager6B.findViewFromObject(position));
		}
	}

	class AdsPagerAdapter6C extends PagerAdapter {

		public Content getItem(int position) {
			return advertisements6C.get(position);
		}

		@Override
		public int getCount() {
			return advertisements6C.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Content ads = this.getItem(position);
			ImageView iv = new ImageView(context6C);
			// The notice placeholder uses the generic ads default image, and unlike 6B no scale
			// type is set on these pages.
			if (ads.slot_code.equals("NULL"))
				iv.setImageResource(R.drawable.adsdef);
			else {
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH + "6/" + ads.content_file, iv,
						Setting.getDisplayImageOptions());
			}

			iv.setTag(R.string.tag_content_duration, ads.duration);
			container.addView(iv, Screen.CONTENT_6C_WIDTH, Screen.CONTENT_6C_HEIGHT);
			pager6C.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pager6C.findViewFromObject(position));
		}
	}

	class AdsPagerAdapter6D extends PagerAdapter {

		public Advertisement getItem(int position) {
			return advertisements6D.get(position);
		}

		@Override
		public int getCount() {
			return advertisements6D.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Advertisement ads = this.getItem(position);
			ImageView iv = new ImageView(context6D);
			// Advertisement files live under the "advertisement/" folder of SAVE_PATH rather than
			// "6/".
			if (ads.slot_code.equals("NULL"))
				iv.setImageResource(R.drawable.adsdef);
			else
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH + "advertisement/" + ads.content_file, iv,
						Setting.getDisplayImageOptions());
			iv.setTag(R.string.tag_content_duration, ads.duration);
			container.addView(iv, Screen.CONTENT_6D_WIDTH, Screen.CONTENT_6D_HEIGHT);
			pager6D.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pager6D.findViewFromObject(position));
		}
	}

	/**
	 * Splits the 6B load across threads: onPreExecute sets up the pager on the UI thread,
	 * doInBackground queries the data, and onPostExecute builds the adapter back on the UI thread.
	 */
	class DisplayTask6B extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pager6B = (JazzyViewPager) findViewById(R.id.pager6B_ads);
			pager6B.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			pager6B.setPageMargin(0);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Writes the shared dsContent and advertisements6B fields from the background thread;
			// the adapter reads that array only after onPostExecute installs it.
			dsContent = new DataSourceContent(context6B);
			advertisements6B = dsContent.getContentMulti(contentTop);
			if (advertisements6B.size() == 0) {
				Content c = new Content();
				c.slot_code = "NULL";
				advertisements6B.put(0, c);
			}
			dsContent.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			adapter6B = new AdsPagerAdapter6B();
			// Notifies before the adapter is attached, so the pager picks up the count through
			// setAdapter itself.
			adapter6B.notifyDataSetChanged();
			pager6B.setAdapter(adapter6B);
			pager6B.setCurrentItem(0, false);
		}

	}

	/**
	 * Background version of loadTask6C with the same pager settings, placeholder rule and adapter
	 * setup.
	 */
	class DisplayTask6C extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pager6C = (JazzyViewPager) findViewById(R.id.pager6C_ads);
			pager6C.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			pager6C.setPageMargin(30);
			pager6C.setAutoScroll(10);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			dsContent = new DataSourceContent(context6C);
			advertisements6C = dsContent.getContentMulti("6C");
			if (advertisements6C.size() == 0) {
				Content c = new Content();
				c.slot_code = "NULL";
				advertisements6C.put(0, c);
			}
			dsContent.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			adapter6C = new AdsPagerAdapter6C();
			adapter6C.notifyDataSetChanged();
			pager6C.setAdapter(adapter6C);
			pager6C.setCurrentItem(0, false);
		}

	}

	/**
	 * Background version of loadTask6D: the terminal lookup and ad query run off the UI thread.
	 */
	class DisplayTask6D extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pager6D = (JazzyViewPager) findViewById(R.id.pager6D_ads);
			pager6D.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			pager6D.setPageMargin(30);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Terminal terminal = Terminal.getTerminal(context6D);
			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context6D);
			advertisements6D = dsAds.getActiveAds("6D", terminal.terminal_id);
			if (advertisements6D.size() == 0) {
				Advertisement c = new Advertisement();
				c.slot_code = "NULL";
				advertisements6D.put(0, c);
			}
			dsAds.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			adapter6D = new AdsPagerAdapter6D();
			pager6D.setAdapter(adapter6D);
			// Same rule as loadTask6D: the first page is always selected, and auto-scroll starts
			// only when there are at least two pages.
			if (adapter6D.getCount() > 0) {
				pager6D.setCurrentItem(0, false);
			}
			if (adapter6D.getCount() > 1) {
				pager6D.setAutoScroll();
			}
		}
	}

}
