/*
 * Shows a home screen with a text area and a cube-transition, auto-scrolling pager of
 * advertisement images read from local storage. onCreate starts two background tasks. The ads task
 * sets up the pager on the UI thread, loads the terminal and its active "1E" ads off it into the
 * shared advertisements field, then attaches the adapter, which reads that field. Auto-scroll
 * starts only when at least two ads exist, and onPause and onResume stop and restart it.
 */
package cn.valvoto.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.ImageLoader;

public class CopyOfHomeActivity extends Activity {

	public static final String LOG_TAG = "HomeActivity";

	// ads pager
	private JazzyViewPager pager;
	// ads adapter
	private AdsPagerAdapter adapter;

	private Context context;

	private Content content1D;

	private SparseArray<Advertisement> advertisements;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_home);

		// The application context is kept because the adapter and both tasks build views and data
		// sources from it after onCreate returns.
		context = getApplicationContext();
		new Setting(context);

		display1Dtask = new Display1DTask();
		display1Dtask.execute();
		displayAdsTask = new DisplayAdsTask();
		displayAdsTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pager.cancelAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pager != null)
			pager.setAutoScroll();
	}

	 class AdsPagerAdapter extends PagerAdapter {
		
		/**
		 * SparseArray.get looks up by key, not index, so a pager position with no ad stored under
		 * that exact key yields null.
		 */
		public Advertisement getItem(int position) {
			return advertisements.get(position);
		}
		public int getCount() {
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			boolean same = false;
			// A page may reach this check wrapped in an OutlineContainer, in which case the object
			// is compared with the wrapped first child instead of the container itself.
			if (view instanceof OutlineContainer) {
				same = ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				same = view == obj;
			}
			return same;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Advertisement ads = getItem(position);
			ImageView imageView = new ImageView(context);
			// A null ad still produces an empty ImageView, so the page count and views stay in
			// step.
			if (ads != null) {
				Log.i(LOG_TAG, "Displaying ads: "+position+" "+ads.content_file);
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH
								+ "advertisement/"
								+ ads.content_file, imageView,
						Setting.getDisplayImageOptions());
			}
			container.addView(imageView, Screen.HOME_1E_WIDTH,
					Screen.HOME_1E_HEIGHT);
			// Registering the view per position is what lets destroyItem later find and remove it
			// via findViewFromObject.
			pager.setObjectForPosition(imageView, position);
			if (ads != null) {
				// The ad's duration rides on the view under the tag_content_duration key, and only
				// when an ad exists.
				imageView.setTag(R.string.tag_content_duration, ads.duration);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pager.findViewFromObject(position));
		}

	}

	private class Display1DTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			DataSourceContent dsContent = new DataSourceContent(context);
			dsContent.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			TextView tv1D = (TextView) findViewById(R.id.tv1D);
			if (content1D != null) {
				tv1D.setText(content1D.content_text);
			}
		}

	}
	private Display1DTask display1Dtask;

	class DisplayAdsTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// initialize pager
			pager = (JazzyViewPager) findViewById(R.id.pager1E_Ads);
			pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			pager.setPageMargin(30);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// check terminal from db
			Terminal terminal = Terminal.getTerminal(context);
			Log.i(LOG_TAG, "Terminal:"+terminal.fmt_id);
			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(
					context);
			// The field is written on the background thread but first read by the adapter in
			// onPostExecute, after this assignment.
			advertisements = dsAds.getActiveAds(
					"1E", terminal.terminal_id);
			dsAds.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// initialize adapter
			adapter = new AdsPagerAdapter();
			pager.setAdapter(adapter);
			// Jumps to the first page without animation, only when there is a page to show.
			if(adapter.getCount()>0) pager.setCurrentItem(0, false);
			// With a single ad there is nothing to rotate to, so auto-scroll needs a count of two
			// or more.
			if(adapter.getCount()>1) pager.setAutoScroll();
		}
	}
	private DisplayAdsTask displayAdsTask;

}
