/*
 * Keeps one ResizeableVideoView in a static field, so setVideoInstance on any instance replaces
 * the view that every instance sees. resetVideoInstance swaps in an empty completion listener,
 * removes the view from its RelativeLayout parent and clears the field. As a pager adapter it
 * reports zero pages and matches no view.
 */
package cn.valvoto.mall.activity;

import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.valvoto.mall.view.ResizeableVideoView;

public class VideoPagerAdapter extends PagerAdapter {

	private static final String LOG_TAG = "VideoPagerAdapter";

	private static ResizeableVideoView video;

	public VideoPagerAdapter() {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return false;
	}

	public void setVideoInstance(ResizeableVideoView video) {
		VideoPagerAdapter.video = video;
	}

	public void resetVideoInstance() {
		if (video instanceof ResizeableVideoView && video != null) {
			video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
				}
			});
			((RelativeLayout) video.getParent()).removeView(video);
			video = null;
			Log.i(LOG_TAG, "Removing video");
		}
	}
}
