package com.valvoto.fmt_mall_haile_h;

import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.guide;
import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.top;
import static com.valvoto.fmt_mall_haile.MapActivityTest.floorOneBelowFloorTwo;
import static com.valvoto.fmt_mall_haile.MapActivityTest.markers;
import static com.valvoto.fmt_mall_haile.MapActivityTest.routes;
import static com.valvoto.fmt_mall_haile.MapActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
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

import cn.valvoto.data.dbhelper.HelperFloor;
import cn.valvoto.data.dbhelper.HelperLocation;
import cn.valvoto.data.dbhelper.HelperRoute;
import cn.valvoto.data.source.DataSourceLocation;
import cn.valvoto.data.source.DataSourceSegment;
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
		ViewPager pictures = (ViewPager) map.findViewById(R.id.shopDetailImage);
		map.findViewById(R.id.lefebtn).performClick();
		tap(sf, 250, 200);
		assertEquals(Arrays.asList("1: 620,753 -> 780,223", "2: 780,225 -> 200,205"), routes(sf));
		assertEquals(0, pictures.getCurrentItem());
		map.findViewById(R.id.lefebtn).performClick();
		assertEquals(1, pictures.getCurrentItem());
		((CheckBox) map.findViewById(R.id.cbWC_h)).setChecked(true);
		assertEquals(2, markers(sf));
		((CheckBox) map.findViewById(R.id.cbleft_h)).setChecked(true);
		assertEquals(2, markers(sf));
		((CheckBox) map.findViewById(R.id.cbback_h)).setChecked(true);
		d.step();
		assertTrue(sg.findViewById(R.id.listView_H2E_shop).isAttachedToWindow());
		assertFalse(sf.isAttachedToWindow());
	}

	@Test
	public void goingDownATapOnTheTerminalsFloorIsRoutedOnThatFloorsMapAndAMissingSegmentLeavesItBlank() throws Exception {
		Device d = Kiosk.synced(Kiosk.HORIZONTAL);
		floorOneBelowFloorTwo(d);
		Activity map = fromSearch(guide(d), "Cafe");
		View sf = map.findViewById(R.id.map_surfaceview_h);
		tap(sf, 250, 638);
		assertEquals(Arrays.asList("1: 620,753 -> 200,643", "2:"), routes(sf));
		((CheckBox) map.findViewById(R.id.cbback_h)).setChecked(true);
		d.step();
		DataSourceSegment segments = new DataSourceSegment(d.app);
		segments.delete(segments.getById(8L));
		segments.close();
		assertEquals(Arrays.asList("1:", "2: 780,225 -> 440,205"), routes(fromSearch(d, "Cafe").findViewById(R.id.map_surfaceview_h)));
	}

	/** Floor 1 becomes another building above floor 2, floor 2 loses its stairs, and a new floor 3 of floor 2's building has stairs and a lift. */
	@Test
	public void goingDownThreeFloorsTheLastLegRunsFromTheShopFloorsLift() throws Exception {
		Device d = Kiosk.synced(Kiosk.HORIZONTAL);
		SQLiteDatabase floors = new HelperFloor(d.app).getWritableDatabase();
		floors.execSQL("UPDATE floor SET level = 'B', ordering = 3 WHERE _id = 1");
		floors.execSQL("INSERT INTO floor (_id, mall_id, level, ordering, layout_file, main_file) VALUES (3, 1, 'A', 0, 'F1_map.png', 'F1_thumb.png')");
		SQLiteDatabase locations = new HelperLocation(d.app).getWritableDatabase();
		locations.execSQL("DELETE FROM location WHERE _id = 34");
		locations.execSQL("INSERT INTO location (_id, item_id, location_type_id, floor_id, position_x, position_y) VALUES (41, 57, 3, 3, 780, 330), (42, 58, 6, 3, 780, 120)");
		new HelperRoute(d.app).getWritableDatabase().execSQL("INSERT INTO route (_id, location_start, location_end, segments) VALUES (98, 2, 33, '2,8'), (99, 41, 42, '8,9')");
		View sf = fromSearch(guide(d), "Cafe").findViewById(R.id.map_surfaceview_h);
		assertEquals(Arrays.asList("1: 620,1191 -> 780,871", "3: 780,748 -> 780,223", "2: 780,225 -> 440,205"), routes(sf));
	}

	@Test
	public void aRouteWithAMissingSegmentLeavesItsFloorBlankAndATargetFloorWithoutALiftGetsNoRoute() throws Exception {
		Device d = Kiosk.synced(Kiosk.HORIZONTAL);
		DataSourceSegment segments = new DataSourceSegment(d.app);
		segments.delete(segments.getById(8L));
		segments.delete(segments.getById(16L));
		segments.close();
		Activity map = fromSearch(guide(d), "Cafe");
		View sf = map.findViewById(R.id.map_surfaceview_h);
		assertEquals(Arrays.asList("1:", "2:"), routes(sf));
		tap(sf, 250, 200);
		assertEquals(Arrays.asList("1:", "2: 780,225 -> 200,205"), routes(sf));
		((CheckBox) map.findViewById(R.id.cbback_h)).setChecked(true);
		d.step();
		DataSourceLocation locations = new DataSourceLocation(d.app);
		locations.delete(locations.getById(32L));
		locations.close();
		assertEquals(Arrays.asList(), routes(fromSearch(d, "Cafe").findViewById(R.id.map_surfaceview_h)));
	}

	private static Activity fromSearch(Device d, String name) {
		Activity sg = ShoppingGuideGroupTab.group.getLocalActivityManager().getActivity("ShoppingGuideActivity");
		((EditText) sg.findViewById(R.id.txt_H2B_search)).setText(name);
		ListView results = (ListView) sg.findViewById(R.id.listView_H2B_search);
		assertTrue(d.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, 5000));
		results.performItemClick(null, 0, 0);
		d.step();
		assertTrue(top(false) instanceof MapActivity);
		return top(false);
	}
}
