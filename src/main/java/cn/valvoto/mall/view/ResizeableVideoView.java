/*
 * Measures a VideoView subclass from the stored video size and a display mode. onMeasure starts
 * from the default size for the video width and height, then adjusts it for the current mode.
 * setVideoSize is the only place that assigns the mode: it selects CUSTOM with forced sizes equal
 * to the video size, then requests a new layout so onMeasure runs again.
 */
package cn.valvoto.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

// wrap the normal video view to offer player resize capabilities.
public class ResizeableVideoView extends VideoView {
	
	public enum DisplayMode{
		ORIGINAL, FULL_SCREEN, ZOOM, CUSTOM
	}
	
	public ResizeableVideoView(Context context) {
		super(context);
	}

	public ResizeableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeableVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
	    int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
	    Log.w("TAG", "video MeasureSpec width:" + widthMeasureSpec + " height:" + heightMeasureSpec);
	    Log.w("TAG", "video given width:" + width + " height:" + height);
	    if (screenMode == DisplayMode.ORIGINAL) {
	          if (mVideoWidth > 0 && mVideoHeight > 0) {
	                   // Fits the video inside the given box and keeps its aspect ratio by
	                   // comparing cross products. For example, a 1920x1080 video in a 1000x1000
	                   // box gives 1920000 > 1080000, so height becomes 1000*1080/1920 = 562.
	                   if ( mVideoWidth * height  > width * mVideoHeight ) {
	                       height = width * mVideoHeight / mVideoWidth;
	                   } else if ( mVideoWidth * height  < width * mVideoHeight ) {
	                       width = height * mVideoWidth / mVideoHeight;
	                   }
	          }
	    } else if (screenMode == DisplayMode.FULL_SCREEN) {
	         /* nothing */
	    } else if (screenMode == DisplayMode.ZOOM) {
	        // When the video is narrower than the given width, the height is scaled up to keep the
	        // ratio at full width, and it may exceed the given space. For example, 640x360 at
	        // width 1280 gives height 720.
	        if (mVideoWidth > 0 && mVideoHeight > 0) {
	            if ( mVideoWidth < width ) {
	                height = width * mVideoHeight / mVideoWidth;
	            }
	        }
	    } else if (screenMode == DisplayMode.CUSTOM) {
	    	width = forceWidth;
	    	height = forceHeight;
	    }
	    Log.w("TAG", "video w:" + width + " height:" + height);
	    setMeasuredDimension(width, height);
	}
	
	
	
	private int mVideoHeight;
	private int mVideoWidth;
	public void setVideoSize(int w, int h){
		mVideoWidth = w;
		mVideoHeight = h;
		screenMode = DisplayMode.CUSTOM;
		forceWidth = w;
		forceHeight = h;
		this.getHolder().setFixedSize(w, h);
	    requestLayout();
	    invalidate();
	}
	
	/**
	 * Null until setVideoSize runs, so no branch in onMeasure matches and the default sizes are
	 * kept.
	 */
	private DisplayMode screenMode;
	private int forceWidth;
	private int forceHeight;
}
