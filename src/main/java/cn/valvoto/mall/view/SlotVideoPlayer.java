/*
 * Plays one video inside the current page of the ads pager. The constructor stores its arguments
 * and renders at once. Rendering replaces the page's children with a ResizeableVideoView forced to
 * the given size, registers that view with the pager's VideoPagerAdapter and cancels
 * auto-scrolling. When the clip finishes, the video is stopped and auto-scrolling resumes; the
 * activity's pause callback also stops it.
 */
package cn.valvoto.mall.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Slot;
import cn.valvoto.mall.activity.VideoActivity;
import cn.valvoto.mall.activity.VideoPagerAdapter;

public class SlotVideoPlayer{
	private static final String LOG_TAG = "SlotVideoPlayer";
	
	
	private VideoActivity activity;
	private AdsViewPager pager;
	private View currentView;
	private String videoFile;
	private Integer width;
	private Integer height;
	
	public SlotVideoPlayer(VideoActivity activity,  AdsViewPager pager,View currentView, String videoFile,Integer width,Integer height) {
		this.activity = activity;
		this.pager = pager;
		this.currentView = currentView;
		this.videoFile = videoFile;
		this.width = width;
		this.height = height;
		render();
	}
	
	private void render(){
		// The pager's adapter and the current view must be a VideoPagerAdapter and a
		// RelativeLayout, or these casts throw ClassCastException.
		adapter = (VideoPagerAdapter)pager.getAdapter();
		// The adapter's earlier video instance is reset before the new view is registered below.
		adapter.resetVideoInstance();
		pager.cancelAutoScroll();
		rlVideoHolder = (RelativeLayout)currentView;
		
		rlVideoHolder.removeAllViews();
		videoView = new ResizeableVideoView(activity.getApplicationContext());
		// Switches the view to CUSTOM mode, so it measures to exactly width by height; unboxing a
		// null Integer here throws.
		videoView.setVideoSize(width, height);
		videoView.bringToFront();
		videoView.setVideoPath(videoFile);
		rlVideoHolder.addView(videoView);
		adapter.setVideoInstance(videoView);

		activity.addOnPauseCallback(new VideoOnPauseCallback(videoView));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i(LOG_TAG, "Starting video playback :" + videoFile);
					mp.start();
					boolean DEBUG_FAST_FORWARD = false;
					if(DEBUG_FAST_FORWARD){
						// debug - jump to 5s before the end
						int duration = mp.getDuration();
						mp.seekTo(duration - 5000);
					}
				}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(LOG_TAG, "Finishing video playback : " + videoFile);
				videoView.stopPlayback();
				// Undoes the cancelAutoScroll call in render once playback ends.
				pager.setAutoScroll(1);
			}
		});
		rlVideoHolder.getLocationInWindow(xy);
		int postionToStart = 0;
		// Both branches seek to the start, but only a stopped view is started here; the prepared
		// listener starts the player again once it is ready.
		if (videoView.isPlaying()) {
			videoView.seekTo(postionToStart);
			Log.i(LOG_TAG, "Video is PLAYiNG");
		} else {
			videoView.seekTo(postionToStart);
			videoView.start();
			Log.i(LOG_TAG, "Video is NOT pLAYiNg");
		}
		
		Log.d(LOG_TAG, String.format("Video is: x=%s y=%s", xy[0],xy[1]));
		
	}
	
	/**
	 * Added to the activity's pause callbacks so that pausing the activity stops this video.
	 */
	private class VideoOnPauseCallback implements Runnable{
		private VideoView video;
		
		
		public VideoOnPauseCallback(VideoView video) {
			this.video = video;
		}


		@Override
		public void run() {
			Log.i(LOG_TAG, "Stopping video callback");
			if (video != null) {
				video.stopPlayback();
			}
		}
	}
	
	int[] xy = new int[2];
	private RelativeLayout rlVideoHolder;
	private ResizeableVideoView videoView;
	private int replayAfterLastPosition;
	private Handler replayAfterPauseHandler;
	private Runnable replayAfterPauseRunnable;
	private Advertisement content;
	private Slot slot;
	private VideoPagerAdapter adapter;

	


}
