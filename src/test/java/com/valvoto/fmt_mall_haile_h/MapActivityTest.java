package com.valvoto.fmt_mall_haile_h;

import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.guide;
import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.top;
import static com.valvoto.fmt_mall_haile.MapActivityTest.markers;
import static com.valvoto.fmt_mall_haile.MapActivityTest.routes;
import static com.valvoto.fmt_mall_haile.MapActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MapActivityTest {

	@After
	public void endDrawThreads() {
		new com.valvoto.fmt_mall_haile.MapActivityTest().endDrawThreads();
	}

	@Test
	public void aShopOnTheTerminalsFloorIsRoutedFromHereOnThatFloor() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.HORIZONTAL));
		Activity sg = top(false);
		((ListView) sg.findViewById(R.id.listView_H2E_shop)).performItemClick(null, 1, 0);
		d.step();
		assertTrue(top(false) instanceof MapActivity);
		assertEquals(Arrays.asList("1: 620,315 -> 440,205"), routes(top(false).findViewById(R.id.map_surfaceview_h)));
		ViewGroup scroll = (ViewGroup) top(false).findViewById(R.id.mapscroll_h);
		d.step();
		assertTrue("the one floor's map fits in view", scroll.getChildAt(0).getHeight() <= scroll.getHeight());
	}

	@Test
	public void aShopOnAnotherFloorIsRoutedToTheLiftAndOnFromTheLiftThere() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.HORIZONTAL));
		View sf = fromSearch(d, "Cafe").findViewById(R.id.map_surfaceview_h);
		assertEquals(Arrays.asList("1: 620,753 -> 780,223", "2: 780,225 -> 440,205"), routes(sf));
	}

	@Test
	public void onTheMapATapReroutesTheBoxesMarkFacilitiesAndBackReturnsToTheGuide() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.HORIZONTAL));
		Activity sg = top(false);
		Activity map = fromSearch(d, "Cafe");
		View sf = map.findViewById(R.id.map_surfaceview_h);
		tap(sf, 250, 200);
		assertEquals(Arrays.asList("1: 620,753 -> 780,223", "2: 780,225 -> 200,205"), routes(sf));
		((CheckBox) map.findViewById(R.id.cbWC_h)).setChecked(true);
		assertEquals(2, markers(sf));
		((CheckBox) map.findViewById(R.id.cbleft_h)).setChecked(true);
		assertEquals(2, markers(sf));
		((CheckBox) map.findViewById(R.id.cbback_h)).setChecked(true);
		d.step();
		assertTrue(sg.findViewById(R.id.listView_H2E_shop).isAttachedToWindow());
		assertFalse(sf.isAttachedToWindow());
	}

	private static Activity fromSearch(Device d, String name) {
		Activity sg = top(false);
		((EditText) sg.findViewById(R.id.txt_H2B_search)).setText(name);
		ListView results = (ListView) sg.findViewById(R.id.listView_H2B_search);
		assertTrue(d.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, 5000));
		results.performItemClick(null, 0, 0);
		d.step();
		assertTrue(top(false) instanceof MapActivity);
		return top(false);
	}
}
