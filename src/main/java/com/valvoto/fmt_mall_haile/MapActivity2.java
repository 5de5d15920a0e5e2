/*
 * Shows a shop's detail screen. The shop is loaded by the id passed in the launching intent, up to
 * five of its stored images become pages of a ViewPager with wrapping arrow buttons, and facility
 * checkboxes are handled in onCheckedChanged. The handleListener inner class lets other code
 * toggle the detail panel, scroll, resize and swap in another shop's images by refilling the same
 * advPics list that ImageAdapter reads. Nearly every user action calls restartAdsCoundown on the
 * MainActivity two parents up, and pausing clears the pictures and steps back in whichever group
 * tab fromid names.
 */
package com.valvoto.fmt_mall_haile;

import android.annotation.SuppressLint;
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
import cn.valvoto.mall.activity.MainActivity;
import cn.valvoto.mall.utils.BitmapHelper;
import cn.valvoto.mall.utils.Setting;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the CompoundButton listener itself, with the handling in onCheckedChanged.
 */
@SuppressLint("HandlerLeak")
public class MapActivity2 extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private Shop shop;
	private ViewPager SDImage;
	private ImageAdapter pAdapter;
	/**
	 * Shop detail panel that handleListener shows and hides.
	 */
	private View view;
	/**
	 * Scratch counter shared by both arrow buttons; each click reloads it from the pager's current
	 * page, so no value carries over between clicks.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Pager pages in slot order image1 to image5, never left empty after a build; ImageAdapter
	 * holds this same list, so clearing or refilling it changes what the pager shows once the
	 * adapter is notified.
	 */
	private List<View> advPics = new ArrayList<View>();
	private Context context;
	private MySurfaceView sf;
	/**
	 * Tag number of the checked facility box, or -1 when none is checked.
	 */
	private int curType = -1;
	private MainActivity main;
	/**
	 * "B" sends back navigation to BrandDirectoryGroupTab; any other value sends it to
	 * ShoppingGuideGroupTab.
	 */
	private String fromid;
	private ScrollView mapScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		this.view = this.findViewById(R.id.map_shopdetail);
		context = getApplicationContext();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// getLong yields 0 when the extra is absent, so the lookup then runs with id 0.
		Long shop_id = bundle.getLong("shop_id");
		fromid = bundle.getString("fromid");
		DataSourceShop dsShop = new DataSourceShop(this.context);
		this.shop = dsShop.getById(shop_id);
		// The data source is closed right after the single lookup; only the Shop object is kept.
		dsShop.close();
		this.initViewPager(this.shop);
		// The activity sits two levels inside activity groups; the cast holds only when the
		// grandparent is MainActivity.
		main = (MainActivity) this.getParent().getParent();
		main.restartAdsCoundown();

	}

	/**
	 * Builds advPics from the shop's five image slots, then wires up the pager and arrows. A slot
	 * counts only if its name is non-null, not blank, not the literal text "null", and the file
	 * exists at SAVE_PATH/shop/<lot_no>/<name>; for example, usable image2 and image4 give two
	 * pages in that order. With no usable slot, a single default picture is shown and the arrows
	 * are hidden.
	 */
	private void initViewPager(Shop shop) {
		String filePath;
		File f;
		try {
			if ((shop.image1_file != null)
					&& !shop.image1_file.trim().equals("")
					&& !shop.image1_file.trim().equals("null")) {
				filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/"
						+ shop.image1_file;
				f = new File(filePath);
				if (f.exists()) {
					ImageView img = new ImageView(this.context);
					ImageLoader.getInstance().displayImage("file://" + filePath,
							img, Setting.getDisplayImageOptions());
					advPics.add(img);
				}
			}
			if ((shop.image2_file != null)
					&& !shop.image2_file.trim().equals("")
					&& !shop.image2_file.trim().equals("null")) {
				filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/"
						+ shop.image2_file;
				f = new File(filePath);
				if (f.exists()) {
					ImageView img = new ImageView(this.context);
					ImageLoader.getInstance().displayImage("file://" + filePath,
							img, Setting.getDisplayImageOptions());
					advPics.add(img);
				}
			}
			if ((shop.image3_file != null)
					&& !shop.image3_file.trim().equals("")
					&& !shop.image3_file.trim().equals("null")) {
				filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/"
						+ shop.image3_file;
				f = new File(filePath);
				if (f.exists()) {
					ImageView img3 = new ImageView(this.context);
					ImageLoader.getInstance().displayImage("file://" + filePath,
							img3, Setting.getDisplayImageOptions());
					advPics.add(img3);
				}
			}
			if ((shop.image4_file != null)
					&& !shop.image4_file.trim().equals("")
					&& !shop.image4_file.trim().equals("null")) {
				filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/"
						+ shop.image4_file;
				f = new File(filePath);
				if (f.exists()) {
					ImageView img4 = new ImageView(this.context);
					ImageLoader.getInstance().displayImage("file://" + filePath,
							img4, Setting.getDisplayImageOptions());
					advPics.add(img4);
				}
			}
			if ((shop.image5_file != null)
					&& !shop.image5_file.trim().equals("")
					&& !shop.image5_file.trim().equals("null")) {
				filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/"
						+ shop.image5_file;
				f = new File(filePath);
				if (f.exists()) {
					ImageView img5 = new ImageView(this.context);
					ImageLoader.getInstance().displayImage("file://" + filePath,
							img5, Setting.getDisplayImageOptions());
					advPics.add(img5);
				}
			}
			if (this.advPics.size() == 0) {
				ImageView img = new ImageView(this.context);
				img.setImageBitmap(BitmapHelper.readBitMap(this.context,
						R.drawable.shopdef));
				advPics.add(img);
				// INVISIBLE rather than GONE keeps the arrows' space in the layout.
				setBtuVisiable(false);
			} else {
				setBtuVisiable(true);
			}
		} catch (OutOfMemoryError e) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.saveCrashInfo2File(e);
			advPics.clear();
			System.gc();

			ImageView img = new ImageView(this.context);
			Bitmap bitmap = null;
			boolean b = false;
			try {
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inSampleSize = 2;// 图片宽高都为原来的二分之一，即图片为原来的四分之一
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.shopdef, newOpts);
			} catch (Exception e1) {
				e.printStackTrace();
				if (b) {
					bitmap.recycle();
				}
				crashHandler.saveCrashInfo2File(e);
			}
			img.setImageBitmap(bitmap);
			advPics.add(img);
		}

		this.SDImage = (ViewPager) findViewById(R.id.shopDetailImage);
		this.pAdapter = new ImageAdapter(this.advPics);
		this.SDImage.setAdapter(this.pAdapter);
		// Returning false leaves the touch unconsumed, so the pager still handles swipes; the
		// switch takes no action.
		SDImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});
		Button btn = (Button) findViewById(R.id.lefebtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.restartAdsCoundown();
				// what starts from the pager's page and wraps forward. With 3 pictures, index 2
				// steps to 3, which exceeds size - 1 = 2, so 3 is reduced to 0.
				what.set(SDImage.getCurrentItem());
				what.incrementAndGet();
				if (what.get() > (advPics.size() - 1)) {
					what.getAndAdd(-advPics.size());
				}
				SDImage.setCurrentItem(what.get());
			}
		});
		Button btn2 = (Button) findViewById(R.id.rightbtn);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.restartAdsCoundown();
				// what starts from the pager's page and wraps backward. With 3 pictures, index 0
				// steps to -1, and adding 3 gives the last page, 2.
				what.set(SDImage.getCurrentItem());
				what.decrementAndGet();
				if (what.get() < 0) {
					what.getAndAdd(advPics.size());
				}
				SDImage.setCurrentItem(what.get());
			}
		});
	}

	/**
	 * Shows or hides both arrow buttons together.
	 */
	private void setBtuVisiable(boolean b) {
		Button btn = (Button) findViewById(R.id.lefebtn);
		Button btn2 = (Button) findViewById(R.id.rightbtn);
		if (b) {
			btn.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.INVISIBLE);
			btn2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Keeps at most one facility box checked. Each box's tag is a number string: tag 4 leaves the
	 * map by calling stopDrawThread and going back in the group tab named by fromid, and any other
	 * number goes to showFacitly. Unchecking calls clearFacitly and resets curType to -1.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A failure to restart the countdown is printed and ignored, so the checkbox still takes
		// effect.
		try {
			main.restartAdsCoundown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout checkboxsLayout = (LinearLayout) findViewById(R.id.llFacilityBarCheckBoxes);
		if (isChecked) {
			if (curType < 0) {
				curType = Integer.parseInt((String) buttonView.getTag());
				System.out.println("curType=" + curType);
				if (curType == 4) {
					this.sf.stopDrawThread();
					if (this.fromid.equals("B")) {
						BrandDirectoryGroupTab.group.back();
					} else {
						ShoppingGuideGroupTab.group.back();
					}
				} else {
					this.sf.showFacitly(curType);
				}

				main.restartAdsCoundown();
			} else {
				// When switching boxes, the previous box is unchecked first. If this activity also
				// listens to that box, this call re-enters the unchecked branch, which clears the
				// old type and sets curType to -1 before the new tag is read.
				CheckBox temp = (CheckBox) checkboxsLayout
						.findViewWithTag(String.valueOf(curType));
				temp.setChecked(false);
				curType = Integer.parseInt((String) buttonView.getTag());
				System.out.println("curType=" + curType);
				if (curType == 4) {
					this.sf.stopDrawThread();
					if (this.fromid.equals("B")) {
						BrandDirectoryGroupTab.group.back();
					} else {
						ShoppingGuideGroupTab.group.back();
					}
				} else {
					this.sf.showFacitly(curType);
					main.restartAdsCoundown();
				}
			}
		} else {
			this.sf.clearFacitly(curType);
			curType = -1;
			main.restartAdsCoundown();
		}
	}

	/**
	 * Listener callbacks that act on this activity's views and fields.
	 */
	class handleListener implements Listener {

		@Override
		public void showShopDetail() {
			MapActivity2.this.view.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideShopDetail() {
			MapActivity2.this.view.setVisibility(View.INVISIBLE);
		}

		/**
		 * True only for VISIBLE; INVISIBLE and GONE both give false.
		 */
		@Override
		public Boolean isVisibility() {
			if (MapActivity2.this.view.getVisibility() == View.VISIBLE) {
				return true;
			} else if (View.GONE == MapActivity2.this.view.getVisibility()) {
				return false;
			}
			return false;
		}

		@Override
		public void scrollFoucusUp() {
			mapScroll.fullScroll(ScrollView.FOCUS_UP);
		}

		/**
		 * Swaps the pager to another shop using the same slot rules as initViewPager. It refills
		 * advPics in place under its lock so ImageAdapter's reference stays valid, then notifies
		 * the adapter and returns to page 0.
		 */
		@Override
		public void updateAdapterData(Shop shop) {
			synchronized (advPics) {
				try {
					advPics.clear();

					String filePath;
					File f;
					if ((shop.image1_file != null)
							&& !shop.image1_file.trim().equals("")
							&& !shop.image1_file.trim().equals("null")) {
						filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no
								+ "/" + shop.image1_file;
						f = new File(filePath);
						if (f.exists()) {
							ImageView img = new ImageView(context);
							ImageLoader.getInstance().displayImage(
									"file://" + filePath, img,
									Setting.getDisplayImageOptions());
							advPics.add(img);
						}
					}
					if ((shop.image2_file != null)
							&& !shop.image2_file.trim().equals("")
							&& !shop.image2_file.trim().equals("null")) {
						filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no
								+ "/" + shop.image2_file;
						f = new File(filePath);
						if (f.exists()) {
							ImageView img = new ImageView(context);
							ImageLoader.getInstance().displayImage(
									"file://" + filePath, img,
									Setting.getDisplayImageOptions());
							advPics.add(img);
						}
					}
					if ((shop.image3_file != null)
							&& !shop.image3_file.trim().equals("")
							&& !shop.image3_file.trim().equals("null")) {
						filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no
								+ "/" + shop.image3_file;
						f = new File(filePath);
						if (f.exists()) {
							ImageView img3 = new ImageView(context);
							ImageLoader.getInstance().displayImage(
									"file://" + filePath, img3,
									Setting.getDisplayImageOptions());
							advPics.add(img3);
						}
					}
					if ((shop.image4_file != null)
							&& !shop.image4_file.trim().equals("")
							&& !shop.image4_file.trim().equals("null")) {
						filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no
								+ "/" + shop.image4_file;
						f = new File(filePath);
						if (f.exists()) {
							ImageView img4 = new ImageView(context);
							ImageLoader.getInstance().displayImage(
									"file://" + filePath, img4,
									Setting.getDisplayImageOptions());
							advPics.add(img4);
						}
					}
					if ((shop.image5_file != null)
							&& !shop.image5_file.trim().equals("")
							&& !shop.image5_file.trim().equals("null")) {
						filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no
								+ "/" + shop.image5_file;
						f = new File(filePath);
						if (f.exists()) {
							ImageView img5 = new ImageView(context);
							ImageLoader.getInstance().displayImage(
									"file://" + filePath, img5,
									Setting.getDisplayImageOptions());
							advPics.add(img5);
						}
					}

					if (advPics.size() == 0) {
						ImageView img = new ImageView(context);
						img.setImageBitmap(BitmapHelper.readBitMap(context,
								R.drawable.shopdef));
						advPics.add(img);
						setBtuVisiable(false);
					} else {
						setBtuVisiable(true);
					}
				} catch (OutOfMemoryError e) {
					CrashHandler crashHandler = CrashHandler.getInstance();
					crashHandler.saveCrashInfo2File(e);
					advPics.clear();
					System.gc();

					ImageView img = new ImageView(context);
					Bitmap bitmap = null;
					try {
						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						newOpts.inSampleSize = 2;// 图片宽高都为原来的二分之一，即图片为原来的四分之一
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.shopdef, newOpts);
					} catch (Exception e1) {
						e.printStackTrace();
						crashHandler.saveCrashInfo2File(e);
					}
					img.setImageBitmap(bitmap);
					advPics.add(img);
				}

				// Because getItemPosition returns POSITION_NONE, this makes the pager discard and
				// recreate every page instead of keeping stale views.
				pAdapter.notifyDataSetChanged();
				SDImage.setCurrentItem(0);
			}
		}

		/**
		 * The cast requires the layout params of sf to be LinearLayout params.
		 */
		@Override
		public void setScorllHight(int h) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) sf
					.getLayoutParams();
			linearParams.height = h;
			sf.setLayoutParams(linearParams);
		}

		@Override
		public void scrollFoucusDown() {
			mapScroll.fullScroll(ScrollView.FOCUS_DOWN);
		}

		/**
		 * Only restarts the countdown, printing and ignoring any exception.
		 */
		@Override
		public void autoComeBack() {
			try {
				main.restartAdsCoundown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Callbacks through which other code controls this screen's detail panel, scrolling, pager
	 * contents and ad countdown.
	 */
	public interface Listener {
		public void showShopDetail();

		public void hideShopDetail();

		public Boolean isVisibility();

		public void scrollFoucusUp();

		public void scrollFoucusDown();

		public void setScorllHight(int h);

		public void updateAdapterData(Shop shop);

		public void autoComeBack();
	}

	/**
	 * Serves pages straight from the shared view list; each page's key object is the view itself.
	 */
	class ImageAdapter extends PagerAdapter {
		List<View> pics;

		public ImageAdapter(List<View> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return (pics == null) ? 0 : pics.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		/**
		 * Adds the stored view at index 0 of the pager and returns it as the key, which
		 * isViewFromObject then matches by equals.
		 */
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
		 * POSITION_NONE marks every existing page as gone, forcing a rebuild on each data change.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Calls stopDrawThread when sf is set, before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		if (this.sf != null) {
			this.sf.stopDrawThread();
		}
		super.onDestroy();
	}

	/**
	 * Leaving the screen tears it down: drawing is stopped, all pages are dropped, and the group
	 * tab chosen by fromid steps back, all before the base onPause.
	 */
	@Override
	protected void onPause() {
		System.out.println("MapActivity onPauser!~~");
		if (this.sf != null) {
			this.sf.stopDrawThread();
		}
		advPics.clear();
		System.gc();
		if (this.fromid.equals("B")) {
			BrandDirectoryGroupTab.group.back();
		} else {
			ShoppingGuideGroupTab.group.back();
		}
		super.onPause();
	}
}
