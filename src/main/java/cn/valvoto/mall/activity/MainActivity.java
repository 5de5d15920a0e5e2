/*
 * Runs the mall kiosk's main screen: a TabActivity with a home tab, a radio menu built from stored
 * content for six slots, a clock, a weather panel and the mall logo. onCreate wires the views,
 * builds the menu, then starts a clock thread, a self-rescheduling weather task, a one-shot
 * click-upload thread and a looping file-download thread. Each menu choice opens its screen as a
 * new tab, records a ClickRate and restarts the ad countdown. Results from background work reach
 * the views through handler or AsyncTask onPostExecute. The clock and download threads loop while
 * running is true, which only onDestroy clears.
 */
package cn.valvoto.mall.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.Event;
import cn.valvoto.data.Facility;
import cn.valvoto.data.Floor;
import cn.valvoto.data.Mall;
import cn.valvoto.data.Shop;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.Weather;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceClick;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.data.source.DataSourceEvent;
import cn.valvoto.data.source.DataSourceFacility;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.AppManager;
import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.utils.Syspara;
import cn.valvoto.mall.view.NewDialog;
import cn.valvoto.weather.JSONWeatherParser;
import cn.valvoto.weather.WeatherHttpClient;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.valvoto.fmt_mall_haile.BrandDirectoryGroupTab;
import com.valvoto.fmt_mall_haile.CrashHandler;
import com.valvoto.fmt_mall_haile.ShoppingGuideGroupTab;
import com.valvoto.fmt_mall_haile.common.ClickRate;
import com.valvoto.fmt_mall_haile.common.ClickRateThread;
import com.valvoto.fmt_mall_haile.net.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity {

	

	private static final String LOG_TAG = "MainActivity";


	
	/**
	 * Used only by the download thread for its debug lines.
	 */
	private static final Logger logger = LoggerFactory.getLogger();
	
	/**
	 * One minute in milliseconds (1000 * 60 = 60000); the clock refresh period for both
	 * clockTaskThread and DisplayClockTask.
	 */
	private static final long DRAW_INTERVAL = 1000 * 60;
	/**
	 * Puts colons between the date fields as well as the time fields; used for
	 * ClickRate.click_time and for the download thread's log stamp.
	 */
	private final DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	/**
	 * Set to this in onCreate before any listener or thread uses it; the data sources in the
	 * background threads open with it.
	 */
	Context context;
	private ImageButton btn_home;
	private RadioGroup radios;
	
	
		
	private TextView tvClock;
	private TextView tvDate;
	private TextView tvDay;
	private TextView condDescr;
	private TextView tvTemp;
	private TextView tempMax;
	private LinearLayout ll_weather_forecast;
	private LinearLayout ll_home_btn;
	private ImageView iv1B_Widget;
	private RadioButton rb ;
	/**
	 * Public and static, so every class reads the same host; each onCreate overwrites it with the
	 * newest screen's TabHost.
	 */
	public static TabHost tabhosts;
	private Bundle bundle;
	/**
	 * Order matters: a slot's index here becomes its radio button id in DisplayAppMenuThread and
	 * the case number in ChangeItem.
	 */
	private String[] slot = {"1CA", "1CB", "1CC", "1CD", "1CE", "1CF"};
	String provider;
	/**
	 * Written by the clock thread or DisplayClockTask and read on the main thread when the views
	 * are drawn. month is 1-based (Calendar.MONTH + 1), and day holds Calendar.DAY_OF_WEEK, 1 for
	 * Sunday to 7 for Saturday.
	 */
	int hour, minute, year, month, date, day;
	/**
	 * The icon code from the current weather condition is appended to this base to form the image
	 * address.
	 */
	String IMG_URL = "http://openweathermap.org/img/w/";
	/**
	 * Created by addTab and by onResume when null; onDestroy cancels it and sets it back to null.
	 */
	public CountdownToAds timerToAds;
	
	/**
	 * Checked once per cycle by the clock and download loops, so after onDestroy each thread ends
	 * when its current sleep and pass finish.
	 */
	private boolean running =true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		 // SYSTEM_UI_FLAG_FULLSCREEN exists from API 16; older versions get a title-less window
		 // instead, and that request has to come before setContentView below.
		 if (Build.VERSION.SDK_INT >= 16)  {   
			 final View decorView = getWindow().getDecorView();
			  
			 int uiOptions =  View.SYSTEM_UI_FLAG_FULLSCREEN;                
			 decorView.setSystemUiVisibility(uiOptions);
			} else {                   
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}                
		
			
		Log.i(LOG_TAG, "launch main (Vertical)");
				setContentView(R.layout.activity_main);
				context=this;
				ImageView imgClick = (ImageView) findViewById(R.id.adv_img);
			 
				imgClick.setOnClickListener(new View.OnClickListener(){			 
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, AdvActivty.class);
						context.startActivity(intent);
					}
				});
				
				ImageView ivServiceButton = (ImageView) findViewById(R.id.ivServiceButton);
				ivServiceButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						
						// The activity finishes before SplashActivity starts in INTENT_UPDATE
						// mode.
						Intent i = new Intent(MainActivity.this, SplashActivity.class);
						i.putExtra("mode", SplashActivity.INTENT_UPDATE);
						MainActivity.this.finish();
						MainActivity.this.startActivity(i);
					}
				});
				// Registers this screen in the shared Syspara.screen field.
				Syspara.screen = this;
				
				
		bundle = MainActivity.this.getIntent().getExtras();
		tabhosts = getTabHost();
		// The tab host is forced to the full Screen.WIDTH by Screen.HEIGHT.
		tabhosts.setLayoutParams(new FrameLayout.LayoutParams(Screen.WIDTH,
				Screen.HEIGHT));
		ImageView view = (ImageView) findViewById(R.id.iv1B_Widget);
		RelativeLayout ll1_Layout =  (RelativeLayout) findViewById(R.id.ll1_Layout);
		ll1_Layout.setLayoutParams(new LinearLayout.LayoutParams(Screen.WIDTH, Screen.LOGO_HEIGHT));
		// The logo lookup runs off the main thread; its onPostExecute sets the image.
		DisplayUiTask displayUiTask = new DisplayUiTask();
		displayUiTask.execute();
		radios = (RadioGroup) findViewById(R.id.main_radio);
		// The menu is rebuilt from data: any buttons from the layout are removed first, then
		// DisplayAppMenuThread adds one per slot. That call runs synchronously on the main thread,
		// including its image loads, and the selection listener is attached only after it returns.
		radios.removeAllViews();
        DisplayAppMenuThread();	   
		radios.setOnCheckedChangeListener(new ChangeItem()); 	 
		ll_weather_forecast = (LinearLayout) findViewById(R.id.ll_weather_forecast);
        ll_home_btn = (LinearLayout) findViewById(R.id.ll_home_btn);
     		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup rg = (RadioGroup) findViewById(R.id.main_radio);
				RadioButton rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
				// Clearing the group lets the same menu be selected again later and fire
				// onCheckedChanged. While a button stays checked, tapping it again does not fire.
				// ChangeItem is off meanwhile: the group reports the button being left as well.
				if(rb!=null&&rb.isChecked()){
					rg.setOnCheckedChangeListener(null);
					rg.clearCheck();
					rg.setOnCheckedChangeListener(new ChangeItem());
				}
				ll_weather_forecast.setVisibility(View.VISIBLE);
	            ll_home_btn.setVisibility(View.GONE);  
				tabhosts.setCurrentTabByTag("home");		
			}
		});

		tvClock = (TextView) findViewById(R.id.tvClock);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvDay = (TextView) findViewById(R.id.tvDay);
		condDescr = (TextView) findViewById(R.id.condDescr);
		tvTemp = (TextView) findViewById(R.id.tvTemp);
        if(timerToAds!=null){
        	timerToAds.cancel(); 
        }
        
        
        // The home tab is added without a countdown; addTab, used for every other screen, also
        // creates one.
        addTabHome("home",HomeActivity.class);
        tabhosts.setCurrentTabByTag( "home" );		
		// Background work starts last, once every view it writes to has been looked up: clock,
		// weather for Setting.WEATHER_CITY, click upload, then file downloads.
		clockTaskThread();
		new JSONWeatherTask().execute(new String[]{Setting.WEATHER_CITY});
		updateClickDate();
		downFileThread();
	}


	/**
	 * Reads the asset "1.txt" fully into memory and parses it as a JSON array. Each element must
	 * hold a "category" object whose "id", "name" and "parentId" are objects with a "$" string;
	 * the values are only printed. A missing key throws JSONException, which ends the whole loop
	 * at that element.
	 */
	private void pareJson() {
		InputStream is;
		try {
			is = getAssets().open("1.txt");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			is.close();
			String strJson = outputStream.toString();
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonContent = jsonArray.getJSONObject(i);
				System.out.println("jsonContent=" + jsonContent);
				JSONObject categoryObject = jsonContent
						.getJSONObject("category");
				System.out.println("jsonContent=" + categoryObject);
				JSONObject jsonSubContentId = categoryObject
						.getJSONObject("id");
				System.out.println("category $: "
						+ jsonSubContentId.getString("$"));
				JSONObject jsonSubContentName = categoryObject
						.getJSONObject("name");
				System.out.println("category $: "
						+ jsonSubContentName.getString("$"));
				JSONObject jsonSubContentParentId = categoryObject
						.getJSONObject("parentId");
				System.out.println("category $: "
						+ jsonSubContentParentId.getString("$"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void setFirstTab(){
		// rb is never assigned, so this call needs rb to be set first.
		rb.setChecked(true);
	}
	 

	/**
	 * Runs on each menu selection: hides the weather panel, shows the home button, opens the
	 * chosen screen as a new tab and logs the click. The ClickRate gets the fixed codes from
	 * Setting, the mall id and the selection time, then the chosen slot's name, id and code.
	 */
	class ChangeItem implements RadioGroup.OnCheckedChangeListener { // 选择事件  
	
		@Override  
		public void onCheckedChanged(RadioGroup rg, int Id) {     
			ll_weather_forecast.setVisibility(View.GONE);
			ll_home_btn.setVisibility(View.VISIBLE);
			Mall mall = Mall.getMall(context);
			ClickRate cr = new ClickRate();
			cr.fmt_code = Setting.FMT_CODE ;
			cr.mall_code = Setting.MALL_CODE;
			Date date=new Date();
			String time = "";
			time=formatter.format(date);
			cr.click_time = time;
			// cid is the epoch milliseconds of the same Date as click_time, so two clicks in the
			// same millisecond share a cid.
			cr.cid = date.getTime();
			cr.mall_id = mall.mall_id;

			// Id is the radio id set in DisplayAppMenuThread: the slot's index in slot, 0 to 5.
			switch (Id) {  
			case 0:  
				cr.slot_name = "商场指南";
				RadioButton rb = (RadioButton) rg.findViewById(Id);
				// The tag is the slot's Content set in DisplayAppMenuThread.
				Content content = (Content) rb.getTag();
				cr.slot_id = content.slot_id;
				cr.slot_code = content.slot_code;
			 	addTab("ShoppingGuideGroupTab",ShoppingGuideGroupTab.class);
				break;  
			case 1:  
				cr.slot_name = "品牌活动";
				rb = (RadioButton) rg.findViewById(Id);
				content = (Content) rb.getTag();
				cr.slot_id = content.slot_id;
				cr.slot_code = content.slot_code;
				addTab("BrandEvents",BrandEventsActivity.class);
				break;  
			case 2:  
				cr.slot_name = "品牌目录";
				rb = (RadioButton) rg.findViewById(Id);
				content = (Content) rb.getTag();
				cr.slot_id = content.slot_id;
				cr.slot_code = content.slot_code;
				addTab("BrandDirectoryTab",BrandDirectoryGroupTab.class);
				break;  
			case 3: 	
				cr.slot_name = "会员中心";
				rb = (RadioButton) rg.findViewById(Id);
				content = (Content) rb.getTag();
				cr.slot_id = content.slot_id;
				cr.slot_code = content.slot_code;
				addTab("MemberCenter",MemberCenterActivity.class);
				break;  
			case 4:  
				cr.slot_name = "配置服务";
				rb = (RadioButton) rg.findViewById(Id);
				content = (Content) rb.getTag();
				cr.slot_id = content.slot_id;
				cr.slot_code = content.slot_code;
				addTab("TrafficGuide",TrafficGuideActivity.class);
				break;  
			case 5: 
				cr.slot_name = "关于我们";
				rb = (RadioButton) rg.findViewById(Id);
				content = (Content) rb.getTag();
				cr.slot_id = content.slot_id;
				cr.slot_code = content.slot_code;
				addTab("AboutUs",AboutUsActivity.class);
				break;  
			}  
			// Started for every callback; with an Id outside 0 to 5 only the common fields are
			// filled and no tab is added.
			new ClickRateThread((MallApp) getApplication(), cr).start();
		}  
	}  
	
     
                
	/**
	 * Neither this method nor addTab checks whether tagname is already in the host, so every call
	 * adds another tab spec; ChangeItem calls addTab on every selection.
	 */
	public void addTabHome(String tagname,Class cls) {  
		TabHost.TabSpec spec = tabhosts.newTabSpec( tagname )  
			.setIndicator(tagname)  
			.setContent( new Intent(this,cls) );  
		tabhosts.addTab( spec );  
		  tabhosts.setCurrentTabByTag( tagname );
	}  
	public void addTab(String tagname,Class cls) {  
		TabHost.TabSpec spec = tabhosts.newTabSpec( tagname )  
			.setIndicator(tagname)  
			.setContent( new Intent(this,cls) );  
		tabhosts.addTab( spec );  
		  tabhosts.setCurrentTabByTag( tagname );
		 // Each tab switch builds a new countdown; its constructor cancels the previous one (the
		 // timer is static) and starts the new one.
		 timerToAds = new CountdownToAds(this,getApplicationContext());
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
	/**
	 * Back opens the exit dialog and consumes the key; dispatchKeyEvent routes only the back key's
	 * down event here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NewDialog dialog = new NewDialog(this);
			dialog.dialogExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * getButtons returns, per slot code, a SparseArray keyed 1 for the normal image and 2 for the
	 * pressed image. Slots with no entry get no button. Images load synchronously from
	 * SAVE_PATH/page_id/content_file, the same layout the download thread writes.
	 */
	private void DisplayAppMenuThread() {
		Context context = getApplicationContext();
		DataSourceContent dsContent = new DataSourceContent(context);
		HashMap<String, SparseArray<Content>> menus = dsContent.getButtons(slot);
		dsContent.close();

		// Starts at -1 so the increment at the top of the loop gives the first slot index 0.
		int i = -1;
		for (String slotName : slot) {
			i++;
			SparseArray<Content> menu = menus.get(slotName);
			if(menu!=null)
			{
			RadioButton radio = new RadioButton(getApplicationContext());
			// The radio id is the slot's index in slot, so a missing slot leaves a gap and
			// ChangeItem's switch and the slot_name it records still match the slot.
			radio.setId(i);
			// Each button is sized to Screen.MENU_WIDTH by Screen.MENU_HEIGHT with all margins and
			// padding zero.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					Screen.MENU_WIDTH, Screen.MENU_HEIGHT);
			lp.topMargin = 0;
			lp.rightMargin = 0;
			lp.bottomMargin = 0;
			lp.leftMargin = 0;
			radio.setLayoutParams(lp);
			radio.setPadding(0,0,0,0);
			// 按状态切换菜单图片
			StateListDrawable states = new StateListDrawable();
			
			// 1 为普通状态图片，2 为按下状态图片
			Content normal = menu.get(1);
			Content pressed = menu.get(2);
			// The tag holds the slot's Content (normal-state, else pressed), which ChangeItem later
			// reads for slot_id and slot_code.
			radio.setTag(normal != null ? normal : pressed);
			
			// A StateListDrawable uses the first state set that matches, so the pressed and
			// checked entries are added before the empty default entry; added after it, they would
			// never show. The pressed image serves for both states.
			if (pressed != null) {
				Log.i("D", "Menu drawable pressed: "+pressed.content_file);
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + Setting.SAVE_PATH + pressed.page_id + "/" + pressed.content_file,
							new ImageSize(Screen.MENU_WIDTH, Screen.MENU_HEIGHT), Setting.getDisplayImageOptions());				 				
				Drawable drawablePressed = new BitmapDrawable(getResources(), bitmap);
				states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
				states.addState(new int[]{android.R.attr.state_checked}, drawablePressed);				
			}
			if (normal != null) {
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + Setting.SAVE_PATH + normal.page_id + "/" + normal.content_file,
							new ImageSize(Screen.MENU_WIDTH, Screen.MENU_HEIGHT), Setting.getDisplayImageOptions());
				Drawable drawableNormal = new BitmapDrawable(getResources(), bitmap);
				states.addState(new int[]{}, drawableNormal);
				Log.i("D", "Menu drawable normal: "+normal.content_file);
			}
			radio.setButtonDrawable(states);
			radios.addView(radio);
			}
		}
	}
 
/**
 * Once a minute this thread reads the Date header of a web response as network time, falling back
 * to the device clock, fills the clock fields and DateUtil.today, then sends message 0 so handler
 * redraws on the main thread.
 */
private void clockTaskThread(){
	
	 Thread clockThread = new Thread(){
		  long deltaTime = 0;
		  long tickTime = 0;
		  
			public void run(){
							
				// tickTime is taken before the work and again after each sleep, so deltaTime
				// measures only the connection and update time of one pass.
				tickTime = System.currentTimeMillis();				
				while(running) {
					// 优先使用网络时间，取不到时使用本机时间
					Date datee=null;
					try {
						 URL url = new URL("http://www.baidu.com/");   			      
						 URLConnection uc = url.openConnection();   			      
						  uc.connect();   			      
						  long ld = uc.getDate(); 	     
						  datee=new Date(ld);   			             
						 Log.i("时间",datee.getYear()+"年"+datee.getMonth() + "月" + datee.getDay() + "日"
									+datee.getHours() + "时" + datee.getMinutes() + "分"
									+ datee.getSeconds()+"秒"+"\n");
					 } catch (Exception e) { 
							 e.printStackTrace();
					}
					
					if(datee==null){
							Calendar now = Calendar.getInstance();
							DateUtil.today = now;
							hour = now.get(Calendar.HOUR_OF_DAY);
							minute = now.get(Calendar.MINUTE);
							year = now.get(Calendar.YEAR);
							month = now.get(Calendar.MONTH) + 1;
							date = now.get(Calendar.DATE);
							day = now.get(Calendar.DAY_OF_WEEK);
							handler.sendEmptyMessage(0);
							
							Log.i("时间T 无法连接网络但时间不为空", year + "年  " + month+ "月   " + date + "日  " + hour + "时   "
									+ minute + "分  " + day + "周");						
					}else{
							Calendar now = Calendar.getInstance();
							now.setTime(datee);
							DateUtil.today = now;
							hour = now.get(Calendar.HOUR_OF_DAY);
							minute = now.get(Calendar.MINUTE);
							year = now.get(Calendar.YEAR);
							month = now.get(Calendar.MONTH) + 1;
							date = now.get(Calendar.DATE);
							day = now.get(Calendar.DAY_OF_WEEK);
							handler.sendEmptyMessage(0);
							
					}								
						
					
							
					
					Log.i("时间T", year + "年  " + month+ "月   " + date + "日  " + hour + "时   "
							+ minute + "分  " + day + "周");
	
					
					// The sleep covers the rest of the minute: a connection taking 3000 ms gives
					// deltaTime 3000 and a sleep of 60000 - 3000 = 57000 ms. A pass of 60000 ms or
					// more sleeps 0 and starts the next pass at once.
					deltaTime = System.currentTimeMillis() - tickTime;
					

					try {
						if (deltaTime < DRAW_INTERVAL) {
							Thread.sleep(DRAW_INTERVAL - deltaTime);
						} else {
							Thread.sleep(0);
						}
					} catch (Exception e) {
						/* 保存异常日志 */
						CrashHandler catchEcp = CrashHandler.getInstance();
						catchEcp.saveCrashInfo2File(e);
					}

					tickTime = System.currentTimeMillis();

	       } //while
				
			} 
		  
	 }; 
		clockThread.start();
}

	
		
/**
 * Maps Calendar.DAY_OF_WEEK to a string resource, for example 4 to Wednesday. 0, the fields' value
 * before the first update, and any value outside 1 to 7 give an empty string.
 */
private String getDayOfWeekFromInt(int day_of_week) {
		String s = "";
		switch (day_of_week) {
		case 0:
			s = "";
			break;
		case 1:
			s = getResources().getString(R.string.Sunday);
			break;
		case 2:
			s = getResources().getString(R.string.Monday);
			break;
		case 3:
			s = getResources().getString(R.string.Tuesday);
			break;
		case 4:
			s = getResources().getString(R.string.Wednesday);
			break;
		case 5:
			s = getResources().getString(R.string.Thursday);
			break;
		case 6:
			s = getResources().getString(R.string.Friday);
			break;
		case 7:
			s = getResources().getString(R.string.Saturday);
			break;
		}
		return s;
	}

/**
 * Each return to the screen restarts the ad countdown from the beginning, creating it when none
 * exists yet, as on the first resume after onCreate.
 */
@Override
protected void onResume() {
		
		if(timerToAds!=null){
			timerToAds.cancel();
			timerToAds.start();
		}else{
			timerToAds = new CountdownToAds(this,getApplicationContext());
			timerToAds.start();
		}
		
	Log.i(LOG_TAG, "Category OnResume()");
	super.onResume();  
	
}

@Override
protected void onDestroy() {

	// The countdown is cancelled before the reference is dropped, so it does not fire on the
	// destroyed screen.
	if(timerToAds!=null){
		timerToAds.cancel();
	}
	timerToAds = null;
	// Stops the clock and download loops after their current cycle; the weather refresh does not
	// check this flag.
	this.running = false;
	super.onDestroy();
	AppManager.getAppManager().finishActivity(this);	
	

}

/**
 * Created as a field during construction on the main thread, so it is bound to the main looper and
 * can touch the views. Message 0 is the clock thread's redraw signal: hour 9 and minute 5 show as
 * "09:05".
 */
private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:
			tvClock.setText(String.format("%02d:%02d", hour, minute));

			String str = year + getResources().getString(R.string.Year) + month
					+ getResources().getString(R.string.Month) + date
					+ getResources().getString(R.string.Day);

			tvDate.setText(str);
			System.out.println("tvDay===" + tvDay + "day===" + day + "   "
					+ getDayOfWeekFromInt(day));
			tvDay.setText(getDayOfWeekFromInt(day));
			break;
		default:
			break;
		}

	}
};
			
	 /**
	  * Another clock refresh: each run reads network time in the background, updates the views in
	  * onPostExecute, then posts a new task after DRAW_INTERVAL. Offline, it takes device time
	  * only when DateUtil.today is still null; otherwise the fields keep their last values and the
	  * shown time does not advance.
	  */
	 private class DisplayClockTask extends
     AsyncTask<Void,Void, Void>{
		 Long lapse;
		 Handler handler = new Handler();
		
@Override
protected Void doInBackground(Void... arg0) {
	 Date datee=null;
	 try {
		 URL url = new URL("http://www.baidu.com/");   			      
		 URLConnection uc = url.openConnection();   			      
		  uc.connect();   			      
		  long ld = uc.getDate(); 	     
		  datee=new Date(ld);   			             
		 Log.i("时间",datee.getYear()+"年"+datee.getMonth() + "月" + datee.getDay() + "日"
					+datee.getHours() + "时" + datee.getMinutes() + "分"
					+ datee.getSeconds()+"秒"+"\n");
        } catch (Exception e) { 
			 e.printStackTrace();
         }
	if(datee==null){
			if(DateUtil.today==null) {
				Calendar now = Calendar.getInstance();
				DateUtil.today = now;
				hour = now.get(Calendar.HOUR_OF_DAY);
				minute = now.get(Calendar.MINUTE);
				year = now.get(Calendar.YEAR);
				month = now.get(Calendar.MONTH) + 1;
				date = now.get(Calendar.DATE);
				day = now.get(Calendar.DAY_OF_WEEK);
			} else {
				Log.i("时间 无法连接网络但时间不为空", year + "年  " + month+ "月   " + date + "日  " + hour + "时   "
						+ minute + "分  " + day + "周");
			}
			
		}else{    		
			Calendar now = Calendar.getInstance();
			now.setTime(datee);
			DateUtil.today = now;
			hour = now.get(Calendar.HOUR_OF_DAY);
			minute = now.get(Calendar.MINUTE);
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH) + 1;
			date = now.get(Calendar.DATE);
			day = now.get(Calendar.DAY_OF_WEEK);
			
		}
		Log.i("时间", year + "年  " + month+ "月   " + date + "日  " + hour + "时   "
				+ minute + "分  " + day + "周");
	
	return null;
}

