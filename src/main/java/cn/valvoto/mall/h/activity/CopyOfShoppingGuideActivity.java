/*
 * Drives a shopping-guide screen with three parts, a floor list, a shop list and an auto-scrolling
 * ad pager, plus a delayed search panel. An AsyncTask feeds each part: it queries its data source
 * in doInBackground into shared fields, then builds or refreshes its adapter in onPostExecute on
 * the UI thread. Floor taps and typing update currentFloor and currentTextFilter, which fresh task
 * instances read. Typing restarts a 500 ms CountDownTimer whose finish runs the search. Most
 * interactions restart the timerToAds countdown of the MainActivity found two parents up, and shop
 * taps open MapActivity inside ShoppingGuideGroupTab.group.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import cn.valvoto.data.Content;
import cn.valvoto.data.Floor;
import cn.valvoto.data.Shop;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile_h.MapActivity;
import com.valvoto.fmt_mall_haile_h.ShoppingGuideGroupTab;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Must be started two levels below a MainActivity, because onCreate casts getParent().getParent()
 * to that type.
 */
public class CopyOfShoppingGuideActivity extends Activity {

	private static final String LOG_TAG = "ShoppingGuideActivity";

	private ListView listViewFloor_2C;
	private ListView listViewShop_2E;
	/**
	 * Arrow images above and below the shop list; they are found, sized and wired only when the
	 * first shop result arrives.
	 */
	private ImageView ivUp_2D;
	private ImageView ivDown_2F;

	private JazzyViewPager pagerAds_2G;

	/**
	 * Application context shared by the data sources, the created views and the layout inflaters
	 * below.
	 */
	private Context context;
	/**
	 * Floors in list order. FloorDisplayTask writes it off the UI thread, and the floor adapter,
	 * the floor click handler and SearchAdapter.getFloor read it.
	 */
	private ArrayList<Floor> floorList;
	/**
	 * Latest shop query result, replaced on every ShopListDisplayTask run and handed to
	 * shopListAdapter in onPostExecute.
	 */
	private SparseArray<Shop> shopList;
	/**
	 * Active ads for slot H2G. AdsPagerAdapter looks pages up by using the position as the key.
	 */
	private SparseArray<Advertisement> advertisements;

	private FloorListAdapter floorListAdapter;
	private ShopListAdapter shopListAdapter;

	/**
	 * Floor images keyed by floor id as an int, looked up per row in FloorListAdapter.getView.
	 */
	private SparseArray<Content> floorFiles;

	/**
	 * Page contents for the arrow images; loaded on the first shop query only and kept for later
	 * runs.
	 */
	private HashMap<String, Content> contents;

	private FloorDisplayTask displayFloorTask;
	private ShopListDisplayTask displayShopTask;

	private AdsDisplayTask displayAdsTask;

	private AdsPagerAdapter adsPagerAdapter;

	private EditText textView2B_filter;
	private ListView listViewSearch_2H;
	/**
	 * Search results shared with SearchAdapter; onPostExecute may put a placeholder row at key 0.
	 */
	private SparseArray<Shop> searchList;
	private SearchAdapter searchAdapter;
	private SearchDisplayTask displaySearchTask;
	/**
	 * Pending search timer, or null. afterTextChanged cancels it before starting a new one, so
	 * only a pause in typing leads to a search.
	 */
	private SearchFilterExecute filterShopsExecute;
	/**
	 * Grandparent activity holding timerToAds, which many handlers here cancel and start again.
	 */
	MainActivity main;

