/*
 * Shows an auto-scrolling pager of locally stored event images, a horizontal strip of the shops
 * behind those events, and an email box for requesting a voucher from the shop on the current
 * page. A background task reads events and their shops from the local data sources, then wires up
 * the views, adapters and listeners on the UI thread. Both adapters read the shared SparseArray
 * fields, so they are only attached once that task has filled them. Almost every user action
 * cancels and restarts the parent activity's ads timer, so ads only appear after a period without
 * input.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.valvoto.data.Content;
import cn.valvoto.data.Event;
import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceEvent;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.view.HorizontalListView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BrandEventsActivity extends Activity {
	
	private static final String LOG_TAG = "BrandEventActivity";
	private JazzyViewPager pagerEvent;

	private HorizontalListView list_4A_brands;
	private EventPagerAdapter adapterEvent;
	private BrandListAdapter brandsAdapter;
	private DisplayEventTask displayBrandEvent;
	/**
	 * Filled by the load task and read by both adapters; the pager reaches entries by index
	 * through keyAt, not by key.
	 */
	private SparseArray<Event> events;
	private SparseArray<Content> eventsFile;
	/**
	 * Stays null when there are no events, because shops are only loaded when at least one event
	 * exists.
	 */
	private SparseArray<Shop> brands;
	private SparseArray<Content> brandsLogo;
	private Context context;
	
	/**
	 * The hosting parent activity, whose ads countdown is restarted on each interaction.
	 */
	MainActivity main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand_events_h);
		
		context = getApplicationContext();
		
		// Display all brands / events
		displayBrandEvent = new DisplayEventTask();
		displayBrandEvent.execute(new String[] {});
		
		// Depends on this activity being hosted inside MainActivity, since getParent is cast
		// straight to it.
		main = (MainActivity)getParent();
		main.restartAdsCoundown();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops auto-scrolling while paused, so a hidden pager no longer restarts the ads
		// countdown; onResume restarts it. The pager is found in onPostExecute.
		if (pagerEvent != null)
			pagerEvent.cancelAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pagerEvent != null)
			pagerEvent.setAutoScroll();
	}
	
	private class DisplayEventTask extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs the database reads off the UI thread and only builds adapters here; views are
		 * touched later in onPostExecute.
		 */
		protected Boolean doInBackground(String... params) {
			DataSourceEvent dsEvent = new DataSourceEvent(context);
			events = dsEvent.getAllIndexById();
			dsEvent.close();

			adapterEvent = new EventPagerAdapter();
			
			if (events.size() > 0) {
				// Shop ids are collected in the events' key order, one per event, so the same shop
				// can appear more than once in the list.
				String[] shopIds = new String[events.size()];

				for (int i = 0; i < events.size(); i++) {
					Log.w(LOG_TAG, "Shop id: " + events.get(events.keyAt(i)).shop_id);
					shopIds[i] = events.get(events.keyAt(i)).shop_id.toString();
				}

				DataSourceShop dsShop = new DataSourceShop(context);
				brands = dsShop.getFromShopIds(shopIds);
				dsShop.close();

				// Left null when there are no events, and the click handlers below check for that
				// before scrolling.
				brandsAdapter = new BrandListAdapter();
			} else {
				Log.i(LOG_TAG, "No event to show");
			}

			return true;
		}

		/**
		 * Views are looked up here rather than in onCreate, so pagerEvent stays null until this
		 * runs, which is why onPause and onResume test it.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Setup Event Pager
			pagerEvent = (JazzyViewPager) findViewById(R.id.pagerEvent);
			pagerEvent.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
			pagerEvent.setPageMargin(30);
			pagerEvent.setAdapter(adapterEvent);
			
			pagerEvent.setCurrentItem(0, false);
			pagerEvent.setAutoScroll();
			
			// Setup brands list
			list_4A_brands = (HorizontalListView) findViewById(R.id.list_H4A_brands);
			if (brandsAdapter != null) {
				list_4A_brands.setAdapter(brandsAdapter);
			}
			list_4A_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Moves the pager to the page at the tapped brand's index, then restarts
					// auto-scroll so it carries on from that page.
					pagerEvent.setCurrentItem(position, true);
					pagerEvent.setAutoScroll();
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
					Log.i(LOG_TAG, "Clicked item at index: " + position);
				}
			});

			// Setup list scroller
			ImageView ivUp = (ImageView) findViewById(R.id.ivLeft);
			ivUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (brandsAdapter != null) {
						int currentScroll = brandsAdapter.getCurrentScrollX();
						// Moves the strip 300 pixels left and stores the new offset in the
						// adapter, which holds the only record of the position; e.g. a stored 600
						// becomes 300.
						currentScroll = (currentScroll - 300);
						list_4A_brands.scrollTo(currentScroll);
						brandsAdapter.setCurrentScrollX(currentScroll);
					}
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
				}
			});
			ImageView ivDown = (ImageView) findViewById(R.id.ivRight);
			ivDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (brandsAdapter != null) {
						int currentScroll = brandsAdapter.getCurrentScrollX();
						// Mirror of the left arrow: a stored 300 becomes 600 before scrolling.
						currentScroll = (currentScroll + 300);
						list_4A_brands.scrollTo(currentScroll);
						brandsAdapter.setCurrentScrollX(currentScroll);
					}
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
				}
			});
			
			// Restart ads countdown on page scroll
			pagerEvent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int index) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// The state is not used; any change in scroll state restarts the ads timer.
					switch (state) {
						default:
							break;
					}
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
				}

			});
			
			ImageButton ibGetVoucher = (ImageButton) findViewById(R.id.ibGetVoucher);
			ibGetVoucher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditText et_email = (EditText) findViewById(R.id.et_email);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before reading the address.
					imm.hideSoftInputFromWindow(et_email.getWindowToken(),0);
					String email = et_email.getText().toString();
					// Uses the event on the page currently shown, so the voucher request goes to
					// that event's shop. With no events there is no page, and nothing is sent.
					String shop_id = adapterEvent.getCount() > 0
							? adapterEvent.getItem(pagerEvent.getCurrentItem()).shop_id.toString() : null;
					if(email != null && shop_id != null) {
						et_email.setText("");
						pagerEvent.setAutoScroll();
						GetVoucherTask getVoucherTask = new GetVoucherTask();
						getVoucherTask.execute(new String[] {email, shop_id});
					}
					
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
				}
			});
			
			EditText et_email = (EditText) findViewById(R.id.et_email);
			et_email.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motion) {
					// Returns false below so the touch still reaches the EditText and it can take
					// focus.
					pagerEvent.setAutoScroll(120);
					
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * Sends the email and shop id to the voucher API and shows a confirmation dialog if the reply
	 * has more than one character.
	 */
	private class GetVoucherTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String email = params[0];
			String shop_id = params[1];
			// User input must be encoded before it goes into the query string
			String encodedEmail;
			try {
				encodedEmail = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the raw address if UTF-8 is reported as unsupported.
				encodedEmail = email;
			}
			String response = NetIO.simpleGet(Setting.API_URL + "voucher.php?email=" + encodedEmail + "&shop_id=" + shop_id);
			return response;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null, empty or one-character response shows no dialog at all.
			if(result != null && result.length() > 1) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrandEventsActivity.this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.voucher_get));
				// set dialog message
				alertDialogBuilder.setMessage(getResources().getString(R.string.voucher_send_complete)).setCancelable(false).setPositiveButton(getResources().getString(R.string.voucher_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// close dialog
						dialog.dismiss();
					}
				});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Asks the API how many vouchers the event's shop has and, if the count is above zero, loads
	 * that shop from the local database so the voucher panel can be shown.
	 */
	private class DisplayVoucherTask extends AsyncTask<Event, Integer, Shop> {

		@Override
		protected Shop doInBackground(Event... params) {
			Event event = params[0];
			Shop shop = null;
			if (event != null) {
				JSONObject js;
				try {
					Log.d(LOG_TAG, "Looking up voucher for event: " + event.event_id);
					JSONArray arr = new JSONArray(NetIO.simpleGet(Setting.API_URL
					+ "voucher_ttl.php?shop_id=" + event.shop_id));

					// Only the first object in the returned array is read; its "total" field holds
					// the voucher count.
					js = arr.getJSONObject(0);

					if (js.getInt("total") > 0) {
						Log.i(LOG_TAG, "Looking up... got voucher count=" + js.getInt("total"));
						DataSourceShop dsShop = new DataSourceShop(context);
						shop = dsShop.getById(event.shop_id);
						dsShop.close();
						Log.d(LOG_TAG, "Looking up voucher shop has voucher: " + shop.shop_id);
					}
					else {
						Log.d(LOG_TAG, "Looking up voucher : no voucher");
					}
						
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return shop;
		}
		
		protected void onPostExecute(Shop shop) {
			super.onPostExecute(shop);
			if(shop != null) {
				RelativeLayout rl_4C_voucher = (RelativeLayout) findViewById(R.id.rl_H4C_voucher);
				rl_4C_voucher.setVisibility(View.VISIBLE);
				ImageButton ibGetVoucher = (ImageButton) rl_4C_voucher.findViewById(R.id.ibGetVoucher);
				// Stores the shop id on the button under a resource-id tag key, so it does not
				// clash with other tags.
				ibGetVoucher.setTag(R.string.tag_shop_id, shop.shop_id);
			}
		}
	}
	
	/**
	 * Feeds shop icons to the horizontal strip and also holds the strip's scroll offset, which the
	 * arrow buttons read and update.
	 */
	private class BrandListAdapter extends BaseAdapter {

		private int currentScrollX = 0;
		private int visibleItemCount, firstVisibleItem;

		@Override
		public int getCount() {
			return brands.size();
		}

		public void setCurrentScrollX(int x) {
			currentScrollX = x;
		}

		public int getCurrentScrollX() {
			return currentScrollX;
		}

		public void setVisibleItemCount(int visibleItemCount) {
			this.visibleItemCount = visibleItemCount;
		}

		public void setFirstVisibleItem(int firstVisibleItem) {
			this.firstVisibleItem = firstVisibleItem;
		}

		public int getVisibleItemCount() {
			return visibleItemCount;
		}

		public int getFirstVisibleItem() {
			return firstVisibleItem;
		}

		@Override
		public Shop getItem(int position) {
			// Looks up the shop whose key equals the position, unlike the pager, which goes
			// through keyAt.
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new cell on every call; convertView is not reused.
			LinearLayout ll = new LinearLayout(context);
			// The cell is 160 by 80 scaled by the resize factor; with a factor of 1.5 it becomes
			// 240 by 120 pixels.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) (160.0f * Screen_h.RESIZE_FACTOR), (int)(80.0f * Screen_h.RESIZE_FACTOR));
			ll.setLayoutParams(lp);
			ll.setPadding(0, 25, 0, 25);
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(Screen_h.EVENT_H4A_WIDTH, Screen_h.EVENT_H4A_HEIGHT));

			ll.addView(iv);

			Shop shop = getItem(position);
			if (shop != null) {
				// The icon is read from local storage under the shop's lot number, and a missing
				// shop leaves the cell empty.
				ImageLoader.getInstance().displayImage(
					"file://" + Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.icon_file,
					iv, Setting.getDisplayImageOptions());
				iv.setTag(position);
			}

			return ll;
		}
	}
	
	/**
	 * Serves one ImageView per event to the JazzyViewPager and registers each with the pager so
	 * its transition effect can find the view for a position.
	 */
	private class EventPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap each page in an OutlineContainer, so the page object is compared
			// with the container's first child instead of the container itself.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Event event = getItem(position);

			ImageView iv = new ImageView(context);
			if (event != null) {
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH + "event/" + event.image_main, iv,
						Setting.getDisplayImageOptions());
			}

			container.addView(iv, Screen_h.EVENT_H4B_WIDTH, Screen_h.EVENT_H4B_HEIGHT);
			// Registering the view by position is what lets destroyItem find it again through
			// findViewFromObject.
			pagerEvent.setObjectForPosition(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pagerEvent.findViewFromObject(position));
		}
		
		public Event getItem(int position) {
			// Turns a page index into a key; e.g. with keys {3, 7, 9}, position 1 returns the
			// event stored under key 7.
			return events.get(events.keyAt(position));
		}
	
	}
}
