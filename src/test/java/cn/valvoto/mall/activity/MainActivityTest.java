/*
 * Drives the vertical MainActivity on a synced Kiosk device under Robolectric. The tests check its
 * header, menu tabs, idle return to home, service restart, exit dialog, click reporting and file
 * refresh. Most tests build the screen through main(), which also sets the shared device field, so
 * main() must run before kept(). Server requests are counted relative to a count taken before each
 * action, so requests made earlier do not affect the result. Background loop threads with long
 * waits are found by reflection, and their single pass is called directly.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.valvoto.data.dbhelper.HelperContent;
import cn.valvoto.data.source.DataSourceClick;
import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile.common.ClickRate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class MainActivityTest {
	/**
	 * Tab tags in menu order. The index matches the radio id that the tests look up with
	 * findViewById(i), so button 0 opens ShoppingGuideGroupTab and button 5 opens AboutUs.
	 */
	private static final String[] TABS = { "ShoppingGuideGroupTab", "BrandEvents", "BrandDirectoryTab",
			"MemberCenter", "TrafficGuide", "AboutUs" };
	/**
	 * Set by main() or directly by a test. kept() reads its app, so it is null until one of those
	 * runs.
	 */
	private Device device;

	/** The vertical main screen on synced data, started as the splash starts it. */
	private MainActivity main() throws Exception {
		device = Kiosk.synced(Kiosk.VERTICAL);
		// Only the Screen's construction is needed before the activity starts; the reference is
		// dropped.
		new Screen(device.app);
		return (MainActivity) device.start(new Intent(device.app, MainActivity.class));
	}

	/**
	 * Casts the view to TextView and turns its current text into a String, so the blank-weather
	 * test can compare against "".
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The requests the stand-in server has had that contain part. */
	private static List<String> requests(String part) {
		try {
			// The request list is read fresh on each call and matched by substring, so a part such
			// as "click.php" can match anywhere in a request, query string included.
			return Kiosk.server().requests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
		} catch (IOException e) {
			// The checked IOException is wrapped so callers, including the lambdas given to
			// device.until, need not handle it.
			throw new IllegalStateException(e);
		}
	}

	private static List<String> clicks() {
		// A request counts as a click report only if it contains "click.php".
		return requests("click.php");
	}

	private List<ClickRate> kept() {
		// Opens a fresh DataSourceClick, reads every stored ClickRate and closes it, so each call
		// sees the rows stored at that moment. device must already be set.
		DataSourceClick clicks = new DataSourceClick(device.app);
		List<ClickRate> all = clicks.getAll();
		clicks.close();
		return all;
	}

	/** The running loop thread of this activity that has the given pass method (its timers wait 20-40 min). */
	private static Thread loop(MainActivity main, String method) {
		// Scans every live thread in the JVM. A thread matches when its class is nested in
		// MainActivity, its synthetic outer field this$0 is this exact activity, and its class
		// declares a method of the given name. Threads of other MainActivity instances are
		// skipped; if nothing matches, the test fails.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == MainActivity.class && ReflectionHelpers.getField(t, "this$0") == main
					&& java.util.Arrays.stream(t.getClass().getDeclaredMethods()).anyMatch(m -> m.getName().equals(method))) {
				return t;
			}
		}
		throw new AssertionError("no thread with " + method);
	}

	@Test
	public void headerShowsLogoClockDateAndWeather() throws Exception {
		MainActivity main = main();
		ImageView icon = (ImageView) main.findViewById(R.id.iv1B_Widget);
		// Waits up to 15 s for the asynchronously filled weather: temperature "17~25℃", an icon of
		// intrinsic width 50, and a non-empty day label, all checked together.
		assertTrue(device.until(() -> text(main, R.id.tvTemp).equals("17~25℃") && icon.getDrawable().getIntrinsicWidth() == 50
				&& !text(main, R.id.tvDay).isEmpty(), 15000));
		assertFalse(text(main, R.id.condDescr).isEmpty());
		// Two digits, a colon, two digits, e.g. "09:05".
		assertTrue(text(main, R.id.tvClock).matches("\\d\\d:\\d\\d"));
		// The expected year comes from Calendar at run time, so the check holds on any day.
		assertTrue(text(main, R.id.tvDate).startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
		assertNotNull(((ImageView) main.findViewById(R.id.iv1A_MallLogo)).getDrawable());
	}

	@Test
	public void weatherServiceUnreachableLeavesTheWeatherBlank() throws Exception {
		// The weather response file is renamed away so the request finds nothing. The finally
		// block renames it back so later tests see it again.
		File weather = new File(Kiosk.serverFolder(), "weather/Chongqing.json");
		File away = new File(weather.getPath() + ".away");
		assertTrue(weather.renameTo(away));
		try {
			// Counting weather requests first lets the wait tell that this activity made its own
			// request.
			int before = requests("/data/2.5/weather").size();
			MainActivity main = main();
			assertTrue(device.until(() -> requests("/data/2.5/weather").size() > before
					&& !text(main, R.id.tvClock).isEmpty(), 10000));
			// One more second of device time lets late handling run before the empty fields are
			// checked.
			device.run(1000);
			assertEquals("", text(main, R.id.condDescr));
			assertEquals("", text(main, R.id.tvTemp));
		} finally {
			away.renameTo(weather);
		}
	}

	@Test
	public void menuButtonsOpenTheirTabsAndHomeReturns() throws Exception {
		MainActivity main = main();
		RadioGroup radios = (RadioGroup) main.findViewById(R.id.main_radio);
		assertEquals(6, radios.getChildCount());
		for (int i = 0; i < TABS.length; i++) {
			View button = radios.findViewById(i);
			// Each button's drawable, read from RadioButton's private mButtonDrawable, must be a
			// StateListDrawable with three states.
			assertEquals(3, ((StateListDrawable) ReflectionHelpers.getField(button, "mButtonDrawable")).getStateCount());
			button.performClick();
			// Lets the tab switch triggered by the click run before the tag is read.
			device.step();
			assertEquals(TABS[i], main.getTabHost().getCurrentTabTag());
			// Off the home tab, the home button bar shows and the weather forecast hides; the home
			// button reverses both below.
			assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_btn).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.ll_weather_forecast).getVisibility());
		}
		main.findViewById(R.id.btn_home).performClick();
		device.step();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertEquals(View.GONE, main.findViewById(R.id.ll_home_btn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_weather_forecast).getVisibility());
	}

	@Test
	public void aSlotWithoutContentLeavesTheOtherButtonsOnTheirTabs() throws Exception {
		device = Kiosk.synced(Kiosk.VERTICAL);
		// Before the screen starts, removes every content row of slot 1CB and the ref_type_id 1
		// rows of slot 1CD, so the menu is built without them.
		new HelperContent(device.app).getWritableDatabase().delete("content",
				"slot_code = ? OR (slot_code = ? AND ref_type_id = 1)", new String[] { "1CB", "1CD" });
		new Screen(device.app);
		MainActivity main = (MainActivity) device.start(new Intent(device.app, MainActivity.class));
		RadioGroup radios = (RadioGroup) main.findViewById(R.id.main_radio);
		// Only five buttons are built, but buttons 2, 3 and 5 still open TABS[2], TABS[3] and
		// TABS[5], so the ids are not renumbered around the gap.
		assertEquals(5, radios.getChildCount());
		for (int i : new int[] { 2, 3, 5 }) {
			radios.findViewById(i).performClick();
			device.step();
			assertEquals(TABS[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void advertisementOpensAndClosesOnTap() throws Exception {
		MainActivity main = main();
		// The advert tap brings AdvActivty to the front; tapping its adv_detail view returns the
		// same MainActivity instance to the front.
		main.findViewById(R.id.adv_img).performClick();
		device.step();
		assertTrue(device.foreground() instanceof AdvActivty);
		device.foreground().findViewById(R.id.adv_detail).performClick();
		device.step();
		assertEquals(main, device.foreground());
	}

	@Test
	public void idleTimeReturnsToHome() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_radio).findViewById(5).performClick();
		device.step();
		assertEquals("AboutUs", main.getTabHost().getCurrentTabTag());
		// Moves the main looper's clock one second past Setting.TIMEOUT_TO_ADS, so the idle
		// handling posted there runs and the tab host returns to "home".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Setting.TIMEOUT_TO_ADS + 1));
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertEquals(View.GONE, main.findViewById(R.id.ll_home_btn).getVisibility());
	}

	@Test
	public void serviceButtonFetchesAgainAndReturnsToMain() throws Exception {
		MainActivity main = main();
		// A data.php count above this after the restart shows that the splash fetched again.
		int before = requests("data.php").size();
		main.findViewById(R.id.ivServiceButton).performClick();
		assertTrue(main.isFinishing());
		// peekNextStartedActivity reads the queued splash intent without consuming it, so
		// device.step can still start it.
		assertEquals(SplashActivity.INTENT_UPDATE, shadowOf(device.app).peekNextStartedActivity().getIntExtra("mode", 0));
		device.step();
		assertTrue(device.foreground() instanceof SplashActivity);
		// Allows up to 60 s for the splash to load and open a new MainActivity.
		assertTrue(device.until(() -> device.foreground() instanceof MainActivity, 60000));
		assertTrue(requests("data.php").size() > before);
	}

	@Test
	public void theIdleCountdownEndsWithTheMainScreen() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_radio).findViewById(5).performClick();
		device.step();
		main.findViewById(R.id.ivServiceButton).performClick();
		device.step();
		// The service tap, made after choosing AboutUs, destroys this activity.
		assertTrue(main.isDestroyed());
		// the idle time passes before the splash's new main screen starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Setting.TIMEOUT_TO_ADS + 1));
		// Idling past the timeout on the destroyed activity leaves its tab host on AboutUs instead
		// of home.
		assertEquals("AboutUs", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backKeyAsksToExitAndCancelKeepsRunning() throws Exception {
		MainActivity main = main();
		// A full down-and-up pair of back key events brings up the exit confirmation dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button closes the dialog; neither MainActivity nor the activity in its
		// current tab may be finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.step();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing() || main.getCurrentActivity().isFinishing());
		assertEquals(main, device.foreground());
	}

	@Test
	public void clicksAreSentKeptWhenSendingFailsAndSentAgain() throws Exception {
		MainActivity main = main();
		RadioGroup radios = (RadioGroup) main.findViewById(R.id.main_radio);
		// Click reports already sent before these taps; every later count is relative to this
		// value.
		int sent = clicks().size();
		kept(); // the test's reads find the click database made, not making it beside a storing thread
		// Guide, Events and About each report their own slot (example data: slot_id, slot_code)
		for (int i : new int[] { 0, 1, 5 }) {
			radios.findViewById(i).performClick();
			device.step();
		}
		// Waits for three new reports, then takes exactly the reports sent after the taps.
		assertTrue(device.until(() -> clicks().size() >= sent + 3, 10000));
		List<String> reports = clicks().subList(sent, clicks().size());
		assertEquals(3, reports.size());
		for (String slot : new String[] { "slot_id=2 slot_code=1CA", "slot_id=3 slot_code=1CB", "slot_id=7 slot_code=1CF" }) {
			// Fields are matched as whole space-separated tokens, with a space appended so the
			// last field matches too. For example, "slot_id=2" matches " slot_id=2 " but not "
			// slot_id=27 ". Exactly one report must match each slot.
			assertEquals(slot, 1, reports.stream().filter(r -> Arrays.stream(slot.split(" "))
					.allMatch(field -> (r + " ").contains(" " + field + " "))).count());
		}
		// home reports nothing and adds no tab; the same button then shows selected and reports once
		int tabs = main.getTabWidget().getTabCount();
		main.findViewById(R.id.btn_home).performClick();
		// A full second on the home tab must bring no new report and add no tab.
		device.run(1000);
		assertEquals(sent + 3, clicks().size());
		assertEquals(tabs, main.getTabWidget().getTabCount());
		radios.findViewById(5).performClick();
		device.step();
		assertTrue(((RadioButton) radios.findViewById(5)).isChecked());
		assertEquals("AboutUs", main.getTabHost().getCurrentTabTag());
		// After home, tapping button 5 again must send exactly one more report; the extra second
		// after the wait would catch a duplicate.
		assertTrue(device.until(() -> clicks().size() > sent + 3, 10000));
		device.run(1000);
		assertEquals(sent + 4, clicks().size());
		String url = Setting.click_url;
		// An unresolvable host makes sending fail, so the click is stored instead. The finally
		// block restores the URL even if the wait fails.
		Setting.click_url = "http://click.invalid/click.php";
		List<ClickRate> kept;
		try {
			radios.findViewById(1).performClick();
			assertTrue(device.until(() -> kept().size() == 1, 10000));
			kept = kept();
		} finally {
			Setting.click_url = url;
		}
		assertEquals("1CB", kept.get(0).slot_code);
		// the stored-click upload's one pass, after its 40-minute wait
		ReflectionHelpers.callInstanceMethod(loop(main, "httpClick"), "httpClick", ClassParameter.from(ClickRate.class, kept.get(0)));
		assertTrue(clicks().stream().anyMatch(r -> r.contains("slot_code=1CB")));
		assertEquals(0, kept().size());
	}

	@Test
	public void fileRefreshFetchesMissingFiles() throws Exception {
		MainActivity main = main();
		File logo = new File(Setting.SAVE_PATH, "0/1CA.png");
		File map = new File(Setting.SAVE_PATH, "floor/F2_map.png");
		// Both deletes must succeed, so the synced data must have created these files.
		assertTrue(logo.delete() && map.delete());
		// one pass of the refresh loop, after its 20-minute wait
		Thread refresh = loop(main, "updateContextFile");
		for (String pass : new String[] { "updateContextFile", "updateFloorsFile", "updateShopsFile", "updateFacilities",
				"updateEvents", "updateAdvertisements" }) {
			// Each pass runs in order on the test thread, so the files exist when the calls
			// return.
			ReflectionHelpers.callInstanceMethod(refresh, pass);
		}
		assertTrue(logo.isFile());
		assertTrue(map.isFile());
	}
}
