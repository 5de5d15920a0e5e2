/*
 * Tests the home tab of the vertical main screen after a sync. The ad pager scrolls by itself to a
 * video page, which plays in a separate VideoView before the pager returns. The ticker cycles
 * through its texts. An ad whose file vanished before its page was built shows an empty page. The
 * ticker thread ends with the activity.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.HostShadows;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.view.AdsViewPager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class HomeActivityTest {

	@Test
	public void adsScrollAVideoPlaysAndTheTickerCycles() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		new Screen(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		AdsViewPager pager = (AdsViewPager) home.findViewById(R.id.pager1E_Ads);
		VideoView video = (VideoView) home.findViewById(R.id.ads_video);
		TextView ticker = (TextView) home.findViewById(R.id.tv1D);
		assertEquals(3, pager.getAdapter().getCount());
		// the pager scrolls by itself to the video page, which plays in the VideoView, then goes on
		assertTrue(device.until(() -> video.getVisibility() == View.VISIBLE, 20000));
		assertEquals(2, pager.getCurrentItem());
		// While the video plays, the pager is hidden but stays on page 2, the video page; the
		// shadow records the path, which must be the saved 1E_3.mp4.
		assertEquals(View.INVISIBLE, pager.getVisibility());
		assertTrue(((HostShadows.PlayingVideoView) Shadow.extract(video)).getVideoPath().endsWith("/advertisement/1E_3.mp4"));
		// When playback ends, the pager shows again and the video hides.
		assertTrue(device.until(() -> pager.getVisibility() == View.VISIBLE && video.getVisibility() != View.VISIBLE, 10000));
		// the 1D ticker shows each text in turn
		List<String> texts = Arrays.asList("Welcome to Demo Mall", "Spring Sale at A101 Red Apparel", "Lift and stairs are at the east end");
		// The starting text is not fixed, so the test takes whatever shows first and expects the
		// next one, wrapping around: from the third text, (2 + 1) % 3 = 0 gives the first.
		String first = ticker.getText().toString();
		assertTrue(texts.contains(first));
		assertTrue(device.until(() -> !first.equals(ticker.getText().toString()), 10000));
		assertEquals(texts.get((texts.indexOf(first) + 1) % 3), ticker.getText().toString());
	}

	@Test
	public void anAdWhoseFileIsGoneWhenItsPageIsBuiltShowsAnEmptyPage() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		new Screen(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		AdsViewPager pager = (AdsViewPager) main.getCurrentActivity().findViewById(R.id.pager1E_Ads);
		assertEquals(3, pager.getAdapter().getCount());
		// a refresh is replacing the video's file when the pager builds that page
		assertTrue(new File(Setting.SAVE_PATH, "advertisement/1E_3.mp4").delete());
		// With the file deleted before the pager reaches page 2, that page is an ImageView with no
		// drawable, and the pager stays visible because no video plays.
		assertTrue(device.until(() -> pager.getCurrentItem() == 2, 20000));
		assertNull(((ImageView) pager.findViewFromObject(2)).getDrawable());
		assertEquals(View.VISIBLE, pager.getVisibility());
	}

	@Test
	public void theTickerThreadEndsWithTheScreen() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		new Screen(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		// Picks the live thread whose class is nested in HomeActivity and whose outer instance,
		// this$0, is this home.
		Thread ticker = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == HomeActivity.class
				&& ReflectionHelpers.getField(t, "this$0") == home).findFirst().get();
		// Tapping the service button leads to home being destroyed within one step.
		main.findViewById(R.id.ivServiceButton).performClick();
		device.step();
		assertTrue(home.isDestroyed());
		ticker.join(7000); // the rest of its 5-s wait
		// The thread must have ended within those 7 s, so destroying the screen stops its loop.
		assertFalse(ticker.isAlive());
	}
}
