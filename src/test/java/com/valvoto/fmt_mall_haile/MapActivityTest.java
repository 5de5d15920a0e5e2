/*
 * Syncs the vertical example from the stub server, opens MapActivity either from a floor's shop
 * list or from the search, and checks the routes it builds, the facility markers, the picture
 * pager, the back box and the frames its draw thread posts. Routes and markers are read by
 * reflection from the map surface's fields. Frames are read through the BitmapSurfaceView shadow,
 * waiting in real time with Device.until because a separate thread draws them. Several tests
 * change the synced database or files before guide opens the map, so the map loads the altered
 * data.
 */
package com.valvoto.fmt_mall_haile;

import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.guide;
import static cn.valvoto.mall.activity.ShoppingGuideActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import cn.valvoto.data.Floor;
import cn.valvoto.data.Segment;
import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.source.DataSourceLocation;
import cn.valvoto.data.source.DataSourceSegment;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.CountdownToAds;
import cn.valvoto.mall.activity.MainActivity;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.HostShadows;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Setting;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class MapActivityTest {

	/** Ends the draw threads of the maps a test left open, so they do not run on into later tests. */
	@After
	public void endDrawThreads() {
		// Every live thread in the JVM is scanned and matched by its class-name suffix, so draw
		// threads left over from any earlier test are ended too.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("MySurfaceView$DrawThread")) {
				ReflectionHelpers.setField(t, "running", false);
			}
		}
	}

	/** Orders floor 1 after floor 2, so the terminal's floor shows below the shop's: the way down. */
	public static void floorOneBelowFloorTwo(Device d) {
		DataSourceFloor floors = new DataSourceFloor(d.app);
		Floor first = floors.getById(1L);
		// Floor 1 is given ordering 3 and saved through the data source, so the map reads the new
		// order from the database.
		first.ordering = 3L;
		floors.save(first);
		floors.close();
	}

	/** Each floor's route on the map, as "floor: first point -> last point", in the map's order. */
	public static List<String> routes(View surface) {
		List<String> routes = new ArrayList<>();
		// Each entry of the surface's maps field has a floorid and a pathlist of "x,y" strings.
		// For example, a pathlist from "40.2,285.0" to "199.6,175.3" on floor 1 gives "1: 40,285
		// -> 200,175", and an empty pathlist gives "1:" with no trailing space, which the tests
		// compare against.
		for (Object mp : ReflectionHelpers.<List<?>>getField(surface, "maps")) {
			List<String> p = ReflectionHelpers.getField(mp, "pathlist");
			routes.add(ReflectionHelpers.getField(mp, "floorid") + ":" + (p.isEmpty() ? "" : " " + xy(p.get(0)) + " -> " + xy(p.get(p.size() - 1))));
		}
		return routes;
	}

	private static String xy(String point) {
		String[] xy = point.split(",");
		// Math.round on a float returns an int, so 199.5 becomes 200 and 285.4 becomes 285.
		return Math.round(Float.parseFloat(xy[0])) + "," + Math.round(Float.parseFloat(xy[1]));
	}

	/** Taps the surface where the user touches it. */
	public static void tap(View surface, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and one point, so the view sees a tap rather than a drag.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The facility markers the map shows. */
	public static int markers(View surface) {
		List<?> marks = ReflectionHelpers.getField(surface, "lifeList");
		// Returns 0 while the surface has no marker list yet.
		return marks == null ? 0 : marks.size();
	}

	/** The map opened by a tap on the shop's row in a floor's list: on its own, over the main screen. */
	private static Activity fromList(Device d, int floor, int row) {
		// The guide is found by its id in the group's LocalActivityManager, which
		// LocalActivities.getActivity answers.
		Activity sg = ShoppingGuideGroupTab.group.getLocalActivityManager().getActivity("ShoppingGuideActivity");
		((ListView) sg.findViewById(R.id.listView_2C_floor)).performItemClick(null, floor, 0);
		((ListView) sg.findViewById(R.id.listView_2E_shop)).performItemClick(null, row, 0);
		// One step lets Device take the started MapActivity from the app's queue and put it on top
		// of its stack.
		d.step();
		assertTrue(d.foreground() instanceof MapActivity);
		return d.foreground();
	}

	/** The map opened by a tap on the search's only result: inside the guide's tab. */
	private static Activity fromSearch(Device d, String name) {
		Activity sg = top(true);
		((EditText) sg.findViewById(R.id.textView2B_filter)).setText(name);
		ListView results = (ListView) sg.findViewById(R.id.listView_2B_search);
		// Waits up to 5 s of real time for the filter to leave exactly one row.
		assertTrue(d.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, 5000));
		results.performItemClick(null, 0, 0);
		d.step();
		// A map opened from the search runs inside the tab, so it is found through top(true), not
		// through Device.foreground.
		assertTrue(top(true) instanceof MapActivity);
		return top(true);
	}

	/** The frame the map's draw thread posted last, once its pixel at x,y has the color. */
	private static Bitmap frame(Device d, View surface, int x, int y, int color) {
		HostShadows.BitmapSurfaceView s = Shadow.extract(surface);
		// Waits up to 10 s for a frame with that pixel. Each getBitmap call takes a new copy, so
		// the frame returned may be a later one than the frame that matched.
		assertTrue(d.until(() -> s.getBitmap() != null && s.getBitmap().getPixel(x, y) == color, 10000));
		return s.getBitmap();
	}

	@Test
	public void aShopOnTheTerminalsFloorIsRoutedFromHereOnThatFloor() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		Activity map = fromList(d, 0, 0);
		View sf = map.findViewById(R.id.map_surfaceview);
		assertEquals(Arrays.asList("1: 40,285 -> 200,175"), routes(sf));
		ViewPager pictures = (ViewPager) map.findViewById(R.id.shopDetailImage);
		// The pager wraps around: with 2 pictures, one left from item 0 lands on 1, and two rights
		// from 1 go to 0 and back to 1.
		assertEquals(2, pictures.getAdapter().getCount());
		map.findViewById(R.id.lefebtn).performClick();
		assertEquals(1, pictures.getCurrentItem());
		map.findViewById(R.id.rightbtn).performClick();
		map.findViewById(R.id.rightbtn).performClick();
		assertEquals(1, pictures.getCurrentItem());
		// The test waits for opaque red at 100,285, which lies on the floor 1 route from 40,285,
		// and only then checks two more pixels of that frame.
		Bitmap frame = frame(d, sf, 100, 285, 0xffff0000);
		assertEquals(0xffd64141, frame.getPixel(250, 200));
		assertEquals(0xffe53935, frame.getPixel(56, 263));
	}

	@Test
	public void floorIdsPast127StillCountAsTheSameFloor() throws Exception {
		// The BIG mall is built once in the shared server folder; mkdir returns false when it
		// already exists, and the build is then skipped. Its files link to DEMO's files.
		File big = new File(Kiosk.serverFolder(), "BIG");
		if (big.mkdir()) {
			Files.createSymbolicLink(new File(big, "files").toPath(), new File(Kiosk.serverFolder(), "DEMO/files").toPath());
			String doc = new String(Files.readAllBytes(new File(Kiosk.serverFolder(), "DEMO/data.json").toPath()), "UTF-8");
			// Every floor_id gets the prefix 20, so floor 1 becomes 201 and floor 2 becomes 202.
			Files.write(new File(big, "data.json").toPath(), doc.replaceAll("\"floor_id\":(\\d+)", "\"floor_id\":20$1")
					.replace("\"mall_code\":\"DEMO\"", "\"mall_code\":\"BIG\"").getBytes("UTF-8"));
		}
		// This mallv2 folder has only a settings file, which points the device at the BIG mall.
		File mallv2 = Files.createTempDirectory("mallv2").toFile();
		Files.write(new File(mallv2, "settings.json").toPath(), "{\"mall_code\":\"BIG\",\"fmt_code\":\"DEMO-V1\"}".getBytes("UTF-8"));
		Device d = guide(Kiosk.synced(mallv2));
		// Expects the same route as the first test, now on floor 201.
		assertEquals(Arrays.asList("201: 40,285 -> 200,175"), routes(fromList(d, 0, 0).findViewById(R.id.map_surfaceview)));
	}

	@Test
	public void aShopOnAnotherFloorIsRoutedToTheLiftAndOnFromTheLiftThere() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		View sf = fromSearch(d, "Cafe").findViewById(R.id.map_surfaceview);
		// The route has two legs: on floor 1 to 780,193, then on floor 2 from 780,195 to the shop.
		assertEquals(Arrays.asList("1: 40,723 -> 780,193", "2: 780,195 -> 440,175"), routes(sf));
	}

	@Test
	public void aShallowLegUpToTheRightIsDrawnUpToTheRight() throws Exception {
		Device d = Kiosk.synced(Kiosk.VERTICAL);
		DataSourceSegment segments = new DataSourceSegment(d.app);
		Segment here = segments.getById(1L);
		// Segment 1 is changed in the database before guide opens the map; the route then starts
		// at 40,305 rather than 40,285.
		here.y_start = 235;
		segments.save(here);
		segments.close();
		View sf = fromList(guide(d), 0, 0).findViewById(R.id.map_surfaceview);
		assertEquals(Arrays.asList("1: 40,305 -> 200,175"), routes(sf));
		frame(d, sf, 120, 295, 0xffff0000);
	}

	@Test
	public void goingDownATapOnTheTerminalsFloorIsRoutedOnThatFloorsMap() throws Exception {
		Device d = Kiosk.synced(Kiosk.VERTICAL);
		floorOneBelowFloorTwo(d);
		View sf = fromSearch(guide(d), "Cafe").findViewById(R.id.map_surfaceview);
		// After floor 1 has been moved below floor 2, this tap gives a route on floor 1 only, and
		// floor 2 keeps an empty path.
		tap(sf, 250, 608);
		assertEquals(Arrays.asList("1: 40,723 -> 200,613", "2:"), routes(sf));
	}

	@Test
	public void aRouteWithAMissingSegmentLeavesItsFloorBlankAndATargetFloorWithoutALiftGetsNoRoute() throws Exception {
		Device d = Kiosk.synced(Kiosk.VERTICAL);
		DataSourceSegment segments = new DataSourceSegment(d.app);
		segments.delete(segments.getById(8L));
		// With segments 8 and 16 deleted, the map at first shows no route on either floor, and a
		// tap at 250,200 then gives a route on floor 2 alone.
		segments.delete(segments.getById(16L));
		segments.close();
		Activity map = fromSearch(guide(d), "Cafe");
		View sf = map.findViewById(R.id.map_surfaceview);
		assertEquals(Arrays.asList("1:", "2:"), routes(sf));
		tap(sf, 250, 200);
		assertEquals(Arrays.asList("1:", "2: 780,195 -> 200,175"), routes(sf));
		((CheckBox) map.findViewById(R.id.cbback)).setChecked(true);
		// The step closes the map after its back box is checked.
		d.step();
		DataSourceLocation locations = new DataSourceLocation(d.app);
		// Location 32 is deleted before the map for row 1 of the second floor is opened, and that
		// map then has no floor entries at all.
		locations.delete(locations.getById(32L));
		locations.close();
		assertEquals(Arrays.asList(), routes(fromList(d, 1, 1).findViewById(R.id.map_surfaceview)));
	}

	@Test
	public void onTheMapATapReroutesTheBoxesMarkFacilitiesAndFourClosesItBackToTheGuide() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		Activity sg = top(true);
		Activity map = fromSearch(d, "Cafe");
		View sf = map.findViewById(R.id.map_surfaceview);
		ViewPager pictures = (ViewPager) map.findViewById(R.id.shopDetailImage);
		map.findViewById(R.id.lefebtn).performClick();
		// The countdown timer is captured before the tap, so the test can check afterwards that
		// the tap replaced it.
		Object countdown = ReflectionHelpers.getStaticField(CountdownToAds.class, "timer");
		tap(sf, 250, 200);
		assertEquals(Arrays.asList("1: 40,723 -> 780,193", "2: 780,195 -> 200,175"), routes(sf));
		assertNotSame(countdown, ReflectionHelpers.getStaticField(CountdownToAds.class, "timer"));
		// A tap that reroutes sets the picture pager back to item 0.
		assertEquals(0, pictures.getCurrentItem());
		map.findViewById(R.id.lefebtn).performClick();
		assertEquals(1, pictures.getCurrentItem());
		tap(sf, 250, 638);
		assertEquals(Arrays.asList("1: 40,723 -> 200,613", "2:"), routes(sf));
		((CheckBox) map.findViewById(R.id.cbWC)).setChecked(true);
		// The marker count after each box in turn is 2, then 1, then 2.
		assertEquals(2, markers(sf));
		((CheckBox) map.findViewById(R.id.cbMoney)).setChecked(true);
		assertEquals(1, markers(sf));
		((CheckBox) map.findViewById(R.id.cbleft)).setChecked(true);
		assertEquals(2, markers(sf));
		((CheckBox) map.findViewById(R.id.cbback)).setChecked(true);
		// One step lets the back box close the map inside the tab: the guide's shop list is
		// attached again and the map surface is detached.
		d.step();
		assertTrue(sg.findViewById(R.id.listView_2E_shop).isAttachedToWindow());
		assertFalse(sf.isAttachedToWindow());

		Activity listed = fromList(d, 0, 1);
		((CheckBox) listed.findViewById(R.id.cbback)).setChecked(true);
		// A map opened from the list is on its own, so closing it leaves MainActivity on top.
		d.step();
		assertTrue(d.foreground() instanceof MainActivity);
		try {
			// Timer.schedule throws IllegalStateException once the timer has been cancelled, so
			// reaching fail means the timer was still running.
			ReflectionHelpers.<Timer>getField(listed, "timer").schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the closed map's timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void leavingTheGuideTabAndComingBackShowsTheShopsPicturesAgain() throws Exception {
		Device d = guide(Kiosk.synced(Kiosk.VERTICAL));
		ViewPager pictures = (ViewPager) fromSearch(d, "Cafe").findViewById(R.id.shopDetailImage);
		RadioGroup menu = (RadioGroup) d.foreground().findViewById(R.id.main_radio);
		// The test switches to menu item 2 and back to item 0, with a step after each switch, so
		// the guide tab is left and shown again.
		menu.getChildAt(2).performClick();
		d.step();
		menu.getChildAt(0).performClick();
		d.step();
		assertTrue(top(true) instanceof MapActivity);
		assertEquals(2, pictures.getAdapter().getCount());
		// After the return, both pictures are views in the pager again, not just counted by its
		// adapter.
		assertEquals(2, pictures.getChildCount());
	}

	@Test
	public void aShopWithoutALocationGetsNoRouteAndAFloorWithoutItsMapFileShowsNoMap() throws Exception {
		Device d = Kiosk.synced(Kiosk.VERTICAL);
		DataSourceShop shops = new DataSourceShop(d.app);
		Shop noodles = shops.getById(12L);
		// Shop 12 loses its location, and the F2 map file is deleted under Setting.SAVE_PATH,
		// before guide opens the map.
		noodles.location_id = 0L;
		shops.save(noodles);
		shops.close();
		assertTrue(new File(Setting.SAVE_PATH + "floor/F2_map.png").delete());
		guide(d);
		View sf = fromList(d, 0, 1).findViewById(R.id.map_surfaceview);
		// Row 1 of the first floor's list gets "1:", a floor entry without a route.
		assertEquals(Arrays.asList("1:"), routes(sf));
		((CheckBox) d.foreground().findViewById(R.id.cbback)).setChecked(true);
		d.step();
		sf = fromList(d, 1, 1).findViewById(R.id.map_surfaceview);
		assertEquals(Arrays.asList("1: 40,723 -> 780,193", "2: 780,195 -> 440,175"), routes(sf));
		// Waits for 0xffd64141 at 250,638, then expects white at 250,200 in the same frame.
		Bitmap frame = frame(d, sf, 250, 638, 0xffd64141);
		assertEquals(0xffffffff, frame.getPixel(250, 200));
	}
}