/**
 * Same mapping as the activity's getDayOfWeekFromInt: 1 to 7 give Sunday to Saturday, anything
 * else an empty string.
 */
private String getDayOfWeekFromInt(int day_of_week) {
	String s = "";
	switch (day_of_week) {
	case 0:
		s = "";
		break;
	case 1:
		s = getResources().getString(R.string.Sunday);
		break;
	case 2:
		s = getResources().getString(R.string.Monday);
		break;
	case 3:
		s = getResources().getString(R.string.Tuesday);
		break;
	case 4:
		s = getResources().getString(R.string.Wednesday);
		break;
	case 5:
		s = getResources().getString(R.string.Thursday);
		break;
	case 6:
		s = getResources().getString(R.string.Friday);
		break;
	case 7:
		s = getResources().getString(R.string.Saturday);
		break;
	}
	return s;
}
 
 @Override
 protected void onPostExecute(Void result) {


	 
		super.onPostExecute(result);

		tvClock.setText(String.format("%02d:%02d", hour, minute));

		String str = year + getResources().getString(R.string.Year) + month
				+ getResources().getString(R.string.Month) + date
				+ getResources().getString(R.string.Day);

		tvDate.setText(str);
		System.out.println("tvDay===" + tvDay + "day===" + day + "   "
				+ getDayOfWeekFromInt(day));
		tvDay.setText(getDayOfWeekFromInt(day));
		
		Runnable r = new Runnable() {
            @Override
            public void run() {
            	DisplayClockTask reload = new DisplayClockTask(); 
            	reload.execute();
            }
        };
        //每分钟刷新时间
        lapse = DRAW_INTERVAL;
        handler.postDelayed(r, lapse);
 }
	 }
	
	 /**
	  * Fetches and parses the weather for the given city in the background, then shows icon,
	  * description and temperature range. Each run posts the next one through its own handler, so
	  * the refresh continues for the life of the process.
	  */
	 private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {
		 Handler handler = new Handler();
		
		 @Override
	 protected Weather doInBackground(String... params) {
	 Weather weather = null;
	 String data = ((new WeatherHttpClient()).getWeatherData(params[0]));
	 
	 
	 // A null or empty response leaves weather null, which onPostExecute shows as empty text.
	 if (data != null){

	 try {
		if(data.length()>0)
		 {
			 weather = new Weather();
			 weather = JSONWeatherParser.getWeather(data, getResources());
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
	 try {
		 if(weather!=null){
			 iv1B_Widget = (ImageView) findViewById(R.id.iv1B_Widget);
			 ImageLoader.getInstance().displayImage(IMG_URL + weather.currentCondition.getIcon(),iv1B_Widget);
			 condDescr.setText(weather.currentCondition.getDescr());
			 // Temperatures arrive in kelvin; subtracting 273.15 and rounding gives Celsius, so a
			 // minimum of 290.2 and a maximum of 298.9 show as "17~26℃".
			 tvTemp.setText((Math.round(weather.temperature.getMinTemp() - 273.15))+"~"+(Math.round(weather.temperature.getMaxTemp() - 273.15))+"℃");
			 Log.d(LOG_TAG,(Math.round(weather.temperature.getMinTemp() - 273.15))+"℃");
			 Log.d(LOG_TAG,(Math.round(weather.temperature.getMaxTemp() - 273.15)) +"℃");
			 Log.d(LOG_TAG, weather.currentCondition.getCondition() + "(" + weather.currentCondition.getDescr() + ")");
			 Log.d(LOG_TAG, weather.location.getCity() + "," + weather.location.getCountry());
		 }else{
			 // On failure the texts are cleared but the last icon stays.
			 condDescr.setText("");
			 tvTemp.setText("");
		 }
	 }catch(Exception e){
		 e.printStackTrace();
	 }
	 
	  Runnable r = new Runnable() {
          @Override
          public void run() {
          	JSONWeatherTask reload = new JSONWeatherTask();     
          	reload.execute(new String[]{Setting.WEATHER_CITY});
          }
      };
      
      // The next refresh comes after SERVICE_INTERVAL minutes and always queries Setting.WEATHER_CITY.
      // It is scheduled even when this fetch failed.
      handler.postDelayed(r, Setting.SERVICE_INTERVAL*60*1000);

	 }
	 }

	
	/**
	 * Clicks the home button in code, which clears the menu selection, shows the weather panel and
	 * switches to the home tab.
	 */
	public void goToHome() {
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_home.performClick();
	}
	
	/**
	 * Needs timerToAds set: start() is called outside the null check.
	 */
	public void restartAdsCoundown() {
		if(timerToAds != null ){
			timerToAds.cancel();
		}	
		timerToAds.start();
	}
	/**
	 * Does nothing when no countdown exists; startAdsCoundown below behaves the same way.
	 */
	public void stopAdsCoundown() {
		if(timerToAds != null ){
			timerToAds.cancel();
		}	
		
	}
	public void startAdsCoundown() {
		if(timerToAds != null ){
			timerToAds.start();
		}	
		
}
	/**
	 * The thread runs once: one sleep of Setting.CLICK_TIME minutes, then one pass over every
	 * stored click, then it ends.
	 */
	private void updateClickDate(){
		Thread clickTaskThread = new Thread() {
			
			public void run() {
				try {
					//点击日志，每隔 Setting.CLICK_TIME 分钟上传一次
					sleep(Setting.CLICK_TIME * 60 * 1000);

					DataSourceClick daoClick = new DataSourceClick(context);
					ArrayList<ClickRate> clicks = (ArrayList<ClickRate>) daoClick.getAll();
					daoClick.close();

					// 开始上传到服务器
					for(int i = 0; i < clicks.size(); i ++){
						ClickRate cr = clicks.get(i);                                              
						httpClick(cr);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
			}

				// Sends the click's fields to Setting.click_url and deletes the stored record only
				// when the reply's respCode is 0. A non-zero code, an unparsable reply or any
				// exception leaves the record in the store.
				private void httpClick(ClickRate click) {
					if(click != null) {
						HashMap<String, Object> rq = new HashMap<String, Object>();
						rq.put("cid", click.cid);
						rq.put("slot_code", click.slot_code);
						rq.put("slot_name", click.slot_name);
						rq.put("slot_id", click.slot_id);
						rq.put("click_time", click.click_time);
						rq.put("mall_code", click.mall_code);
						rq.put("fmt_code", click.fmt_code);
						try {
							String result = ApiClient.clickHttp((MallApp) getApplication(), Setting.click_url, rq);
							
							JSONObject rs = new JSONObject(result);
							int code = rs.getInt("respCode");
							if(code == 0) {
								DataSourceClick daoClick = new DataSourceClick(context);
								daoClick.delete(click);
								daoClick.close();
							}
						} catch (Exception e) {
						}
					}
				}
			};
		clickTaskThread.start();
	}
			
	
	/**
	 * Each cycle records the time, sleeps Setting.DOWNFILE_TIME minutes (30 gives 1,800,000 ms),
	 * then fetches missing files for contents, floors, shops, facilities, events and
	 * advertisements in that order. An exception in one step skips the remaining steps of that
	 * cycle, but the loop goes on while running is true.
	 */
	private void downFileThread() {
		Thread downfileThread = new Thread() {
			public void run() {
				while(running) {
					try {	
						String time = formatter.format(new Date());
						sleep(Setting.DOWNFILE_TIME * 60 * 1000);
						logger.debug("");
						logger.debug("");
						logger.debug("[" + time + "]====================downfile sleep " + Setting.DOWNFILE_TIME + " minutes=====================");
						updateContextFile();	
						updateFloorsFile();
						updateShopsFile();
						updateFacilities();
						updateEvents();
						updateAdvertisements();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
			
			// Only advertisements with status 1 for this terminal's id are fetched, each from
			// CMS_URL/advertisement/ into SAVE_PATH/advertisement/.
			private void updateAdvertisements() {
				DataSourceAdvertisement dasAdvertisement = new DataSourceAdvertisement(context);
				List<Advertisement> advList = dasAdvertisement.getAllByStatus(1, Terminal.getTerminal(context).terminal_id);
				dasAdvertisement.close();
				MallApp appContext = ((MallApp)getApplication());
				logger.debug("downfile -------------Advertisements " + advList.size()  + " 下载数据开始！--------------");
				String baseUrl = Setting.CMS_URL + "advertisement/";
				String baseFolder = Setting.SAVE_PATH + "advertisement/";
				for(int i = 0; i < advList.size(); i ++) {
					Advertisement ads = advList.get(i);
					
					String url = baseUrl + ads.content_file;
					File file = new File(baseFolder, ads.content_file);
					downFile(file, url, appContext, baseFolder, ads.content_file);
				}				
			}
			
			// One file per event, its image_main, from CMS_URL/event/ into SAVE_PATH/event/.
			private void updateEvents() {
				DataSourceEvent dasEvents = new DataSourceEvent(context);
				ArrayList<Event> events = dasEvents.getAll();
				dasEvents.close();
				MallApp appContext = ((MallApp)getApplication());
				logger.debug("downfile -------------Events 下载数据开始！--------------");
				String baseUrl = Setting.CMS_URL + "event/";
				String baseFolder = Setting.SAVE_PATH + "event/";
				for(int i = 0; i < events.size(); i ++) {
					Event event = events.get(i);
					
					String url = baseUrl + event.image_main;
					File file = new File(baseFolder, event.image_main);
					downFile(file, url, appContext, baseFolder, event.image_main);
				}					
			}
			// Two files per facility, the default and selected icons, both in the facilities
			// folder.
			private void updateFacilities() {
				DataSourceFacility dasFacility = new DataSourceFacility(context);
				List<Facility> facilitys = dasFacility.getAll();
				dasFacility.close();
				MallApp appContext = ((MallApp)getApplication());
				logger.debug("downfile -------------facilitys 下载数据开始！--------------");
				String baseUrl = Setting.CMS_URL + "facilities/";
				String baseFolder = Setting.SAVE_PATH + "facilities/";
				for(int i = 0; i < facilitys.size(); i ++) {
					Facility facility = facilitys.get(i);
					
					String url = baseUrl + facility.icon_default;
					File file = new File(baseFolder, facility.icon_default);
					downFile(file, url, appContext, baseFolder, facility.icon_default);
					url = baseUrl + facility.icon_selected;
					File file1 = new File(baseFolder, facility.icon_selected);
					downFile(file1, url, appContext, baseFolder, facility.icon_selected);
				}			
			}
			
			// Each shop has its own folder named by lot_no, holding up to seven files: main image,
			// logo and image1 to image5.
			private void updateShopsFile() {
				DataSourceShop dasShop = new DataSourceShop(context);
				List<Shop> shops = dasShop.getAll();
				dasShop.close();
				MallApp appContext = ((MallApp)getApplication());
				logger.debug("downfile -------------Shops 下载数据开始！--------------");
				for(int i = 0; i < shops.size(); i ++) {
					Shop shop = shops.get(i);
					String baseUrl = Setting.CMS_URL + "shop/" + shop.lot_no + "/";
					String baseFolder = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/";
					String url = baseUrl + shop.image_main;
					File file = new File(baseFolder, shop.image_main);
					downFile(file, url, appContext, baseFolder, shop.image_main);
					
					url = baseUrl + shop.image_logo;
					File file1 = new File(baseFolder, shop.image_logo);
					downFile(file1, url, appContext, baseFolder, shop.image_logo);

					url = baseUrl + shop.image1_file;
					File file2 = new File(baseFolder, shop.image1_file);
					downFile(file2, url, appContext, baseFolder, shop.image1_file);
					url = baseUrl + shop.image2_file;
					File file3 = new File(baseFolder, shop.image2_file);
					downFile(file3, url, appContext, baseFolder, shop.image2_file);
					url = baseUrl + shop.image3_file;
					File file4 = new File(baseFolder, shop.image3_file);
					downFile(file4, url, appContext, baseFolder, shop.image3_file);
					url = baseUrl + shop.image4_file;
					File file5 = new File(baseFolder, shop.image4_file);
					downFile(file5, url, appContext, baseFolder, shop.image4_file);
					url = baseUrl + shop.image5_file;
					File file6 = new File(baseFolder, shop.image5_file);
					downFile(file6, url, appContext, baseFolder, shop.image5_file);
				}						
			}
			
			// A file is fetched only when it is absent, the network is up and its name passes
			// checkFileName; a file already on disk is never replaced. Any of the three failing
			// conditions leads to the same "exists" log line. A failed download is only logged,
			// and the next cycle tries again.
			private void downFile(File file, String url,
					MallApp appContext, String baseFolder, String fileName) {
				try {
					//如果文件不存在，则下载文件
					if(!file.isFile() && appContext.isNetworkConnected() && checkFileName(fileName)) {
						logger.debug("\ndownfile 检查" + baseFolder + fileName + " 不存在! 下载开始");
						ApiClient.downfile(appContext, url, baseFolder, fileName);								
					} else {
						logger.debug("downfile 检查" + baseFolder + fileName + " 已存在!");
					}
				} catch (Exception e) {
					logger.debug("\ndownfile 检查" + baseFolder + fileName + " 下载时出现异常");
				}
			}
			/**
			 * 检查 文件名称是否合法
			 */
			private boolean checkFileName(String filename) {
				// Rejects null, blank names and the literal text "null" in any case, such as
				// "NULL", which a missing value can arrive as.
				if((filename != null) && (!filename.trim().equals("")) && (!filename.equalsIgnoreCase("null"))) {
					return true;
				}
				return false;
			}

			// Two files per floor, layout_file and main_file, both in SAVE_PATH/floor/.
			private void updateFloorsFile() {
				DataSourceFloor dasFloor = new DataSourceFloor(context);
				List<Floor> floors = dasFloor.getAll();
				dasFloor.close();
				MallApp appContext = ((MallApp)getApplication());
				logger.debug("downfile -------------Floor 下载数据开始！--------------");
				for(int i = 0; i < floors.size(); i ++) {
					Floor floor = floors.get(i);
					
					String baseUrl = Setting.CMS_URL + "floor/";
					String baseFolder = Setting.SAVE_PATH + "floor/";
					String url = baseUrl + floor.layout_file;
					File file = new File(baseFolder, floor.layout_file);
					downFile(file, url, appContext, baseFolder, floor.layout_file);
					
					url = baseUrl + floor.main_file;
					File mfile = new File(baseFolder, floor.main_file);
					downFile(mfile, url, appContext, baseFolder, floor.main_file);
				}				
			}

			// Content files go to SAVE_PATH/page_id/, the folder the menu and logo load from. For
			// page_id 12 and file a.png, the address is CMS_URL + "12/a.png" and the target is
			// SAVE_PATH + "12/a.png".
			private void updateContextFile() {
				DataSourceContent dasContent = new DataSourceContent(context);
				ArrayList<Content> contents = dasContent.getContentAll();
				dasContent.close();
				MallApp appContext = ((MallApp)getApplication());
				logger.debug("downfile -------------contents 下载数据开始！--------------");
				for(int i = 0; i < contents.size(); i ++) {
					Content content = contents.get(i);
					String baseUrl = Setting.CMS_URL;
					String baseFolder = Setting.SAVE_PATH + content.page_id + "/";
					String url = baseUrl + content.page_id + "/" + content.content_file;
					File file = new File(baseFolder, content.content_file);
					downFile(file, url, appContext, baseFolder, content.content_file);
				}				
			}
		};
		downfileThread.start();
	}
	

	/**
	 * Looks up the content for slot "1A" off the main thread, then sizes the logo view to
	 * Screen.LOGO_WIDTH by Screen.LOGO_HEIGHT and loads the stored file into it.
	 */
	private class DisplayUiTask extends
    AsyncTask<Void,Void, Void>{
		Content logo ;
		@Override
		protected Void doInBackground(Void... arg0) {
			Context context = getApplicationContext();
			
			DataSourceContent dsContent = new DataSourceContent(context);
			logo = dsContent.getContentSingle("1A");
			dsContent.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ImageView iv1A_MallLogo = (ImageView) findViewById(R.id.iv1A_MallLogo);
			iv1A_MallLogo.setLayoutParams(new RelativeLayout.LayoutParams(Screen.LOGO_WIDTH, Screen.LOGO_HEIGHT));
			// With no content for slot "1A", getContentSingle returns an empty Content; the path then
			// names no file and the logo stays empty.
			ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + logo.page_id + "/" +logo.content_file, iv1A_MallLogo,Setting.getDisplayImageOptions());
		}
   
	}	

}
