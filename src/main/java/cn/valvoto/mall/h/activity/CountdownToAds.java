/*
 * Idle timer that sends the app back to its home screen. When a countdown of launchAt seconds runs
 * out, Countdown.onFinish calls MainActivity.goToHome. The running timer is static and shared by
 * all instances, so constructing an instance or calling start cancels any countdown that is
 * already running. Callers restart the idle period by calling cancel and then start.
 */
package cn.valvoto.mall.h.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceTerminal;
import cn.valvoto.mall.utils.Setting;

public class CountdownToAds
{	
	private static final String LOG_TAG = "CountdownToAds";		//for logging purpose
	Context context;
	MainActivity launcher;
	int tick = 1;
	int launchAt; 
	private static Countdown timer;
	
	//Constructor
	public CountdownToAds(MainActivity main_activity, Context context)
	{		
		Log.i(LOG_TAG, "Countdown called...");
		this.launcher = main_activity;
		this.context	  = context;
		// Reads the idle time for this terminal from the data source before the first start.
		this.launchAt = getIdleTime();

		if(timer!=null){
			timer.cancel();
			timer = null;
		}
			start();
	}
	/**
	 * Unlike the other constructor, this one does not start the timer; the caller must call start.
	 */
	public CountdownToAds(MainActivity main_activity, Context context,Integer timeout)
	{		
		Log.i(LOG_TAG, "Countdown called...");
		this.launcher = main_activity;
		this.context	  = context;
		this.launchAt = timeout;

		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	public void start()
	{
		start(this.launchAt);
	}
	
	public void start(Integer toStart)
	{
		if (timer==null){
			// Seconds become milliseconds with a one-second tick; for example, 30 becomes 30000
			// ms.
			timer =  new Countdown((toStart*1000), (this.tick*1000), this.launcher);
		}
		else{
			timer.cancel();
			timer =  new Countdown((toStart*1000), (this.tick*1000), this.launcher);
		}
		timer.start();
		Log.i(LOG_TAG, "Ads to launch at:"+ toStart);		
	}
	
	public void cancel()
	{
		if(timer!=null)
			timer.cancel();
		// Nulling the timer lets a later start build a fresh countdown with the full duration.
		timer=null;
		Log.i(LOG_TAG, "Timer to ads cancelled");
	}
	
	private Integer getIdleTime()
	{
		DataSourceTerminal dsTerminal = new DataSourceTerminal(this.context);
		Terminal terminal = dsTerminal.getByFMT(Setting.FMT_CODE);
		dsTerminal.close();
		// A missing terminal, or an idle_time that is null or 0, falls back to
		// Setting.TIMEOUT_TO_ADS.
		if (terminal!=null && terminal.idle_time!=null && terminal.idle_time!=0)
			return terminal.idle_time;
		else
			return Setting.TIMEOUT_TO_ADS;
	}
	
	public class Countdown extends CountDownTimer
	{
		private final static String LOG_TAG = "Countdown"; //for logging purpose
		MainActivity main;
		public Countdown(long startTime, long interval, MainActivity main)
		{			
			super(startTime, interval);
			this.main = main;
			Log.i(LOG_TAG, "Countdown init...");
		}

		@Override
		public void onFinish()
		{	
			Log.d(LOG_TAG, "onFinish ~ back to home ads");
			this.main.goToHome();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			Log.d(LOG_TAG, "onTick ~ launching ads: "+ millisUntilFinished/1000);
		}	
	}	
}
