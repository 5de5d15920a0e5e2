/*
 * Shows one shop's detail screen: a map surface, a pager of the shop's locally saved pictures with
 * wrap-around arrow buttons, and facility checkboxes that either show a facility on the map or go
 * back. onCreate loads the shop by the id in the intent extras and builds the checkboxes and
 * pager; onStart hands the shop to the map, and handleListener lets the map show or hide the
 * detail panel, scroll, resize itself and swap the pager to another shop. Most interactions
 * restart the ads countdown on MainActivity, and pausing stops the drawing thread and steps the
 * owning tab group back.
 */
package com.valvoto.fmt_mall_haile_h;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.h.activity.MainActivity;
import cn.valvoto.mall.utils.BitmapHelper;
import cn.valvoto.mall.utils.Setting;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("HandlerLeak")
public class MapActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private MySurfaceView sf;
	private ViewPager SDImage;
	private ImageAdapter pAdapter;
	/**
	 * Shop detail panel that handleListener shows and hides.
	 */
	private View view;
	private Shop shop;
	private Context context;
	private ScrollView mapScroll;
	/**
	 * Must not be null because equals is called on it; "B" goes back through
	 * BrandDirectoryGroupTab, anything else through ShoppingGuideGroupTab.
	 */
	private String fromid;
	 private MainActivity main;
    /**
     * Scratch index for the arrow buttons, reset from the pager's current item on every click.
     */
    private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Shared by reference with ImageAdapter, so clearing or refilling it and then calling
	 * notifyDataSetChanged changes what the pager shows.
	 */
	private List<View> advPics = new ArrayList<View>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_h);
		sf = (MySurfaceView) findViewById(R.id.map_surfaceview_h);
		view = findViewById(R.id.map_shopdetail_h);
		sf.addListener(new handleListener());
		context = getApplicationContext();
		// 获取传过来的店铺信息
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getLong gives 0 when the extra is missing.
		Long shop_id = bundle.getLong("shop_id");
		fromid = bundle.getString("fromid");
		DataSourceShop dsShop = new DataSourceShop(context);
		shop = dsShop.getById(shop_id);
		dsShop.close();
		InitFacilityCheckBoxes();
		//加载店铺图片
		initViewPager(shop);
		mapScroll = (ScrollView) findViewById(R.id.mapscroll_h);
		// Posting defers the scroll until after layout, so fullScroll sees the measured content
		// height.
		mapScroll.post(new Runnable() {
			@Override
			public void run() {
				mapScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		//广告倒计时
        main = (MainActivity) getParent().getParent();
        main.restartAdsCoundown();
	}

	private void InitFacilityCheckBoxes() {
		CheckBox cbback = (CheckBox) findViewById(R.id.cbback_h);
		CheckBox cbmoney = (CheckBox) findViewById(R.id.cbMoney_h);
		CheckBox cbWC = (CheckBox) findViewById(R.id.cbWC_h);
		CheckBox cbleft = (CheckBox) findViewById(R.id.cbleft_h);
		CheckBox cbZxt = (CheckBox) findViewById(R.id.cbzxt_h);
		cbback.setOnCheckedChangeListener(this);
		cbmoney.setOnCheckedChangeListener(this);
		cbWC.setOnCheckedChangeListener(this);
		cbleft.setOnCheckedChangeListener(this);
		cbZxt.setOnCheckedChangeListener(this);
	}

	/**
	 * Adds one page for each of image1..image5 whose name is non-blank, not the text "null", and
	 * exists as a file under SAVE_PATH/shop/<lot_no>/; ImageLoader fills each page asynchronously.
	 * With no page, one default shop picture is used and the arrows are hidden.
	 */
	private void initViewPager(Shop shop) {
		try {
			if (shop.image1_file != null && !shop.image1_file.trim().equals("")
					&& !shop.image1_file.trim().equals("null")) {
				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image1_file;
				System.out.println("filePath=" + filePath);
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img,
							Setting.getDisplayImageOptions());
					advPics.add(img);
				}
			}

			if (shop.image2_file != null && !shop.image2_file.trim().equals("")
					&& !shop.image2_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image2_file;
				System.out.println("filePath=" + filePath);
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img,
							Setting.getDisplayImageOptions());
					advPics.add(img);
				}
			}

			if (shop.image3_file != null && !shop.image3_file.trim().equals("")
					&& !shop.image3_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image3_file;
				System.out.println("filePath=" + filePath);
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img3 = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img3,
							Setting.getDisplayImageOptions());
					advPics.add(img3);
				}
			}

			if (shop.image4_file != null && !shop.image4_file.trim().equals("")
					&& !shop.image4_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image4_file;
				System.out.println("filePath=" + filePath);
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img4 = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img4,
							Setting.getDisplayImageOptions());
					advPics.add(img4);
				}
			}

			if (shop.image5_file != null && !shop.image5_file.trim().equals("")
					&& !shop.image5_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image5_file;
				System.out.println("filePath=" + filePath);
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img5 = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img5,
							Setting.getDisplayImageOptions());
					advPics.add(img5);
				}
			}
			if (advPics.size() == 0) {
				ImageView img6 = new ImageView(context);
				img6.setImageBitmap(BitmapHelper.readBitMap(context, R.drawable.shopdef));
				advPics.add(img6);
				setBtuVisiable(false);
			}else{
				setBtuVisiable(true);
			}
		} catch (OutOfMemoryError e) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.saveCrashInfo2File(e);
			advPics.clear();
			System.gc();
			Bitmap def = null;
			ImageView img6 = new ImageView(context);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				def = BitmapFactory.decodeResource(getResources(),
						R.drawable.shopdef,options);
			} catch (Exception e1) {
				e.printStackTrace();
				if(def != null){
					def.recycle();
				}
				crashHandler.saveCrashInfo2File(e);
			}
			// If decoding threw, def is still null and the page is an empty image view.
			img6.setImageBitmap(def);
			advPics.add(img6);
		}
	

		 
		 
		 
		// The adapter is wired only after the page list is final, because it reads advPics
		// directly.
		SDImage = (ViewPager) findViewById(R.id.shopDetailImage);
		pAdapter = new ImageAdapter(advPics);
		SDImage.setAdapter(pAdapter);
		// Returning false leaves swipes to the pager itself.
		SDImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				}
				return false;
			}
		});

		Button leftBtn = (Button) findViewById(R.id.lefebtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button moves to the next page: from the last of 3 pages (index 2) the index
				// becomes 3, and subtracting the page count wraps it to 0.
				main.restartAdsCoundown();
				what.set(SDImage.getCurrentItem());
				what.incrementAndGet();
				if (what.get() > advPics.size() - 1) {// 如果将大到了最后一个，就让它返回到开始的图片处
					what.getAndAdd(-advPics.size());
				}
				SDImage.setCurrentItem(what.get());
			}
		});
		Button rightBtn = (Button) findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button moves to the previous page: from index 0 the index becomes -1, and
				// adding the page count, say 3, wraps it to 2.
				main.restartAdsCoundown();
				what.set(SDImage.getCurrentItem());
				what.decrementAndGet();
				if (what.get() < 0) {// 如果小于第一个，就让它跳到最后的图片处
					what.getAndAdd(+advPics.size());
				}
				SDImage.setCurrentItem(what.get());
			}
		});
		
	}

	/**
	 * INVISIBLE hides the arrows but keeps their layout space.
	 */
	private void setBtuVisiable(boolean b) {
		Button leftBtn = (Button) findViewById(R.id.lefebtn);
	    Button rightBtn = (Button) findViewById(R.id.rightbtn);
		if(b){
			leftBtn.setVisibility(View.VISIBLE);
		    rightBtn.setVisibility(View.VISIBLE);
			}else{
				leftBtn.setVisibility(View.INVISIBLE);
			    rightBtn.setVisibility(View.INVISIBLE);
			}
	}

	/**
	 * Serves the prebuilt views in pics; each page object is the view itself, so isViewFromObject
	 * compares the two directly.
	 */
	class ImageAdapter extends PagerAdapter {
		List<View> pics;

		public ImageAdapter(List<View> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics == null ? 0 : pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pics.get(position), 0);
			return pics.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Reporting every page as moved makes notifyDataSetChanged drop and re-add all pages,
		 * which updateAdapterData needs after replacing the list contents.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The shop loaded in onCreate is handed to the map on every start.
		sf.surfaceCreatedInit(shop);
		
	}

	/**
	 * Numeric tag of the checked facility checkbox, or -1 when none is checked.
	 */
	private int curType = -1;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
		// main is assigned in onCreate; any failure here is only printed so the checkbox change
		// still proceeds.
		main.restartAdsCoundown();
		}catch(Exception e){
			e.printStackTrace();
		}
		 // Holds the checkboxes so the previously checked one can be found by its tag.
		 LinearLayout checkboxsLayout = (LinearLayout) findViewById(R.id.llFacilityBarCheckBoxes);

		if (isChecked) {
			if (curType < 0) {
				// Checkbox tags must be numeric strings, since parseInt is applied to them.
				curType = Integer.parseInt((String) buttonView.getTag());
				System.out.println("curType=" + curType);
				   
				// Tag 4 does not show a facility: it stops the drawing thread and goes back
				// instead.
				if (curType == 4) {
					sf.stopDrawThread();
					 if (fromid.equals("B")) {
	                     BrandDirectoryGroupTab.group.back();
						} else {
							ShoppingGuideGroupTab.group.back();
						}
				} 
				else {
					sf.showFacitly(curType);
				}
				main.restartAdsCoundown();
			}else {
				((CheckBox)checkboxsLayout.findViewWithTag(String.valueOf(curType))).setChecked(false);
				curType = Integer.parseInt((String) buttonView.getTag());
				  System.out.println("curType=" + curType);
				  if (curType == 4) {
					sf.stopDrawThread();
					if (fromid.equals("B")) {
						    BrandDirectoryGroupTab.group.back();
					} else {
								ShoppingGuideGroupTab.group.back();
					}
				}else{
					 sf.showFacitly(curType);
					 main.restartAdsCoundown();
				}
			}
		} else {
			
			
			// Clearing uses the tag still held in curType before it is reset.
			sf.clearFacitly(curType);
			curType = -1;
			main.restartAdsCoundown();
		}
	}

	@Override
	protected void onDestroy() {
		// The drawing thread is stopped before the activity is torn down.
		sf.stopDrawThread();
		super.onDestroy();
	}

	/**
	 * Callbacks through which the map drives this activity's detail panel, scroll position, map
	 * height and picture pager.
	 */
	public interface Listener {
		public void showShopDetail();
		public void hideShopDetail();

		public Boolean isVisibility();

		public void scrollFoucusUp();
		public void scrollFoucusDown();
		public void setScorllHight(int height);
		public void updateAdapterData(Shop shop);
		public void autoComeBack();

	}

	class handleListener implements Listener {

		@Override
		public void showShopDetail() {
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideShopDetail() {
			view.setVisibility(View.INVISIBLE);
		}

		/**
		 * Returns true only for VISIBLE; INVISIBLE and GONE both give false.
		 */
		@Override
		public Boolean isVisibility() {
			if (view.getVisibility() == View.VISIBLE) {
				return true;
			} else if (View.GONE == view.getVisibility()) {
				return false;
			}
			return false;
		}

		@Override
		public void scrollFoucusUp() {
			mapScroll.fullScroll(ScrollView.FOCUS_UP);
		}
	
		/**
		 * Rebuilds the pages for another shop with the same rules and out-of-memory fallback as
		 * initViewPager, holding the lock on advPics while the list changes, then refreshes the
		 * pager and returns to its first page.
		 */
		@Override
		public void updateAdapterData(Shop shop) {
			synchronized(advPics){
               
	           try{			
			advPics.clear();
			if (shop.image1_file != null && !shop.image1_file.trim().equals("")
					&& !shop.image1_file.trim().equals("null")) {
				String filePath = Setting.SAVE_PATH
						+ "shop/" + shop.lot_no + "/" + shop.image1_file;
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img,
							Setting.getDisplayImageOptions());
					advPics.add(img);
				}
			}

			if (shop.image2_file != null && !shop.image2_file.trim().equals("")
					&& !shop.image2_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image2_file;
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img,
							Setting.getDisplayImageOptions());
					advPics.add(img);
				}
			}

			if (shop.image3_file != null && !shop.image3_file.trim().equals("")
					&& !shop.image3_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image3_file;
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img3 = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img3,
							Setting.getDisplayImageOptions());
					advPics.add(img3);
				}
			}

			if (shop.image4_file != null && !shop.image4_file.trim().equals("")
					&& !shop.image4_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image4_file;
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img4 = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img4,
							Setting.getDisplayImageOptions());
					advPics.add(img4);
				}
			}

			if (shop.image5_file != null && !shop.image5_file.trim().equals("")
					&& !shop.image5_file.trim().equals("null")) {

				String filePath = Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "/" + shop.image5_file;
				File f = new File(filePath);
				if (f.exists()) {
					ImageView img5 = new ImageView(context);
					ImageLoader.getInstance().displayImage(
							"file://" + filePath, img5,
							Setting.getDisplayImageOptions());
					advPics.add(img5);
				}
			}
			
			
			if (advPics.size() == 0) {
				ImageView img6 = new ImageView(context);
				img6.setImageBitmap(BitmapHelper.readBitMap(context, R.drawable.shopdef));
				advPics.add(img6);
				setBtuVisiable(false);
			}else{
				setBtuVisiable(true);
			}
		} catch (OutOfMemoryError e) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.saveCrashInfo2File(e);
			advPics.clear();
			System.gc();
			Bitmap def = null;
			ImageView img6 = new ImageView(context);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				def = BitmapFactory.decodeResource(getResources(),
						R.drawable.shopdef,options);
			} catch (Exception e1) {
				e.printStackTrace();
				crashHandler.saveCrashInfo2File(e);
			}
			img6.setImageBitmap(def);
			advPics.add(img6);
		}
	}
	// Runs after the list is rebuilt; with POSITION_NONE the pager recreates every page from the
	// new list.
	pAdapter.notifyDataSetChanged();
	SDImage.setCurrentItem(0);

		}

		@Override
		public void setScorllHight(int height) {
			// The cast needs the map view to sit directly inside a LinearLayout.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) sf
					.getLayoutParams();
			// The height is in pixels and replaces whatever the layout set.
			linearParams.height = height;
			sf.setLayoutParams(linearParams);
		}

		@Override
		public void scrollFoucusDown() {
			mapScroll.fullScroll(ScrollView.FOCUS_DOWN);
		}

		@Override
		public void autoComeBack() {
			try {
				main.restartAdsCoundown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause(){
		System.out.println("MapActivity onPauser!~~");
		// Leaving the screen stops drawing, drops the page views and steps the owning tab group
		// back, chosen by fromid as in onCheckedChanged.
		sf.stopDrawThread();
		advPics.clear();
		System.gc();
		 if (fromid.equals("B")) {
             BrandDirectoryGroupTab.group.back();
			} else {
				ShoppingGuideGroupTab.group.back();
			}
		super.onPause();
	}

	
	
	
}
