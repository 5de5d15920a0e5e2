/*
 * Tests the brand directory on a vertical screen. The grid lists only brands whose logo file
 * exists and keeps the placeholder when a logo does not decode. Category and letter buttons narrow
 * the list, and a second tap on the same button clears it. The arrows page through a long grid. A
 * tapped brand opens its map, and back returns to the directory reset to all brands.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile.BrandDirectoryGroupTab;
import com.valvoto.fmt_mall_haile.MapActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class BrandDirectoryActivityTest {
	private Device device;
	private GridView grid;

	/** The main screen as the splash opens it, then a tap on the brand directory menu. */
	private BrandDirectoryActivity open() {
		new Screen(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		((RadioButton) main.findViewById(2)).performClick();
		// Gives the tab time to start BrandDirectoryActivity before it is fetched from the group's
		// LocalActivityManager by its id.
		device.run(500);
		BrandDirectoryActivity bd = (BrandDirectoryActivity) BrandDirectoryGroupTab.group
				.getLocalActivityManager().getActivity("BrandDirectoryActivity");
		grid = (GridView) bd.findViewById(R.id.gridViewBrands);
		return bd;
	}

	/**
	 * Descends through first children to the ImageView and returns its bitmap; a drawable that is
	 * not a BitmapDrawable fails the cast.
	 */
	private static Bitmap shown(View cell) {
		while (!(cell instanceof ImageView)) {
			cell = ((ViewGroup) cell).getChildAt(0);
		}
		return ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap();
	}

	/**
	 * Appends each shop name with a trailing semicolon, so an empty list gives "" and two shops
	 * give "A;B;".
	 */
	private String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(((Shop) grid.getAdapter().getItem(i)).name).append(';');
		}
		return s.toString();
	}

	@Test
	public void listsTheBrandsWhoseLogoIsOnDiskWithThePlaceholderUntilDecoded() throws Exception {
		device = Kiosk.synced(Kiosk.VERTICAL);
		// A103's logo is removed, so that brand leaves the list, and A203's is overwritten with
		// three bytes that cannot decode.
		new File(Setting.SAVE_PATH, "shop/A103/5d.png").delete();
		Files.write(new File(Setting.SAVE_PATH, "shop/A203/5d.png").toPath(), new byte[] { 1, 2, 3 });
		open();
		device.run(500);
		assertEquals("Red Apparel;Blue Denim;Noodle House;Cafe Latte;Sound Lab;", names());
		// The first four cells show the decoded example logos, each 70 pixels wide.
		for (int i = 0; i < 4; i++) {
			assertEquals(70, shown(grid.getChildAt(i)).getWidth());
		}
		// A logo that does not decode keeps the placeholder (def_imagelist, 64x64).
		assertEquals(64, shown(grid.getChildAt(4)).getWidth());
	}

	/** Saves 30 more brands like shop 11, Zeta 100 to Zeta 129, as a sync would. */
	public static void moreShops(Device device) {
		DataSourceShop shops = new DataSourceShop(device.app);
		for (long id = 100; id < 130; id++) {
			// Shop 11 is read again on each pass and saved under the new id, name and ordering,
			// adding 30 rows to the example's six for 36 in all.
			Shop s = shops.getById(11L);
			s.shop_id = id;
			s.name = "Zeta " + id;
			s.ordering = id;
			shops.save(s);
		}
		shops.close();
	}

	@Test
	public void aCategoryOrALetterNarrowsTheBrandsAndTheArrowsPage() throws Exception {
		device = Kiosk.synced(Kiosk.VERTICAL);
		moreShops(device);
		BrandDirectoryActivity bd = open();
		GridView categories = (GridView) bd.findViewById(R.id.gridViewCategory);
		LinearLayout am = (LinearLayout) bd.findViewById(R.id.ll_AM);
		LinearLayout nz = (LinearLayout) bd.findViewById(R.id.ll_NZ);
		((ViewGroup) categories.getChildAt(1)).getChildAt(0).performClick();
		// The second category leaves its two brands; the fifth N to Z letter, R, then narrows the
		// list to none.
		assertEquals("Noodle House;Cafe Latte;", names());
		nz.getChildAt(4).performClick();
		assertEquals("", names());
		((ViewGroup) categories.getChildAt(1)).getChildAt(0).performClick();
		// Tapping the same category again clears it and leaves only the letter R, which matches
		// Red Apparel.
		assertEquals("Red Apparel;", names());
		am.getChildAt(0).performClick();
		// Picking A replaces R and matches no brand; tapping A again clears the letter, so all 36
		// brands show.
		assertEquals("", names());
		am.getChildAt(0).performClick();
		assertEquals(36, grid.getAdapter().getCount());

		// After layout only the first screen of cells exists; one down tap must move past it, and
		// one up tap must return to position 0.
		device.run(500);
		assertEquals(0, grid.getFirstVisiblePosition());
		int shown = grid.getChildCount();
		bd.findViewById(R.id.ivDown).performClick();
		device.run(1500);
		assertTrue(grid.getFirstVisiblePosition() > 0 && grid.getLastVisiblePosition() >= shown);
		bd.findViewById(R.id.ivUp).performClick();
		device.run(1500);
		assertEquals(0, grid.getFirstVisiblePosition());
	}

	@Test
	public void aBrandOpensItsMapAndBackReturnsToTheDirectory() throws Exception {
		device = Kiosk.synced(Kiosk.VERTICAL);
		BrandDirectoryActivity bd = open();
		((LinearLayout) bd.findViewById(R.id.ll_NZ)).getChildAt(0).performClick();
		device.run(300);
		// Letter N leaves Noodle House first, and clicking it opens a MapActivity whose shop field
		// is that brand.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		device.step();
		MapActivity map = (MapActivity) device.foreground();
		assertEquals("Noodle House", ((Shop) ReflectionHelpers.getField(map, "shop")).name);
		((CheckBox) map.findViewById(R.id.cbback)).performClick();
		device.run(300);
		// The back box returns to MainActivity with the directory still shown and its filter reset
		// to all six brands.
		assertTrue(device.foreground() instanceof MainActivity);
		assertTrue(bd.getWindow().getDecorView().isShown());
		assertEquals(6, grid.getAdapter().getCount());
	}
}
