/*
 * Drives the brand directory tab of the horizontal main screen on synced kiosk data. open() starts
 * MainActivity, taps the H1CC menu box and takes the directory from BrandDirectoryGroupTab's local
 * activity manager, keeping its brand grid in a field. names(), tap() and logo() all read that
 * grid, so each test calls open() first. The tests cover which logos come from disk, category and
 * letter filters with the paging arrows, and opening a brand's map inside the tab.
 */
package cn.valvoto.mall.h.activity;

import static cn.valvoto.mall.activity.BrandDirectoryActivityTest.moreShops;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.valvoto.data.Shop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile_h.BrandDirectoryGroupTab;
import com.valvoto.fmt_mall_haile_h.MapActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BrandDirectoryActivityTest {
	/**
	 * Set by each test before open(), which needs device.app.
	 */
	private Device device;
	/**
	 * Brand grid of the last directory opened; stays null until open() has run.
	 */
	private GridView grid;

	/** The main screen as the splash opens it, then a tap on the brand directory menu box. */
	private BrandDirectoryActivity open() {
		new Screen_h(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.rb_H1C);
		// The menu boxes appear only once content has loaded, so the tag is polled for before the
		// click.
		assertTrue(device.until(() -> menu.findViewWithTag("H1CC") != null, 10000));
		menu.findViewWithTag("H1CC").performClick();
		// The directory runs as a child of the group tab, so it is looked up by its id in that
		// group's local activity manager.
		BrandDirectoryActivity bd = (BrandDirectoryActivity) BrandDirectoryGroupTab.group
				.getLocalActivityManager().getActivity("BrandDirectoryActivity");
		grid = (GridView) bd.findViewById(R.id.gridViewBrand);
		assertTrue(device.until(() -> grid.getAdapter() != null, 10000));
		return bd;
	}

	/**
	 * Each shop's name followed by ';'. For example, two shops give "Noodle House;Cafe Latte;" and
	 * an empty adapter gives "".
	 */
	private String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(((Shop) grid.getAdapter().getItem(i)).name).append(';');
		}
		return s.toString();
	}

	/** Taps v, then runs until the brand list is the expected one. */
	private void tap(View v, String expected) {
		v.performClick();
		// The result of until is ignored. The run(200) lets late updates settle, and the
		// assertEquals then reports the actual list if it never matched.
		device.until(() -> expected.equals(names()), 5000);
		device.run(200);
		assertEquals(expected, names());
	}

	private static ImageView logo(View cell) {
		// Follows first children down to an ImageView. Every level above it must be a ViewGroup,
		// or the cast fails.
		while (!(cell instanceof ImageView)) {
			cell = ((ViewGroup) cell).getChildAt(0);
		}
		return (ImageView) cell;
	}

	@Test
	public void listsTheBrandsWhoseLogoIsOnDisk() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		// A103's logo is deleted, so its brand drops out of the list.
		new File(Setting.SAVE_PATH, "shop/A103/5d.png").delete();
		// A203's file still exists but holds three bytes that are not an image. Sound Lab stays
		// listed and its cell ends with no drawable.
		Files.write(new File(Setting.SAVE_PATH, "shop/A203/5d.png").toPath(), new byte[] { 1, 2, 3 });
		open();
		assertEquals("Red Apparel;Blue Denim;Noodle House;Cafe Latte;Sound Lab;", names());
		// Only cell 3 is waited for. Cells 0 to 3 are then all expected to hold bitmaps 70 pixels
		// wide.
		assertTrue(device.until(() -> logo(grid.getChildAt(3)).getDrawable() != null, 5000));
		for (int i = 0; i < 4; i++) {
			assertEquals(70, ((BitmapDrawable) logo(grid.getChildAt(i)).getDrawable()).getBitmap().getWidth());
		}
		assertEquals(null, logo(grid.getChildAt(4)).getDrawable());
	}

	@Test
	public void aCategoryOrALetterNarrowsTheBrandsAndTheArrowsPage() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		// With moreShops' extra data, the full list reached at the end of the filter taps counts
		// 36 brands, enough for the arrows to page.
		moreShops(device);
		BrandDirectoryActivity bd = open();
		GridView categories = (GridView) bd.findViewById(R.id.gridViewCategory);
		assertTrue(device.until(() -> categories.getChildCount() == 3, 5000));
		// Category cell 1 is the one whose brands are Noodle House and Cafe Latte.
		View food = ((ViewGroup) categories.getChildAt(1)).getChildAt(0);
		LinearLayout am = (LinearLayout) bd.findViewById(R.id.ll_AM);
		LinearLayout nz = (LinearLayout) bd.findViewById(R.id.ll_NZ);
		tap(food, "Noodle House;Cafe Latte;");
		// The nz letter combined with the food category matches nothing, and with an empty list
		// the right arrow is hidden.
		tap(nz.getChildAt(4), "");
		assertFalse(bd.findViewById(R.id.iv_right).isShown());
		// Tapping the same category again drops it. Only the nz letter is left, and it matches Red
		// Apparel alone.
		tap(food, "Red Apparel;");
		tap(am.getChildAt(0), "");
		// A second tap on the same letter clears it, which brings back the unfiltered list.
		am.getChildAt(0).performClick();
		assertTrue(device.until(() -> grid.getAdapter().getCount() == 36, 5000));

		device.run(300);
		assertTrue(bd.findViewById(R.id.iv_right).isShown());
		// Number of cells on screen before paging; one right-arrow tap should move the first
		// visible position by about that much.
		int shown = grid.getChildCount();
		bd.findViewById(R.id.iv_right).performClick();
		device.run(500);
		// The page's first row goes to the top, under a sliver of the row before it (fading edge).
		assertTrue(grid.getFirstVisiblePosition() >= shown - 5);
		bd.findViewById(R.id.iv_left).performClick();
		device.run(500);
		assertEquals(0, grid.getFirstVisiblePosition());

		// The grid scrolled while a letter's query runs still finds the brands it shows.
		nz.getChildAt(5).performClick();
		// A real sleep, with the main looper not run, gives the letter's query time to start
		// before the scroll.
		Thread.sleep(500);
		grid.scrollListBy(600);
		assertTrue(device.until(() -> "Sound Lab;".equals(names()), 5000));
	}

	@Test
	public void aBrandOpensItsMapInTheTabAndBackReturnsToTheDirectory() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		BrandDirectoryActivity bd = open();
		tap(((LinearLayout) bd.findViewById(R.id.ll_NZ)).getChildAt(0), "Noodle House;");
		device.run(300);
		// Position 0 is Noodle House, the only brand left after the nz letter filter.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		device.run(300);
		MapActivity map = (MapActivity) BrandDirectoryGroupTab.group.getLocalActivityManager().getCurrentActivity();
		// The map keeps its shop in a private field, so it is read through ReflectionHelpers.
		assertEquals("Noodle House", ((Shop) ReflectionHelpers.getField(map, "shop")).name);
		assertTrue(map.getWindow().getDecorView().isShown());
		assertFalse(bd.getWindow().getDecorView().isShown());
		((CheckBox) map.findViewById(R.id.cbback_h)).performClick();
		device.run(300);
		assertTrue(bd.getWindow().getDecorView().isShown());
		assertFalse(map.getWindow().getDecorView().isShown());
	}
}
