/*
 * Tests the member center tab, which Tabs.open(3) opens. Each of its three ad pagers shows its
 * slot images, turns by its own duration and follows its own arrow pair. The tests also check that
 * the pagers stop while the tab is away, that the service button ends the member and traffic tabs
 * while their loads are held back, and that an empty slot gives no pages and hidden arrows.
 */
package cn.valvoto.mall.h.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.data.Content;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.Tabs;
import cn.valvoto.mall.host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MemberCenterActivityTest {
	/**
	 * Pager ids in slot order H6B, H6C, H6D; the durations and image checks below follow this
	 * order.
	 */
	static final int[] PAGERS = { R.id.pagerH6B_ads, R.id.pagerH6C_ads, R.id.pagerH6D_ads };

	@Test
	public void eachPagerShowsItsSlotScrollsByPageDurationAndFollowsItsArrows() throws Exception {
		Tabs tabs = new Tabs(false).start();
		Activity mc = tabs.open(3);
		JazzyViewPager[] p = Tabs.pagers(mc, PAGERS);
		// H6B and H6C start with setAutoScroll(10): their first page stays that interval.
		tabs.assertScrollsByDuration(tabs.shown(p), new int[] { 10, 10, 5 }, p);
		tabs.assertShows(p[0], "16/H6B.png", "16/H6B_2.png");
		tabs.assertShows(p[1], "16/H6C.png", "16/H6C_2.png");
		tabs.assertShows(p[2], "advertisement/H6D.png", "advertisement/H6D_2.png");
		tabs.assertArrows(mc, p[0], R.id.leftH6E, R.id.rightH6F);
		tabs.assertArrows(mc, p[1], R.id.leftH6G, R.id.rightH6H);
		tabs.assertArrows(mc, p[2], R.id.leftH6M, R.id.rightH6N);
	}

	@Test
	public void theServiceButtonBeforeMemberAndTrafficHaveLoadedEndsThemCleanly() throws Exception {
		Tabs tabs = new Tabs(false).start();
		tabs.open(5);
		// a busy device: the two tabs' loads have not begun when the main screen goes
		CountDownLatch busy = Device.holdTasks();
		try {
			tabs.open(3);
			tabs.open(4);
			tabs.main.findViewById(R.id.ivServiceButton).performClick();
			tabs.device.step();
			assertTrue(tabs.main.isDestroyed());
		} finally {
			// Releases the held tasks even when the assertion fails, so later work is not left
			// blocked.
			busy.countDown();
		}
	}

	@Test
	public void leavingTheTabStopsAutoScrollAndComingBackRestartsIt() throws Exception {
		new Tabs(false).start().assertPausedAwayAndRestarted(3, PAGERS);
	}

	@Test
	public void aSlotWithNoContentShowsNoPageAndNoArrows() throws Exception {
		// Not started yet, so the content can be edited before the tab loads it.
		Tabs tabs = new Tabs(false);
		DataSourceContent contents = new DataSourceContent(tabs.device.app);
		SparseArray<Content> rows = contents.getContentMulti("H6B");
		for (int i = 0; i < rows.size(); i++) {
			// Deletes every H6B content row, leaving its pager empty.
			contents.delete(rows.valueAt(i));
		}
		contents.close();
		Activity mc = tabs.start().open(3);
		JazzyViewPager[] p = Tabs.pagers(mc, PAGERS);
		// Waits on the H6C pager, since the H6B one has nothing to show.
		tabs.shown(p[1]);
		assertEquals(0, p[0].getAdapter().getCount());
		assertEquals(0, p[0].getChildCount());
		assertEquals(View.INVISIBLE, mc.findViewById(R.id.leftH6E).getVisibility());
		assertEquals(View.INVISIBLE, mc.findViewById(R.id.rightH6F).getVisibility());
	}
}
