/*
 * Shows three auto-scrolling image carousels on the traffic guide screen. Two of them are filled
 * from the content slots "7A" and "7B", and one from the active advertisements for slot "7C" that
 * match this terminal's id. onCreate loads each slot on the UI thread into a SparseArray and
 * attaches a per-slot PagerAdapter to a JazzyViewPager. It also wires left and right arrow images
 * that step the matching pager and restart the parent MainActivity's ads countdown. An empty slot
 * is given one placeholder item whose slot_code is "NULL", and the adapters draw that item as a
 * default drawable. Auto-scroll is cancelled in onPause and started again in onResume.
 */
package cn.valvoto.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile.BaseActivity;
import com.valvoto.fmt_mall_haile.lazylist.ImageLoader;

/*
 * 交通指南
 * 商铺指南
 * 广告
 */
public class TrafficGuideActivity extends BaseActivity {

	private Context context;
	/**
	 * The three slot contexts are all set to the application context. They are passed to the data
	 * sources and to the ImageViews that each adapter creates.
	 */
	private Context context7A;
	private Context context7B;
	private Context context7C;
	private Activity activity;
	
	/**
	 * Reassigned for each query and closed after it, so it only ever holds the most recently
	 * opened content source.
	 */
	private DataSourceContent dsContent;
	/**
	 * Shared by all three adapters; def_imagemain is the image it is built with.
	 */
	private ImageLoader lazyLoad;
	
	//7 A traffic info
	private SparseArray<Content> advertisements7A;
	private DisplayAdsTask7A displayTask7A;
	private JazzyViewPager pager7A;
	private AdsPagerAdapter7A adapter7A;
	
	//7 B traffic info
	private SparseArray<Content> advertisements7B;
	private DisplayAdsTask7B displayTask7B;
	private JazzyViewPager pager7B;
	private AdsPagerAdapter7B adapter7B;

	//7 C traffic info
	private SparseArray<Advertisement> advertisements7C;
	private DisplayAdsTask7C displayTask7C;
	private JazzyViewPager pager7C;
	private AdsPagerAdapter7C adapter7C;
	
	ImageView left7D;
	ImageView right7E;
	
	ImageView left7G;
	ImageView right7H;
	
	ImageView left7I;
	ImageView right7J;

