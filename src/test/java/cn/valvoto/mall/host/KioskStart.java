package cn.valvoto.mall.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app in Robolectric as a kiosk device would (README). Not part of the test
 * run; started with -Dtest=KioskStart. Properties: kiosk.mallv2 (the device's mallv2 folder),
 * kiosk.screen (Robolectric qualifiers), kiosk.seconds (how long it runs), kiosk.shots (PNG folder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskStart {

	@Test
	public void start() throws Exception {
		// The app's log output goes to the console while the kiosk runs.
		ShadowLog.stream = System.out;
		String screen = System.getProperty("kiosk.screen");
		if (screen != null) {
			// This replaces the portrait qualifiers from @Config; NATIVE graphics is what gives
			// screenshots real pixels.
			RuntimeEnvironment.setQualifiers(screen);
		}
		Device device = new Device(new File(System.getProperty("kiosk.shots", "target/screens")));
		device.install(new File(System.getProperty("kiosk.mallv2", "example/vertical/mallv2")));
		device.launch();
		// These are real seconds; the default of 60 runs for 60000 ms of wall time.
		device.run(Long.getLong("kiosk.seconds", 60L) * 1000);
		// foreground() is null once every activity has finished, so nothing is left to shoot.
		if (device.foreground() != null) {
			device.shot(device.screen(), "screen-end.png");
		}
	}
}
