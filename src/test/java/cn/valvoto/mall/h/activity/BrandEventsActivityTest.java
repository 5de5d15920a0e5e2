/*
 * Tests the brand events tab of the horizontal main screen. It checks the event pager, the brand
 * list under it and the voucher request sent to the stub server. open() clicks the H1CB menu box,
 * takes the tab from main's local activity manager and keeps the pager, list and server in fields.
 * tapRow(), scrolled() and askVoucher() read those fields, so open() must run first. Voucher
 * requests are counted from the server's request log, which lets a test see whether the button
 * sent anything.
 */
package cn.valvoto.mall.h.activity;

import static cn.valvoto.mall.activity.BrandEventsActivityTest.A101;
import static cn.valvoto.mall.activity.BrandEventsActivityTest.A201;
import static cn.valvoto.mall.activity.BrandEventsActivityTest.E1;
import static cn.valvoto.mall.activity.BrandEventsActivityTest.E2;
import static cn.valvoto.mall.activity.BrandEventsActivityTest.corner;
import static cn.valvoto.mall.activity.BrandEventsActivityTest.moreEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valvoto.data.dbhelper.HelperEvent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.view.HorizontalListView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BrandEventsActivityTest {
	private Device device;
	private BrandEventsActivity be;
	private JazzyViewPager pager;
	private HorizontalListView list;
	/**
	 * Stub server of the synced kiosk; its request log is what vouchers() counts.
	 */
	private StubServer server;

	/** The horizontal main screen after a sync, with the brand events box ticked in the menu. */
	private void open() throws Exception {
		server = Kiosk.server();
		new Screen_h(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.rb_H1C);
		assertTrue(device.until(() -> menu.findViewWithTag("H1CB") != null, 10000));
		menu.findViewWithTag("H1CB").performClick();
		// The events tab is a child activity of main itself, not of a group tab.
		be = (BrandEventsActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(device.until(() -> be.findViewById(R.id.pagerEvent) != null
				&& ((JazzyViewPager) be.findViewById(R.id.pagerEvent)).getAdapter() != null, 10000));
		// Gives the pager and list another second to fill after the adapter appears.
		device.run(1000);
		pager = (JazzyViewPager) be.findViewById(R.id.pagerEvent);
		list = (HorizontalListView) be.findViewById(R.id.list_H4A_brands);
	}

	/** A finger's tap on the list's row i. */
	private void tapRow(int i) {
		View row = list.getChildAt(i);
		// Centre of the row in the list's coordinates. The row's left and right edges locate it,
		// and half its height is taken as y.
		float x = (row.getLeft() + row.getRight()) / 2f, y = row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN then UP 50 ms later at the same point, so the list sees a tap and not a drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		device.run(1000);
	}

	/** How far the list is scrolled: the first row's position (its icon's tag) and left edge. */
	private int scrolled() {
		ViewGroup first = (ViewGroup) list.getChildAt(0);
		// Scroll offset, computed as the first row's index times the row width, minus its left
		// edge. For example, tag 1, width 200 and left -50 give 250. This assumes every row has
		// the same width.
		return (Integer) first.getChildAt(0).getTag() * first.getWidth() - first.getLeft();
	}

	/** Types the address and presses the voucher button; the voucher.php requests it made. */
	private long askVoucher(String email) {
		long before = vouchers();
		((EditText) be.findViewById(R.id.et_email)).setText(email);
		be.findViewById(R.id.ibGetVoucher).performClick();
		// The result of until is ignored. When nothing is sent, the wait runs the full 5000 and
		// the method returns 0.
		device.until(() -> vouchers() > before, 5000);
		// Lets the response and any dialog arrive before counting and asserting.
		device.run(1000);
		return vouchers() - before;
	}

	private long vouchers() {
		// Counts every logged request whose text contains /voucher.php.
		return server.requests().stream().filter(r -> r.contains("/voucher.php")).count();
	}

	@Test
	public void thePagerShowsTheEventsAboveTheirBrands() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		open();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(E1, corner(pager.findViewFromObject(0)));
		assertEquals(A101, corner(list.getChildAt(0)));
		assertEquals(E2, corner(pager.findViewFromObject(1)));
		assertEquals(A201, corner(list.getChildAt(1)));
		// Idles the main looper one second past the pager's page duration, so its automatic turn
		// to page 1 has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Setting.PAGER_DEFAULT_DURATION + 1));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theArrowsScrollALongBrandList() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		// Adds enough events and brands that the list is wider than the screen and can scroll.
		moreEvents(device, 101, 116, null);
		open();
		assertEquals(0, scrolled());
		be.findViewById(R.id.ivRight).performClick();
		device.run(1000);
		// One right-arrow tap scrolls the list by 300, as scrolled() measures it; the left arrow
		// returns it to 0.
		assertEquals(300, scrolled());
		be.findViewById(R.id.ivLeft).performClick();
		device.run(1000);
		assertEquals(0, scrolled());
	}

	@Test
	public void tappingABrandShowsItsEventPage() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		open();
		tapRow(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void anAddressSentForTheShownShopGetsTheVoucherDialog() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		open();
		assertEquals(1, askVoucher("visitor+1@example.com"));
		// the main screen's network check may GET / meanwhile: take the last voucher request
		String last = server.requests().stream().filter(r -> r.contains("/voucher.php")).reduce((a, b) -> b).get();
		// The address goes with shop_id 11, the shop of the page shown first.
		assertTrue(last, last.endsWith("/voucher.php email=visitor+1@example.com shop_id=11"));
		// The email field is emptied after a successful send.
		assertEquals("", ((EditText) be.findViewById(R.id.et_email)).getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(be.getString(R.string.voucher_get), shadowOf(dialog).getTitle().toString());
		assertEquals(be.getString(R.string.voucher_send_complete), shadowOf(dialog).getMessage().toString());
		assertEquals(be.getString(R.string.voucher_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void aBadAddressOrAFailedSendShowsNoDialog() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		open();
		// An empty address and one without '@' each still send exactly one request. Neither may
		// leave a dialog behind.
		assertEquals(1, askVoucher(""));
		assertEquals(1, askVoucher("visitor.example.com"));
		// Points the API at port 9 on the local host, so the stub server never sees this request.
		// askVoucher waits its full 5000 and returns 0, which is why its count is not checked.
		Setting.API_URL = "http://127.0.0.1:9/";
		askVoucher("visitor@example.com");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withNoEventsTheVoucherButtonAsksForNothing() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		HelperEvent stored = new HelperEvent(device.app);
		// Clears the events table before the tab opens, so the pager starts with no pages.
		stored.getWritableDatabase().delete(HelperEvent.TABLE_NAME, null, null);
		stored.close();
		open();
		assertEquals(0, pager.getAdapter().getCount());
		// No request is sent; askVoucher waits out its 5000 limit and returns 0.
		assertEquals(0, askVoucher("visitor@example.com"));
	}

	@Test
	public void anEventWithoutABrandShowsAnEmptyRow() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		// Adds a third event. The test expects it to have no brand row content (corner 0) and to
		// show E1's corner on its page.
		moreEvents(device, 3, 3, 900L);
		open();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, corner(list.getChildAt(2)));
		tapRow(2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(E1, corner(pager.findViewFromObject(2)));
	}
}
