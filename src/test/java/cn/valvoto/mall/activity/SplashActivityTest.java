/*
 * Starts the kiosk app at the splash and checks that a vertical or horizontal terminal opens its
 * own main screen. It also checks that a touch during loading opens the main screen exactly once,
 * and that a device with no settings stays on the splash with a message. Qualifiers are set per
 * test because the orientations differ; the no-settings test uses Robolectric's defaults.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
	public void aVerticalTerminalOpensTheVerticalMainScreen() throws Exception {
		Device device = Kiosk.device(Kiosk.VERTICAL);
		device.launch();
		// The splash does its own loading here, so the wait allows up to 60 s.
		assertTrue(device.until(() -> device.foreground() instanceof MainActivity, 60000));
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
	public void aTouchWhileLoadingOpensTheMainScreenOnce() throws Exception {
		Device device = Kiosk.device(Kiosk.VERTICAL);
		SplashActivity splash = (SplashActivity) device.launch();
		// the loader has finished and asked for the launch, which the splash has not handled yet
		for (long end = System.currentTimeMillis() + 60000; !splash.handler.hasMessages(1) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// A touch at (10,10) followed by a second of looper time. Exactly one MainActivity start
		// is queued; the second getNextStartedActivity returns null because the first call
		// consumed it.
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(device.app).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
	public void aHorizontalTerminalOpensTheHorizontalMainScreen() throws Exception {
		Device device = Kiosk.device(Kiosk.HORIZONTAL);
		device.launch();
		assertTrue(device.until(() -> device.foreground() instanceof cn.valvoto.mall.h.activity.MainActivity, 60000));
	}

	@Test
	public void withoutSettingsTheSplashStaysAndSaysSo() throws Exception {
		// An empty temporary directory gives the device no settings. The splash must show "Data
		// not ready." within 10 s and still be in front a second later.
		Device device = Kiosk.device(Files.createTempDirectory("mallv2").toFile());
		SplashActivity splash = (SplashActivity) device.launch();
		TextView message = (TextView) splash.findViewById(R.id.tvMessags);
		assertTrue(device.until(() -> "Data not ready.".equals(message.getText().toString()), 10000));
		device.run(1000);
		assertEquals(splash, device.foreground());
	}
}
