/*
 * Runs a home screen that shows a rotating line of text and a paged slideshow of advertisements,
 * switching to full-screen video for video ads. Text items for slot "1D" are read on a background
 * thread and posted through a handler to the UI thread. Active ads for slot "1E" and the current
 * terminal are loaded into a sparse array that the pager adapter reads directly. Video pages in
 * the pager are placeholders: showVideo hides the pager and plays the file in a separate
 * VideoView. When playback completes, or on a swipe or resume, the screen returns to the pager and
 * auto-scroll restarts.
 */
package cn.valvoto.mall.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.data.source.DataSourceTerminal;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.view.AdsViewPager;
import cn.valvoto.mall.view.SlotChangeListener;
import cn.valvoto.mall.view.SlotVideoPlayer;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile.GestureListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class HomeActivity extends VideoActivity {

	public static final String LOG_TAG = "HomeActivity";
	private Display1DTask display1Dtask;
	private Content content1D;
	private Context context;
	private TextView tv1D;
	private DisplayAdsTask displayAdsTask;
	private AdsViewPager pager;
	private AdsPagerAdapter adapter;
	private SlotVideoPlayer slotVideoPlayer = null;
	/**
	 * Run flag for the text thread: the thread keeps going while it is true, and onDestroy sets it
	 * false. It is volatile so the background thread sees a write made on the UI thread.
	 */
	private volatile boolean isStop = true;
	/**
	 * getItem looks entries up by a key equal to the page position, so pages line up with entries
	 * only when the keys run from 0 to size minus one.
	 */
	private SparseArray<Advertisement> advertisements;

	private HomeActivity ha;
	private VideoView mVideo;
	/**
	 * Position of the most recently built video page; the swipe handlers step one page from here.
	 */
	private int nowPos;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				tv1D.setText((String) msg.obj);
				break;
			}
		}
	};
	private ArrayList<Content> list1D;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_home);
		context = getApplicationContext();
		// The instance is not kept; it is created before any static member of Setting is read
		// below.
		new Setting(context);
		
		ha = HomeActivity.this;
		mVideo = (VideoView) findViewById(R.id.ads_video);
		mVideo.setLongClickable(false);
		mVideo.setOnTouchListener(new MyGestureListener(HomeActivity.this));
		
		// When a video ends, the screen goes back to the pager and restarts the auto-scroll that
		// showVideo cancelled.
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideo.stopPlayback();
				mVideo.setVisibility(View.INVISIBLE);
				pager.setVisibility(View.VISIBLE);
				pager.setAutoScroll();
			}
		});
		
		
		tv1D = (TextView) findViewById(R.id.tv1D);
		display1DThread();
		initAdsTask();
	}

	/**
	 * Stops any playback, hides the video and animates the pager to pos; the swipe handlers pass a
	 * neighbour of nowPos.
	 */
	private void hideVideo(final int pos) {
		if (mVideo.getVisibility() == View.VISIBLE) {
			if (mVideo.isPlaying()) {
				mVideo.stopPlayback();
				mVideo.clearFocus();
			}
			mVideo.setVisibility(View.INVISIBLE);
		}
		if (pager != null) {
			pager.setVisibility(View.VISIBLE);
			pager.setCurrentItem(pos, true);
		}
	}

	public void showExitDialog(final String message) {
		// Posting to the UI thread lets this be called from any thread; the Exit listener is
		// empty, so tapping it only dismisses the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog1 = new AlertDialog.Builder(
						HomeActivity.this).create();

				// 设置对话框标题
				alertDialog1.setTitle("Alert!!!");

				// 设置显示的内容
				alertDialog1.setMessage(message);

				// 添加退出按钮并注册监听事件
				alertDialog1.setButton(DialogInterface.BUTTON_POSITIVE,
						"Exit",
						new DialogInterface.OnClickListener() {
							// 重写事件响应的方法
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				// 显示窗口
				alertDialog1.show();
			}
		});

	}

	/**
	 * Runs on the UI thread: it looks up and styles the pager once, loads the ads and attaches a
	 * fresh adapter.
	 */
	private void initAdsTask() {

		if (pager == null) {
			pager = (AdsViewPager) findViewById(R.id.pager1E_Ads);
			pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			pager.setPageMargin(30);

		}

		Terminal terminal = Terminal.getTerminal(context);

		Log.i(LOG_TAG, "Terminal:" + terminal.fmt_id);

		DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
		advertisements = dsAds.getActiveAds("1E", terminal.terminal_id);
		dsAds.close();

		adapter = new AdsPagerAdapter();
		SlotChangeListener slotChangeListener = new SlotChangeListener(ha,
				pager);
		pager.setOnPageChangeListener(slotChangeListener);
		pager.setAdapter(adapter);

		if (adapter.getCount() > 0) {
			pager.setCurrentItem(0, false);
		}

		// Auto-scroll needs at least two pages, so a single ad stays still.
		if (adapter.getCount() > 1) {
			pager.setAutoScroll();
		}
		pager.invalidate();
	
	}
	
	/**
	 * Sets the system stream volume to 2 with no flags, so no volume UI is shown. It then cancels
	 * auto-scroll so the hidden pager does not flip pages under the video.
	 */
	public void showVideo(Advertisement ads){
		
		AudioManager streamVolume;
		streamVolume = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		streamVolume.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
		
		
		// Same directory that instantiateItem checks for the file.
		String videoFile = Setting.SAVE_PATH + "advertisement/" + ads.content_file; 
		pager.cancelAutoScroll();
		pager.setVisibility(View.INVISIBLE);
		mVideo.setVisibility(View.VISIBLE);
		
        // Any current playback is stopped before the new path is loaded.
        if (mVideo.isPlaying()) {
        	mVideo.stopPlayback();
        	mVideo.clearFocus();
        }
        
        mVideo.setVideoPath(videoFile);
        mVideo.requestFocus();
        mVideo.start();
	}
	
	/**
	 * Auto-scroll is always cancelled, but the video is hidden only if it was playing at that
	 * moment.
	 */
	protected void onPause(){
		super.onPause();
    	pager.cancelAutoScroll();
		if(mVideo.isPlaying()){
			mVideo.stopPlayback();
			mVideo.clearFocus();
			mVideo.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Always hands the screen back to the pager, using the one-argument setAutoScroll overload
	 * rather than the no-argument one used elsewhere.
	 */
	protected void onResume(){
		super.onResume();
		if(mVideo.getVisibility()==View.VISIBLE){
			if (mVideo.isPlaying()) {
				mVideo.stopPlayback();
				mVideo.clearFocus();
			}
			mVideo.setVisibility(View.INVISIBLE);
		}
		if (pager != null) {
			pager.setVisibility(View.VISIBLE);
			pager.setAutoScroll(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop = false;
	}

	/**
	 * Replaces the advertisements field with a fresh query; the adapter sees the new array on its
	 * next getCount or getItem call.
	 */
	private void refreshAdvs() {

		final int i = advertisements.size();

		Terminal terminal = Terminal.getTerminal(context);

		Log.i(LOG_TAG, "Terminal:" + terminal.fmt_id);

		DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
		advertisements = dsAds.getActiveAds("1E", terminal.terminal_id);
	}

	/**
	 * Cycles through the "1D" texts with a counter and a per-step sleep. With texts A (5 s), a
	 * blank item and B (8 s): A shows for 5 s, the blank is skipped after 1 s, and B shows for 8
	 * s. At the end i equals size, so i resets and the default 10 s pause passes with B still on
	 * screen.
	 */
	private void display1DThread() {
		new Thread() {
			@Override
			public void run() {
				DataSourceContent dsContent = new DataSourceContent(context);
				// A null list means the loop never runs.
				list1D = dsContent.getContents("1D");
				dsContent.close();
				int i = 0;
				// The loop runs while isStop is true; onDestroy clears it, and the thread ends after
				// its current sleep.
				while (isStop && list1D != null) {
					int sleeptime = 10000;
					if (i >= list1D.size()) {
						i = 0;
					} else {
						final Content c = list1D.get(i);
						if (c.content_text == null || c.content_text.trim().isEmpty()) {
							sleeptime = 1000;
						} else {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = c.content_text;
							// The handler's case 0 shows the text in tv1D.
							handler.sendMessage(msg);
							// duration is in seconds: 15 becomes 15000 ms, and 0 moves to the next
							// item at once.
							sleeptime = c.duration * 1000;
						}
						i++;
					}
					try {
						sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * In the background it opens the content source and looks up the terminal for
	 * Setting.FMT_CODE, closing both. The lookup result is not kept, and onPostExecute changes no
	 * view.
	 */
	private class Display1DTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			DataSourceContent dsContent = new DataSourceContent(context);
			DataSourceTerminal t = new DataSourceTerminal(context);
			t.getByFMT(Setting.FMT_CODE);
			t.close();
			dsContent.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			TextView view = (TextView) findViewById(R.id.tv1D);
		}
	}

	// Show advertisement on screen
	class DisplayAdsTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pager == null) {
				pager = (AdsViewPager) findViewById(R.id.pager1E_Ads);
				pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
				pager.setPageMargin(30);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Terminal terminal = Terminal.getTerminal(context);

			Log.i(LOG_TAG, "Terminal:" + terminal.fmt_id);

			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
			// Assigned from the worker thread; the adapter reads this field on each call.
			advertisements = dsAds.getActiveAds("1E", terminal.terminal_id);
			dsAds.close();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With an adapter already set, it only logs; otherwise it does the same adapter setup
			// as initAdsTask.
			if (adapter != null) {
				Log.i("ads update", "adapter.notifyDataSetChanged();");
			} else {
				adapter = new AdsPagerAdapter();
				SlotChangeListener slotChangeListener = new SlotChangeListener(
						HomeActivity.this, pager);
				pager.setOnPageChangeListener(slotChangeListener);
				pager.setAdapter(adapter);
				if (adapter.getCount() > 0) {
					pager.setCurrentItem(0, false);
				}

				if (adapter.getCount() > 1) {
					pager.setAutoScroll();
				}
				pager.invalidate();
			}
		}
	}

	/**
	 * Backs the pager from the advertisements field, read fresh on every call rather than copied.
	 */
	public class AdsPagerAdapter extends VideoPagerAdapter {

		public AdsPagerAdapter() {
		}

		public Advertisement getItem(int position) {
			return advertisements.get(position);
		}

		@Override
		public int getCount() {
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			boolean same = false;
			// Pages may be wrapped in an OutlineContainer for transitions, so its first child is
			// compared with the page object.
			if (view instanceof OutlineContainer) {
				same = ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				same = view == obj;
			}
			return same;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// An empty ImageView is the page whenever the file is absent or the type is neither
			// image nor video.
			View view = new ImageView(context);
			Advertisement ads = getItem(position);
			File contentFile = new File(Setting.SAVE_PATH + "advertisement/",
					ads.content_file);
			// When the file is absent or the type is neither image nor video, the empty page is
			// shown.
			if (ads != null && contentFile.isFile()) {
				Log.i("HomeActivity",
						"Displaying ads: " + position + " priority: " + ads.priority + "  adid:" + ads.advertisement_id + "  slot_id:" + ads.slot_id);
				if (ads.content_type == Advertisement.ContentType.IMAGE) {
					ImageView iv = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + contentFile.getAbsolutePath(), iv,
							Setting.getDisplayImageOptions());
					view = iv;
					// Tags are keyed by string resource ids; image pages carry only their
					// duration.
					view.setTag(R.string.tag_content_duration, ads.duration);
				} else if (ads.content_type == Advertisement.ContentType.VIDEO) {
					// A video page holds a centred placeholder image, and its Advertisement is
					// kept in a tag; playback itself happens in mVideo.
					RelativeLayout rl = new RelativeLayout(getApplicationContext());
					rl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					ImageView iv = new ImageView(getApplicationContext());
					iv.setScaleType(ImageView.ScaleType.CENTER);
					ImageLoader.getInstance().displayImage("drawable://2130837602", iv);
					rl.addView(iv);
					view = rl;
					view.setTag(R.string.tag_content_data, ads);
					view.setTag(R.string.tag_content_duration, ads.duration);
					// The pager also builds neighbouring pages, so nowPos ends at the last video
					// page built. For example, if pages 0 and 1 are both videos, nowPos ends at 1.
					if(position==0){
						showVideo(ads);//if first item is video
					}
					nowPos=position;
				}
			}

			container.addView(view);
			// Registering the view lets destroyItem find it again through findViewFromObject.
			pager.setObjectForPosition(view, position);

			view.setTag(R.string.tag_content_type, ads.content_type);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view registered for the position is removed, not obj itself.
			container.removeView(pager.findViewFromObject(position));
		}

	}
	
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			System.out.println("test  向左滑");
			// A left swipe moves only when a next page exists: with 3 ads and nowPos 2, nothing
			// moves.
			if(nowPos<advertisements.size()-1)
				hideVideo(nowPos+1);
			return super.left();
		}

		@Override
		public boolean right() {
			System.out.println("test  向右滑");
			// A right swipe moves back only from positions above 0; the base handler is still
			// called in every case.
			if(nowPos>0)
				hideVideo(nowPos-1);
			return super.right();
		}
	}

}
