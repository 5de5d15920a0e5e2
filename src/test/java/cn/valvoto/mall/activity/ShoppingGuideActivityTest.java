/*
 * Checks the vertical shopping guide tab: the floor list and its shop rows, the filter box with
 * its result overlay, and a row tap that races a newer search. guide() launches the app and taps
 * the guide button for either orientation. top() reads the shown activity from that orientation's
 * ShoppingGuideGroupTab group. rows() turns a list's shown rows into strings. search() runs the
 * filter checks for a given box and list.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class ShoppingGuideActivityTest {

	/** Starts the synced device's app as the splash does and taps its guide menu button. */
	public static Device guide(Device d) throws Exception {
		d.launch();
		// The splash must reach a TabActivity within 20 s; the horizontal and vertical main
		// screens are told apart below.
		assertTrue(d.until(() -> d.foreground() instanceof android.app.TabActivity, 20000));
		Activity main = d.foreground();
		View[] menu = new View[1];
		// The one-element array lets the waiting lambda hand back the view it found, since a
		// lambda cannot assign a local variable.
		assertTrue(d.until(() -> (menu[0] = main instanceof MainActivity ? ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(0)
				: main.findViewById(R.id.rb_H1C).findViewWithTag("H1CA")) != null, 20000));
		menu[0].performClick();
		d.step();
		return d;
	}

	/** The activity the orientation's guide tab shows on top: the guide, or a map it opened. */
	public static Activity top(boolean vertical) {
		// Reads the group from a static field of the orientation's ShoppingGuideGroupTab class.
		ActivityGroup g = vertical ? com.valvoto.fmt_mall_haile.ShoppingGuideGroupTab.group
				: com.valvoto.fmt_mall_haile_h.ShoppingGuideGroupTab.group;
		return g.getLocalActivityManager().getCurrentActivity();
	}

	/** The texts each shown row of the list holds, joined by spaces. */
	public static List<String> rows(Device d, ListView list) {
		// One step first lets pending list work run, so the children reflect the latest adapter
		// data.
		d.step();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			String s = "";
			for (int j = 0; j < row.getChildCount(); j++) {
				// Empty TextViews are skipped and the rest are joined by single spaces. For
				// example, name, unit and floor give "Cafe Latte A202 2F". Only the row's direct
				// children are read.
				if (row.getChildAt(j) instanceof TextView && ((TextView) row.getChildAt(j)).length() > 0) {
					s += (s.isEmpty() ? "" : " ") + ((TextView) row.getChildAt(j)).getText();
				}
			}
			rows.add(s);
		}
		return rows;
	}

	@Test
	public void aTappedFloorListsItsShopsBesideThe2GAds() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		Activity sg = top(true);
		ListView shops = (ListView) sg.findViewById(R.id.listView_2E_shop);
		assertEquals(Arrays.asList("Red Apparel A101", "Noodle House A102", "Pixel Digital A103"), rows(d, shops));
		((ListView) sg.findViewById(R.id.listView_2C_floor)).performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Blue Denim A201", "Cafe Latte A202", "Sound Lab A203"), rows(d, shops));
		ImageView logo = (ImageView) shops.getChildAt(0).findViewById(R.id.shop_logo);
		// The first row's logo loads asynchronously; the wait ends when its drawable's intrinsic
		// width is 96.
		assertTrue(d.until(() -> logo.getDrawable().getIntrinsicWidth() == 96, 5000));
		// Both scroll arrows must report a handled click.
		assertTrue(sg.findViewById(R.id.ivDown_2F).performClick());
		assertTrue(sg.findViewById(R.id.ivUp_2D).performClick());
		d.run(500);
		assertEquals(1, ((ViewPager) sg.findViewById(R.id.pagerAds_2G)).getAdapter().getCount());
	}

	@Test
	public void theFilterListsMatchingShopsWithTheirFloorAndANoResultTapOnlyClosesTheSearch() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		Activity sg = top(true);
		search(d, sg, R.id.textView2B_filter, R.id.listView_2B_search, sg.getString(R.string.noresult));
		// After the no-result tap, the same guide stays on top and no activity has been started.
		assertSame(sg, top(true));
		assertNull(shadowOf(d.app).getNextStartedActivity());
	}

	@Test
	public void clearingTheBoxBeforeItsSearchRunsClosesTheSearch() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		Activity sg = top(true);
		EditText filter = (EditText) sg.findViewById(R.id.textView2B_filter);
		View overlay = (View) sg.findViewById(R.id.listView_2B_search).getParent();
		filter.setText("Ca");
		d.step();
		// The box is cleared after a step but before the "Ca" search shows anything. The overlay
		// must be hidden at once and still hidden after a second of looper time and more device
		// time.
		filter.setText("");
		assertEquals(View.GONE, overlay.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		d.run(500);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void aRowTappedWhileTheNextSearchRunsOpensTheShopItShows() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		Activity sg = top(true);
		EditText filter = (EditText) sg.findViewById(R.id.textView2B_filter);
		ListView results = (ListView) sg.findViewById(R.id.listView_2B_search);
		filter.setText("e");
		// Waits for at least three rows from the "e" search and remembers row 2's text.
		assertTrue(d.until(() -> rows(d, results).size() > 2, 5000));
		String shown = rows(d, results).get(2);
		// the next search has queried, and its result is not yet on the UI thread (a busy device
		// keeps the search from running while the clock moves on)
		CountDownLatch busy = Device.holdTasks();
		filter.setText("Ca");
		// 600 ms of main looper time pass before the latch is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		busy.countDown();
		CountDownLatch queried = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only after
		// the tasks queued before it; the wait ends once those have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(queried::countDown);
		assertTrue(queried.await(10, TimeUnit.SECONDS));
		// Row 2 is tapped while the list still shows the first search's rows. The opened shop's
		// name, read through the shop_id extra, must start the remembered row text.
		results.performItemClick(results.getChildAt(2), 2, 0);
		d.step();
		DataSourceShop shops = new DataSourceShop(d.app);
		String name = shops.getById(top(true).getIntent().getLongExtra("shop_id", 0)).name;
		shops.close();
		assertTrue(shown, shown.startsWith(name + " "));
	}

	/**
	 * Types a name part and then a text no shop has into the guide's filter box, checks the rows
	 * each search shows, and taps the "no result" row: the search closes.
	 */
	public static void search(Device d, Activity sg, int box, int list, String noResult) {
		EditText filter = (EditText) sg.findViewById(box);
		ListView results = (ListView) sg.findViewById(list);
		filter.setText("Ca");
		// "Ca" must leave exactly one row, the matching shop with its floor.
		assertTrue(d.until(() -> rows(d, results).equals(Arrays.asList("Cafe Latte A202 2F")), 5000));
		filter.setText("zz");
		assertTrue(d.until(() -> rows(d, results).equals(Arrays.asList(noResult)), 5000));
		// The tap passes a null view and position 0. Afterwards the list's parent must be hidden
		// and the box empty.
		results.performItemClick(null, 0, 0);
		d.step();
		assertEquals(View.GONE, ((View) results.getParent()).getVisibility());
		assertEquals("", filter.getText().toString());
	}
}
