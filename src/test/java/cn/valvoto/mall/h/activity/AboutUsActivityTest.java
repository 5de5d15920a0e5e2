/*
 * Checks the tab that Tabs.open(5) opens. Its JazzyViewPager shows two slot images, and the
 * iv_tech, iv_left and iv_right ImageViews each show their own slot image. The arrow checks are
 * handed to the shared arrows helper of the other AboutUsActivityTest.
 */
package cn.valvoto.mall.h.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.Tabs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AboutUsActivityTest {

	@Test
	public void itsPagerAndImagesShowTheSlotsAndTheArrowsTurnIt() throws Exception {
		Tabs tabs = new Tabs(false).start();
		Activity about = tabs.open(5);
		JazzyViewPager p = Tabs.pagers(about, R.id.jzPagerAboutUs)[0];
		tabs.shown(p);
		// The three images load asynchronously, so all three are polled together under one 10000
		// limit and the boolean result is asserted.
		assertTrue(tabs.device.until(() -> Tabs.shows((ImageView) about.findViewById(R.id.iv_tech), "20/H8B.png")
				&& Tabs.shows((ImageView) about.findViewById(R.id.iv_left), "20/H8C.png")
				&& Tabs.shows((ImageView) about.findViewById(R.id.iv_right), "20/H8D.png"), 10000));
		tabs.assertShows(p, "20/H8A_1.png", "20/H8A_2.png");
		cn.valvoto.mall.activity.AboutUsActivityTest.arrows(about, p);
	}
}
