/*
 * Shows a mall shopping guide screen: a floor list, the shops of the selected floor beside it, an
 * auto-scrolling advertisement pager and a search box with a result overlay. onCreate loads ads
 * and floors synchronously, then the first floor's shops. Picking a floor reloads the shop list
 * from the database into the same adapter. Typing restarts a 500 ms timer whose finish runs a
 * background name search; its result replaces searchList, which SearchAdapter reads. Clearing the
 * box, touching the overlay, pausing or stopping all empty the text, which through the text
 * watcher cancels any pending timer and hides the overlay.
 */
package cn.valvoto.mall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Floor;
import cn.valvoto.data.Shop;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile.BaseActivity;
import com.valvoto.fmt_mall_haile.MapActivity;
import com.valvoto.fmt_mall_haile.ShoppingGuideGroupTab;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ShoppingGuideActivity extends BaseActivity {
	private static final String LOG_TAG = "ShoppingGuideActivity";
	private Context context;
	private MainActivity main;
	private ListView listViewFloor_2C;
	private ListView listViewShop_2E;
	private ImageView ivDown_2F;
	private ImageView ivUp_2D;
	private FloorListAdapter floorListAdapter;
	private ShopListAdapter shopListAdapter;
	private ArrayList<Floor> floorList;
	private JazzyViewPager pagerAds_2G;
	private AdsPagerAdapter adsPagerAdapter;
	private SparseArray<Advertisement> advertisements;
	private EditText textView2B_filter;
	private ListView listViewSearch_2H;
	private SearchAdapter searchAdapter;
	private SparseArray<Shop> searchList;
	/**
	 * Id of the selected floor as a string, set on first load and on each floor click, and passed
	 * as the floor filter to DataSourceShop.getByFilter.
	 */
	private String currentFloor = null;
	/**
	 * Latest text of the search box. The debounce timer reads it when it fires, and SearchAdapter
	 * uses it to bold matches, so rows reflect the current text rather than the text that was
	 * searched.
	 */
	private String currentTextFilter = null;

	/**
	 * Pending debounce timer, or null; each keystroke cancels it and replaces it, so only one is
	 * live.
	 */
	private SearchFilterExecute filterShopsExecute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_guide);

		this.context = getApplicationContext();
		// Assumes this activity sits two activity-group levels below MainActivity; the cast fails
		// otherwise. main is used to restart the ad countdown on floor clicks and shop-list
		// scrolls.
		main = (MainActivity) this.getParent().getParent();

		listViewFloor_2C = (ListView) this.findViewById(R.id.listView_2C_floor);
		listViewShop_2E = (ListView) this.findViewById(R.id.listView_2E_shop);
		listViewSearch_2H = (ListView) this.findViewById(R.id.listView_2B_search);
		pagerAds_2G = (JazzyViewPager) this.findViewById(R.id.pagerAds_2G);
		textView2B_filter = (EditText) this.findViewById(R.id.textView2B_filter);

		// Ads are loaded before floors, and both query the database on the UI thread before the
		// listeners below are attached.
		InitDisplayTask();
		initData();

		textView2B_filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				Log.i(LOG_TAG, "Typed=" + arg0.toString());
				currentTextFilter = arg0.toString();

				// An empty text (the box cleared) cancels any pending search timer and hides the
				// overlay.
				if (currentTextFilter != null) {
					if (filterShopsExecute != null) {
						Log.i(LOG_TAG, "Delayed cancelled");
						filterShopsExecute.cancel();
						filterShopsExecute = null;
					}
					if (currentTextFilter.equals("")) {
						listViewSearch_2H.setVisibility(View.GONE);
						((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.GONE);
					} else {
						((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.VISIBLE);
						// Debounce: run the search once typing pauses
						filterShopsExecute = new SearchFilterExecute(500, 500);
						// Example: typing "a" and then "b" 300 ms later cancels the first timer,
						// so only "ab" is searched, 500 ms after the second key. Equal duration
						// and interval give at most one tick; only onFinish does work.
						filterShopsExecute.start();
					}
				}
			}
		});

		// The overlay is the search list's parent layout; touching it outside the list dismisses
		// the search.
		RelativeLayout rl = (RelativeLayout) listViewSearch_2H.getParent();
		rl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listViewSearch_2H.setVisibility(View.GONE);
				textView2B_filter.clearFocus();
				((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
				// Clearing the text fires afterTextChanged with "", which cancels any pending
				// timer and hides the overlay again.
				textView2B_filter.setText("");
				// Returning true consumes the touch so it does not reach views beneath the
				// overlay.
				return true;
			}
		});

		textView2B_filter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				RelativeLayout rl = (RelativeLayout) listViewSearch_2H.getParent();
				// Reopens the overlay when the box is touched again after a dismissal, showing the
				// last results.
				if (rl.getVisibility() == View.GONE) {
					rl.setVisibility(View.VISIBLE);
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});

	}

	/**
	 * Loads floors, shows the first floor's shops and wires the shop list controls. All of it runs
	 * only when at least one floor exists; with none, shopListAdapter stays null and the shop
	 * list, scroll and arrow listeners are never set.
	 */
	private void initData() {
		DataSourceFloor dsFloor = new DataSourceFloor(context);
		floorList = dsFloor.getAllFloorIndexById();
		dsFloor.close();

		if (floorList.size() > 0) {
			Floor floor = floorList.get(0);

			floorListAdapter = new FloorListAdapter(floorList);
			listViewFloor_2C.setAdapter(floorListAdapter);
			listViewFloor_2C.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

					FloorListAdapter fla = (FloorListAdapter)parentView.getAdapter();
					// Moves the highlight; FloorListAdapter.getView compares each row with this
					// position.
					fla.setmCurSelectPosition(position);
					fla.notifyDataSetChanged();

					// floor_id is turned into a string because the floor filter is held and passed
					// as text.
					currentFloor = floorList.get(position).floor_id.toString();

					// The floor click handler uses shopListAdapter, which is created further down
					// in this method before any click can arrive.
					DataSourceShop dsShop = new DataSourceShop(context);
					SparseArray<Shop> shopList = dsShop.getByFilter(currentFloor, null);
					dsShop.close();
					// The same adapter is reused with a new list, so the scroll and visible counts
					// kept in it carry over between floors.
					shopListAdapter.setShopList(shopList);
					shopListAdapter.notifyDataSetChanged();
					listViewShop_2E.invalidate();
					main.restartAdsCoundown();
				}
			});
			// Matches mCurSelectPosition's start value of 0, so the first floor is both
			// highlighted and listed.
			currentFloor = floor.floor_id.toString();

			DataSourceShop dsShop = new DataSourceShop(context);
			SparseArray<Shop> shopList = dsShop.getByFilter(currentFloor, null);
			dsShop.close();
			shopListAdapter = new ShopListAdapter(shopList);
			listViewShop_2E.setAdapter(shopListAdapter);

			listViewShop_2E.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(ShoppingGuideActivity.this, MapActivity.class);
					intent = intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// getItem uses the position as a SparseArray key; a missing key gives null and
					// the click is ignored.
					Shop shop = shopListAdapter.getItem(arg2);
					if (shop != null) {
						System.out.println("shop_id=" + shop.shop_id);
						intent.putExtra("shop_id", shop.shop_id);
						intent.putExtra("fromid", "A");
						startActivity(intent);
					}
				}
			});

			listViewShop_2E.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					// Any scroll state change restarts the ad countdown in MainActivity, as a
					// floor click does.
					main.restartAdsCoundown();

				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					// Keeps the first visible row and the number of visible rows for the arrow
					// buttons.
					if (shopListAdapter != null && shopListAdapter.getCount() > 0) {
						shopListAdapter.setCurrentScrollItem(firstVisibleItem);
						shopListAdapter.setCurrentVisibleItem(visibleItemCount);
					}
				}
			});

			ivUp_2D = (ImageView) this.findViewById(R.id.ivUp_2D);
			ivUp_2D.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Scrolls back by about one screen plus three rows; for example, first visible
					// 20 with 5 visible targets 20 - 5 - 3 = 12.
					listViewShop_2E.smoothScrollToPosition(shopListAdapter.getCurrentScrollItem() - shopListAdapter.getCurrentVisibleItem() - 3);
				}
			});
			ivDown_2F = (ImageView) this.findViewById(R.id.ivDown_2F);
			ivDown_2F.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Scrolls forward toward a row about two screens ahead; with first visible 20
					// and 5 visible it targets 20 + 5 * 2 - 3 = 27.
					listViewShop_2E.smoothScrollToPosition(shopListAdapter.getCurrentScrollItem() + shopListAdapter.getCurrentVisibleItem() * 2 - 3);
				}
			});
		}

	}

	/**
	 * Leaving the screen drops any typed search: the keyboard is hidden, the text cleared
	 * (cancelling a pending timer through the watcher) and the overlay hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
		textView2B_filter.setText("");
		((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Repeats the onPause cleanup.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
		textView2B_filter.setText("");
		((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.GONE);

	}

	/**
	 * Reads active ads for slot "2G" and this terminal synchronously, binds them to the pager
	 * starting at page 0 without animation, enables auto scroll and sizes the pager from Screen
	 * constants. AdsPagerAdapter reads the advertisements field, so it must be set before the
	 * adapter is attached.
	 */
	private void InitDisplayTask() {
		Terminal terminal = Terminal.getTerminal(this.context);
		DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
		advertisements = dsAds.getActiveAds("2G", terminal.terminal_id);
		dsAds.close();
		adsPagerAdapter = new AdsPagerAdapter();
		pagerAds_2G.setAdapter(adsPagerAdapter);
		pagerAds_2G.setCurrentItem(0, false);
		pagerAds_2G.setAutoScroll(10);
		pagerAds_2G.setLayoutParams(new LinearLayout.LayoutParams(Screen.GUIDE_2G_WIDTH, Screen.GUIDE_2G_HEIGHT));
	}

	/**
	 * Background variant of the same setup for slot "1E": the query runs off the UI thread, and
	 * the pager adapter is rebuilt in onPostExecute because views can only be touched on the UI
	 * thread.
	 */
	private class AdsDisplayTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... arg0) {
			Terminal terminal = Terminal.getTerminal(context);
			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
			advertisements = dsAds.getActiveAds("1E", terminal.terminal_id);
			dsAds.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			adsPagerAdapter = new AdsPagerAdapter();
			pagerAds_2G.setAdapter(adsPagerAdapter);
			pagerAds_2G.setCurrentItem(0, false);
			pagerAds_2G.setAutoScroll(10);
			pagerAds_2G.setLayoutParams(new LinearLayout.LayoutParams(Screen.GUIDE_2G_WIDTH, Screen.GUIDE_2G_HEIGHT));
		}
	}

	// 商场楼层适配器
	@SuppressLint("ResourceAsColor")
	private class FloorListAdapter extends BaseAdapter {

		/**
		 * Floors in the order loaded; this is the activity's floorList, and the row position is
		 * the index into it.
		 */
		ArrayList<Floor> fl;
		/**
		 * Row whose overlay is transparent; every other row gets a translucent white overlay.
		 */
		private int mCurSelectPosition = 0;

		public FloorListAdapter(ArrayList<Floor> floorList) {
			this.fl = floorList;
		}

		@Override
		public int getCount() {
			return fl.size();
		}

		@Override
		public Floor getItem(int position) {
			return fl.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setmCurSelectPosition(int mCurSelectPosition){
			this.mCurSelectPosition = mCurSelectPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {

			// Builds a fresh row on every call without reusing convertView: a full-size image with
			// an overlay layout stacked on top, added in that order so the overlay draws above the
			// image.
			RelativeLayout rv = new RelativeLayout(context);
			rv.setLayoutParams(new AbsListView.LayoutParams(Screen.GUIDE_2C_ITEM_WIDTH, Screen.GUIDE_2C_ITEM_HEIGHT));

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(Screen.GUIDE_2C_ITEM_WIDTH, Screen.GUIDE_2C_ITEM_HEIGHT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setId(100);
			Floor floor = getItem(position);

			// The floor image is loaded only when the file exists under SAVE_PATH/floor/;
			// otherwise the row keeps an empty image and a warning is logged.
			File floorFile = new File(Setting.SAVE_PATH + "floor/",floor.main_file);

			if (floorFile.isFile()) {
				 ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "floor/" + floor.main_file, iv, Setting.getDisplayImageOptions());
			} else {
				Log.w(LOG_TAG, "Floor file not found " + floorFile.getAbsolutePath());
			}

			// Overlay that dims every floor except the selected one
			RelativeLayout rlHover = new RelativeLayout(context);
			rlHover.setId(200);
			rlHover.setLayoutParams(new RelativeLayout.LayoutParams(Screen.GUIDE_2C_ITEM_WIDTH, Screen.GUIDE_2C_ITEM_HEIGHT));

			if(position == mCurSelectPosition){
				rlHover.setBackgroundColor(getResources().getColor(R.color.transparent));

				 System.out.println("getView floor.description="+floor.description+"   "+floor.ordering);
			}else{
				rlHover.setBackgroundColor(getResources().getColor(R.color.transparentwhite));
			}

			rv.addView(iv);
			rv.addView(rlHover);

			return rv;
		}

	}

	// 商场楼层适配器 结束

	// 商铺列表适配器
	private class ShopListAdapter extends BaseAdapter {
		/**
		 * Shops of the current floor; getCount is the array size and getItem looks a position up
		 * as a key.
		 */
		private SparseArray<Shop> sl;
		/**
		 * Scroll state written by the list's onScroll and read by the up and down arrows.
		 */
		int currentScrollItem = 0;
		int currentVisibleItem = 0;

		public ShopListAdapter(SparseArray<Shop> shopList) {
			this.sl = shopList;
		}

		@Override
		public int getCount() {
			return sl.size();
		}

		@Override
		public Shop getItem(int position) {
			return sl.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {

			TextView tv_store_name;
			TextView tv_store_zb;
			ImageView iv_logo;

			// Inflates the row and caches its child views in a ShopViewHolder the first time;
			// recycled rows reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.store_list_items, parentView, false);
				tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
				tv_store_zb = (TextView) convertView.findViewById(R.id.tv_store_zb);
				iv_logo = (ImageView) convertView.findViewById(R.id.shop_logo);

				ShopViewHolder viewHolder = new ShopViewHolder(tv_store_name, tv_store_zb, iv_logo);
				convertView.setTag(viewHolder);
			} else {
				ShopViewHolder viewHolder = (ShopViewHolder) convertView.getTag();
				tv_store_name = viewHolder.tv_store_name;
				tv_store_zb = viewHolder.tv_store_zb;
				iv_logo = viewHolder.iv_logo;
			}

			Shop shop = getItem(position);
			if (shop != null) {
				tv_store_name.setText(shop.name);
				tv_store_zb.setText(shop.lot_no);
				// The logo path is SAVE_PATH/shop/<lot_no>/<image_logo>, loaded as a file URI.
				ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.image_logo, iv_logo, Setting.getDisplayImageOptions());
			}

			return convertView;
		}

		public void setCurrentScrollItem(int position) {
			Log.i(LOG_TAG, "Current scroll is: " + position);
			currentScrollItem = position;
		}

		public int getCurrentScrollItem() {
			return currentScrollItem;
		}

		public void setCurrentVisibleItem(int position) {
			Log.i(LOG_TAG, "Current visible is: " + position);
			currentVisibleItem = position;
		}

		public int getCurrentVisibleItem() {
			return currentVisibleItem;
		}

		/**
		 * The caller must call notifyDataSetChanged after swapping the list.
		 */
		public void setShopList(SparseArray<Shop> shopList) {
			this.sl = shopList;
		}

	}

	/**
	 * Holds a shop row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ShopViewHolder {
		public final TextView tv_store_name;
		public final TextView tv_store_zb;
		public final ImageView iv_logo;

		public ShopViewHolder(TextView tv_store_name, TextView tv_store_zb, ImageView iv_logo) {
			this.tv_store_name = tv_store_name;
			this.tv_store_zb = tv_store_zb;
			this.iv_logo = iv_logo;

		}
	}

	// 商铺列表适配器 结束

	private class AdsPagerAdapter extends PagerAdapter {

		/**
		 * Looks up by key in the shared advertisements array, with pages numbered 0 to getCount -
		 * 1.
		 */
		public Advertisement getItem(int position) {
			return advertisements.get(position);
		}

		@Override
		public int getCount() {
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page may be wrapped in an OutlineContainer, so the wrapper's first child is
			// compared with the ImageView returned by instantiateItem.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Advertisement ads = getItem(position);

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(Screen.GUIDE_2G_WIDTH, Screen.GUIDE_2G_HEIGHT));
			ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "advertisement/" + ads.content_file, iv, Setting.getDisplayImageOptions());
			container.addView(iv, Screen.GUIDE_2G_WIDTH, Screen.GUIDE_2G_HEIGHT);
			// Registers the page with the pager so destroyItem can find it again by position.
			pagerAds_2G.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view registered for this position rather than the passed object.
			container.removeView(pagerAds_2G.findViewFromObject(position));
		}
	}

	/**
	 * Lists search results from searchList; created once by the first finished search and then
	 * refreshed with notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter {

		public SearchAdapter() {
		}

		@Override
		public int getCount() {
			Log.i(LOG_TAG, "Filter search adapter siez:" + searchList.size());
			return searchList.size();
		}

		@Override
		public Shop getItem(int position) {
			return searchList.get(position);
		}

		/**
		 * Linear scan of floorList for the floor with this id; returns null when none matches, and
		 * the row then shows no floor code.
		 */
		public Floor getFloor(int floor_id) {
			for (int i = 0; i < floorList.size(); i++) {
				Floor f = floorList.get(i);
				if (f.floor_id.intValue() == floor_id) {
					return f;
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {

			TextView tv_store_name;
			TextView tv_store_zb;
			TextView tv_store_floor;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.store_search_item, parentView, false);
				tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
				tv_store_zb = (TextView) convertView.findViewById(R.id.tv_store_zb);
				tv_store_floor = (TextView) convertView.findViewById(R.id.tv_store_floor);
				SearchViewHolder viewHolder = new SearchViewHolder(tv_store_name, tv_store_zb, tv_store_floor);
				convertView.setTag(viewHolder);
			} else {
				SearchViewHolder viewHolder = (SearchViewHolder) convertView.getTag();
				tv_store_name = viewHolder.tv_store_name;
				tv_store_zb = viewHolder.tv_store_zb;
				tv_store_floor = viewHolder.tv_store_floor;
			}

			// Matches are bolded by a literal, case-sensitive replacement; for example, filter
			// "ab" turns "Cabin" into "C<b>ab</b>in", while a name matching only in another case
			// stays plain.
			Shop shop = getItem(position);
			if (shop != null) {
				// The Long floor_id is converted through its string form to an int for the lookup.
				Floor floor = getFloor(Integer.valueOf(shop.floor_id.toString()));
				// Highlight the matched text in bold
				tv_store_name.setText(Html.fromHtml(shop.name.replace(currentTextFilter, "<b>" + currentTextFilter + "</b>")));
				tv_store_zb.setText(shop.lot_no);
				if (floor == null) {
					tv_store_floor.setText("");
				} else {
					tv_store_floor.setText(floor.floor_code);
				}

			}

			return convertView;
		}

	}

	/**
	 * Same caching as ShopViewHolder for search rows, with a floor code view in place of a logo.
	 */
	private static class SearchViewHolder {
		public final TextView tv_store_name;
		public final TextView tv_store_zb;
		public final TextView tv_store_floor;

		public SearchViewHolder(TextView tv_store_name, TextView tv_store_zb, TextView tv_store_floor) {
			this.tv_store_name = tv_store_name;
			this.tv_store_zb = tv_store_zb;
			this.tv_store_floor = tv_store_floor;
		}
	}

	/**
	 * Most recent search task, created anew each time the timer finishes, since an AsyncTask
	 * instance can run only once.
	 */
	private SearchDisplayTask displaySearchTask;

	/**
	 * Debounce timer: onTick does nothing, and onFinish starts the search with whatever text is
	 * current when the delay ends.
	 */
	private class SearchFilterExecute extends CountDownTimer {

		public SearchFilterExecute(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			displaySearchTask = new SearchDisplayTask();
			displaySearchTask.execute(currentTextFilter);
			return;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Runs the name search off the UI thread and publishes the result into searchList on the UI
	 * thread.
	 */
	private class SearchDisplayTask extends AsyncTask<String, Integer, Boolean> {
		private SparseArray<Shop> found;

		@Override
		protected Boolean doInBackground(String... filter) {

			// No floor id is passed, only the text.
			String floor_id = null;
			String filterText = null;
			// Exactly one argument is expected; otherwise the search text stays null.
			if (filter != null && filter.length == 1) {
				filterText = filter[0];
			}
			Log.i(LOG_TAG, "Execute search list - text: %" + filterText + "%");
			DataSourceShop dsShop = new DataSourceShop(context);
			// The result is handed to searchList in onPostExecute, on the UI thread, where the
			// adapter reads it.
			found = dsShop.getByNameByFloorFilter(floor_id, filterText);
			dsShop.close();
			Log.i(LOG_TAG, "Filter text Total search  result " + found.size());

			// The Boolean result is not used; onPostExecute works from found.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			searchList = found;
			// The adapter and its click handler are set up once; later searches only notify the
			// change.
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter();
				listViewSearch_2H.setAdapter(searchAdapter);
				listViewSearch_2H.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View view, int index, long id) {
						Intent intent = new Intent(ShoppingGuideActivity.this, MapActivity.class);
						intent = intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Unlike the shop list, a search result opens MapActivity inside the
						// shopping guide tab group, replacing its current view.
						Shop shop = searchAdapter.getItem(index);

						// shop_id -1 marks the "no result" placeholder entry
						if (shop.shop_id == -1) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
							textView2B_filter.setText("");
							((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.GONE);
						} else {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
							textView2B_filter.setText("");
							((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.GONE);

							intent.putExtra("shop_id", shop.shop_id);
							intent.putExtra("fromid", "A");
							Window w = ShoppingGuideGroupTab.group.getLocalActivityManager().startActivity("MapActivity", intent);
							View v = w.getDecorView();
							ShoppingGuideGroupTab.group.replaceView(v);
						}

					}
				});
			} else {
				searchAdapter.notifyDataSetChanged();
			}

			// An empty result is replaced by one placeholder row at key 0 carrying the no-result
			// text, so the overlay still shows a message; its shop_id of -1 makes a click only
			// close the search.
			if (searchAdapter.getCount() > 0) {
				listViewSearch_2H.setVisibility(View.VISIBLE);
				((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.VISIBLE);
			} else {

				Shop dummyShop = new Shop();
				dummyShop.name = getResources().getString(R.string.noresult);
				dummyShop.floor_id = -100L;
				dummyShop.lot_no = "";
				dummyShop.shop_id = -1L;
				searchList.put(0, dummyShop);
				searchAdapter.notifyDataSetChanged();
				listViewSearch_2H.setVisibility(View.VISIBLE);
				((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(View.VISIBLE);
			}
			// Above six rows the scrollbar stays visible, showing that the list scrolls.
			if (searchAdapter.getCount() > 6) {
				listViewSearch_2H.setScrollbarFadingEnabled(false);
			} else {
				listViewSearch_2H.setScrollbarFadingEnabled(true);
			}
		}
	}
}
