/*
 * Tests UpdateService. Pausing the splash schedules a repeating wake-up alarm whose operation
 * resyncs the database from the served document. With no network the service logs and fetches
 * nothing. A refresh that stops partway keeps the rows it did not reach. Each test that edits the
 * served document puts the original bytes back in a finally.
 */
package cn.valvoto.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceEvent;
import cn.valvoto.data.source.DataSourceMall;
import cn.valvoto.mall.activity.SplashActivity;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Setting;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Test
	public void afterTheSplashPausesTheAlarmsServiceResyncsTheDatabase() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Polls up to 100 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real
		// time so background threads progress, until the splash starts its next activity.
		for (int i = 0; i < 100 && shadowOf(device.app).getNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
		// No alarm exists before the pause, so the pause is what schedules it.
		assertNull(alarms.peekNextScheduledAlarm());
		splash.pause();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The repeat interval is Setting.SERVICE_INTERVAL minutes in milliseconds; a value of 30,
		// for example, would give 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(Setting.SERVICE_INTERVAL * 60 * 1000L, alarm.getIntervalMs());

		File doc = new File(Kiosk.serverFolder(), "DEMO/data.json");
		byte[] was = Files.readAllBytes(doc.toPath());
		// Renames the mall in the served document so that the resync shows up as a changed name on
		// mall row 1.
		Files.write(doc.toPath(), new String(was, StandardCharsets.UTF_8)
				.replace("\"name\":\"Demo Mall\"", "\"name\":\"Demo Mall renamed\"").getBytes(StandardCharsets.UTF_8));
		try {
			// Sending the alarm's PendingIntent runs what the alarm would start; the test then
			// polls up to 15 s for the new name.
			alarm.operation.send();
			DataSourceMall malls = new DataSourceMall(device.app);
			assertTrue(device.until(() -> "Demo Mall renamed".equals(malls.getById(1L).name), 15000));
			malls.close();
		} finally {
			Files.write(doc.toPath(), was);
		}
	}

	@Test
	public void withoutNetworkTheServiceOnlyLogs() throws Exception {
		Device device = Kiosk.device(Kiosk.VERTICAL);
		shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED));
		// The server's request log may already hold data.php requests, so the test compares counts
		// before and after instead of expecting zero.
		long fetches = Kiosk.server().requests().stream().filter(r -> r.contains("data.php")).count();
		device.app.startService(new Intent(device.app, UpdateService.class));
		device.run(1000);
		assertEquals(fetches, Kiosk.server().requests().stream().filter(r -> r.contains("data.php")).count());
		String logs = ShadowLog.getLogsForTag("SERV").toString();
		// The SERV log must say No Network and never mention UpdateTask, showing the service
		// stopped before starting its task.
		assertTrue(logs, logs.contains("No Network") && !logs.contains("UpdateTask"));
	}

	@Test
	public void aRefreshThatStopsPartwayKeepsTheRowsItDidNotReach() throws Exception {
		Device device = Kiosk.synced(Kiosk.VERTICAL);
		File doc = new File(Kiosk.serverFolder(), "DEMO/data.json");
		byte[] was = Files.readAllBytes(doc.toPath());
		// a page content of a kind this app does not show stops the reading at the contents
		Files.write(doc.toPath(), new String(was, StandardCharsets.UTF_8)
				.replaceFirst("\"content_type\":\"IMAGE\"", "\"content_type\":\"TEXT\"").getBytes(StandardCharsets.UTF_8));
		try {
			device.app.startService(new Intent(device.app, UpdateService.class));
			// Waits up to 15 s for the service's Task completed line before the document is
			// restored and the rows are checked.
			assertTrue(device.until(() -> ShadowLog.getLogsForTag("SERV").toString().contains("Task completed"), 15000));
		} finally {
			Files.write(doc.toPath(), was);
		}
		DataSourceEvent events = new DataSourceEvent(device.app);
		DataSourceAdvertisement ads = new DataSourceAdvertisement(device.app);
		// Events and ads keep their synced counts of 2 and 15, so rows the stopped read did not
		// reach were not removed.
		assertEquals(2, events.getAll().size());
		assertEquals(15, ads.getAll().size());
		events.close();
		ads.close();
	}
}
