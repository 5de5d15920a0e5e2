/*
 * Checks that the OnReboot receiver starts SplashActivity for a boot-completed broadcast and
 * starts nothing for any other action.
 */
package cn.valvoto.mall.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valvoto.mall.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class OnRebootTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootCompletedStartsTheSplash() {
		// The broadcast is sent through the app, so it reaches OnReboot only through its
		// registration; idling the main looper delivers it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherBroadcastStartsNothing() {
		// The receiver is called directly with another action, and the test asserts that no
		// activity was queued to start.
		new OnReboot().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
