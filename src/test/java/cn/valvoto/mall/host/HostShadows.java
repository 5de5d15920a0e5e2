/*
 * These Robolectric shadows play the parts of the device that Robolectric fakes or lacks. An
 * embedded activity's finish goes to its parent. LocalActivities keeps its own map from id to
 * ActivityController and drives each child through create, pause, resume and destroy. A
 * SurfaceView gets a BitmapHolder, which makes a bitmap once layout gives the view a size, fires
 * the holder callbacks, lends a canvas over that bitmap and copies it to a front bitmap on post.
 * Device reads the front bitmap through getBitmap when it draws screenshots, and PlayingVideoView
 * builds on the same surface with playback faked by a delayed runnable.
 */
package cn.valvoto.mall.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part that Robolectric fakes or lacks (registered in robolectric.properties):
 * the real TabActivity, ActivityGroup and TabHost code runs, LocalActivityManager starts embedded
 * activities (whose finish goes to their parent), and a SurfaceView gets its surface callbacks and
 * a canvas over a bitmap, showing the frames posted.
 */
public class HostShadows {

	/** Lets TabActivity's own getTabHost run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends EmbeddedActivity {
	}

	/** Lets ActivityGroup's own getCurrentActivity run. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends EmbeddedActivity {
	}

	/** Activity.finish as the device runs it: an embedded activity leaves it to its parent. */
	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {
		/**
		 * Robolectric injects the activity this shadow stands for, and finishFromChild needs that
		 * activity itself, not its shadow.
		 */
		@RealObject
		Activity activity;

		@Implementation
		protected void finish() {
			// Children that LocalActivities starts get a parent, so their finish goes to the
			// group. A top-level activity keeps the shadow's finish, and Device.step then finds it
			// through isFinishing.
			if (getParent() != null) {
				getParent().finishFromChild(activity);
			} else {
				super.finish();
			}
		}
	}

	/** Lets TabHost's own tabs, specs and intent content run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets TabSpec's own indicator and content run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Starts each embedded activity in Robolectric, as the device's activity thread would. */
	@Implements(LocalActivityManager.class)
	public static class LocalActivities {
		@RealObject
		LocalActivityManager real;
		/**
		 * Keyed by the id passed to startActivity and kept in start order, which is the order
		 * dispatchDestroy walks.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		/**
		 * Holds the intent each id was started with, so a later start with that id can be compared
		 * against it by filterEquals.
		 */
		private final Map<String, Intent> intents = new LinkedHashMap<>();
		/**
		 * Ids whose child this shadow has paused; the boolean results of add and remove keep a
		 * child from being paused or resumed twice.
		 */
		private final Set<String> paused = new HashSet<>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			// The running child is replaced when the intent has CLEAR_TOP or differs under
			// filterEquals. filterEquals ignores extras, so a start for the same component that
			// changes only its extras reuses the old activity.
			if (c != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					|| !intent.filterEquals(intents.get(id)))) {
				destroyActivity(id, true);
				c = null;
			}
			// When the shown id changes, the old child is paused but stays in started, so a later
			// start with its id resumes it rather than building it again.
			if (currentId != null && !currentId.equals(id)) {
				pause(currentId);
			}
			if (c == null) {
				// The group activity is read from the real manager before the child is built, so
				// the child can be given it as its parent.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				try {
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					c = Robolectric.buildActivity(cls, intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				// The parent is set twice: the field for the real Activity code, and setParent for
				// the shadow, whose getParent EmbeddedActivity.finish uses.
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				Shadows.shadowOf(c.get()).setParent(parent);
				started.put(id, c);
				intents.put(id, intent);
				// The child is put in started and made current before create runs, so getActivity
				// and getCurrentActivity already find it during its own onCreate and onResume.
				currentId = id;
				c.create().start().postCreate(null).resume();
			} else {
				currentId = id;
				// The child is resumed only if this shadow paused it, so starting the current id
				// again changes nothing.
				if (paused.remove(id)) {
					c.resume();
				}
			}
			return c.get().getWindow();
		}

		private void pause(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			// When the id is already paused, add returns false and the pause is skipped.
			if (c != null && paused.add(id)) {
				c.pause();
			}
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> c = started.remove(id);
			intents.remove(id);
			if (c == null) {
				return null;
			}
			if (finish) {
				// Setting mFinished makes isFinishing return true during the teardown callbacks
				// that follow.
				ReflectionHelpers.setField(Activity.class, c.get(), "mFinished", true);
			}
			// A resumed child is paused first, while a paused one goes straight to stop, so pause
			// never runs twice on the same child.
			if (!paused.remove(id)) {
				c.pause();
			}
			c.stop().destroy();
			if (id.equals(currentId)) {
				currentId = null;
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// This relies on currentId, when set, always being a key of started; destroyActivity
			// clears currentId when it removes that id.
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		/**
		 * Saved state is not restored here; children are created only through startActivity.
		 */
		@Implementation
		protected void dispatchCreate(android.os.Bundle state) {
		}

		@Implementation
		protected android.os.Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			if (currentId != null && paused.remove(currentId)) {
				started.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Only the current child needs pausing, since any other child was paused when the
			// shown id moved away from it.
			if (currentId != null) {
				pause(currentId);
			}
		}

		/**
		 * When the group stops, its children are left paused rather than stopped.
		 */
		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// The loop walks a copy of the keys because destroyActivity removes entries from
			// started, which would break iteration over the live key set.
			for (String id : new ArrayList<>(started.keySet())) {
				destroyActivity(id, finishing);
			}
		}
	}