	/**
	 * Its restartAdsCoundown is called after every arrow press, so manual paging restarts that
	 * countdown.
	 */
	private MainActivity main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_traffic_guide);
		
		// The cast requires this activity to be hosted where getParent() returns a MainActivity.
		main = (MainActivity)this.getParent();
		
		context = this.getApplicationContext();
		activity = this;
		
		lazyLoad = new ImageLoader(context, R.drawable.def_imagemain);
		
		context7A = getApplicationContext();
		context7B = getApplicationContext();
		context7C = getApplicationContext();
		
		// Slot 7C is loaded before its arrows are looked up, and its arrows are never hidden,
		// whatever the number of pages.
		loadAdsTask7C();
		
		left7D = (ImageView)findViewById(R.id.left7D);
		right7E = (ImageView)findViewById(R.id.right7E);
		
		dsContent = new DataSourceContent(context7A);
		// This first query only decides arrow visibility: with exactly one item there is nowhere
		// to page, so both arrows are hidden. With zero items the arrows stay visible, even though
		// loadAdsTask7A then adds a single placeholder.
		this.advertisements7A = this.dsContent.getContentMulti("7A");
		if (advertisements7A.size() == 1) {
			left7D.setVisibility(View.INVISIBLE);
			right7E.setVisibility(View.INVISIBLE);
		}
		dsContent.close();
		dsContent = null;
		// Cleared here because loadAdsTask7A queries the slot again and refills the field.
		advertisements7A = null;
		loadAdsTask7A();
		
		left7G = (ImageView)findViewById(R.id.left7G);
		right7H = (ImageView)findViewById(R.id.right7H);
		
		dsContent = new DataSourceContent(context7B);
		this.advertisements7B = this.dsContent.getContentMulti("7B");
		if (advertisements7B.size() == 1) {
			left7G.setVisibility(View.INVISIBLE);
			right7H.setVisibility(View.INVISIBLE);
		}
		dsContent.close();
		dsContent = null;
		advertisements7B = null;
		loadAdsTask7B();
		
		left7I = (ImageView)findViewById(R.id.left7I);
		right7J = (ImageView)findViewById(R.id.right7J);
		
		// ViewPager clamps the requested index to the range 0 to count-1, so pressing left on page
		// 0 or right on the last page keeps the current page.
		left7D.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager7A.setCurrentItem(pager7A.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});
		
		right7E.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager7A.setCurrentItem(pager7A.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});
		
		left7G.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager7B.setCurrentItem(pager7B.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});
		
		right7H.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager7B.setCurrentItem(pager7B.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});
		
		left7I.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager7C.setCurrentItem(pager7C.getCurrentItem() - 1, true);
				main.restartAdsCoundown();
			}
		});
		
		right7J.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager7C.setCurrentItem(pager7C.getCurrentItem() + 1, true);
				main.restartAdsCoundown();
			}
		});
	}
	
	/**
	 * Sets up the 7A pager with a cube transition and no page margin, loads the slot, and attaches
	 * the adapter. The adapter is created only after the array is filled, because getCount and
	 * instantiateItem read the field directly.
	 */
	private void loadAdsTask7A() {
		pager7A = (JazzyViewPager) findViewById(R.id.pager7A_ads);
		pager7A.setTransitionEffect(TransitionEffect.CubeOut);
		pager7A.setPageMargin(0);
		
		dsContent = new DataSourceContent(context7A);
		advertisements7A = dsContent.getContentMulti("7A");
		
		// Example: a slot with no rows ends up with a single entry at key 0, so getCount returns 1
		// and page 0 shows the shopdef placeholder. Adapters look items up by a key equal to the
		// page position, so the array must be keyed 0 to size-1.
		if (advertisements7A.size() == 0) {
			Content c = new Content();
			c.slot_code = "NULL";
			advertisements7A.put(0, c);
		}
		dsContent.close();
		adapter7A = new AdsPagerAdapter7A();
		adapter7A.notifyDataSetChanged();
		pager7A.setAdapter(adapter7A);
		pager7A.setCurrentItem(0, false);
		
		pager7A.setAutoScroll();
	}
	
	/**
	 * Same steps as loadAdsTask7A for slot 7B, but with a 30-pixel page margin.
	 */
	private void loadAdsTask7B() {
		pager7B = (JazzyViewPager) findViewById(R.id.pager7B_ads);
		pager7B.setTransitionEffect(TransitionEffect.CubeOut);
		pager7B.setPageMargin(30);
		
		dsContent = new DataSourceContent(context7B);
		advertisements7B = dsContent.getContentMulti("7B");
		
		if (advertisements7B.size() == 0) {
			Content c = new Content();
			c.slot_code = "NULL";
			advertisements7B.put(0, c);
		}
		dsContent.close();
		adapter7B = new AdsPagerAdapter7B();
		adapter7B.notifyDataSetChanged();
		pager7B.setAdapter(adapter7B);
		pager7B.setCurrentItem(0, false);
		
		pager7B.setAutoScroll();
	}
	
	/**
	 * Sets up 7C from the advertisement source rather than content. setAutoScroll(10) is called
	 * before the data is loaded, and the no-argument setAutoScroll is called only when there is
	 * more than one page.
	 */
	private void loadAdsTask7C() {
		pager7C = (JazzyViewPager) findViewById(R.id.pager7C_ads);
		pager7C.setTransitionEffect(TransitionEffect.CubeOut);
		pager7C.setPageMargin(30);
		pager7C.setAutoScroll(10);
		
		Terminal terminal = Terminal.getTerminal(context7C);
		DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context7C);
		// Only ads that are active for this terminal's id are returned, so each terminal can show
		// its own set.
		advertisements7C = dsAds.getActiveAds("7C", terminal.terminal_id);
		if (advertisements7C.size() == 0) {
			Advertisement c = new Advertisement();
			c.slot_code = "NULL";
			advertisements7C.put(0, c);
		}
		dsAds.close();
		
		adapter7C = new AdsPagerAdapter7C();
		pager7C.setAdapter(adapter7C);
		// After the placeholder step the count is at least 1, so this check always passes here.
		if (adapter7C.getCount() > 0)
			pager7C.setCurrentItem(0, false);
		// With a single page, whether the placeholder or one real ad, the no-argument auto-scroll
		// start is skipped.
		if (adapter7C.getCount() > 1)
			pager7C.setAutoScroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// At this point dsContent refers to the 7B source opened in loadAdsTask7B.
		this.dsContent.close();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//stop auto scrolling the ads when the activity pauses
		pager7A.cancelAutoScroll();
		pager7B.cancelAutoScroll();
		pager7C.cancelAutoScroll();
	}
	
	/**
	 * Restarts all three pagers, including 7C when it has only one page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (pager7A != null) pager7A.setAutoScroll();
		if (pager7B != null) pager7B.setAutoScroll();
		if (pager7C != null) pager7C.setAutoScroll();
	}
	
	/**
	 * Creates one ImageView per page and registers it with pager7A by position, so that
	 * destroyItem can find it again.
	 */
	class AdsPagerAdapter7A extends PagerAdapter {
		
		public Content getItem(int position) {
			return advertisements7A.get(position);
		}
		
		@Override
		public int getCount() {
			return advertisements7A.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager can wrap a page in an OutlineContainer, so the wrapper's first child
			// is compared with the ImageView that instantiateItem returned.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		
		@Override
		public View instantiateItem(ViewGroup container, int position) {

			Content ads = getItem(position);
			ImageView iv = new ImageView(context7A);
			// "NULL" marks the placeholder added by the loaders when the slot was empty.
			if (ads.slot_code.equals("NULL")) {
				iv.setImageResource(R.drawable.shopdef);
			} else {
				// Example: with page_id 12 and content_file "a.jpg" the path is SAVE_PATH followed
				// by "12/a.jpg".
				String path = Setting.SAVE_PATH+ads.page_id+"/"+ads.content_file;
				lazyLoad.DisplayImage(path, activity, iv);
			}
			
			// The item's duration is stored on the view under the tag_content_duration key, so
			// code holding only the view can read it.
			iv.setTag(R.string.tag_content_duration, ads.duration);
			
			container.addView(iv, Screen.CONTENT_7A_WIDTH, Screen.CONTENT_7A_HEIGHT);
			// Without this registration, findViewFromObject(position) in destroyItem would not
			// return this view.
			pager7A.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view to remove is looked up by position through the pager rather than taken from
			// obj.
			container.removeView(pager7A.findViewFromObject(position));
		}
	}
	
	/**
	 * Same as AdsPagerAdapter7A for slot 7B, but the placeholder uses adsdef and the pages are
	 * sized with the 7B screen constants.
	 */
	class AdsPagerAdapter7B extends PagerAdapter {
		
		public Content getItem(int position) {
			return advertisements7B.get(position);
		}
		
		@Override
		public int getCount() {
			return advertisements7B.size();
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

			Content ads = getItem(position);
			ImageView iv = new ImageView(context7B);
			if (ads.slot_code.equals("NULL")) {
				iv.setImageResource(R.drawable.adsdef);
			} else {
				String path = Setting.SAVE_PATH+ads.page_id+"/"+ads.content_file;
				lazyLoad.DisplayImage(path, activity, iv);
			}
			iv.setTag(R.string.tag_content_duration, ads.duration);
			
			container.addView(iv, Screen.CONTENT_7B_WIDTH, Screen.CONTENT_7B_HEIGHT);
			pager7B.setObjectForPosition(iv, position);
			return iv;
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pager7B.findViewFromObject(position));
		}
	}
	
	/**
	 * Reads Advertisement items, and builds image paths under the "advertisement/" folder instead
	 * of a page_id folder.
	 */
	class AdsPagerAdapter7C extends PagerAdapter {
		
		public Advertisement getItem(int position) {
			return advertisements7C.get(position);
		}
		
		@Override
		public int getCount() {
			return advertisements7C.size();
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

			Advertisement ads = getItem(position);
			ImageView iv = new ImageView(context7C);
			if (ads.slot_code.equals("NULL")) {
				iv.setImageResource(R.drawable.adsdef);
			} else {
				String path = Setting.SAVE_PATH+"advertisement/"+ads.content_file;
				lazyLoad.DisplayImage(path, activity, iv);
			}
			iv.setTag(R.string.tag_content_duration, ads.duration);
			
			container.addView(iv, Screen.CONTENT_7C_WIDTH, Screen.CONTENT_7C_HEIGHT);
			pager7C.setObjectForPosition(iv, position);
			return iv;
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pager7C.findViewFromObject(position));
		}
	}
	
	/**
	 * Splits the loadAdsTask7A steps across threads. The pager is set up in onPreExecute and the
	 * adapter is attached in onPostExecute on the UI thread, while the query in doInBackground
	 * writes the shared dsContent and advertisements7A fields from a worker thread.
	 */
	class DisplayAdsTask7A extends AsyncTask<String, String, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pager7A = (JazzyViewPager) findViewById(R.id.pager7A_ads);
			pager7A.setTransitionEffect(TransitionEffect.CubeOut);
			pager7A.setPageMargin(0);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			dsContent = new DataSourceContent(context7A);
			advertisements7A = dsContent.getContentMulti("7A");
			
			if (advertisements7A.size() == 0) {
				Content c = new Content();
				c.slot_code = "NULL";
				advertisements7A.put(0, c);
			}
			dsContent.close();
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			adapter7A = new AdsPagerAdapter7A();
			adapter7A.notifyDataSetChanged();
			pager7A.setAdapter(adapter7A);
			pager7A.setCurrentItem(0, false);
			
			pager7A.setAutoScroll();
		}

	}
	
	/**
	 * Background counterpart of loadAdsTask7B, split across the same three callbacks.
	 */
	class DisplayAdsTask7B extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pager7B = (JazzyViewPager) findViewById(R.id.pager7B_ads);
			pager7B.setTransitionEffect(TransitionEffect.CubeOut);
			pager7B.setPageMargin(30);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			dsContent = new DataSourceContent(context7B);
			advertisements7B = dsContent.getContentMulti("7B");
			
			if (advertisements7B.size() == 0) {
				Content c = new Content();
				c.slot_code = "NULL";
				advertisements7B.put(0, c);
			}
			dsContent.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			adapter7B = new AdsPagerAdapter7B();
			adapter7B.notifyDataSetChanged();
			pager7B.setAdapter(adapter7B);
			pager7B.setCurrentItem(0, false);
			
			pager7B.setAutoScroll();
		}
	}
	
	/**
	 * Background counterpart of loadAdsTask7C; its auto-scroll calls keep the same order and the
	 * same page-count checks.
	 */
	class DisplayAdsTask7C extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pager7C = (JazzyViewPager) findViewById(R.id.pager7C_ads);
			pager7C.setTransitionEffect(TransitionEffect.CubeOut);
			pager7C.setPageMargin(30);
			pager7C.setAutoScroll(10);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Terminal terminal = Terminal.getTerminal(context7C);
			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context7C);
			advertisements7C = dsAds.getActiveAds("7C", terminal.terminal_id);
			if (advertisements7C.size() == 0) {
				Advertisement c = new Advertisement();
				c.slot_code = "NULL";
				advertisements7C.put(0, c);
			}
			dsAds.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			adapter7C = new AdsPagerAdapter7C();
			pager7C.setAdapter(adapter7C);
			if (adapter7C.getCount() > 0)
				pager7C.setCurrentItem(0, false);
			if (adapter7C.getCount() > 1)
				pager7C.setAutoScroll();
		}
	}
}
