/*
 * Runs the landscape main screen as a tab host: a home tab opens at start, tagged menu checkboxes
 * handled by CheckChanged open one content tab at a time, and a home button returns to the first
 * tab. onCreate starts background tasks that load the mall logo and the weather, plus a thread
 * that refreshes the clock about once a minute and passes its values to the UI handler through
 * shared fields. The weather task schedules the next load after each result. A CountdownToAds
 * object is cancelled, restarted or replaced as tabs open and as the activity resumes or is
 * destroyed. The back key is routed to NewDialog.dialogExit instead of the tabs.
 */
package cn.valvoto.mall.h.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.valvoto.data.Content;
import cn.valvoto.data.Weather;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.SplashActivity;
import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.utils.Syspara;
import cn.valvoto.mall.view.NewDialog;
import cn.valvoto.weather.JSONWeatherParser;
import cn.valvoto.weather.WeatherHttpClient;

import com.valvoto.fmt_mall_haile.CrashHandler;
import com.valvoto.fmt_mall_haile_h.BrandDirectoryGroupTab;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class MainActivity extends TabActivity {

	/**
	 * Public and static, so it holds the tab host of the most recently created instance; set in
	 * onCreate.
	 */
	public static TabHost tabhosts;
	private static final String LOG_TAG = "MainActivity";
	/**
	 * Clock refresh period in milliseconds, one minute; the clock thread subtracts its own work
	 * time from it.
	 */
	private static final long DRAW_INTERVAL = 60000;
	public CountdownToAds timerToAds;
	/**
	 * Tag of the checked menu checkbox, or null while the home tab is shown; CheckChanged and the
	 * home button use it to keep a single box checked.
	 */
	private String curtype;
	private ImageButton btn_home;
	private RadioButton rb;
	private LinearLayout ll_weather_forecast;
	private LinearLayout ll_home_btn;
	private ImageView ivH1B_Widget;
	private TextView tvClock;
	private TextView tvDate;
	private TextView tvTemp;
	private TextView condDescr;
	private TextView tempMax;
	private TextView tvDay;
	private Context context;
	/**
	 * Written by the clock thread and read by the handler on the UI thread after each message 0;
	 * month is already 1-based and day is a Calendar DAY_OF_WEEK value, 1 for Sunday through 7 for
	 * Saturday.
	 */
	int year;
	int month;
	int date;
	int day;

	int hour;
	int minute;
	String IMG_URL = "http://openweathermap.org/img/w/";
	private Bundle bundle;
	String provider;
	/**
	 * Cleared in onDestroy to end the clock thread's loop.
	 */
	private boolean running = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is sent by the clock thread after it fills the time fields; views may only
			// be changed on the UI thread, so the thread posts here instead of setting text
			// itself.
			switch (msg.what) {
			case 0:
				// Pads to two digits: hour 9 and minute 5 show as 09:05.
				tvClock.setText(String.format("%02d:%02d", hour, minute));
				String dateText = year
						+ getResources().getString(R.string.Year) + month
						+ getResources().getString(R.string.Month) + date
						+ getResources().getString(R.string.Day);
				tvDate.setText(dateText);
				System.out.println("tvDay===" + tvDay + "day===" + day + "   "
						+ getDayOfWeekFromInt(day));
				tvDay.setText(getDayOfWeekFromInt(day));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* full screen */
		if (Build.VERSION.SDK_INT >= 16) {
			View decorView = getWindow().getDecorView();
			// Full screen on API 16 and later; older versions only drop the title bar.
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Log.i(LOG_TAG, "launch main (Horizontal)");
		setContentView(R.layout.activity_main_h);

		ImageView ivService = (ImageView) this.findViewById(R.id.ivServiceButton);
		ivService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this,
						SplashActivity.class);
				i.putExtra("mode", SplashActivity.INTENT_UPDATE);
				MainActivity.this.finish();
				startActivity(i);

			}
		});

		// Publishes this activity through a static field in Syspara before the tabs and tasks
		// start.
		Syspara.screen_h = MainActivity.this;
		bundle = getIntent().getExtras();

		// initialize draw UI
		tabhosts = getTabHost();
		tabhosts.setLayoutParams(new FrameLayout.LayoutParams(Screen_h.WIDTH,
				Screen_h.HEIGHT));

		// Loads the logo record off the UI thread; its onPostExecute sets the image once the load
		// finishes.
		DisplayUiTask mDisplayUiTask = new DisplayUiTask();
		mDisplayUiTask.execute();

		// Added first, so the home tab is the one the home button returns to.
		addTabHome("home", HomeActivity.class);
		tabhosts.setCurrentTabByTag("home");

		/* build the app menu */
		DisplayAppMenuTask mDisplayAppMenuTask = new DisplayAppMenuTask(this,
				new CheckChanged());
		// CheckChanged expects the menu checkboxes inside R.id.rb_H1C, with the H1CA to H1CF codes
		// as tags.
		mDisplayAppMenuTask.execute();

		ll_weather_forecast = (LinearLayout) this
				.findViewById(R.id.ll_weather_forecast);
		ll_home_btn = (LinearLayout) this.findViewById(R.id.ll_home_btn);
		btn_home = (ImageButton) this.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// curtype is cleared before unchecking, so CheckChanged's unchecked branch finds
				// no current tag and does not check the box again.
				if (curtype != null) {
					LinearLayout cx = (LinearLayout) findViewById(R.id.rb_H1C);
					CheckBox cb = (CheckBox) cx.findViewWithTag(curtype);
					curtype = null;
					cb.setChecked(false);
				}
				// The home button hides itself once the home tab is shown; opening a content tab
				// shows it again.
				ll_home_btn.setVisibility(View.GONE);
				tabhosts.setCurrentTabByTag("home");

			}
		});

		tvClock = (TextView) this.findViewById(R.id.tvClock);
		tvDate = (TextView) this.findViewById(R.id.tvDate);
		tvDay = (TextView) this.findViewById(R.id.tvDay);
		condDescr = (TextView) this.findViewById(R.id.condDescr);
		tvTemp = (TextView) this.findViewById(R.id.tvTemp);
		context = getApplicationContext();

		if (timerToAds != null) {
			timerToAds.cancel();
		}
		clockTaskThread();
		// Starts the weather chain; each finished task posts the next one.
		JSONWeatherTask weatherTask = new JSONWeatherTask();
		weatherTask.execute(new String[] { Setting.WEATHER_CITY });

	}

	/**
	 * 根据传入的数字返回周几
	 */
	private String getDayOfWeekFromInt(int day_of_week) {
		String text;
		// 0 is the field's value before the clock thread's first pass, so the day label stays
		// blank until then.
		if (day_of_week == 0) {
			text = "";
		} else {
			// Values follow Calendar.DAY_OF_WEEK: 4 gives the Wednesday string.
			switch (day_of_week) {
			case 1:
				text = getResources().getString(R.string.Sunday);
				break;
			case 2:
				text = getResources().getString(R.string.Monday);
				break;
			case 3:
				text = getResources().getString(R.string.Tuesday);
				break;
			case 4:
				text = getResources().getString(R.string.Wednesday);
				break;
			case 5:
				text = getResources().getString(R.string.Thursday);
				break;
			case 6:
				text = getResources().getString(R.string.Friday);
				break;
			case 7:
				text = getResources().getString(R.string.Saturday);
				break;
			default:
				text = "";
				break;
			}
		}
		return text;
	}

	private void clockTaskThread() {
		Thread thread = new Thread() {

			// tickTime marks the start of a pass and deltaTime how long its work took, so the
			// sleep keeps passes about DRAW_INTERVAL apart.
			long deltaTime = 0;
			long tickTime = 0;

			@Override
			public void run() {
				tickTime = System.currentTimeMillis();
				// running is cleared in onDestroy. The loop exits only after the current sleep.
				while (true == running) {

					// time taken from the web server's Date header; local clock if unreachable
					Date netDate = null;
					try {
						// The time comes from the Date header of a fixed web server's response;
						// any exception leaves netDate null and the local clock is used.
						URL urlnet = new URL("http://www.baidu.com/");
						URLConnection uc = urlnet.openConnection();
						uc.connect();
						long ld = uc.getDate();
						netDate = new Date(ld);
						Log.i("时间", netDate.getYear() + "年" + netDate.getMonth() + "月"
								+ netDate.getDay() + "日" + netDate.getHours() + "时"
								+ netDate.getMinutes() + "分" + netDate.getSeconds()
								+ "秒" + "\n");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (netDate == null) {
						Calendar c = Calendar.getInstance();
						// Both branches also store the Calendar in DateUtil.today for other code.
						DateUtil.today = c;

						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
						year = c.get(Calendar.YEAR);
						// Calendar.MONTH is 0-based, so 1 is added: January gives 1.
						month = c.get(Calendar.MONTH) + 1;
						date = c.get(Calendar.DAY_OF_MONTH);
						day = c.get(Calendar.DAY_OF_WEEK);
						handler.sendEmptyMessage(0);

						Log.i("时间T 无法连接网络但时间不为空", year + "年  " + month + "月   "
								+ date + "日  " + hour + "时   " + minute + "分  "
								+ day + "周");

					} else {
						Calendar c = Calendar.getInstance();
						c.setTime(netDate);
						DateUtil.today = c;
						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH) + 1;
						date = c.get(Calendar.DAY_OF_MONTH);
						day = c.get(Calendar.DAY_OF_WEEK);
						handler.sendEmptyMessage(0);

					}
					Log.i("时间T", year + "年  " + month + "月   " + date + "日  "
							+ hour + "时   " + minute + "分  " + day + "周");

					// Example: if the request took 1,500 ms, deltaTime is 1,500 and the thread
					// sleeps 58,500 ms; a pass of 60,000 ms or more sleeps 0.
					deltaTime = System.currentTimeMillis() - tickTime;

					try {
						if (deltaTime < DRAW_INTERVAL)
							Thread.sleep(DRAW_INTERVAL - deltaTime);
						else
							Thread.sleep(0);
					} catch (Exception e) {
						// An interrupted sleep is written to the crash file and the loop goes on
						// at once.
						CrashHandler crashHandler = CrashHandler.getInstance();
						crashHandler.saveCrashInfo2File(e);

					}
					// Reset after the sleep so the next deltaTime counts only that pass's work.
					tickTime = System.currentTimeMillis();

				}
			}
		};
		thread.start();

	}

	public void setFirstTab() {
		rb.setChecked(true);
	}

	/**
	 * Same as addTab without touching the ad countdown; onCreate uses it for the home tab.
	 */
	public void addTabHome(String tagname, Class<?> cls) {
		TabHost.TabSpec tab = tabhosts.newTabSpec(tagname).setIndicator(tagname)
				.setContent(new Intent(this, cls));
		tabhosts.addTab(tab);
		tabhosts.setCurrentTabByTag(tagname);
	}

	/**
	 * Opens a content tab by tag and activity class and switches to it.
	 */
	public void addTab(String tagname, Class<?> cls) {
		TabHost.TabSpec tab = tabhosts.newTabSpec(tagname).setIndicator(tagname)
				.setContent(new Intent(this, cls));
		tabhosts.addTab(tab);
		tabhosts.setCurrentTabByTag(tagname);
		// Every tab opened from the menu replaces the countdown with a new one, whose constructor
		// cancels the old one.
		timerToAds = new CountdownToAds(this, getApplicationContext());

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The focused tab's embedded activity would take the back key (and finish), so it is
		// handled here before the tab: down asks to exit, up is dropped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key and hands it to NewDialog.dialogExit instead of finishing the
			// activity.
			NewDialog dialog = new NewDialog(this);
			dialog.dialogExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Each return to the screen starts the countdown over; the first resume creates it with
		// the application context saved in onCreate.
		if (timerToAds != null) {
			timerToAds.cancel();
			timerToAds.start();
		} else {
			timerToAds = new CountdownToAds(this, context);
			timerToAds.start();
		}
		Log.i(LOG_TAG, "Category OnResume()");
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The countdown would otherwise still send this finished screen home.
		stopAdsCoundown();
		timerToAds = null;
		// Stops the clock loop after its current sleep.
		this.running = false;
		super.onDestroy();
	}

	/**
	 * Cancels then starts the countdown; does nothing while no countdown exists.
	 */
	public void restartAdsCoundown() {
		if (timerToAds != null) {
			timerToAds.cancel();
			timerToAds.start();
		}
	}

	/**
	 * Null-guarded because timerToAds is null until onResume or addTab creates it.
	 */
	public void stopAdsCoundown() {
		if (timerToAds != null) {
			timerToAds.cancel();
		}

	}

	public void startAdsCoundown() {
		if (timerToAds != null) {
			timerToAds.start();

		}
	}

	/**
	 * Reuses the home button's click handler, so the checked menu box is cleared and the home tab
	 * shown.
	 */
	public void goToHome() {
		btn_home = (ImageButton) this.findViewById(R.id.btn_home);
		btn_home.performClick();

	}

	/**
	 * Opens the tab matching the checked radio button index.
	 */
	class ChangeItem implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any radio choice hides the weather panel and shows the home button before opening
			// its tab.
			ll_weather_forecast.setVisibility(View.GONE);
			ll_home_btn.setVisibility(View.VISIBLE);
			// checkedId is used as an index from 0 to 5; other ids open no tab.
			switch (checkedId) {
			case 0:
				addTab("ShoppingGuideGroupTab",
						com.valvoto.fmt_mall_haile_h.ShoppingGuideGroupTab.class);
				break;

			case 1:
				addTab("BrandEvents", BrandEventsActivity.class);
				break;

			case 2:
				addTab("BrandDirectoryTab",
						BrandDirectoryGroupTab.class);
				break;
			case 3:
				addTab("MemberCenter", MemberCenterActivity.class);
				break;
			case 4:
				addTab("TrafficGuide", TrafficGuideActivity.class);
				break;
			case 5:
				addTab("AboutUs", AboutUsActivity.class);
				break;

			}

		}
	}

	/**
	 * Makes the tagged menu checkboxes act as a single choice and opens the tab for the checked
	 * one.
	 */
	class CheckChanged implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
			System.out.println("onCheckedChanged " + btn.getTag() + "   "
					+ isCheck);

			LinearLayout cx = (LinearLayout) findViewById(R.id.rb_H1C);

			if (isCheck) {
				if (curtype == null) {

					curtype = (String) btn.getTag();
					turntoLayout(curtype);
				} else {
					// The old box is found by the old tag; curtype is changed before unchecking it
					// because unchecking calls this listener again with isCheck false, and with
					// the new tag set that call only re-checks the new box, which is already
					// checked and fires nothing.
					CheckBox cb = (CheckBox) cx.findViewWithTag(curtype);
					System.out.println("cb.getTag()=" + cb.getTag());
					curtype = (String) btn.getTag();
					cb.setChecked(false);

					turntoLayout(curtype);
				}
			} else {
				// Tapping the checked box to uncheck it is undone by checking it again, so a box
				// stays selected until the home button clears curtype.
				if (curtype != null) {
					CheckBox tarcb = (CheckBox) cx.findViewWithTag(curtype);
					tarcb.setChecked(true);
				}
			}

		}

		private void turntoLayout(String slot_code) {
			ll_home_btn.setVisibility(View.VISIBLE);
			// Tags H1CA through H1CF map to the same six tabs as ChangeItem; an unknown tag only
			// shows the home button.
			if (slot_code.equals("H1CA")) {
				addTab("ShoppingGuideGroupTab",
						com.valvoto.fmt_mall_haile_h.ShoppingGuideGroupTab.class);
			} else if (slot_code.equals("H1CB")) {
				addTab("BrandEvents", BrandEventsActivity.class);
			} else if (slot_code.equals("H1CC")) {
				addTab("BrandDirectoryTab",
						BrandDirectoryGroupTab.class);
			} else if (slot_code.equals("H1CD")) {
				addTab("MemberCenter", MemberCenterActivity.class);
			} else if (slot_code.equals("H1CE")) {
				addTab("TrafficGuide", TrafficGuideActivity.class);
			} else if (slot_code.equals("H1CF")) {
				addTab("AboutUs", AboutUsActivity.class);

			}

		}
	}

	/**
	 * Loads the weather in the background and reloads it every
	 * Setting.SERVICE_INTERVAL minutes.
	 */
	private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {
		/**
		 * Bound to the thread that creates the task, the UI thread here, so the reload posted in
		 * onPostExecute runs there, where execute is called.
		 */
		Handler handler = new Handler();
		@Override
		protected Weather doInBackground(String... params) {
			Weather weather = null;
			// Null or empty data leaves weather null, and so does a JSON error.
			String data = ((new WeatherHttpClient()).getWeatherData(params[0]));
			if (data != null) {
				try {
					if (data.length() > 0) {
						weather = new Weather();
						weather = JSONWeatherParser.getWeather(data,
								getResources());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return weather;

		}

		@Override
		protected void onPostExecute(Weather weather) {
			super.onPostExecute(weather);
			
			if (weather != null) {
				ivH1B_Widget = (ImageView) findViewById(R.id.ivH1B_Widget);
				ImageLoader.getInstance().displayImage(IMG_URL+weather.currentCondition.getIcon(), ivH1B_Widget);

				condDescr.setText(weather.currentCondition.getDescr());
				// temperatures come in Kelvin
				tvTemp.setText(Math.round(weather.temperature.getMinTemp()
						- 273.15) + "~"
						+ Math.round(weather.temperature.getMaxTemp() - 273.15)
						+ "℃");
			} else {
				// A failed load clears the labels instead of keeping the previous reading.
				condDescr.setText("");
				tvTemp.setText("");
			}
			// The next load is scheduled whether or not this one succeeded; SERVICE_INTERVAL is in
			// minutes, so 30 gives a delay of 1,800,000 ms.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					JSONWeatherTask reload = new JSONWeatherTask();
					reload.execute(new String[] { Setting.WEATHER_CITY });
				}
			};
			handler.postDelayed(r, Setting.SERVICE_INTERVAL * 60 * 1000);
		}

	}

	/**
	 * Reads the local clock in the background, shows it on the UI thread, then posts a new
	 * instance of itself.
	 */
	private class DisplayClockTask extends AsyncTask<Void, Void, Void> {
		Integer year;
		Integer month;
		Integer date;
		Integer day;
		Integer hour;
		Integer minute;
		Long lapse;
		Handler handler = new Handler();

		@Override
		protected Void doInBackground(Void... params) {
			Calendar c = Calendar.getInstance();

			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			year = c.get(Calendar.YEAR);
			// Unlike the clock thread, 1 is not added here, so January would show as 0.
			month = c.get(Calendar.MONTH);
			date = c.get(Calendar.DAY_OF_MONTH);
			day = c.get(Calendar.DAY_OF_WEEK);

			return null;
		}
		
		/**
		 * 根据传入的数字返回周几
		 */
		private String getDayOfWeekFromInt(int day_of_week) {
			String text;
			if (day == null) {
				text = "";
			} else {
				switch (day_of_week) {
				case 1:
					text = MainActivity.this.getResources().getString(R.string.Sunday);
					break;
				case 2:
					text = MainActivity.this.getResources().getString(R.string.Monday);
					break;
				case 3:
					text = MainActivity.this.getResources().getString(R.string.Tuesday);
					break;
				case 4:
					text = MainActivity.this.getResources().getString(R.string.Wednesday);
					break;
				case 5:
					text = MainActivity.this.getResources().getString(R.string.Thursday);
					break;
				case 6:
					text = MainActivity.this.getResources().getString(R.string.Friday);
					break;
				case 7:
					text = MainActivity.this.getResources().getString(R.string.Saturday);
					break;
				default:
					text = "";
					break;
				}
			}
			return text;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			tvClock.setText(String.format("%02d:%02d", hour, minute));
			tvDate.setText(year + "年" + month+ "月" + date + "日");
			tvDay.setText(getDayOfWeekFromInt(day));
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					DisplayClockTask reload = new DisplayClockTask();
					reload.execute();
				}
			};
			
			// lapse is the time since the start of the current minute: at 10:15:42.300 it is
			// 42,300 ms, used as the delay before the next task runs.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			lapse = Calendar.getInstance().getTimeInMillis() - c.getTimeInMillis();
			handler.postDelayed(r, lapse);
		}

	}

	/**
	 * draw UI
	 */
	private class DisplayUiTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled in doInBackground and read in onPostExecute, which runs after it on the UI
		 * thread.
		 */
		Content logo;

		@Override
		protected Void doInBackground(Void... params) {
			Context context = MainActivity.this.getApplicationContext();
			DataSourceContent dsContent = new DataSourceContent(context);
			// Single content record for slot H1A; the data source is closed before the task
			// returns.
			logo = dsContent.getContentSingle("H1A");

			dsContent.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Sized from Screen_h constants before the image is loaded.
			ImageView iv1A_MallLogo = (ImageView) findViewById(R.id.ivH1A_MallLogo);
			iv1A_MallLogo.setLayoutParams(new RelativeLayout.LayoutParams(
					Screen_h.H1A_LOGO_WIDTH, Screen_h.H1A_LOGO_HEIGHT));
			// The logo is read from local storage: SAVE_PATH, then the record's page_id as a
			// folder, then its content_file.
			ImageLoader.getInstance().displayImage(
					"file://" + Setting.SAVE_PATH + logo.page_id + "/"
							+ logo.content_file, iv1A_MallLogo,
					Setting.getDisplayImageOptions());
		}
	}
}
