/*
 * Checks the traffic-guide tab, menu button 4, through the Tabs helper. Its three pagers show
 * slots 7A, 7B and the advertisement images, scroll by page duration, follow their arrows and stop
 * while the tab is left. A missing image file shows a placeholder.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Setting;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class TrafficGuideActivityTest {
	/**
	 * Pagers in index order: p[0] shows 7A, p[1] shows 7B, p[2] shows the advertisement images.
	 */
	static final int[] PAGERS = { R.id.pager7A_ads, R.id.pager7B_ads, R.id.pager7C_ads };

	@Test
	public void eachPagerShowsItsSlotScrollsByPageDurationAndFollowsItsArrows() throws Exception {
		Tabs tabs = new Tabs(true).start();
		Activity tg = tabs.open(4);
		JazzyViewPager[] p = Tabs.pagers(tg, PAGERS);
		tabs.assertScrollsByDuration(tabs.shown(p), new int[] { 5, 5, 5 }, p);
		tabs.assertShows(p[0], "7/7A.png", "7/7A_2.png");
		tabs.assertShows(p[1], "7/7B.png", "7/7B_2.png");
		tabs.assertShows(p[2], "advertisement/7C.png", "advertisement/7C_2.png");
		tabs.assertArrows(tg, p[0], R.id.left7D, R.id.right7E);
		tabs.assertArrows(tg, p[1], R.id.left7G, R.id.right7H);
		tabs.assertArrows(tg, p[2], R.id.left7I, R.id.right7J);
	}

	@Test
	public void leavingTheTabStopsAutoScrollAndComingBackRestartsIt() throws Exception {
		new Tabs(true).start().assertPausedAwayAndRestarted(4, PAGERS);
	}

	@Test
	public void aMissingImageFileShowsThePlaceholder() throws Exception {
		Tabs tabs = new Tabs(true);
		// Only the second 7A image is deleted, before the screen starts. Page 0 must still show
		// 7A.png, while page 1 falls back to def_imagemain.
		assertTrue(new File(Setting.SAVE_PATH + "7/7A_2.png").delete());
		JazzyViewPager p = Tabs.pagers(tabs.start().open(4), R.id.pager7A_ads)[0];
		tabs.shown(p);
		assertTrue(tabs.device.until(() -> Tabs.shows((ImageView) p.findViewFromObject(0), "7/7A.png"), 10000));
		// Half a second more lets page 1's image handling finish before its drawable is compared.
		tabs.device.run(500);
		assertTrue(tabs.showsResource((ImageView) p.findViewFromObject(1), R.drawable.def_imagemain));
	}
}
