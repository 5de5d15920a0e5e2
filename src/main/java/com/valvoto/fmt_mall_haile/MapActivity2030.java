/*
 * Shows one shop's pictures in a swipeable pager and closes itself after a timeout. onCreate reads
 * the shop id from the intent, loads the shop through DataSourceShop and calls initViewPager.
 * initViewPager turns each of the shop's five image fields whose file exists into a page, falls
 * back to a default picture, and wires the two arrow buttons to step through the pages with
 * wraparound. A java.util.Timer posts message 1 to the handler, and the handler finishes the
 * activity on the UI thread. onPause empties the shared page list, onResume rebuilds it through
 * handleListener.updateAdapterData, and onDestroy cancels the timer.
 */
package com.valvoto.fmt_mall_haile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.MainActivity;
import cn.valvoto.mall.utils.BitmapHelper;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.utils.Syspara;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The annotation silences the lint warning about the anonymous Handler below, which holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MapActivity2030 extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Application context, used to open DataSourceShop and to build every ImageView page.
	 */
	private Context context;
	/**
	 * Loaded in onCreate and may be null; onResume reloads the pictures from it.
	 */
	private Shop shop;
	private ViewPager SDImage;
	
	private ScrollView mapScroll;
	/**
	 * The shop detail view that handleListener shows, hides and tests for visibility.
	 */
	private View view;
	/**
	 * Stays null when no shop was found, so onPause and onResume test it before use. A non-null
	 * adapter therefore implies a non-null shop.
	 */
	private ImageAdapter pAdapter;
	/**
	 * Index of the pager page the buttons move to. It wraps within 0..advPics.size()-1 and starts
	 * from the pager's own position on each press.
	 */
	private AtomicInteger what =new AtomicInteger(0); 
	/**
	 * The adapter keeps this same list object rather than a copy. Clearing or refilling it and
	 * then calling notifyDataSetChanged changes the pager's pages.
	 */
	private List<View> advPics= new ArrayList<View>();
	private MainActivity main;
	private String fromid;
	private int curType=-1;
	/**
	 * The handler is created with the activity on the main thread, so finish() runs there even
	 * though the message comes from the timer's own thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
				case 1:
					finish();
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * One timer per activity. Its background thread runs task, and onDestroy cancels it.
	 */
	Timer timer=new Timer();
	TimerTask task=new TimerTask() {
		@Override
		public void run() {
			// run() executes on the timer thread, so it posts a message instead of calling
			// finish() directly.
			Message message = new Message();
	        message.what = 1;
	        handler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_map);
		this.view = this.findViewById(R.id.map_shopdetail);
		context = getApplicationContext();
		main = Syspara.screen;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras, because getExtras() is dereferenced outside the try.
		// getLong returns 0 when shop_id is absent.
		Long shop_id = bundle.getLong("shop_id");
		fromid = bundle.getString("fromid");
		try{
			DataSourceShop dsShop = new DataSourceShop(context);
			shop = dsShop.getById(shop_id);
			dsShop.close();
			// With no shop the pager is never built and the buttons get no listeners. pAdapter
			// also stays null, so onResume skips the reload.
			if (shop != null){
				this.initViewPager(shop);
			}
		}catch (Exception e) {
	        CrashHandler crashHandler = CrashHandler.getInstance() ;  
	        crashHandler.saveCrashInfo2File(e);
		}
		// 10 秒后自动关闭页面
		timer.schedule(task, 10000, 10000);
	}
	/**
	 * Checks image1_file to image5_file in order, then sets up the pager and both arrow buttons.
	 * For example, lot_no "A12" with image1_file "p.jpg" gives Setting.SAVE_PATH +
	 * "shop/A12/p.jpg", and that file becomes page 0 if it exists.
	 */
	private void initViewPager(Shop shop){
		try{
			// A field holding the literal text "null", or only spaces, counts as having no image.
			if (shop.image1_file != null && !shop.image1_file.trim().equals("")  && !shop.image1_file.trim().equals("null")){
				String filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.image1_file; 
				File f = new File(filePath);
				if (f.exists()){
					 ImageView img = new ImageView(context); 
					 ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
					 advPics.add(img);
				}
			}
			if (shop.image2_file != null && !shop.image2_file.trim().equals("")  && !shop.image2_file.trim().equals("null")){
				String filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.image2_file; 
				File f = new File(filePath);
				if (f.exists()){
					 ImageView img = new ImageView(context); 
					 ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
					 advPics.add(img);
				}
			}
			if (shop.image3_file != null && !shop.image3_file.trim().equals("")  && !shop.image3_file.trim().equals("null")){
				String filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.image3_file; 
				File f = new File(filePath);
				if (f.exists()){
					 ImageView img = new ImageView(context); 
					 ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
					 advPics.add(img);
				}
			}
			if (shop.image4_file != null && !shop.image4_file.trim().equals("")  && !shop.image4_file.trim().equals("null")){
				String filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.image4_file; 
				File f = new File(filePath);
				if (f.exists()){
					 ImageView img = new ImageView(context); 
					 ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
					 advPics.add(img);
				}
			}
			if (shop.image5_file != null && !shop.image5_file.trim().equals("")  && !shop.image5_file.trim().equals("null")){
				String filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.image5_file; 
				File f = new File(filePath);
				if (f.exists()){
					 ImageView img = new ImageView(context); 
					 ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
					 advPics.add(img);
				}
			}
			// The pager always gets at least one page, so the wrap arithmetic in the button
			// handlers always lands on a page.
			if (advPics.size()== 0){
				ImageView img = new ImageView(context); 
				img.setImageBitmap(BitmapHelper.readBitMap(context, R.drawable.shopdef));
				advPics.add(img);
				// With only the default picture there is nothing to step through, so the arrows
				// are hidden. INVISIBLE keeps their layout space.
				setBtuVisiable(false);
			}else{
				setBtuVisiable(true);
			}
		}catch (OutOfMemoryError e) {
			CrashHandler crashHandler = CrashHandler.getInstance() ;  
	        crashHandler.saveCrashInfo2File(e);
			advPics.clear();
			System.gc();
			ImageView img = new ImageView(context); 
			Bitmap bitmap = null;
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 halves each side, so the decoded bitmap has a quarter of the
				// pixels.
				options.inSampleSize = 2;   // width，hight设为原来的一半
				bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.shopdef,options);
			}catch (Exception e1) {
				e.printStackTrace();
				if (bitmap!=null){
					bitmap.recycle();
				}
				crashHandler.saveCrashInfo2File(e);
			}
			// If decoding failed, bitmap is still null, and an empty ImageView is added so the
			// pager keeps one page.
			img.setImageBitmap(bitmap);
			advPics.add(img);
		}
		SDImage = (ViewPager)this.findViewById(R.id.shopDetailImage);

		// The adapter receives advPics itself, so later changes to the list reach the pager.
		pAdapter = new ImageAdapter(advPics);
		SDImage.setAdapter(pAdapter);
		SDImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
			    {
				  	default:
					break;
			    }
				// Returning false leaves swipe handling to the ViewPager itself.
				return false;
			}
		});
		Button leftBtn = (Button)this.findViewById(R.id.lefebtn);
		// Moves forward one page and wraps past the end. For example, with 3 pages, index 2
		// becomes 3 and then wraps to 0. main is the main screen, set in onCreate.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.restartAdsCoundown();
				what.set(SDImage.getCurrentItem());
				what.incrementAndGet();
				 if (what.get()>advPics.size()-1) {
					 what.getAndAdd(-advPics.size());
			     }
				SDImage.setCurrentItem(what.get());
			}
		});
		Button rightBtn = (Button)this.findViewById(R.id.rightbtn);
		// Moves back one page and wraps below zero. For example, with 3 pages, index 0 becomes -1
		// and then 2.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.restartAdsCoundown();
				what.set(SDImage.getCurrentItem());
				what.decrementAndGet();
				 if (what.get()<0) {
					 what.getAndAdd(+advPics.size());
			     }
				SDImage.setCurrentItem(what.get());
			}
		});
		
	}

	
	
	private void setBtuVisiable(boolean b){
		Button leftBtn = (Button)this.findViewById(R.id.lefebtn);
		Button rightBtn = (Button)this.findViewById(R.id.rightbtn);
		if (b){
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
		}else{
			leftBtn.setVisibility(View.INVISIBLE);
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 
	}
	
	/**
	 * Serves the views in the shared list as pages. instantiateItem adds the view itself and
	 * returns it as the page key, and isViewFromObject matches keys to views with equals.
	 */
	class ImageAdapter extends PagerAdapter {
		List<View> pics;
		 
	    public ImageAdapter(List<View> pics) {
	        this.pics = pics;
	    }
	    @Override
	    public int getCount() {
	        // A null list gives zero pages instead of an exception.
	        return pics == null ? 0 : pics.size();
	    }
	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) {
	        return arg0.equals(arg1);
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        //将图片添加到容器中
	        ((ViewPager)container).addView(pics.get(position), 0);
	        return pics.get(position);
	    }
	     
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager)container).removeView((View)object);
	    }
	    @Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes the pager drop and re-instantiate every page on
	        // notifyDataSetChanged, so views from a rebuilt list replace the old ones.
	        return POSITION_NONE;
	    }
	}
	@Override
	protected void onDestroy() {
		// Cancelling first stops the timer from posting another close message once the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("MapActivity onPauser!~~");
		// Empties the list the adapter reads and tells the pager; onResume loads the pictures
		// again.
		advPics.clear();
		// pAdapter is null when no shop was found in onCreate.
		if (pAdapter != null) {
			pAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (pAdapter != null) {
			// pAdapter is set only after a shop was found, so shop is non-null here. This also
			// runs on the first resume right after onCreate, which rebuilds the pages a second
			// time.
			new handleListener().updateAdapterData(shop);
		}
	}
	/**
	 * 响应消息的总接口
	 */

	public interface Listener {
		public void setScorllHight(int i);
		public void showShopDetail();
		public void hideShopDetail();
		public void updateAdapterData(Shop s);
		public Boolean isVisibility();
		public void scrollFoucusUp();
		public void autoComeBack();
		public void scrollFoucusDown();
	}
	/**
	 * 实现自己的消息响应
	 */
	class handleListener implements Listener {
		@Override
		public void setScorllHight(int i) {
		}
		@Override
		public void showShopDetail() {
			view.setVisibility(View.VISIBLE);
		}
		@Override
		public void hideShopDetail() {
			view.setVisibility(View.INVISIBLE);
		}
		@Override
		public Boolean isVisibility() {
			// Only VISIBLE gives true; INVISIBLE and GONE both give false.
			if (View.VISIBLE == view.getVisibility()){
				return true;
			}else if (View.GONE  == view.getVisibility()){
				return false;
			}
			return false;
		}

		@Override
		public void scrollFoucusUp() {
			mapScroll.fullScroll(View.FOCUS_UP);
		}
		@Override
		public void updateAdapterData(Shop s) {
			// Holds the list's lock while the list is cleared and refilled. initViewPager fills
			// the same list without taking this lock.
			synchronized(advPics){
						try{
							advPics.clear();
							if (s.image1_file != null && !s.image1_file.trim().equals("")  && !s.image1_file.trim().equals("null")){
								String filePath = Setting.SAVE_PATH + "shop/" + s.lot_no + "/" + s.image1_file; 
								File f = new File(filePath);
								if (f.exists()){
									final ImageView img = new ImageView(context);
									ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
									advPics.add(img);
								}
							}
							if (s.image2_file != null && !s.image2_file.trim().equals("")  && !s.image2_file.trim().equals("null")){
								String filePath = Setting.SAVE_PATH + "shop/" + s.lot_no + "/" + s.image2_file; 
								File f = new File(filePath);
								if (f.exists()){
									final ImageView img = new ImageView(context);
									ImageLoader.getInstance().displayImage("file://" + filePath,  img,Setting.getDisplayImageOptions());
									advPics.add(img);
								}
							}
							if (s.image3_file != null && !s.image3_file.trim().equals("")  && !s.image3_file.trim().equals("null")){
								String filePath = Setting.SAVE_PATH + "shop/" + s.lot_no + "/" + s.image3_file; 
								File f = new File(filePath);
								if (f.exists()){
									final ImageView img3 = new ImageView(context);
									ImageLoader.getInstance().displayImage("file://" + filePath,  img3,Setting.getDisplayImageOptions());
									advPics.add(img3);
								}
							}
							if (s.image4_file != null && !s.image4_file.trim().equals("")  && !s.image4_file.trim().equals("null")){
								String filePath = Setting.SAVE_PATH + "shop/" + s.lot_no + "/" + s.image4_file; 
								File f = new File(filePath);
								if (f.exists()){
									final ImageView img4 = new ImageView(context);
									ImageLoader.getInstance().displayImage("file://" + filePath,  img4,Setting.getDisplayImageOptions());
									advPics.add(img4);
								}
							}
							if (s.image5_file != null && !s.image5_file.trim().equals("")  && !s.image5_file.trim().equals("null")){
								String filePath = Setting.SAVE_PATH + "shop/" + s.lot_no + "/" + s.image5_file; 
								File f = new File(filePath);
								if (f.exists()){
									final ImageView img5 = new ImageView(context);
									ImageLoader.getInstance().displayImage("file://" + filePath,  img5,Setting.getDisplayImageOptions());
									advPics.add(img5);
								}
							}
							if (advPics.size()== 0){
								final ImageView img = new ImageView(context);
								img.setImageBitmap(BitmapHelper.readBitMap(context, R.drawable.shopdef));
								advPics.add(img);
								setBtuVisiable(false);
							}else{
								setBtuVisiable(true);
							}
						}catch (OutOfMemoryError e) {
							CrashHandler crashHandler = CrashHandler.getInstance() ;  
					        crashHandler.saveCrashInfo2File(e);
				        	advPics.clear();
				        	System.gc();
							final ImageView img = new ImageView(context);
							Bitmap bitmap = null;
							try{
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 2;   // width，hight设为原来的一半
								bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.shopdef,options);
							}catch (Exception e1) {
								e.printStackTrace();
								crashHandler.saveCrashInfo2File(e);
							}
							img.setImageBitmap(bitmap);
							advPics.add(img);
						}
						
						
						// Together with POSITION_NONE, this rebuilds every page from the refilled
						// list.
						pAdapter.notifyDataSetChanged();
						// The next arrow press moves on from this page.
						SDImage.setCurrentItem(0);
				}
			
		}
		@Override
		public void scrollFoucusDown() {
			mapScroll.fullScroll(View.FOCUS_DOWN);
		}
		@Override
		public void autoComeBack() {
			// Any exception from the countdown call, including one caused by main being null, is
			// printed and swallowed.
			try{
				main.restartAdsCoundown();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
