package cn.valvoto.mall.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import cn.valvoto.data.Mall;
import cn.valvoto.data.Terminal;
import cn.valvoto.mall.activity.SplashActivity;
import cn.valvoto.mall.utils.Setting;

/**
 * Plays the device's part around the app in Robolectric: puts the mallv2 folder on the storage,
 * starts the launcher and each activity or service the app starts, runs the main looper while
 * the app's own threads run, and takes screenshots of the foreground screen.
 */
public class Device {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The last controller is the foreground activity. step() removes finished ones and resumes the
	 * one below.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final File shots;
	private Bitmap last;
	private int shotNo;

	public Device(File shots) {
		this.shots = shots;
		warmUpGraphics();
	}

	/**
	 * Robolectric's native graphics look up their JNI classes on the first image decode; when
	 * that first decode runs on one of the app's threads the lookup fails and the JVM aborts. So
	 * the first decode happens here, on the main thread.
	 */
	private static void warmUpGraphics() {
		try {
			File f = File.createTempFile("warm", ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeFileDescriptor(in.getFD());
			}
			f.delete();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts a mallv2 folder where Setting looks for it, then starts the app's process as a device would. */
	public void install(File mallv2) throws IOException {
		// Direct entries are copied over what is already there, so a second install replaces files
		// of the same name.
		File to = new File(Environment.getExternalStorageDirectory(), "mallv2");
		to.mkdirs();
		for (File f : mallv2.listFiles()) {
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// A new process starts with none of the last one's static state.
		Mall.resetMall();
		Terminal.resetTerminal();
		ReflectionHelpers.setStaticField(SplashActivity.class, "ALARM_SETUP", false);
		Setting.STORAGE_PATH = null;
		Setting.MALL_CODE = null;
		Setting.FMT_CODE = null;
		// ImageLoader is a process-wide singleton; destroying it lets app.onCreate initialise it
		// again, as a fresh process would.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		// This runs last, so onCreate sees the reset statics and the new mallv2 folder.
		app.onCreate();
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * The current top is paused and stopped before the new activity is set up, and the new one
	 * becomes the top.
	 */
	public Activity start(Intent intent) {
		Activity top = foreground();
		if (top != null) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c;
		try {
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		stack.add(c);
		// setup() runs create, start, postCreate, resume and visible, so the new activity is fully
		// on screen when this returns.
		c.setup();
		return c.get();
	}

	/** The activity on top, or null when all have finished. */
	public Activity foreground() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** One slice of time: the main looper runs 100 ms, then started activities and services start. */
	public void step() {
		// This advances the looper's own clock, not wall time. Services are handled before
		// activities, and activities before finished ones are cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		// Each started service gets a new instance, created and sent one start command, even if an
		// earlier intent already started it.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				Robolectric.buildService(Class.forName(next.getComponent().getClassName())
						.asSubclass(Service.class), next).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			start(next);
		}
		// This walks from the top down, so a removal never shifts an index still to be visited.
		// Only the top one is resumed, so only it needs pause and stop before destroy.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				if (i == stack.size() - 1) {
					c.pause().stop();
				}
				c.destroy();
				stack.remove(i);
				// The removed activity was the top, so the one now on top comes back. When several
				// on top finish together, each is resumed in turn and then finished on the next
				// pass.
				if (i > 0 && i == stack.size()) {
					stack.get(i - 1).start().resume();
				}
			}
		}
		try {
			// Looper time is simulated, but the app's own threads run in real time; this pause
			// lets them make progress between slices.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (shots != null) {
			shotIfChanged();
		}
	}

	/** Runs the device for the given real time. */
	public void run(long millis) {
		// This is a wall-clock limit. Each step costs at least 20 ms of real time but moves the
		// looper 100 ms. For example, run(1000) takes at most 50 steps, which is at most 5 s of
		// looper time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs the device until the condition holds or the real time is over; says which. */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// A condition that already holds returns true without a step. The time limit is only
		// checked after the condition fails.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Keeps the app's AsyncTasks waiting, as a busy device would, until the latch is counted down. */
	public static CountDownLatch holdTasks() {
		CountDownLatch busy = new CountDownLatch(1);
		// The serial executor runs one task at a time, so every task queued on it after this one
		// waits until the latch counts down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return busy;
	}

	/** The foreground screen as it shows, surfaces included. */
	public Bitmap screen() {
		// This needs an activity in the foreground; shotIfChanged checks for one first.
		View root = foreground().getWindow().getDecorView();
		// createBitmap rejects a zero size, which the decor view has before its first layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		// View.draw leaves a SurfaceView's area empty, so the posted frames are painted over it
		// afterwards.
		drawSurfaces(root, canvas);
		return b;
	}

	private static void drawSurfaces(View v, Canvas canvas) {
		// Only this view's own visibility is checked; a hidden view skips its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof SurfaceView) {
			// This relies on BitmapSurfaceView being the registered shadow for SurfaceView and its
			// subclasses, such as VideoView.
			Bitmap s = ((HostShadows.BitmapSurfaceView) Shadow.extract(v)).getBitmap();
			if (s != null) {
				int[] at = new int[2];
				// Window coordinates match the decor view's canvas, whose origin is the window's.
				v.getLocationInWindow(at);
				canvas.save();
				canvas.clipRect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
				canvas.drawBitmap(s, at[0], at[1], null);
				canvas.restore();
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
			}
		}
	}

	/** Writes the screen to a numbered PNG when it differs from the last one written. */
	public File shotIfChanged() {
		if (foreground() == null) {
			return null;
		}
		Bitmap b = screen();
		if (last != null && last.sameAs(b)) {
			return null;
		}
		last = b;
		// An example name is screen-007-MainActivity.png. The number is padded to three digits and
		// grows wider after 999.
		return shot(b, String.format("screen-%03d-%s.png", ++shotNo, foreground().getClass().getSimpleName()));
	}

	public File shot(Bitmap b, String name) {
		shots.mkdirs();
		File f = new File(shots, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("screenshot " + f);
		return f;
	}
}
