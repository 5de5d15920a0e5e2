/*
 * Tests the horizontal MainActivity: its header, clock thread, menu boxes, back key, idle return
 * to home and service button. open() starts the activity on synced kiosk data and waits for the
 * last menu box, H1CF. box() and text() read views of the activity that open() stores. idle()
 * advances the main looper's clock, which drives the timed behaviour under test, such as the
 * weather reload, the idle countdown and pager turns.
 */
package cn.valvoto.mall.h.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valvoto.data.dbhelper.HelperContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.SplashActivity;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainActivityTest {
	/**
	 * Menu box tags in order; SLOTS[i]'s box is expected to open TABS[i].
	 */
	private static final String[] SLOTS = { "H1CA", "H1CB", "H1CC", "H1CD", "H1CE", "H1CF" };
	private static final Class<?>[] TABS = { com.valvoto.fmt_mall_haile_h.ShoppingGuideGroupTab.class,
			BrandEventsActivity.class, com.valvoto.fmt_mall_haile_h.BrandDirectoryGroupTab.class,
			MemberCenterActivity.class, TrafficGuideActivity.class, AboutUsActivity.class };
	private Device device;
	private MainActivity main;

	/** The horizontal main screen on the synced example data, started as the splash starts it. */
	private void open() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		new Screen_h(device.app);
		main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		// The wait's result is not asserted, so a missing box fails later, in the test that uses
		// it.
		device.until(() -> box("H1CF") != null, 10000);
	}

	private CheckBox box(String slot) {
		// Null when no box with that tag was built inside rb_H1C.
		return (CheckBox) main.findViewById(R.id.rb_H1C).findViewWithTag(slot);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void theHeaderShowsLogoClockDateAndWeatherAndBlanksTheWeatherWhenItIsUnreachable() throws Exception {
		open();
		assertTrue(device.until(() -> text(R.id.tvTemp).length() > 0 && text(R.id.tvClock).length() > 0
				&& ((ImageView) main.findViewById(R.id.ivH1A_MallLogo)).getDrawable() != null, 15000));
		Calendar now = Calendar.getInstance();
		assertTrue(text(R.id.tvClock).matches("\\d\\d:\\d\\d"));
		// Calendar months start at 0, hence the +1.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
				+ now.get(Calendar.DAY_OF_MONTH) + "日", text(R.id.tvDate));
		// Day names double as string resource names, indexed by DAY_OF_WEEK - 1 because Sunday is
		// 1.
		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		assertEquals(main.getString(main.getResources().getIdentifier(days[now.get(Calendar.DAY_OF_WEEK) - 1],
				"string", main.getPackageName())), text(R.id.tvDay));
		assertEquals(main.getString(R.string.weather_clear), text(R.id.condDescr));
		assertEquals("17~25℃", text(R.id.tvTemp));
		stubserver.StubServer server = Kiosk.server();
		// The weather icon is fetched from the stub server.
		assertTrue(device.until(() -> server.requests().contains("GET /img/w/01d.png"), 5000));

		// the next load, 20 minutes on, finds no weather: the old one does not stay
		File weather = new File(Kiosk.serverFolder(), "weather/Chongqing.json");
		File away = new File(weather.getPath() + ".away");
		// Moving the weather file away makes the stub server lack it for the next load.
		assertTrue(weather.renameTo(away));
		try {
			idle(Duration.ofMinutes(20));
			assertTrue(device.until(() -> text(R.id.condDescr).isEmpty() && text(R.id.tvTemp).isEmpty(), 10000));
		} finally {
			// Restores the file even when an assertion fails, so later tests still find the
			// weather.
			away.renameTo(weather);
		}
	}

	@Test
	public void theClockThreadEndsWithTheActivity() throws Exception {
		// Snapshot of live threads, so the threads that open() starts can be picked out.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		open();
		Set<Thread> clocks = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Keeps only new threads whose class is nested in MainActivity.
			if (!before.contains(t) && t.getClass().getEnclosingClass() == MainActivity.class) {
				clocks.add(t);
			}
		}
		assertEquals(1, clocks.size());
		main.finish();
		device.step();
		for (Thread t : clocks) {
			// The interrupt wakes a thread blocked in sleep or wait. The 5000 ms join then tests
			// whether it exits, not whether its sleep ends.
			t.interrupt();
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void eachMenuBoxOpensItsTabOnlyOneStaysCheckedAndHomeClearsIt() throws Exception {
		open();
		View homeButton = main.findViewById(R.id.ll_home_btn);
		for (int i = 0; i < SLOTS.length; i++) {
			assertNotNull(box(SLOTS[i]).getButtonDrawable());
			box(SLOTS[i]).performClick();
			device.step();
			assertEquals(TABS[i], main.getCurrentActivity().getClass());
			for (String s : SLOTS) {
				// The slot name is the failure message; exactly the box just tapped is checked.
				assertEquals(s, s.equals(SLOTS[i]), box(s).isChecked());
			}
			assertEquals(View.VISIBLE, homeButton.getVisibility());
		}
		// Tapping the checked box again does not uncheck it.
		box("H1CF").performClick();
		assertTrue(box("H1CF").isChecked());

		main.findViewById(R.id.btn_home).performClick();
		device.step();
		assertEquals(HomeActivity.class, main.getCurrentActivity().getClass());
		for (String s : SLOTS) {
			assertFalse(box(s).isChecked());
		}
		assertEquals(View.GONE, homeButton.getVisibility());
	}

	@Test
	public void aSlotWithoutContentGivesNoBoxAndOneWithOnlyItsPressedImageStillOpensItsTab() throws Exception {
		device = Kiosk.synced(Kiosk.HORIZONTAL);
		// Removes every content row of H1CC, and the H1CD rows with ref_type_id 1.
		device.app.openOrCreateDatabase(HelperContent.DATABASE_NAME, 0, null)
				.delete("content", "slot_code = ? OR (slot_code = ? AND ref_type_id = 1)", new String[] { "H1CC", "H1CD" });
		new Screen_h(device.app);
		main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		assertTrue(device.until(() -> box("H1CF") != null, 10000));
		assertNull(box("H1CC"));
		// The H1CC CheckBox is still in the layout by its id, but it has no drawable and its tap
		// leaves home current.
		CheckBox empty = (CheckBox) main.findViewById(R.id.H1CC);
		assertNull(empty.getButtonDrawable());
		empty.performClick();
		device.step();
		assertEquals(HomeActivity.class, main.getCurrentActivity().getClass());
		box("H1CD").performClick();
		device.step();
		assertEquals(MemberCenterActivity.class, main.getCurrentActivity().getClass());
		assertTrue(box("H1CD").isChecked());
	}

	/** Back as the system delivers it: through the activity's key dispatch, the focus in a tab. */
	private void back() {
		// A full DOWN and UP pair, dispatched through the activity as the system would.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		device.step();
	}

	@Test
	public void backAsksBeforeExitOnHomeAndOnAnotherTabAndCancelKeepsRunning() throws Exception {
		open();
		// Null stands for the home tab, where no box is tapped.
		for (String slot : new String[] { null, "H1CA" }) {
			if (slot != null) {
				box(slot).performClick();
				device.step();
			}
			back();
			AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			// The slot is the failure message, null meaning the home case.
			assertNotNull(slot, exit);
			assertTrue(slot, exit.isShowing());
			assertEquals(main.getString(R.string.exit_confirm), shadowOf(exit).getMessage().toString());
			exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			device.step();
			assertFalse(exit.isShowing());
			assertFalse(main.isFinishing() || main.getCurrentActivity().isFinishing());
			assertEquals(main, device.foreground());
			// Clears the recorded dialog, so the next pass cannot find this one.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void idleReturnsHomeAfterEventsWasOpened() throws Exception {
		open();
		box("H1CB").performClick();
		device.run(1000);
		box("H1CD").performClick();
		device.step();
		// Twenty-five seconds after the last tap the tab is still open, and 31 seconds after it
		// home is back. So the idle return falls between those two marks.
		idle(Duration.ofSeconds(25));
		assertTrue(box("H1CD").isChecked());
		idle(Duration.ofSeconds(6));
		assertEquals(HomeActivity.class, main.getCurrentActivity().getClass());
		assertFalse(box("H1CD").isChecked());
		assertEquals(View.GONE, main.findViewById(R.id.ll_home_btn).getVisibility());
	}

	@Test
	public void serviceButtonAfterEventsRestartsTheSplashAndTheMainScreen() throws Exception {
		open();
		box("H1CB").performClick();
		device.run(1000);
		// data.php requests so far; a later rise shows the restarted splash synced again.
		long synced = Kiosk.server().requests().stream().filter(r -> r.contains("data.php")).count();
		main.findViewById(R.id.ivServiceButton).performClick();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(device.app).peekNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The splash is started with mode INTENT_UPDATE.
		assertEquals(SplashActivity.INTENT_UPDATE, next.getIntExtra("mode", 0));
		device.step();
		// the Events pager's next turn would come after the main screen has gone
		idle(Duration.ofSeconds(Setting.PAGER_DEFAULT_DURATION + 1));
		// and so would the end of its idle countdown: the gone screen starts no home tab
		idle(Duration.ofSeconds(21));
		// No tab was started on the finished screen by either delayed callback.
		assertNull(main.getCurrentActivity());
		// Waits up to 60000 for a new MainActivity, other than the old one, in the foreground.
		assertTrue(device.until(() -> device.foreground() instanceof MainActivity
				&& device.foreground() != main, 60000));
		assertTrue(Kiosk.server().requests().stream().filter(r -> r.contains("data.php")).count() > synced);
	}
}
