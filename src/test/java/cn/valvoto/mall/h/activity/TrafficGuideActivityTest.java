/*
 * Checks, on a 1920x1080 landscape screen, the three ad pagers of the activity that Tabs opens at
 * index 4: how long each takes to scroll, which two images each one shows, and which pair of arrow
 * views moves each one. It then checks that leaving tab 4 and coming back pauses and restarts
 * them.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.Tabs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class TrafficGuideActivityTest {
	/**
	 * Position matters here: p[i] is the pager with the i-th id, and the image and arrow checks
	 * below pair with these ids by that index.
	 */
	static final int[] PAGERS = { R.id.pagerH7A_ads, R.id.pagerH7B_ads, R.id.pagerH7C_ads };

	@Test
	public void eachPagerShowsItsSlotScrollsByPageDurationAndFollowsItsArrows() throws Exception {
		Tabs tabs = new Tabs(false).start();
		Activity tg = tabs.open(4);
		JazzyViewPager[] p = Tabs.pagers(tg, PAGERS);
		// There is one expected duration per pager, in PAGERS order, and all three expect 5.
		tabs.assertScrollsByDuration(tabs.shown(p), new int[] { 5, 5, 5 }, p);
		tabs.assertShows(p[0], "17/H7A.png", "17/H7A_2.png");
		tabs.assertShows(p[1], "17/H7B.png", "17/H7B_2.png");
		tabs.assertShows(p[2], "advertisement/H7C.png", "advertisement/H7C_2.png");
		tabs.assertArrows(tg, p[0], R.id.leftH7D, R.id.rightH7E);
		tabs.assertArrows(tg, p[1], R.id.leftH7G, R.id.rightH7H);
		tabs.assertArrows(tg, p[2], R.id.leftH7I, R.id.rightH7J);
	}

	@Test
	public void leavingTheTabStopsAutoScrollAndComingBackRestartsIt() throws Exception {
		new Tabs(false).start().assertPausedAwayAndRestarted(4, PAGERS);
	}
}
