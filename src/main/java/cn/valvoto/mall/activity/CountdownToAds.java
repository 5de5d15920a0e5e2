/*
 * Calls MainActivity.goToHome after a number of idle seconds, with one-second ticks that only log.
 * The Countdown is static and shared by every instance, so constructing or starting one cancels
 * whatever timer is running. The first constructor takes the idle time from the terminal record
 * and starts at once; the second uses an explicit timeout and waits for start().
 */
package cn.valvoto.mall.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceTerminal;
import cn.valvoto.mall.utils.Setting;

public class CountdownToAds {

	private static final String LOG_TAG = "CountdownToAds";
	private static Countdown timer;
	int tick = 1;// counting down per tick (e.g. 1*1000ms per second)
	int launchAt;// launching ads

	MainActivity launcher;
	Context context;

	public CountdownToAds(MainActivity launcher, Context context) {
		Log.i(LOG_TAG, "Countdown called...");
		this.launcher = launcher;
		this.context = context;
		this.launchAt = getIdleTime();
		// Clears the shared static timer so that at most one countdown is live across instances.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		this.start();
	}

	public CountdownToAds(MainActivity launcher, Context context, Integer timeout) {
		Log.i(LOG_TAG, "Countdown called...");
		this.launcher = launcher;
		this.context = context;
		this.launchAt = timeout;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void start() {
		start(this.launchAt);
	}

	public void start(Integer toStart) {
		if (timer == null) {
			// Seconds become milliseconds: launchAt 30 gives a 30000 ms countdown ticking every
			// 1000 ms.
			timer = new Countdown(toStart * 1000, tick * 1000, launcher);
		} else {
			timer.cancel();
			timer = new Countdown(toStart * 1000, tick * 1000, launcher);
		}

		timer.start();
		Log.i(LOG_TAG, "Ads to launch at:" + toStart);
	}

	public void cancel() {

		if (timer != null)
			timer.cancel();

		timer = null;
		Log.i(LOG_TAG, "Timer to ads cancelled");
	}

	private Integer getIdleTime() {
		DataSourceTerminal dsTerminal = new DataSourceTerminal(context);
		Terminal terminal = dsTerminal.getByFMT(Setting.FMT_CODE);
		dsTerminal.close();
		// A missing terminal or an idle time that is null or 0 falls back to
		// Setting.TIMEOUT_TO_ADS; 0 would otherwise finish immediately.
		if (terminal == null || terminal.idle_time == null
				|| terminal.idle_time == 0) {
			return Setting.TIMEOUT_TO_ADS;
		} else {
			return terminal.idle_time;
		}
	}

	public class Countdown extends CountDownTimer {

		private static final String LOG_TAG = "Countdown";
		MainActivity main;

		public Countdown(long startTime, long interval, MainActivity main) {

			super(startTime, interval);
			this.main = main;
			Log.i(LOG_TAG, "Countdown init...");
		}

		@Override
		public void onFinish() {
			// switch to advertising
			Log.d(LOG_TAG, "onFinish ~ back to home ads");
			main.goToHome();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d(LOG_TAG, "onTick ~ launching ads: "
					+ millisUntilFinished / 1000);
		}
	}
}
