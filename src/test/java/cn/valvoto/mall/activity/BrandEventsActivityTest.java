/*
 * Tests the brand events tab. The pager shows each current event's banner and list row i shows the
 * brand of page i. The pager turns by itself, and the arrows scroll a long list. A row tap turns
 * the pager to that brand's event, and an event whose shop is missing is left out. Images are
 * identified by the colour of a pixel near their corner.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.data.Event;
import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceEvent;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class BrandEventsActivityTest {
	/** Corner colours of the example's banners e1, e2 and icons of A101 (event 1), A201 (event 2). */
	public static final int E1 = 0xff7fd22c, E2 = 0xff7f2cd2, A101 = 0xffd64141, A201 = 0xff41d6d6;

	/** The vertical main screen after a sync, with the brand events tab picked in the menu. */
	static BrandEventsActivity open(Device device) {
		new Screen(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		((RadioButton) main.findViewById(1)).performClick();
		// The tab's activity comes from MainActivity's LocalActivityManager; the pager's adapter
		// is set some time later, so the test polls up to 10 s and then waits another second for
		// images.
		BrandEventsActivity be = (BrandEventsActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(device.until(() -> be.findViewById(R.id.pagerEvent) != null
				&& ((JazzyViewPager) be.findViewById(R.id.pagerEvent)).getAdapter() != null, 10000));
		device.run(1000);
		return be;
	}

	/** The corner pixel of the image a view shows, 0 if none. */
	public static int corner(View v) {
		// Follows first children down to a leaf, which must be an ImageView; pixel (1, 1) lies
		// just inside the corner, and a drawable that is not a BitmapDrawable gives 0.
		while (v instanceof ViewGroup) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		Object d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	/**
	 * Saves current events from..to with banner e1.png, as a sync would: each for a new shop with
	 * A101's icon, or, given shopOffset, for the missing shop id + shopOffset.
	 */
	public static void moreEvents(Device device, int from, int to, Long shopOffset) {
		DataSourceShop shops = new DataSourceShop(device.app);
		DataSourceEvent events = new DataSourceEvent(device.app);
		for (long id = from; id <= to; id++) {
			if (shopOffset == null) {
				Shop s = shops.getById(11L);
				s.shop_id = id;
				shops.save(s);
			}
			Event e = new Event();
			e.event_id = id;
			e.mall_id = 1L;
			// With shopOffset 900, for example, event 3 refers to shop 903, which no row has.
			e.shop_id = shopOffset == null ? id : id + shopOffset;
			// An end far in the future keeps each added event current.
			e.end = Long.MAX_VALUE / 2;
			e.image_main = "e1.png";
			events.save(e);
		}
		shops.close();
		events.close();
	}

	@Test
	public void thePagerShowsTheEventsBesideTheirBrands() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		DataSourceShop shops = new DataSourceShop(device.app);
		assertEquals(2L, (long) shops.getFromShopListIds(new String[] {"21"}).get(0).floor_id);
		assertEquals(2L, (long) shops.getFromShopIds(new String[] {"21"}).get(0).floor_id);
		shops.close();
		BrandEventsActivity be = open(device);
		JazzyViewPager pager = (JazzyViewPager) be.findViewById(R.id.pagerEvent);
		ListView list = (ListView) be.findViewById(R.id.list_4A_brands);
		// The example holds two events, so two pages and two brand rows.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, list.getCount());
		// row i is the brand of the event on page i
		assertEquals(E1, corner(pager.findViewFromObject(0)));
		assertEquals(A101, corner(list.getChildAt(0)));
		assertEquals(E2, corner(pager.findViewFromObject(1)));
		assertEquals(A201, corner(list.getChildAt(1)));
		// Advancing the main looper 11 seconds lets the pager turn by itself from page 0 to page
		// 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, pager.getCurrentItem());
		// nothing shows the voucher panel in this orientation
		assertEquals(View.GONE, be.findViewById(R.id.rl_4C_voucher).getVisibility());
	}

	@Test
	public void theArrowsScrollALongBrandList() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		moreEvents(device, 101, 116, null);
		BrandEventsActivity be = open(device);
		ListView list = (ListView) be.findViewById(R.id.list_4A_brands);
		// The two example events plus the 16 added, 101 to 116, give 18 rows, more than fit, so
		// the arrows have room to scroll.
		assertEquals(18, list.getCount());
		be.findViewById(R.id.ivDown).performClick();
		device.run(1000);
		assertTrue(list.getFirstVisiblePosition() > 0);
		be.findViewById(R.id.ivUp).performClick();
		device.run(1000);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void tappingABrandShowsItsEventPage() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		BrandEventsActivity be = open(device);
		JazzyViewPager pager = (JazzyViewPager) be.findViewById(R.id.pagerEvent);
		ListView list = (ListView) be.findViewById(R.id.list_4A_brands);
		// Tapping row 1 turns the pager to page 1, the event of that brand.
		list.performItemClick(list.getChildAt(1), 1, 0);
		device.run(500);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void anEventWithoutABrandIsLeftOut() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		// Event 3 refers to shop 903; both counts stay at 2, so the event is dropped from pager
		// and list alike.
		moreEvents(device, 3, 3, 900L);
		BrandEventsActivity be = open(device);
		assertEquals(2, ((JazzyViewPager) be.findViewById(R.id.pagerEvent)).getAdapter().getCount());
		assertEquals(2, ((ListView) be.findViewById(R.id.list_4A_brands)).getCount());
	}
}
