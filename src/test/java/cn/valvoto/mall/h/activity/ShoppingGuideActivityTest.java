/*
 * Tests the shopping guide tab of the horizontal kiosk, using the guide, top, rows and search
 * helpers of the other ShoppingGuideActivityTest. The tests tap a floor to list its shops beside
 * the H2G ads, and tap a search result while a newer search is held on a busy device. They also
 * check that a search with no match, when tapped, only closes the search.
 */
package cn.valvoto.mall.h.activity;

import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.guide;
import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.rows;
import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.valvoto.fmt_mall_haile_h.MapActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ShoppingGuideActivityTest {

	@Test
	public void aTappedFloorListsItsShopsBesideTheH2GAds() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.HORIZONTAL));
		Activity sg = top(false);
		ListView shops = (ListView) sg.findViewById(R.id.listView_H2E_shop);
		((ListView) sg.findViewById(R.id.listView_H2C_floor)).performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Blue Denim A201", "Cafe Latte A202", "Sound Lab A203"), rows(d, shops));
		// performClick returns true only when a click listener ran, so both arrows must have one.
		assertTrue(sg.findViewById(R.id.ivDown_H2F).performClick());
		assertTrue(sg.findViewById(R.id.ivUp_H2D).performClick());
		ViewPager ads = (ViewPager) sg.findViewById(R.id.pagerAds_H2G);
		// The H2G pager ends with exactly one ad page.
		assertTrue(d.until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1, 5000));
	}

	@Test
	public void aResultTappedWhileTheNextSearchRunsOpensTheShopItShows() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.HORIZONTAL));
		Activity sg = top(false);
		EditText filter = (EditText) sg.findViewById(R.id.txt_H2B_search);
		ListView results = (ListView) sg.findViewById(R.id.listView_H2B_search);
		filter.setText("Ca");
		// "Ca" matches Cafe Latte alone, listed with its floor.
		assertTrue(d.until(() -> rows(d, results).equals(Arrays.asList("Cafe Latte A202 2F")), 5000));
		// the next search starts half a second on, on a busy device; the shown row is tapped once
		// the search has run in the background, before its result reaches the UI thread
		CountDownLatch busy = Device.holdTasks(), searched = new CountDownLatch(1);
		filter.setText("zz");
		// 600 ms of looper time passes the half-second delay before the next search starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		busy.countDown();
		// The serial executor runs tasks in order, so this countdown runs only after the search
		// queued ahead of it.
		AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
		assertTrue(searched.await(5, TimeUnit.SECONDS));
		// The list still shows the "Ca" row, and the tap must open that shop.
		results.performItemClick(results.getChildAt(0), 0, 0);
		d.step();
		assertEquals(MapActivity.class, top(false).getClass());
		// 22 is the shop_id expected for Cafe Latte.
		assertEquals(22L, top(false).getIntent().getLongExtra("shop_id", 0));
	}

	@Test
	public void theFilterListsMatchingShopsWithTheirFloorAndANoResultTapOnlyClosesTheSearch() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.HORIZONTAL));
		Activity sg = top(false);
		cn.valvoto.mall.activity.ShoppingGuideActivityTest.search(d, sg, R.id.txt_H2B_search, R.id.listView_H2B_search, "No result");
		// The guide is still the top activity: tapping the no-result row opened nothing.
		assertSame(sg, top(false));
	}
}
