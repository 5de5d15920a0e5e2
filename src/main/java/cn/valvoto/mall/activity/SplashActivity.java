/*
 * Shows a splash screen while a background thread makes sure mall, terminal and floor data are
 * present, then opens the main screen that matches the terminal orientation. The "mode" intent
 * extra decides how much work is done: stored mall data is used as is only when the mode is 0.
 * Otherwise a DataSync may fetch and save API JSON, reset the database, download files and update
 * the database. The worker reports progress through setLoadMessage, which posts to the handler so
 * the text view changes on the UI thread. Once a mall is loaded, the handler starts
 * TimerLaunchMain, and either its finish or a touch opens the main screen.
 */
package cn.valvoto.mall.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valvoto.data.Floor;
import cn.valvoto.data.Mall;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.sync.DataSync;
import cn.valvoto.data.sync.UpdateService;
import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.BitmapHelper;
import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile.AppContent;
import com.valvoto.fmt_mall_haile.BaseActivity;
import com.valvoto.fmt_mall_haile.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class SplashActivity extends BaseActivity {
	/**
	 * Values of the "mode" extra; any value above 0 forces the sync path, and only INTENT_UPDATE
	 * and INTENT_RESET get extra handling.
	 */
	public static final int INTENT_START = 0, INTENT_INSTALL = 1, INTENT_UPDATE = 2, INTENT_RESET = 3;
	private static final String LOG_TAG = "Splash";
	/**
	 * Static, so the update alarm is scheduled at most once per process even if the activity is
	 * created again.
	 */
	private static boolean ALARM_SETUP = false;
	private ImageView ivSplash;
	private Context context;
	private Mall mall;
	private Terminal terminal;
	private TextView tvMessage;
	public int launchMode;
	protected TimerLaunchMain timerLaunchMain;

	/**
	 * Message 0 shows msg.obj as the status text; message 1 starts the launch timer, replacing any
	 * earlier one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // print message
				String text = (String) msg.obj;
				tvMessage.setText(text);
				break;
			case 1: // set up launch of main
				// Cancelling first keeps a repeated message 1 from leaving two timers that would
				// each start the main screen.
				if (timerLaunchMain != null)
					timerLaunchMain.cancel();

				// A 100 ms countdown with a 100 ms tick, so onFinish runs about 100 ms after
				// loading ends.
				timerLaunchMain = new TimerLaunchMain(100, 100);
				timerLaunchMain.start();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		context = getApplicationContext();
		// A missing extra gives 0, the INTENT_START mode.
		launchMode = getIntent().getIntExtra("mode", 0);
		Log.i(LOG_TAG, "Launch mode = " + launchMode);

		tvMessage = (TextView) findViewById(R.id.tvMessags);
		tvMessage.setText("Loading");
		loadData();
	}

	public void loadData() {
		new Thread() {
			@Override
			public void run() {
				// With no mall code nothing is loaded, mall stays null, and the final check below
				// replaces this message with "Data not ready."
				if (Setting.MALL_CODE != null) {
					setLoadMessage("Starting...");
					// get mall and terminal data
					mall = Mall.getMall(context);
					if (mall == null || launchMode > 0) {
						// Load API data if mall does not exist / launchMode > 0
						DataSync d = new DataSync(SplashActivity.this);
						d.appContent = (MallApp) getApplication();
						// The API is fetched only when no JSON is saved or the mode is update;
						// install and reset reuse a saved file.
						if (!d.jsonExist() || launchMode == INTENT_UPDATE) {
							setLoadMessage("Getting API data...");
							if (NetIO.isOnline(context)) {
								// Check if json correct, then save it to SD card
								d.load_json();
								if (d.jsonCorrect()) {
									setLoadMessage("API data is correct");
									d.jsonFileSave();
								}
							} else {
								setLoadMessage("Network unavailable");
								// The dialog is posted to the UI thread and this thread goes on,
								// so an earlier saved file can still be loaded below.
								showExitDialog("Network unavailable");
							}
						}
						// load the data from the saved json file
						Log.i(LOG_TAG, "Getting data from file");
						// Always reads the saved file, so either a fresh download or an older copy
						// feeds the checks that follow.
						d.load_json_file();

						if (d.jsonCorrect()) {

							if (launchMode == INTENT_RESET) { // launchMode = 3, reset
													// database
								d.databaseReset();
							}

							// if files not exist or launchMode = 2, do files
							// update
							File filePath = new File(Setting.SAVE_PATH + "floor/");
							if (!filePath.isDirectory() || launchMode == INTENT_UPDATE) {
								setLoadMessage("Downloading files");
								d.updateFiles();
								// Shows the downloaded splash image right away, while the database
								// update is still to come.
								setBackgroundImage(Setting.SAVE_PATH + "0/" + "1A.jpg");
							}

							setLoadMessage("Updating database");
							d.updateDatabase(d.json);

						} else {
							setLoadMessage("JSON API incorrect");
						}

						// Read again because the database update may have created or changed these
						// rows.
						mall = Mall.getMall(context);
						terminal = Terminal.getTerminal(context);

						if (terminal == null) {
							Log.i(LOG_TAG, "Terminal incorrect");
							setLoadMessage("Terminal setting incorrect. Valid Terminal ID is required.");
						}
						if (mall == null) {
							setLoadMessage("Mall data incorrect. Valid Mall ID is required.");
						} else {
							getFloorMap();
						}

					} else { // mall setting is correct already
						terminal = Terminal.getTerminal(context);
						if (terminal == null) {
							setLoadMessage("Terminal setting incorrect. Valid Terminal ID is required.");
						}
						// Mall is already non-null here, so floor maps load even when the terminal
						// is missing.
						getFloorMap();
					}
				} else {
					setLoadMessage("MALL ID not set");
				}

				// Only a loaded mall leads to the main screen; otherwise the splash stays with its
				// last message.
				if (mall != null) {
					handler.sendEmptyMessage(1);
				} else {
					setLoadMessage("Data not ready.");
				}
			}

			// Decodes each floor's layout image from the floor folder at a target size chosen by
			// orientation, attaches it to the Floor, and publishes the whole list to AppContent.
			private void getFloorMap() {

				AppContent appC = AppContent.getAppContent();
				DataSourceFloor dsfloor = new DataSourceFloor(context);
				List<Floor> floorlist = dsfloor.getAll();
				dsfloor.close();
				Bitmap bitmap = null;

				int FW, FH;
				// Vertical terminals use a 1080x430 target; any other or a null terminal uses
				// 870x430.
				if (terminal != null && terminal.orientation.equals("VERTICAL")) {
					FW = 1080;
					FH = 430;
				} else {
					FW = 870;
					FH = 430;
				}
				for (int i = 0; i < floorlist.size(); i++) {
					Floor floor = floorlist.get(i);
					// Reset so a failed decode leaves this floor null instead of reusing the
					// previous floor's bitmap.
					bitmap = null;

					String pathName = Setting.SAVE_PATH + "floor/" + floor.layout_file;
					try {
						bitmap = BitmapHelper.getBitmapFromFile(pathName, FW, FH);
					} catch (OutOfMemoryError e) {
						CrashHandler crashHandler = CrashHandler.getInstance();
						crashHandler.saveCrashInfo2File(e);
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 2;
							bitmap = BitmapFactory.decodeFile(pathName, options);
						} catch (Exception pex) {
							e.printStackTrace();
							crashHandler.saveCrashInfo2File(e);
						}
					}

					floor.mBitmap = bitmap;

				}
				appC.setFloorlist(floorlist);
			}

		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The alarm is scheduled only once both mall and terminal were loaded.
		if (mall!=null&terminal!=null) {
			SetupContentRefresh();
		}
	}

	private void SetupContentRefresh() {
		// Set up a repeating alarm that starts the update service
		if (ALARM_SETUP) {
			return;
		}
		if (Setting.RUN_SERVICE) {
			// The flag is set only when the service is enabled, so a later pause can still
			// schedule it if the setting changes.
			ALARM_SETUP = true;
		} else {
			return;
		}
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(this, UpdateService.class);
		// Request code 0 and no flags; the intent targets UpdateService.
		PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Wake up the device to fire it at a certain interval.
		long triggerAt = cal.getTimeInMillis() + Setting.SERVICE_INTERVAL * 60 * 1000;
		long repeatAt = Setting.SERVICE_INTERVAL * 60 * 1000;
		// RTC_WAKEUP wakes the device when the alarm is due.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, repeatAt, pIntent);
		Log.i("SERV", "Done setup alarm. Trigger at:" + DateUtil.time(triggerAt) + " Repeat every:" + repeatAt / 1000 / 60 + " minutes");
	}

	/**
	 * Builds the dialog on the UI thread because callers run on the worker thread; Exit ends the
	 * whole process.
	 */
	private void showExitDialog(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog1 = new AlertDialog.Builder(SplashActivity.this).create();
				alertDialog1.setTitle("Alert!!!");
				alertDialog1.setMessage(message);
				alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				alertDialog1.show();
			}

		});

	}

	/**
	 * Safe to call from any thread, since the text reaches the view only through handler message
	 * 0.
	 */
	public void setLoadMessage(String text) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	public class TimerLaunchMain extends CountDownTimer {

		/**
		 * The first argument is passed to CountDownTimer as the total duration in milliseconds,
		 * the second as the tick spacing.
		 */
		public TimerLaunchMain(long numIntervals, long interval) {
			super(numIntervals, interval);

		}

		@Override
		public void onFinish() {

			Log.d(LOG_TAG, "onFinish ~ TimerLaunchMain");
			Log.d(LOG_TAG, "launching main using timer");

			Log.i(LOG_TAG, "Terminal=" + terminal);
			Intent i = null;
			// Vertical terminals get the portrait MainActivity with FLAG_ACTIVITY_NEW_TASK, others
			// the one in the h package; Screen or Screen_h is built first with the app context.
			if (terminal != null && terminal.orientation.equals("VERTICAL")) {
				new Screen(getApplicationContext());
				i = new Intent(SplashActivity.this, cn.valvoto.mall.activity.MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				new Screen_h(getApplicationContext());
				i = new Intent(SplashActivity.this, cn.valvoto.mall.h.activity.MainActivity.class);
			}
			startActivity(i);
			// Finishing removes the splash from the back stack, so Back does not return to it.
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d(LOG_TAG, "onTick ~ Launching main in = " + (int) (millisUntilFinished / 1000));

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch skips the timer only once loading has finished and set it up (the mall was then
		// loaded); the timer is cancelled so that the main screen is not started twice.
		if (timerLaunchMain != null) {
			if (timerLaunchMain != null)
				timerLaunchMain.cancel();

			Log.d(LOG_TAG, "launching main using touch action");
			Intent i = null;
			// Same screen choice as onFinish, but without FLAG_ACTIVITY_NEW_TASK.
			if (terminal != null && terminal.orientation.equals("VERTICAL")) {
				new Screen(getApplicationContext());
				i = new Intent(SplashActivity.this, cn.valvoto.mall.activity.MainActivity.class);
			} else {
				new Screen_h(getApplicationContext());
				i = new Intent(SplashActivity.this, cn.valvoto.mall.h.activity.MainActivity.class);
			}
			startActivity(i);
			finish();
		}
		// Always returns false, even after handling the touch.
		return false;
	}

	public void setBackgroundImage(final String imageFile) {
		runOnUiThread(new Runnable() {
			public void run() {

				ivSplash = (ImageView) findViewById(R.id.ivSplash);
				ImageLoader.getInstance().displayImage("file://" + imageFile, ivSplash, Setting.getDisplayImageOptions());
			}

		});
	}
}
