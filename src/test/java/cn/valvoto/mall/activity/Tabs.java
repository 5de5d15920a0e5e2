package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

/**
 * The main screen's menu tabs as a visitor uses them (vertical or horizontal kiosk on the synced
 * example data), and what their pagers show over the device's clock.
 */
public class Tabs {
	public final Device device;
	public final boolean vertical;
	/**
	 * Null until start.
	 */
	public ActivityGroup main;

	/** A device synced from the stand-in server; {@link #start} opens its main screen. */
	public Tabs(boolean vertical) throws Exception {
		this.vertical = vertical;
		device = Kiosk.synced(vertical ? Kiosk.VERTICAL : Kiosk.HORIZONTAL);
	}

	public Tabs start() {
		if (vertical) {
			// The orientation's Screen is made before the main screen starts.
			new Screen(device.app);
		} else {
			new Screen_h(device.app);
		}
		main = (ActivityGroup) device.start(new Intent(device.app,
				vertical ? MainActivity.class : cn.valvoto.mall.h.activity.MainActivity.class));
		return this;
	}

	/** Taps menu button 0-5 (vertical radio id, horizontal H1CA-H1CF) and returns the tab's activity. */
	public Activity open(int menu) {
		View[] button = new View[1];
		// Horizontal buttons are tagged by letter, e.g. menu 3 finds "H1CD"; the array lets the
		// lambda keep the found view.
		assertTrue(device.until(() -> (button[0] = vertical ? main.findViewById(menu)
				: main.findViewById(R.id.rb_H1C).findViewWithTag("H1C" + "ABCDEF".charAt(menu))) != null, 20000));
		button[0].performClick();
		device.step();
		// The group's current activity is the tab just opened.
		return main.getLocalActivityManager().getCurrentActivity();
	}


	/** The home button: back to the home tab. */
	public void home() {
		main.findViewById(R.id.btn_home).performClick();
		device.step();
	}

	public static JazzyViewPager[] pagers(Activity tab, int... ids) {
		JazzyViewPager[] p = new JazzyViewPager[ids.length];
		for (int i = 0; i < ids.length; i++) {
			p[i] = (JazzyViewPager) tab.findViewById(ids[i]);
		}
		return p;
	}

	public static int[] pages(JazzyViewPager... pagers) {
		int[] at = new int[pagers.length];
		for (int i = 0; i < pagers.length; i++) {
			at[i] = pagers[i].getCurrentItem();
		}
		return at;
	}

	/** Runs the device until each pager shows its current page; the clock at which each did. */
	public long[] shown(JazzyViewPager... pagers) {
		long[] at = new long[pagers.length];
		assertTrue(device.until(() -> {
			boolean all = true;
			for (int i = 0; i < pagers.length; i++) {
				// Records only the first clock time a pager's current page appears; 0 marks not
				// yet shown.
				if (at[i] == 0 && pagers[i].findViewFromObject(pagers[i].getCurrentItem()) != null) {
					at[i] = SystemClock.uptimeMillis();
				}
				all &= at[i] != 0;
			}
			return all;
		}, 20000));
		return at;
	}

	/** Runs the device for the given clock time; per pager, each page change as {page, clock}. */
	public List<List<long[]>> watch(int seconds, JazzyViewPager... pagers) {
		List<List<long[]>> moves = new ArrayList<>();
		int[] at = pages(pagers);
		for (JazzyViewPager p : pagers) {
			moves.add(new ArrayList<>());
		}
		// Change times are taken after each step, so they are accurate only to one step.
		for (long end = SystemClock.uptimeMillis() + seconds * 1000L; SystemClock.uptimeMillis() < end;) {
			device.step();
			for (int i = 0; i < pagers.length; i++) {
				if (pagers[i].getCurrentItem() != at[i]) {
					at[i] = pagers[i].getCurrentItem();
					moves.get(i).add(new long[] { at[i], SystemClock.uptimeMillis() });
				}
			}
		}
		return moves;
	}

	/**
	 * Two-page pagers shown from the given clock times: page 0 stays the given seconds (its 5 s
	 * unless the code sets another first interval), page 1 its 8 s (the example rows' durations),
	 * then page 0 comes back.
	 */
	public void assertScrollsByDuration(long[] shownAt, int[] first, JazzyViewPager... pagers) {
		// Watches the longest first interval plus 9 s, e.g. 5 + 9 = 14 s: 5 s on page 0, 8 s on
		// page 1 and 1 s spare.
		List<List<long[]>> moves = watch(Arrays.stream(first).max().getAsInt() + 9, pagers);
		for (int i = 0; i < pagers.length; i++) {
			List<long[]> m = moves.get(i);
			assertTrue("pager " + i + " moves", m.size() >= 2);
			assertEquals(1, m.get(0)[0]);
			// The first move may land within 300 ms of the expected time, the second within 150
			// ms.
			assertEquals(first[i] * 1000, m.get(0)[1] - shownAt[i], 300);
			assertEquals(0, m.get(1)[0]);
			assertEquals(8000, m.get(1)[1] - m.get(0)[1], 150);
		}
	}

	/** Opens the tab, goes home: its pagers stand still; opening it again restarts them. */
	public void assertPausedAwayAndRestarted(int menu, int... ids) {
		Activity tab = open(menu);
		JazzyViewPager[] p = pagers(tab, ids);
		shown(p);
		home();
		// Twelve seconds at home is longer than a full 5 + 8 s cycle minus a page, and no pager
		// may move.
		watch(12, p).forEach(m -> assertTrue(m.isEmpty()));
		assertSame(tab, open(menu));
		// Six seconds after reopening gives exactly one move, so the 5-second first interval
		// starts again.
		watch(6, p).forEach(m -> assertEquals(1, m.size()));
	}

	/** Taps one arrow then the other: the pager moves one page each way. */
	public void assertArrows(Activity tab, JazzyViewPager pager, int left, int right) {
		int at = pager.getCurrentItem();
		// On the last page the left arrow is tapped first so the pager stays in range.
		boolean last = at == pager.getAdapter().getCount() - 1;
		tab.findViewById(last ? left : right).performClick();
		assertEquals(last ? at - 1 : at + 1, pager.getCurrentItem());
		tab.findViewById(last ? right : left).performClick();
		assertEquals(at, pager.getCurrentItem());
	}

	/** Runs the device until the pager's pages show these files under SAVE_PATH, in order. */
	public void assertShows(JazzyViewPager pager, String... files) {
		assertEquals(files.length, pager.getAdapter().getCount());
		for (int i = 0; i < files.length; i++) {
			int page = i;
			assertTrue(files[i], device.until(() -> shows((ImageView) pager.findViewFromObject(page), files[page]), 10000));
		}
	}

	public static boolean shows(ImageView view, String file) {
		Drawable d = view == null ? null : view.getDrawable();
		Bitmap want = null;
		// A missing or unreadable file leaves want null, so shows returns false and device.until
		// keeps polling.
		try (FileInputStream in = new FileInputStream(Setting.SAVE_PATH + file)) {
			want = BitmapFactory.decodeStream(in); // decodeFile's descriptor path is not thread-safe here
		} catch (IOException e) {
		}
		// sameAs compares size, config and pixels, not object identity.
		return d instanceof BitmapDrawable && want != null && ((BitmapDrawable) d).getBitmap().sameAs(want);
	}

	/** The view shows the given drawable resource. */
	public boolean showsResource(ImageView view, int drawable) {
		Drawable d = view.getDrawable();
		// Drawables from the same resource share one constant state.
		return d != null && d.getConstantState() == device.app.getDrawable(drawable).getConstantState();
	}
}