	/**
	 * Binds the views, starts the three loading tasks, and wires the search field, its panel and
	 * their touch handlers. The panel is the RelativeLayout parent of listViewSearch_2H.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_guide_h);
		context = getApplicationContext();
		main = (MainActivity) getParent().getParent();

		listViewFloor_2C = (ListView) findViewById(R.id.listView_H2C_floor);
		listViewShop_2E = (ListView) findViewById(R.id.listView_H2E_shop);
		listViewSearch_2H = (ListView) findViewById(R.id.listView_H2B_search);

		pagerAds_2G = (JazzyViewPager) findViewById(R.id.pagerAds_H2G);
		textView2B_filter = (EditText) findViewById(R.id.txt_H2B_search);

		displayFloorTask = new FloorDisplayTask();
		displayShopTask = new ShopListDisplayTask();
		displayAdsTask = new AdsDisplayTask();

		// This first shop query passes no arguments, so doInBackground queries with a null floor
		// and null text.
		displayFloorTask.execute();
		displayShopTask.execute();
		displayAdsTask.execute();

		textView2B_filter.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// Stores the text for the floor query, the search task and the bold highlighting. Once
			// the field is cleared it holds an empty string, not null.
			public void afterTextChanged(Editable s) {
				Log.i(LOG_TAG, "Typed=" + s.toString());
				currentTextFilter = s.toString();

				// An empty field, such as after setText("") on focus loss, touch-out or pause,
				// only cancels a pending search here. The panel is hidden by those callers.
				if (currentTextFilter != null
						&& currentTextFilter.length() > 0) {

					// Example: typing a, then b within 500 ms cancels the timer started for a, so
					// only one search runs, for ab.
					if (filterShopsExecute != null) {
						Log.i(LOG_TAG, "Delayed cancelled");
						filterShopsExecute.cancel();
						filterShopsExecute = null;
					}

					if (currentTextFilter.equals("")) {
						listViewSearch_2H.setVisibility(View.GONE);
						RelativeLayout rl = (RelativeLayout) listViewSearch_2H
								.getParent();
						rl.setVisibility(View.GONE);
					} else {
						RelativeLayout rl = (RelativeLayout) listViewSearch_2H
								.getParent();
						rl.setVisibility(View.VISIBLE);

						// Fires onFinish once after 500 ms. The tick interval equals the whole
						// span and onTick does nothing.
						filterShopsExecute = new SearchFilterExecute(500, 500);
						filterShopsExecute.start();
					}
				} else if (filterShopsExecute != null) {
					// cleared text: the search still pending would show the panel again
					filterShopsExecute.cancel();
					filterShopsExecute = null;
				}
			}
		});
		// Leaving the field closes the search: the panel is hidden, the keyboard dismissed and the
		// text cleared.
		textView2B_filter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((RelativeLayout) listViewSearch_2H.getParent())
							.setVisibility(RelativeLayout.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							textView2B_filter.getWindowToken(), 0);
					// Clearing the text fires afterTextChanged with an empty string, which only
					// cancels a search still pending there.
					textView2B_filter.setText("");
				}
			}
		});

		final RelativeLayout rl = (RelativeLayout) listViewSearch_2H
				.getParent();
		// A touch reaching the panel container closes the search and resets the field. Returning
		// true consumes the touch.
		rl.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				listViewSearch_2H.setVisibility(View.GONE);
				textView2B_filter.clearFocus();
				((RelativeLayout) listViewSearch_2H.getParent())
						.setVisibility(RelativeLayout.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(),
						0);
				textView2B_filter.setText("");
				// Cancel then start restarts the countdown from its full length, so each
				// interaction here defers it.
				if (main.timerToAds != null) {
					main.timerToAds.cancel();
					main.timerToAds.start();
				}
				return true;
			}
		});

		// Touching the field reopens the panel if it is hidden. Returning false lets the EditText
		// still handle the touch for focus and cursor.
		textView2B_filter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				RelativeLayout rl = (RelativeLayout) listViewSearch_2H
						.getParent();
				if (rl.getVisibility() == View.GONE) {
					rl.setVisibility(View.VISIBLE);
				}
				if (main.timerToAds != null) {
					main.timerToAds.cancel();
					main.timerToAds.start();
				}
				return false;
			}
		});
	}

	/**
	 * Leaving the screen resets the search. Clearing the text also fires afterTextChanged, which
	 * cancels a pending search timer, and then the panel is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
		textView2B_filter.setText("");
		((RelativeLayout) listViewSearch_2H.getParent())
				.setVisibility(RelativeLayout.GONE);
	}

	/**
	 * Loads the active ads for slot H2G and this terminal in the background, then binds a new
	 * pager adapter and starts auto scroll on the UI thread.
	 */
	private class AdsDisplayTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... arg0) {
			Terminal terminal = Terminal.getTerminal(context);
			DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);

			advertisements = dsAds.getActiveAds("H2G",
					terminal.terminal_id);

			// The data source is closed right after the query; the result stays in advertisements.
			dsAds.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			adsPagerAdapter = new AdsPagerAdapter();

			pagerAds_2G.setAdapter(adsPagerAdapter);
			pagerAds_2G.setCurrentItem(0, false);
			pagerAds_2G.setAutoScroll();

			// The pager size is fixed to the H2G dimensions from Screen_h once content is bound.
			pagerAds_2G.setLayoutParams(new LinearLayout.LayoutParams(
					Screen_h.GUIDE_H2G_WIDTH, Screen_h.GUIDE_H2G_HEIGHT));
		}

	}

	/**
	 * Pages one ImageView per ad. JazzyViewPager is told which view belongs to each position, so
	 * destroyItem can find it again.
	 */
	private class AdsPagerAdapter extends PagerAdapter {
		/**
		 * The position is used as the SparseArray key; a missing key yields null.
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
			// When a page sits inside an OutlineContainer, the object returned by instantiateItem
			// is that container's first child, so the comparison is made there.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Advertisement ads = getItem(position);

			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					Screen_h.GUIDE_H2G_WIDTH, Screen_h.GUIDE_H2G_HEIGHT));

			// Ad images load from the advertisement folder directly under Setting.SAVE_PATH, named
			// by the ad's content_file.
			ImageLoader.getInstance().displayImage(
					"file://" + Setting.SAVE_PATH + "advertisement/"
							+ ads.content_file, imageView,
					Setting.getDisplayImageOptions());

			container.addView(imageView,
					Screen_h.GUIDE_H2G_WIDTH, Screen_h.GUIDE_H2G_HEIGHT);
			// Registers this page for its position; destroyItem looks it up by position.
			pagerAds_2G.setObjectForPosition(imageView, position);

			// The ad's duration is kept on the view under tag_content_duration.
			imageView.setTag(R.string.tag_content_duration, ads.duration);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view registered for the position rather than the passed object.
			container.removeView(pagerAds_2G.findViewFromObject(position));
		}
	}

	/**
	 * Loads floors and their H2C images in the background and creates the adapter there.
	 * onPostExecute then attaches the adapter and the click handler.
	 */
	private class FloorDisplayTask extends AsyncTask<String, Integer, Boolean> {

		protected Boolean doInBackground(String... arg0) {

			// Get floor list
			DataSourceFloor dsFloor = new DataSourceFloor(context);
			floorList = dsFloor.getAllFloorIndexById();
			dsFloor.close();

			// get H2C contents
			DataSourceContent dsContent = new DataSourceContent(context);
			// Floor images keyed by floor id, read by FloorListAdapter.getView.
			floorFiles = dsContent
					.getBySlotIndexByRefTypeId("H2C");
			dsContent.close();

			floorListAdapter = new FloorListAdapter();
			// Returns null; onPostExecute does not use the result.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			listViewFloor_2C.setAdapter(floorListAdapter);
			// The floor column width is fixed to one item width, and the height fills the parent.
			listViewFloor_2C.setLayoutParams(new LinearLayout.LayoutParams(
					Screen_h.GUIDE_H2C_ITEM_WIDTH, LinearLayout.LayoutParams.FILL_PARENT));

			listViewFloor_2C.setOnItemClickListener(new ListView.OnItemClickListener() {
				// Toggles a floor filter. Tapping the selected floor clears the filter and every
				// overlay. Tapping another floor dims every row and clears only the tapped one.
				// Either way a fresh ShopListDisplayTask queries again with the floor and the
				// current text.
				public void onItemClick(AdapterView<?> viewParent, View view,
						int position, long id) {
					currentFloor = floorList.get(position).floor_id.toString();

					// A new task each time, since an AsyncTask instance can run only once.
					displayShopTask = new ShopListDisplayTask();

					// The selected state lives in the row view's tag_selected tag.
					if (view.getTag(R.string.tag_selected) != null
							&& view.getTag(R.string.tag_selected).equals(
									"selected")) {

						currentFloor = null;

						Log.d(LOG_TAG, "Floor:" + position + " unselect");

						view.setTag(R.string.tag_selected, null);

						// Only rows currently attached as children are reset; each holds its
						// overlay at id 200.
						for (int i = 0; i < viewParent.getChildCount(); i++) {
							RelativeLayout v = (RelativeLayout) viewParent
									.getChildAt(i);

							View v2 = v.findViewById(200);
							v2.setBackgroundColor(getResources().getColor(
									R.color.transparent));
						}
					} else {

						// Dim every floor, then clear the overlay of the selected one
						for (int i = 0; i < viewParent.getChildCount(); i++) {
							RelativeLayout v = (RelativeLayout) viewParent
									.getChildAt(i);
							View v2 = v.findViewById(200);
							// Translucent white over the unselected floors; the selected one stays
							// clear.
							v2.setBackgroundColor(Color.parseColor("#90ffffff"));

							v.setTag(R.string.tag_selected, null);
						}

						Log.d(LOG_TAG, "Floor:" + position + " selected");

						view.setTag(R.string.tag_selected, "selected");
						View v2 = view.findViewById(200);
						v2.setBackgroundColor(getResources().getColor(
								R.color.transparent));
					}

					// Reset the timer
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}

					// Example: floor 3 selected with the text sh queries getByFilter with 3 and
					// sh. After a deselect, the floor argument is null.
					displayShopTask.execute(currentFloor, currentTextFilter);
				}
			});
		}

	}

	/**
	 * Builds a new row on every call, without reusing convertView. Each row is a floor image with
	 * an overlay on top, both sized to one floor item.
	 */
	private class FloorListAdapter extends BaseAdapter {

		public int getCount() {
			return floorList.size();
		}

		@Override
		public Floor getItem(int position) {
			return floorList.get(position);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parentView) {
			RelativeLayout rv = new RelativeLayout(context);

			rv.setLayoutParams(new AbsListView.LayoutParams(
					Screen_h.GUIDE_H2C_ITEM_WIDTH,
					Screen_h.GUIDE_H2C_ITEM_HEIGHT));

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(
					Screen_h.GUIDE_H2C_ITEM_WIDTH,
					Screen_h.GUIDE_H2C_ITEM_HEIGHT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			// Fixed ids tell the image (100) and overlay (200) apart; the click handler finds each
			// row's overlay by its id.
			iv.setId(100);

			Floor floor = getItem(position);

			// floor_id becomes an int key through its string form, to match floorFiles.
			Content floorContent = floorFiles.get(Integer.valueOf(floor.floor_id.toString()));

			if (floorContent != null) {
				// Floor images sit under SAVE_PATH followed by the content's page_id, then the
				// file name. Missing content or a missing file only logs a warning and leaves the
				// image empty.
				File floorFile = new File(Setting.SAVE_PATH
						+ floorContent.page_id, floorContent.content_file);
				if (floorFile.isFile()) {
					ImageLoader.getInstance().displayImage(
							"file://" + floorFile.getAbsolutePath(),
							iv, Setting.getDisplayImageOptions());
				} else {
					Log.w(LOG_TAG,
							"Floor file not found " + floorFile.getAbsolutePath());
				}
			} else {
				Log.w(LOG_TAG, "Floor content not found " + floor.floor_code);
			}

			// Overlay whose background marks the selection state
			RelativeLayout rlHover = new RelativeLayout(context);
			rlHover.setId(200);
			rlHover.setLayoutParams(new RelativeLayout.LayoutParams(
					Screen_h.GUIDE_H2C_ITEM_WIDTH,
					Screen_h.GUIDE_H2C_ITEM_HEIGHT));

			// The overlay is added after the image so that it draws on top.
			rv.addView(iv);
			rv.addView(rlHover);

			return rv;
		}
	}

	/**
	 * Null means no floor filter; floor clicks set or clear it.
	 */
	private String currentFloor = null;
	/**
	 * Latest text of the search field; null until the first edit.
	 */
	private String currentTextFilter = null;

	/**
	 * Queries shops for an optional floor and text. On the first run it sets up the list, its
	 * arrows and its handlers; on later runs it only swaps the adapter's data.
	 */
	private class ShopListDisplayTask extends
			AsyncTask<String, Integer, Boolean> {

		protected Boolean doInBackground(String... filter) {

			String floor_id = null;
			String filterText = null;

			// Both filters are read only when exactly two arguments are passed. Any other count
			// queries with a null floor and null text.
			if (filter.length == 2) {
				floor_id = filter[0];
				filterText = filter[1];
			}

			Log.i(LOG_TAG, "Execute shop list - floor:" + floor_id + " text:"
					+ filterText);

			// get H2E shops
			DataSourceShop dsShop = new DataSourceShop(context);
			shopList = dsShop.getByFilter(floor_id, filterText);
			dsShop.close();

			// get H2D and H2F page content
			if (contents == null) {
				DataSourceContent dsContent = new DataSourceContent(context);
				contents = dsContent.getPageContentBySlot(new String[] {
						"H2D",
						"H2F" });
				dsContent.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The adapter is null only until the first run completes, so the listeners and arrow
			// images are set up once.
			if (shopListAdapter == null) {
				shopListAdapter = new ShopListAdapter();
				shopListAdapter.setDataSource(shopList);

				listViewShop_2E.setAdapter(shopListAdapter);
				// The parent container's height is the list plus two arrow rows: GUIDE_H2E_HEIGHT
				// + 2 × GUIDE_H2DF_HEIGHT.
				listViewShop_2E.setLayoutParams(new LinearLayout.LayoutParams(
						Screen_h.GUIDE_H2E_WIDTH, Screen_h.GUIDE_H2E_HEIGHT));
				((LinearLayout) listViewShop_2E.getParent())
						.setLayoutParams(new LinearLayout.LayoutParams(
								Screen_h.GUIDE_H2E_WIDTH,
								Screen_h.GUIDE_H2E_HEIGHT
										+ Screen_h.GUIDE_H2DF_HEIGHT * 2));
				listViewShop_2E.setOnItemClickListener(new ListView.OnItemClickListener() {
					// Opens MapActivity inside ShoppingGuideGroupTab.group under the id
					// MapActivity and replaces the group's content with its decor view. The shop
					// id and the source marker A are passed along.
					public void onItemClick(AdapterView<?> parentView,
							View view, final int index, long id) {
						
						 Intent intent = new Intent(CopyOfShoppingGuideActivity.this,MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 // The position is used as the key into the adapter's current data.
						 Shop pojo = shopListAdapter.getItem(index);
						 System.out.println("shop_id="+pojo.shop_id);
						 intent.putExtra("shop_id", pojo.shop_id);
						 intent.putExtra("fromid", "A");
						 
		        	        Window w = ShoppingGuideGroupTab.group.getLocalActivityManager().startActivity(
		     			     "MapActivity",  intent);
		        			View v = w.getDecorView();
		        			ShoppingGuideGroupTab.group.replaceView(v);

						if (main.timerToAds != null) {
							main.timerToAds.cancel();
							main.timerToAds.start();
						}
					}
				});
				listViewShop_2E.setOnScrollListener(new ListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView arg0, int arg1) {
					}

					// Records the first visible row and the visible count for the arrow buttons;
					// this is skipped while the list is empty.
					public void onScroll(AbsListView absListView,
							int firstVisible, int visibleCount, int totalCount) {

						if (shopListAdapter != null
								&& shopListAdapter.getCount() > 0) {
							shopListAdapter.setCurrentScrollItem(firstVisible);
							shopListAdapter.setCurrentVisibleItem(visibleCount);
						}

						if (main.timerToAds != null) {
							main.timerToAds.cancel();
							main.timerToAds.start();
						}
					}
				});
				ivUp_2D = (ImageView) findViewById(R.id.ivUp_H2D);
				ivUp_2D.setLayoutParams(new LinearLayout.LayoutParams(
						Screen_h.GUIDE_H2DF_WIDTH,
						Screen_h.GUIDE_H2DF_HEIGHT));
				ivUp_2D.setOnClickListener(new View.OnClickListener() {

					// The target is the first visible row minus the visible count minus 3.
					// Example: 20 - 8 - 3 = 9. smoothScrollToPosition scrolls until that row is in
					// view.
					public void onClick(View arg0) {
						listViewShop_2E.smoothScrollToPosition(shopListAdapter
								.getCurrentScrollItem()
								- shopListAdapter.getCurrentVisibleItem() - 3);
						if (main.timerToAds != null) {
							main.timerToAds.cancel();
							main.timerToAds.start();
						}
					}
				});
				ivDown_2F = (ImageView) findViewById(R.id.ivDown_H2F);
				ivDown_2F.setLayoutParams(new LinearLayout.LayoutParams(
						Screen_h.GUIDE_H2DF_WIDTH,
						Screen_h.GUIDE_H2DF_HEIGHT));
				ivDown_2F.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// The target is the first visible row plus twice the visible count minus
						// 3. Example: 20 + 16 - 3 = 33, which is scrolled into view from below.
						listViewShop_2E.smoothScrollToPosition(shopListAdapter
								.getCurrentScrollItem()
								+ shopListAdapter.getCurrentVisibleItem() * 2
								- 3);
						if (main.timerToAds != null) {
							main.timerToAds.cancel();
							main.timerToAds.start();
						}
					}
				});

				// Arrow images load only when the cached contents hold an entry under that key;
				// otherwise the ImageView keeps what the layout gives it.
				if (contents.get("2D") != null) {
					ImageLoader.getInstance().displayImage(
							"file://"
									+ Setting.SAVE_PATH
									+ contents.get("2D").page_id + "/"
									+ contents.get("2D").content_file, ivUp_2D,
							Setting.getDisplayImageOptions());
				}

				if (contents.get("2F") != null) {
					ImageLoader.getInstance().displayImage(
							"file://"
									+ Setting.SAVE_PATH
									+ contents.get("2F").page_id + "/"
									+ contents.get("2F").content_file,
							ivDown_2F, Setting.getDisplayImageOptions());
				}
			} else {
				
				// On later runs the existing adapter is pointed at the new shopList and the list
				// redraws.
				runOnUiThread(new Runnable() {

					public void run() {
						shopListAdapter.setDataSource(shopList);
						shopListAdapter.notifyDataSetChanged();
					}
				});
			}

		}

	}

	/**
	 * Keeps its own reference to the data, set through setDataSource, which must happen before the
	 * list asks for a count. It also stores the scroll state read by the arrow buttons.
	 */
	private class ShopListAdapter extends BaseAdapter {

		private SparseArray<Shop> shopList;

		int currentScrollItem = 0;
		int currentVisibleItem = 0;

		public void setDataSource(SparseArray<Shop> shopList) {
			this.shopList = shopList;
		}

		public int getCount() {
			return shopList.size();
		}

		@Override
		public Shop getItem(int position) {
			// The position is the SparseArray key, so shops are expected under keys 0 to size-1.
			return shopList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ShopViewHolder viewHolder;
			TextView tv_store_name;
			TextView tv_store_zb;

			// Row views are cached in a ShopViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.store_list_items_h, parent, false);
				tv_store_name = (TextView) convertView
						.findViewById(R.id.tv_store_name);
				tv_store_zb = (TextView) convertView
						.findViewById(R.id.tv_store_zb);
				convertView.setTag(new ShopViewHolder(tv_store_name,
						tv_store_zb));
			} else {
				viewHolder = (ShopViewHolder) convertView.getTag();
				tv_store_name = viewHolder.tv_store_name;
				tv_store_zb = viewHolder.tv_store_zb;
			}

			Shop shop = getItem(position);

			tv_store_name.setText(shop.name);
			tv_store_zb.setText(shop.lot_no);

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
	}

	private static class ShopViewHolder {
		public final TextView tv_store_name;
		public final TextView tv_store_zb;

		public ShopViewHolder(TextView tv_store_name, TextView tv_store_zb) {
			this.tv_store_name = tv_store_name;
			this.tv_store_zb = tv_store_zb;
		}
	}

	/**
	 * Runs one search for the text passed by SearchFilterExecute and shows the results, or a
	 * placeholder row, in the search panel.
	 */
	private class SearchDisplayTask extends AsyncTask<String, Integer, Boolean> {
		private SparseArray<Shop> found;

		protected Boolean doInBackground(String... filter) {

			String floor_id = null;
			String filterText = null;

			// The text is read only when exactly one argument is given. floor_id stays null, so no
			// floor is passed to the query.
			if (filter != null && filter.length == 1) {
				filterText = filter[0];
			}

			Log.i(LOG_TAG, "Execute search list - text: %" + filterText + "%");

			// get shops matching the search text; onPostExecute hands them to the adapter
			DataSourceShop dsShop = new DataSourceShop(context);
			found = dsShop.getByNameByFloorFilter(floor_id, filterText);
			dsShop.close();

			Log.i(LOG_TAG,
					"Filter text Total search  result " + found.size());

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Replaces the search data as a whole; SearchAdapter always reads this field.
			searchList = found;

			// The first search creates and attaches the adapter with its click handler; later
			// searches only refresh it.
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter();

				listViewSearch_2H.setAdapter(searchAdapter);
				listViewSearch_2H
						.setOnItemClickListener(new ListView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parentView,
									View view, final int index, long id) {
								// shop_id -1 marks the "No result" row: a tap on it only closes the search
								if (searchAdapter.getItem(index).shop_id == -1) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(textView2B_filter.getWindowToken(), 0);
									textView2B_filter.setText("");
									((RelativeLayout) listViewSearch_2H.getParent()).setVisibility(RelativeLayout.GONE);
								} else {
									// As from the shop list, the map gets the shop id and the source marker "A".
									Intent intent = new Intent(CopyOfShoppingGuideActivity.this,MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("shop_id", searchAdapter.getItem(index).shop_id);
									intent.putExtra("fromid", "A");
									Window w = ShoppingGuideGroupTab.group.getLocalActivityManager().startActivity(
											"MapActivity",  intent);
									View v = w.getDecorView();
									ShoppingGuideGroupTab.group.replaceView(v);
								}

								if (main.timerToAds != null) {
									main.timerToAds.cancel();
									main.timerToAds.start();
								}
							}
						});
			} else {
				searchAdapter.notifyDataSetChanged();
			}

			if (searchAdapter.getCount() > 0) {
				listViewSearch_2H.setVisibility(View.VISIBLE);
				((RelativeLayout) listViewSearch_2H.getParent())
						.setVisibility(RelativeLayout.VISIBLE);
			} else {
				// With no matches, a placeholder row is put at key 0 of searchList. The list then
				// shows "No result" instead of collapsing, and the adapter's count becomes 1. Its
				// shop_id -1 marks it for the click handler.
				Shop dummyShop = new Shop();
				dummyShop.name = "No result";
				dummyShop.floor_id = 0L;
				dummyShop.lot_no = "";
				dummyShop.shop_id = -1L;
				searchList.put(0, dummyShop);

				searchAdapter.notifyDataSetChanged();
				listViewSearch_2H.setVisibility(View.VISIBLE);
				((RelativeLayout) listViewSearch_2H.getParent())
						.setVisibility(RelativeLayout.VISIBLE);
			}

			// More than 6 rows keep the scrollbar visible: 7 results stay marked as scrollable,
			// while 6 or fewer let it fade.
			if (searchAdapter.getCount() > 6) {
				listViewSearch_2H.setScrollbarFadingEnabled(false);
			} else {
				listViewSearch_2H.setScrollbarFadingEnabled(true);
			}
		}

	}

	/**
	 * Reads searchList directly, so a replaced result shows once the list is notified.
	 */
	private class SearchAdapter extends BaseAdapter {

		public int getCount() {
			Log.i(LOG_TAG, "Filter search adapter siez:" + searchList.size());
			return searchList.size();
		}

		@Override
		public Shop getItem(int position) {
			// The position is the key into searchList; the placeholder row uses key 0.
			return searchList.get(position);
		}

		/**
		 * Scans floorList for the floor with this id; an unknown id, such as the "No result"
		 * row's, gives an empty Floor, so the floor column then shows that Floor's default code.
		 */
		public Floor getFloor(int floor_id) {
			for (int i = 0; i < floorList.size(); i++) {
				Floor f = floorList.get(i);
				if (f.floor_id.intValue() == floor_id) {
					return f;
				}
			}
			return new Floor();
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final SearchViewHolder viewHolder;
			TextView tv_store_name;
			TextView tv_store_zb;
			TextView tv_store_floor;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.store_search_item_h, parent, false);
				tv_store_name = (TextView) convertView
						.findViewById(R.id.tv_store_name);
				tv_store_zb = (TextView) convertView
						.findViewById(R.id.tv_store_zb);
				tv_store_floor = (TextView) convertView
						.findViewById(R.id.tv_store_floor);
				convertView.setTag(new SearchViewHolder(tv_store_name,
						tv_store_zb, tv_store_floor));
			} else {
				viewHolder = (SearchViewHolder) convertView.getTag();
				tv_store_name = viewHolder.tv_store_name;
				tv_store_zb = viewHolder.tv_store_zb;
				tv_store_floor = viewHolder.tv_store_floor;
			}

			Shop shop = getItem(position);
			// The shop's floor id becomes an int through its string form for the floor lookup.
			Floor floor = getFloor(Integer.valueOf(shop.floor_id.toString()));

			// Each literal, case-sensitive match of the typed text is wrapped in bold tags and
			// rendered by Html.fromHtml. Example: the name Apple Store with the text App shows App
			// in bold.
			tv_store_name.setText(Html.fromHtml(shop.name.replace(
					currentTextFilter, "<b>" + currentTextFilter + "</b>")));

			tv_store_zb.setText(shop.lot_no);
			tv_store_floor.setText(floor.floor_code);

			return convertView;
		}
	}

	/**
	 * Caches the three TextViews of a search row so recycled rows skip findViewById.
	 */
	private static class SearchViewHolder {
		public final TextView tv_store_name;
		public final TextView tv_store_zb;
		public final TextView tv_store_floor;

		public SearchViewHolder(TextView tv_store_name, TextView tv_store_zb,
				TextView tv_store_floor) {
			this.tv_store_name = tv_store_name;
			this.tv_store_zb = tv_store_zb;
			this.tv_store_floor = tv_store_floor;
		}
	}

	// Runs the search once typing has paused
	private class SearchFilterExecute extends CountDownTimer {

		/**
		 * Both arguments are in milliseconds; the caller passes 500 for each.
		 */
		public SearchFilterExecute(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Reads currentTextFilter when the timer ends, so the text typed last is searched. A
			// new task is needed each time because an AsyncTask runs only once.
			displaySearchTask = new SearchDisplayTask();
			displaySearchTask.execute(currentTextFilter);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
