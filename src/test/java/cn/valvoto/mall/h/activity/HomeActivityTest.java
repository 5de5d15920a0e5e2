/*
 * Checks that the home screen's H1E ad pager turns by itself. It starts MainActivity on synced
 * data, waits for both ad images, and idles the main looper until the pager moves from page 0 to
 * page 1. It then opens the events tab through its H1CB box and comes back with btn_home. The same
 * HomeActivity must be current again and its pager must keep turning.
 */
package cn.valvoto.mall.h.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen_h;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class HomeActivityTest {

	@Test
	public void theH1EAdsTurnByThemselvesAgainAfterAnotherTab() throws Exception {
		Device device = Kiosk.synced(Kiosk.HORIZONTAL);
		new Screen_h(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		// Home is the tab current at start; the same instance is expected back after the round
		// trip.
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		JazzyViewPager pager = (JazzyViewPager) home.findViewById(R.id.pagerH1E_Ads);
		assertTrue(device.until(() -> pager.getAdapter() != null
				&& ((ImageView) pager.findViewFromObject(0)).getDrawable() != null, 10000));
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.findViewFromObject(1)).getDrawable());
		assertEquals(0, pager.getCurrentItem());
		// page 0 stays its first 10 s from when it was built, which may be before its image shows
		for (int t = 0; t < 110 && pager.getCurrentItem() == 0; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(1, pager.getCurrentItem());

		assertTrue(device.until(() -> main.findViewById(R.id.rb_H1C).findViewWithTag("H1CB") != null, 10000));
		((CheckBox) main.findViewById(R.id.rb_H1C).findViewWithTag("H1CB")).performClick();
		// step() lets the tab switch finish before home is pressed.
		device.step();
		main.findViewById(R.id.btn_home).performClick();
		device.step();
		assertEquals(home, main.getCurrentActivity());
		int at = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Six seconds on, the pager has moved one page from wherever it was: from 0 to 1, or from
		// 1 back to 0.
		assertEquals((at + 1) % 2, pager.getCurrentItem());
	}
}