	/** Calls the holder's callbacks once the view has a size, and lends a canvas over a bitmap. */
	@Implements(SurfaceView.class)
	public static class BitmapSurfaceView extends ShadowView {
		@RealObject
		SurfaceView real;
		private BitmapHolder holder;

		/**
		 * SurfaceView's own attach code is skipped; the surface callbacks come from layout
		 * instead, through the holder.
		 */
		@Implementation
		protected void onAttachedToWindow() {
		}

		@Implementation
		protected SurfaceHolder getHolder() {
			if (holder == null) {
				holder = new BitmapHolder();
				// The holder listens to this view's layout, so surfaceCreated fires once the view
				// gets a size, not when getHolder is first called.
				real.addOnLayoutChangeListener(holder);
			}
			return holder;
		}

		/** The frame the view's own thread last posted, or null before the surface exists. */
		public Bitmap getBitmap() {
			// Returns a copy of the last posted frame, or null until getHolder has made a holder
			// and layout has made its front bitmap.
			return holder == null ? null : holder.posted();
		}
	}

	/**
	 * A VideoView over that surface: records the path and plays a video for PLAY_MILLIS, then
	 * calls the completion listener, as the device's player would.
	 */
	@Implements(VideoView.class)
	public static class PlayingVideoView extends BitmapSurfaceView {
		public static final long PLAY_MILLIS = 5000;
		@RealObject
		VideoView video;
		private MediaPlayer.OnCompletionListener completion;
		private String path;
		private boolean playing;
		private final Runnable complete = new Runnable() {
			@Override
			public void run() {
				playing = false;
				if (completion != null) {
					// The listener receives null in place of a MediaPlayer.
					completion.onCompletion(null);
				}
			}
		};

		@Implementation
		protected void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
			completion = l;
		}

		@Implementation
		protected void setVideoPath(String path) {
			this.path = path;
		}

		@Implementation
		protected void start() {
			playing = true;
			// The pending completion is removed before a new one is posted, so calling start again
			// restarts the 5000 ms from now. As an example, with Device.step idling the looper 100
			// ms at a time, completion fires about 50 steps after the last start.
			video.removeCallbacks(complete);
			video.postDelayed(complete, PLAY_MILLIS);
		}

		@Implementation
		protected void stopPlayback() {
			// Removing the runnable means a stopped video never reports completion.
			playing = false;
			video.removeCallbacks(complete);
		}

		@Implementation
		protected boolean isPlaying() {
			return playing;
		}

		public String getVideoPath() {
			return path;
		}
	}

	static class BitmapHolder implements SurfaceHolder, View.OnLayoutChangeListener {
		/**
		 * A copy-on-write list lets a callback add or remove callbacks while onLayoutChange is
		 * iterating over them.
		 */
		private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		/**
		 * This is the back buffer that the draw thread paints into. It is volatile because the
		 * main thread replaces it on layout while the draw thread reads it in lockCanvas.
		 */
		volatile Bitmap bitmap;
		/** The frame shown, as a real surface shows only posted frames, never one half drawn. */
		private Bitmap front;
		/**
		 * Remembers which bitmap the last lockCanvas handed out, so unlockCanvasAndPost copies
		 * that one even if layout has replaced bitmap in between.
		 */
		private volatile Bitmap lent;

		@Override
		public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
			int w = r - l, h = b - t;
			// A layout of 0,0 to 400,300 gives a 400 by 300 bitmap. A later layout at the same
			// size returns here, so surfaceChanged does not repeat, and a zero or negative size is
			// ignored.
			if (w <= 0 || h <= 0 || (bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h)) {
				return;
			}
			// On the first size each callback gets surfaceCreated and then surfaceChanged; on a
			// later resize it gets surfaceChanged only.
			boolean created = bitmap != null;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The front bitmap is swapped under the same lock that unlockCanvasAndPost and posted
			// hold.
			synchronized (this) {
				front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			for (Callback cb : callbacks) {
				if (!created) {
					cb.surfaceCreated(this);
				}
				cb.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
			}
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			Bitmap b = bitmap;
			lent = b;
			// Returns a null canvas before the first layout with a size.
			return b == null ? null : new Canvas(b);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rect is ignored and the whole bitmap is lent.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Bitmap b = lent;
			synchronized (this) {
				// A frame is copied only when its size matches the front bitmap, so a frame drawn
				// on a bitmap from before a resize is dropped. The front is erased first so that
				// transparent pixels do not keep the previous frame.
				if (canvas != null && b != null && front != null && front.getWidth() == b.getWidth()
						&& front.getHeight() == b.getHeight()) {
					front.eraseColor(0);
					new Canvas(front).drawBitmap(b, 0, 0, null);
				}
			}
		}

		synchronized Bitmap posted() {
			// Hands the reader a copy, which a later post cannot change while it is being read.
			return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap b = bitmap;
			// Before the first layout this returns an empty rect.
			return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
		}

		@Override
		public Surface getSurface() {
			// There is no real Surface behind this holder.
			return null;
		}
	}
}
