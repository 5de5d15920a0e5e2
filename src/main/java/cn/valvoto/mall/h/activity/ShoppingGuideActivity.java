/*
 * Shows a floor list, the shops on the chosen floor, a rotating advertisement pager and a
 * shop-name search overlay. Floors and the first floor's shops load on the UI thread in initData,
 * while ads load on an AsyncTask whose onPostExecute builds the pager adapter. Typing in the
 * search field restarts a 500 ms CountDownTimer; when it fires, SearchDisplayTask queries shops
 * across all floors and fills the shared searchList behind SearchAdapter. Tapping a shop in either
 * list opens MapActivity inside ShoppingGuideGroupTab's LocalActivityManager with that shop's id.
 * Floor taps and shop-list scrolling restart the host MainActivity's advertisement countdown.
 */
package cn.valvoto.mall.h.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile_h.MapActivity;
import com.valvoto.fmt_mall_haile_h.ShoppingGuideGroupTab;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity must be nested two levels deep under a MainActivity, and the map it opens is placed
 * through the static ShoppingGuideGroupTab.group.
 */
public class ShoppingGuideActivity extends Activity {

	private static final String LOG_TAG = "ShoppingGuideActivity";
	private Context context;
	private ListView listViewFloor_2C;
	private ListView listViewShop_2E;
	private ArrayList<Floor> floorList;
	private FloorListAdapter floorListAdapter;
	/**
	 * Floor id, as a string, whose shops the shop list shows; set to the first floor in initData
	 * and replaced on each floor tap.
	 */
	private String currentFloor = null;
	private ShopListAdapter shopListAdapter;
	private ImageView ivUp_2D;
	private ImageView ivDown_2F;
	private JazzyViewPager pagerAds_2G;
	/**
	 * Written by AdsDisplayTask on its worker thread and read by AdsPagerAdapter; the adapter is
	 * only created in onPostExecute, after the write, so getCount never sees this field
	 * unassigned.
	 */
	private SparseArray<Advertisement> advertisements;
	private AdsPagerAdapter adsPagerAdapter;
	private MainActivity main;
	private AdsDisplayTask displayAdsTask;
	private SearchDisplayTask displaySearchTask;
	private ListView listViewSearch_2H;
	private EditText textView2B_filter;
	/**
	 * Latest text in the search field; the timer reads it when it fires and SearchAdapter bolds it
	 * when drawing, so both use the text as it is then, not as it was when the timer started.
	 */
	private String currentTextFilter = null;
	private SearchAdapter searchAdapter;
	/**
	 * Result of the last search; SearchDisplayTask replaces the reference on the UI thread and
	 * SearchAdapter reads it.
	 */
	private SparseArray<Shop> searchList;
	/**
	 * Pending debounce timer, or null when no search is waiting.
	 */
	private SearchFilterExecute filterShopsExecute;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_shopping_guide_h);

		context = getApplicationContext();

		// The cast needs this activity's parent to have a MainActivity as its parent; any other
		// hosting throws here.
		main = (MainActivity) getParent().getParent();	
		listViewFloor_2C = (ListView) findViewById(R.id.listView_H2C_floor);
		listViewShop_2E = (ListView) findViewById(R.id.listView_H2E_shop);
		listViewSearch_2H = (ListView) findViewById(R.id.listView_H2B_search);
		pagerAds_2G = (JazzyViewPager) findViewById(R.id.pagerAds_H2G);
		textView2B_filter = (EditText) findViewById(R.id.txt_H2B_search);

		// Starts the ad load before initData, so the ad query runs on a worker thread while the
		// floor and shop queries run on the UI thread.
		displayAdsTask = new AdsDisplayTask();
		displayAdsTask.execute();

		initData();

		// Debounces the search: typing "ab" quickly starts a timer on "a", cancels it on "b" and
		// starts another, so one query for "ab" runs about 500 ms after the last key.
		textView2B_filter.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Log.i(LOG_TAG, "Typed="+s.toString());
				currentTextFilter = s.toString();
				if (currentTextFilter != null && currentTextFilter.length()>0){

					// Without this cancel the older timer would still fire and launch a second
					// search.
					if(filterShopsExecute != null) {
						Log.i(LOG_TAG,"Delayed cancelled");
						filterShopsExecute.cancel();
						filterShopsExecute = null;
					}

					if (currentTextFilter.equals("")) {
						listViewSearch_2H.setVisibility(View.GONE);
						((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.GONE);
					} else {
						// run the search after a short delay so fast typing only triggers one query
						((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.VISIBLE);
						// Both durations are 500 ms, so onTick is never useful and onFinish runs
						// the search once, half a second after the last edit.
						filterShopsExecute = new SearchFilterExecute(500, 500);
						filterShopsExecute.start();
					}
				} else if (filterShopsExecute != null) {
					// cleared text: the search still pending would show the list again
					filterShopsExecute.cancel();
					filterShopsExecute = null;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		RelativeLayout rl = (RelativeLayout)listViewSearch_2H.getParent();
		// A touch anywhere on the search overlay dismisses it: it hides the list, drops focus and
		// the keyboard, and clears the text. Clearing the text fires afterTextChanged with an
		// empty string, which only cancels a search still pending.
		rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				listViewSearch_2H.setVisibility(View.GONE);
				textView2B_filter.clearFocus();
				((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.GONE);

				//close soft keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
				textView2B_filter.setText("");
				return true;
			}
		});

		// Touching the field reopens the overlay if a dismiss hid it. Returning false leaves the
		// touch to the EditText, so it still takes focus and places the cursor.
		textView2B_filter.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {

				RelativeLayout rl = (RelativeLayout) listViewSearch_2H.getParent();
				if(rl.getVisibility() == View.GONE) rl.setVisibility(View.VISIBLE);
				return false;
			}
		});

	}

	/**
	 * Loads every floor, shows the first floor's shops and wires the floor, shop and arrow
	 * listeners. floorList must not be empty: both the debug print and the initial selection read
	 * element 0, and get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	private void initData() {

		DataSourceFloor dsFloor = new DataSourceFloor(context);
		floorList = dsFloor.getAllFloorIndexById();
		dsFloor.close();
		Floor floor = floorList.get(0);
		System.out.println("initDate floor.description = "+floor.description+"   floor.ordering="+floor.ordering);

		floorListAdapter = new FloorListAdapter(floorList);
		listViewFloor_2C.setAdapter(floorListAdapter);
		listViewFloor_2C
		.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View view, int position, long arg3) {

				FloorListAdapter fla = (FloorListAdapter)arg0.getAdapter();
				// Storing the tapped position and redrawing every row moves the clear overlay to
				// the tapped floor and gives the others the white one.
				fla.setmCurSelectPosition(position);
				fla.notifyDataSetChanged();
				currentFloor = floorList.get(position).floor_id.toString();

				DataSourceShop dsShop = new DataSourceShop(context);
				// The new floor's shops are read on the UI thread and swapped into the existing
				// adapter; setShopList only replaces the reference, so the notifyDataSetChanged
				// after it is what redraws the list.
				SparseArray<Shop> shopList = dsShop.getByFilter(currentFloor, null);
				dsShop.close();
				shopListAdapter.setShopList(shopList);
				shopListAdapter.notifyDataSetChanged();

				//restart the ads timer
				main.restartAdsCoundown();

			}
		});
		// Starting on index 0 matches FloorListAdapter's default selected position of 0, so the
		// highlighted floor and the listed shops agree on first display.
		currentFloor = floorList.get(0).floor_id.toString();
		DataSourceShop dsShop = new DataSourceShop(context);
		SparseArray<Shop> shopList = dsShop.getByFilter(currentFloor, null);
		dsShop.close();
		shopListAdapter = new ShopListAdapter(shopList);
		listViewShop_2E.setAdapter(shopListAdapter);

		listViewShop_2E.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Runs MapActivity inside the tab group's LocalActivityManager under the id
				// "MapActivity" and swaps its decor view into the group. With
				// FLAG_ACTIVITY_CLEAR_TOP that manager recreates an existing activity of that id,
				// so the map starts again with the new shop_id.
				Intent i = new Intent(ShoppingGuideActivity.this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Shop shop = shopListAdapter.getItem(arg2);
				System.out.println("shop_id="+shop.shop_id);
				i.putExtra("shop_id", shop.shop_id);
				i.putExtra("fromid", "A");
				Window w = ShoppingGuideGroupTab.group.getLocalActivityManager().startActivity("MapActivity", i);
				View v = w.getDecorView();
				ShoppingGuideGroupTab.group.replaceView(v);
			}
		});

		// Any scroll restarts the host's ad countdown; onScroll also saves the first visible row
		// and the visible row count that the arrow buttons use.
		listViewShop_2E.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				main.restartAdsCoundown();
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(shopListAdapter != null && shopListAdapter.getCount() > 0){
					shopListAdapter.setCurrentScrollItem(firstVisibleItem);
					shopListAdapter.setCurrentVisibleItem(visibleItemCount);
				}
				//restart the ads timer
				main.restartAdsCoundown();
			}
		});

		ivUp_2D = (ImageView) findViewById(R.id.ivUp_H2D);
		ivUp_2D.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Aims one page above the current top, less a further 3. Example: top row 10 with
				// 5 rows visible gives 10 - 5 - 3 = 2.
				listViewShop_2E.smoothScrollToPosition(shopListAdapter.getCurrentScrollItem() -shopListAdapter.getCurrentVisibleItem() -3);
			}
		});

		ivDown_2F = (ImageView) findViewById(R.id.ivDown_H2F);
		ivDown_2F.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Aims a second page past the visible one, less 3. Example: top row 10 with 5 rows
				// visible gives 10 + 5 * 2 - 3 = 17, and the list scrolls until row 17 comes into
				// view.
				listViewShop_2E.smoothScrollToPosition(shopListAdapter.getCurrentScrollItem() + shopListAdapter.getCurrentVisibleItem() *2 -3);
			}
		});
	}


	/**
	 * Draws each floor as its image under a full-size overlay whose colour marks the selected row.
	 * getView builds a fresh row on every call and never reuses convertView.
	 */
	@SuppressLint("ResourceAsColor")
	private class FloorListAdapter extends BaseAdapter {
		private int mCurSelectPosition = 0;
		ArrayList<Floor> fl;

		public FloorListAdapter (ArrayList<Floor> floorList){
			fl = floorList;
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
		public View getView(int position, View convertView, ViewGroup arg2) {

			RelativeLayout rv = new RelativeLayout(context);
			rv.setLayoutParams(new AbsListView.LayoutParams(Screen_h.GUIDE_H2C_ITEM_WIDTH ,Screen_h.GUIDE_H2C_ITEM_HEIGHT));

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(Screen_h.GUIDE_H2C_ITEM_WIDTH ,Screen_h.GUIDE_H2C_ITEM_HEIGHT));
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setId(100);

			Floor floor = getItem(position);
			// The image loads only when the file exists under Setting.SAVE_PATH's floor folder;
			// otherwise the row keeps an empty ImageView and the overlay, and a warning is logged.
			File floorFile = new File(Setting.SAVE_PATH+"floor/",floor.main_file);
			if (floorFile.isFile()) {
				DisplayImageOptions options = Setting.getDisplayImageOptions();
				ImageLoader.getInstance().displayImage("file://"+Setting.SAVE_PATH+"floor/"+floor.main_file, iv, options );
			} else {
				Log.w(LOG_TAG, "Floor file not found "+floorFile.getAbsolutePath());
			}

			// overlay that dims every floor except the selected one
			RelativeLayout rlHover = new RelativeLayout(context);
			rlHover.setId(200);
			rlHover.setLayoutParams(
					new RelativeLayout.LayoutParams(Screen_h.GUIDE_H2C_ITEM_WIDTH ,Screen_h.GUIDE_H2C_ITEM_HEIGHT));	

			if(position == mCurSelectPosition) {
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



	/**
	 * getItem uses SparseArray.get, which looks up by key, so position p finds a shop only if the
	 * data source keyed one at p; a missing key gives null, which getView skips, leaving the row's
	 * previous text.
	 */
	private class ShopListAdapter extends BaseAdapter {
		int currentScrollItem = 0;
		int currentVisibleItem = 0;
		private SparseArray<Shop> sl;
		public ShopListAdapter (SparseArray<Shop> shopList){
			sl = shopList;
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			TextView tv_store_name;
			TextView tv_store_zb;
			// A new row is inflated and tagged with a holder; a recycled row gets its TextViews
			// back from the tag without another findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.store_list_items, parent, false);
				tv_store_name = (TextView) convertView
						.findViewById(R.id.tv_store_name);
				tv_store_zb = (TextView) convertView.findViewById(R.id.tv_store_zb);
				convertView.setTag(new ShopViewHolder(tv_store_name,tv_store_zb));
			} else {
				ShopViewHolder viewHolder = (ShopViewHolder) convertView.getTag();
				tv_store_name = viewHolder.tv_store_name;
				tv_store_zb = viewHolder.tv_store_zb;
			}

			Shop shop = getItem(position);
			if(shop != null) {
				tv_store_name.setText(shop.name);
				tv_store_zb.setText(shop.lot_no);
			}
			return convertView;
		}

		public void setCurrentScrollItem(int position) {
			Log.i(LOG_TAG, "Current scroll is: "+position);
			currentScrollItem = position;
		}

		public int getCurrentScrollItem() {
			return currentScrollItem;
		}
		public void setCurrentVisibleItem (int position) {
			Log.i(LOG_TAG, "Current visible is: "+position);
			currentVisibleItem = position;
		}

		public int getCurrentVisibleItem() {
			return currentVisibleItem;
		}
		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void setShopList(SparseArray<Shop> shopList) {
			sl = shopList;	
		}
	}

	/**
	 * Load up advertisement images
	 */
	private class AdsDisplayTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Reads the terminal and its active ads for the "H2G" key off the UI thread and stores
		 * them in advertisements; it always reports true.
		 */
		@Override
		protected Boolean doInBackground(String... arg0) {

			Terminal terminal = Terminal.getTerminal(context);
			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
			advertisements =  dsAds.getActiveAds("H2G", terminal.terminal_id);
			dsAds.close();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);


			// Built here, on the UI thread after the load, because the adapter's getCount and
			// getItem read advertisements.
			adsPagerAdapter = new AdsPagerAdapter();
			pagerAds_2G.setAdapter(adsPagerAdapter);
			pagerAds_2G.setCurrentItem(0,false);
			pagerAds_2G.setAutoScroll(10);
			pagerAds_2G.setLayoutParams(new LinearLayout.LayoutParams(Screen_h.GUIDE_H2G_WIDTH,Screen_h.GUIDE_H2G_HEIGHT));

		}

	}

	/**
	 * Pages the ad images, one ImageView per ad. getItem also uses SparseArray.get by key, so
	 * positions rely on the ads being keyed from 0 upward.
	 */
	private class AdsPagerAdapter extends PagerAdapter {
		public Advertisement getItem(int position) {
			return advertisements.get(position);
		}

		@Override
		public int getCount() {
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page can arrive wrapped in an OutlineContainer, so the page object is compared
			// with the container's first child; unwrapped pages are compared directly.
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
			iv.setLayoutParams(new AbsListView.LayoutParams(Screen_h.GUIDE_H2G_WIDTH ,Screen_h.GUIDE_H2G_HEIGHT));
			String path = Setting.SAVE_PATH+"advertisement/"+ads.content_file;
			System.out.println("pathpath="+path);
			ImageLoader.getInstance().displayImage("file://"+Setting.SAVE_PATH+"advertisement/"+ads.content_file, iv, Setting.getDisplayImageOptions());
			container.addView(iv, Screen_h.GUIDE_H2G_WIDTH,Screen_h.GUIDE_H2G_HEIGHT);

			// Registers the page with the pager under its position; destroyItem later looks it up
			// by that same position to remove it.
			pagerAds_2G.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pagerAds_2G.findViewFromObject(position));
		}
	}

	/**
	 * Holds no data of its own and reads the shared searchList, so notifyDataSetChanged is enough
	 * after SearchDisplayTask replaces that field.
	 */
	private class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			Log.i(LOG_TAG, "Filter search adapter siez:"+searchList.size());
			return searchList.size();
		}

		@Override
		public Shop getItem(int position) {
			return searchList.get(position);
		}

		public Floor getFloor(int floor_id) {
			// Scans floorList for the floor with this id; an unknown id, such as the "No result"
			// row's, gives an empty Floor.
			for (int i = 0; i < floorList.size(); i++) {
				Floor f = floorList.get(i);
				if (f.floor_id.intValue() == floor_id) {
					return f;
				}
			}
			return new Floor();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			TextView tv_store_name;
			TextView tv_store_zb;
			TextView tv_store_floor;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.store_search_item, parent, false);

				tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
				tv_store_zb = (TextView) convertView.findViewById(R.id.tv_store_zb);	
				tv_store_floor = (TextView) convertView.findViewById(R.id.tv_store_floor);
				convertView.setTag(new SearchViewHolder(tv_store_name, tv_store_zb, tv_store_floor));
			} else {
				SearchViewHolder viewHolder = (SearchViewHolder) convertView.getTag();
				tv_store_name = viewHolder.tv_store_name;
				tv_store_zb = viewHolder.tv_store_zb;
				tv_store_floor = viewHolder.tv_store_floor;
			}

			Shop shop = getItem(position);
			// floor_id goes through its string form to an int to match Floor.floor_id. Example: a
			// shop with floor_id 3 shows the floor_code of the floor whose id is 3.
			Floor floor = getFloor( Integer.valueOf( shop.floor_id.toString() ) );
			// highlight the typed filter text in the shop name
			tv_store_name.setText(Html.fromHtml(shop.name.replace(currentTextFilter, "<b>"+currentTextFilter+"</b>")));
			tv_store_zb.setText(shop.lot_no);
			tv_store_floor.setText(floor.floor_code);

			return convertView;
		}
	}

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

	private static class ShopViewHolder {
		public final TextView tv_store_name;
		public final TextView tv_store_zb;

		public ShopViewHolder(TextView tv_store_name, TextView tv_store_zb) {
			this.tv_store_name = tv_store_name;
			this.tv_store_zb = tv_store_zb;	
		}
	}

	private class SearchDisplayTask extends AsyncTask<String, Integer, Boolean> {
		private SparseArray<Shop> found;

		@Override
		protected Boolean doInBackground(String...filter) {
			String floor_id = null;
			String filterText = null;

			if (filter!=null && filter.length==1) {
				filterText = filter[0];
			}

			Log.i(LOG_TAG, "Execute search list - text: %"+filterText+"%");

			DataSourceShop dsShop = new DataSourceShop(context);			
			// floor_id is always null here, so the search covers every floor. The result is
			// handed to the adapter in onPostExecute, on the UI thread.
			found =  dsShop.getByNameByFloorFilter(floor_id, filterText );
			dsShop.close();
			Log.i(LOG_TAG, "Filter text Total search "+" result "+found.size());
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			// The adapter and its click listener are created on the first search only; later
			// searches just notify the same adapter.
			searchList = found;
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter();
				listViewSearch_2H.setAdapter(searchAdapter);
				listViewSearch_2H.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View view, int index,
							long arg3) {
						// shop_id -1 marks the "No result" row: a tap on it only closes the search
						if (searchAdapter.getItem(index).shop_id == -1) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
							textView2B_filter.setText("");
							((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.GONE);
							return;
						}
						// Same navigation as a tap in the shop list, with this search hit's shop
						// id.
						Intent i = new Intent(ShoppingGuideActivity.this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("shop_id", searchAdapter.getItem(index).shop_id);
						i.putExtra("fromid", "A");
						Window w = ShoppingGuideGroupTab.group.getLocalActivityManager().startActivity("MapActivity", i);
						View v = w.getDecorView();
						ShoppingGuideGroupTab.group.replaceView(v); 
					}
				});
			} else {
				searchAdapter.notifyDataSetChanged();
			}

			if(searchAdapter.getCount() > 0){
				listViewSearch_2H.setVisibility(View.VISIBLE);
				((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.VISIBLE);
			}else{
				// show a placeholder entry when nothing matches
				Shop dummyShop = new Shop();
				dummyShop.name = "No result";
				dummyShop.floor_id = (long)0;
				dummyShop.lot_no = "";
				dummyShop.shop_id = -1L;
				// Puts a placeholder at key 0 of the empty result so the list shows one "No
				// result" row. The row has floor_id 0; shop_id -1 marks it for the click handler.
				searchList.put(0, dummyShop);
				searchAdapter.notifyDataSetChanged();
				listViewSearch_2H.setVisibility(View.VISIBLE);
				((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.VISIBLE);
			}

			// More than 6 rows keep the scrollbar shown so longer results look scrollable: 7 hits
			// keep it, 6 or fewer let it fade.
			if(searchAdapter.getCount() > 6){
				listViewSearch_2H.setScrollbarFadingEnabled(false);
			}else{
				listViewSearch_2H.setScrollbarFadingEnabled(true);
			}
		}

	}

	/**
	 * One-shot debounce timer: onTick does nothing and onFinish starts a new SearchDisplayTask
	 * with the filter text current at that moment.
	 */
	private class SearchFilterExecute extends CountDownTimer {

		public SearchFilterExecute(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			displaySearchTask = new SearchDisplayTask();
			displaySearchTask.execute(currentTextFilter);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * Leaving the screen hides the keyboard, empties the field and hides the overlay, so the
	 * search starts closed when the screen returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
		textView2B_filter.setText("");
		((RelativeLayout)listViewSearch_2H.getParent()).setVisibility(View.GONE);
	}




}
