/*
 * Opens the about-us screen through Tabs at index 5 and checks that its pager shows the two lazily
 * loaded 8A pages, that the 8B image appears, and that the arrow pair turns between the first and
 * last page. arrows is public so other tests can reuse it.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class AboutUsActivityTest {

	@Test
	public void itsPagerShowsTheLazyLoadedPagesAndTheArrowsTurnThem() throws Exception {
		Tabs tabs = new Tabs(true).start();
		Activity about = tabs.open(5);
		JazzyViewPager p = Tabs.pagers(about, R.id.jzPagerAboutUs)[0];
		tabs.shown(p);
		// The 8B image arrives from background decoding, so the test polls up to 10 s for it.
		assertTrue(tabs.device.until(() -> Tabs.shows((ImageView) about.findViewById(R.id.iv_tech), "8/8B.png"), 10000));
		tabs.assertShows(p, "8/8A_1.png", "8/8A_2.png");
		arrows(about, p);
	}

	/** From the first page: only the right arrow shows; it turns to the last page, the left one back. */
	public static void arrows(Activity about, JazzyViewPager p) {
		// With two pages, one right tap reaches the last page, where the right arrow hides and the
		// left shows; one left tap returns.
		View left = about.findViewById(R.id.iv_left), right = about.findViewById(R.id.iv_right);
		assertEquals(View.GONE, left.getVisibility());
		right.performClick();
		assertEquals(1, p.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		left.performClick();
		assertEquals(0, p.getCurrentItem());
		assertEquals(View.VISIBLE, right.getVisibility());
	}
}
