/*
 * Checks the member-center tab, menu button 3 on the vertical main screen, through the Tabs
 * helper. Its three pagers must show their slots' images, scroll by page duration, follow their
 * arrow buttons, and stop while the tab is left. They fall back to placeholder drawables when the
 * content or advertisement rows are gone.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class MemberCenterActivityTest {
	/**
	 * Pagers in index order: p[0] shows slot 6B, p[1] shows 6C, and p[2] shows the advertisement
	 * images.
	 */
	static final int[] PAGERS = { R.id.pager6B_ads, R.id.pager6C_ads, R.id.pager6D_ads };

	@Test
	public void eachPagerShowsItsSlotScrollsByPageDurationAndFollowsItsArrows() throws Exception {
		Tabs tabs = new Tabs(true).start();
		Activity mc = tabs.open(3);
		JazzyViewPager[] p = Tabs.pagers(mc, PAGERS);
		// Each pager's first page must hold for 5 s before turning.
		tabs.assertScrollsByDuration(tabs.shown(p), new int[] { 5, 5, 5 }, p);
		tabs.assertShows(p[0], "6/6B.png", "6/6B_2.png");
		tabs.assertShows(p[1], "6/6C.png", "6/6C_2.png");
		tabs.assertShows(p[2], "advertisement/6D.png", "advertisement/6D_2.png");
		tabs.assertArrows(mc, p[0], R.id.left6E, R.id.right6F);
		tabs.assertArrows(mc, p[1], R.id.left6G, R.id.right6H);
		tabs.assertArrows(mc, p[2], R.id.left6K, R.id.right6L);
		// The 6M/6N pair is checked against the same pager as 6K/6L.
		tabs.assertArrows(mc, p[2], R.id.left6M, R.id.right6N);
	}

	@Test
	public void leavingTheTabStopsAutoScrollAndComingBackRestartsIt() throws Exception {
		new Tabs(true).start().assertPausedAwayAndRestarted(3, PAGERS);
	}

	@Test
	public void aSlotWithNoContentShowsThePlaceholder() throws Exception {
		// Rows are deleted before start() so the screen builds from the emptied tables.
		Tabs tabs = new Tabs(true);
		DataSourceContent contents = new DataSourceContent(tabs.device.app);
		SparseArray<Content> rows = contents.getContentMulti("6B");
		for (int i = 0; i < rows.size(); i++) {
			contents.delete(rows.valueAt(i));
		}
		contents.close();
		DataSourceAdvertisement ads = new DataSourceAdvertisement(tabs.device.app);
		// Every advertisement row is removed, not just one slot's, so p[2] has nothing to show.
		for (Advertisement ad : ads.getAll()) {
			ads.delete(ad);
		}
		ads.close();
		JazzyViewPager[] p = Tabs.pagers(tabs.start().open(3), PAGERS);
		tabs.shown(p);
		// An emptied slot still has one page, holding shopdef for content and adsdef for adverts.
		assertEquals(1, p[0].getAdapter().getCount());
		assertTrue(tabs.showsResource((ImageView) p[0].findViewFromObject(0), R.drawable.shopdef));
		assertEquals(1, p[2].getAdapter().getCount());
		assertTrue(tabs.showsResource((ImageView) p[2].findViewFromObject(0), R.drawable.adsdef));
	}
}
