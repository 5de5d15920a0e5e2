/*
 * Loads brand events in the background and shows them in two views: a paging event banner and a
 * scrolling list of brand icons. A worker thread reads the indexed events from the local database
 * and keeps those whose banner file exists on disk. It then loads the matching shops, keeps those
 * whose icon file exists, and pairs each with its event in the shared events list. It then builds
 * both adapters and posts message 0, so the handler wires up the views on the UI thread. Both
 * adapters index the same list, so a list row's position is also its pager page.
 */
package cn.valvoto.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.valvoto.data.Event;
import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceEvent;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandEventsActivity extends BaseActivity {
	private static final String LOG_TAG = "BrandEventActivity";

	private Context context;
	private Activity activity;

	/**
	 * Parent activity, obtained in onCreate; its ad countdown is restarted whenever a brand row is
	 * tapped.
	 */
	private MainActivity main;
	private JazzyViewPager pagerEvent;
	private ListView list_4A_brands;
	private EventPagerAdapter adapterEvent;
	private BrandListAdapter brandsAdapter;
	
	/**
	 * Filled by the worker thread before the adapters are created; both adapters read it directly,
	 * so list index and pager index always match.
	 */
	private ArrayList<EventObj> events;
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Sent once from eventTaskThrad after both adapters exist; the views are configured
			// here so setAdapter never receives a null adapter.
			case 0:
				/** Viewpager event list */
				pagerEvent = (JazzyViewPager) findViewById(R.id.pagerEvent);
				
				pagerEvent.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
				pagerEvent.setPageMargin(30);
				pagerEvent.setAdapter(adapterEvent);
				pagerEvent.setCurrentItem(0,false);
				pagerEvent.setAutoScroll(10);
				
				list_4A_brands = (ListView) findViewById(R.id.list_4A_brands);
				list_4A_brands.setAdapter(brandsAdapter);
				list_4A_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
						// The row's tag is its position in events, set in
						// BrandListAdapter.getView, so it doubles as the pager page to show.
						int position = (Integer) view.getTag();
						pagerEvent.setCurrentItem(position, true);
						pagerEvent.setAutoScroll(10);
						main.restartAdsCoundown();
					}
				});
				list_4A_brands.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, 
							int visibleItemCount, int totalItemCount) {
						// Records the visible window so the up/down buttons can page by one
						// screenful; skipped while the list is empty.
						if(brandsAdapter != null && brandsAdapter.getCount() > 0) {
							brandsAdapter.setFirstVisibleItem(firstVisibleItem);
							brandsAdapter.setVisibleItemCount(visibleItemCount);
						}
					}
				});
				
				/** Scroll up down button of listview */
				ImageView ivUp = (ImageView) BrandEventsActivity.this.findViewById(R.id.ivUp);
				ivUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(brandsAdapter != null) {
							// Jumps back one screenful plus one row, e.g. first visible 6 with 3
							// visible scrolls to 6 - 3 - 1 = 2.
							list_4A_brands.smoothScrollToPosition(
								brandsAdapter.getFirstVisibleItem() - brandsAdapter.getVisibleItemCount() - 1
							);
						}
					}
				});
				ImageView ivDown = (ImageView) BrandEventsActivity.this.findViewById(R.id.ivDown);
				ivDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(brandsAdapter != null && brandsAdapter.getCount() > 0) {
							// Jumps forward one screenful plus one row, e.g. first visible 2 with
							// 3 visible scrolls to 2 + 3 + 1 = 6.
							list_4A_brands.smoothScrollToPosition(
									brandsAdapter.getFirstVisibleItem() + brandsAdapter.getVisibleItemCount() + 1
								);
						}
					}
				});
				
				/** Listened event of viewpager change */
				pagerEvent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						switch (state) {
						case ViewPager.SCROLL_STATE_DRAGGING:
							
							break;
						case ViewPager.SCROLL_STATE_IDLE:
							
							break;
						case ViewPager.SCROLL_STATE_SETTLING:
							
							break;

						default:
							break;
						}
					}
				});
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand_events);
		
		// The application context is what the worker thread's data sources and the adapters' views
		// are built with.
		context = getApplicationContext();
		events = new ArrayList<EventObj>();
		
		//Build List
		eventTaskThrad();
		
		activity = this;
		main = (MainActivity) getParent();
		
	}
	
	/**
	 * Runs the database and file checks off the UI thread, then hands results to the handler;
	 * reaching the handler is the only route by which the views get their adapters.
	 */
	private void eventTaskThrad() {
		new Thread() {
			@Override
			public void run() {
				DataSourceEvent dsEvent = new DataSourceEvent(context);
				ArrayList<Event> eventslist = dsEvent.getAllIndexByIds();
				dsEvent.close();
				
				int i;
				
				/** Get map from list of index event ids*/
				HashMap<Long, Event> eventMap = new HashMap<Long, Event>();
				for(i=0; i<eventslist.size(); i++) {
					Event event = eventslist.get(i);
					
					// Event banner file
					String filePath = Setting.SAVE_PATH + "event/" + event.image_main;
					File f = new File(filePath);
					if(f.exists()) {
						eventMap.put(event.shop_id, event);
					}
				}
				
				// With no surviving events this block is skipped, but the adapters are still built
				// and the message sent, so the UI shows empty views.
				if(eventMap != null && eventMap.size() > 0) {
					// The shop query takes ids as strings, one per map entry, so the array is
					// sized exactly to the map.
					String[] shopIds = new String[eventMap.size()];
					
					i=0;
					Iterator<Map.Entry<Long, Event>> itr = eventMap.entrySet().iterator();
					while(itr.hasNext()) {
						Map.Entry<Long, Event> entry = itr.next();
						
						Event event = entry.getValue();
						shopIds[i] = event.shop_id.toString();
						i++;
					}
					
					DataSourceShop dsShop = new DataSourceShop(context);
					ArrayList<Shop> brands = dsShop.getFromShopListIds(shopIds);
					dsShop.close();
					
					// Shops whose icon file is missing are left out, so their events never reach
					// the list or the pager.
					for(i=0; i<brands.size(); i++) {
						Shop shop = brands.get(i);
						
						String filePath = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.icon_file;
						File f = new File(filePath);
						if(f.exists()) {
							EventObj eventObj = new EventObj();
							eventObj.event = eventMap.get(shop.shop_id);
							eventObj.shop = shop;

							events.add(eventObj);
						}
					}
				}
				
				// Built only after the list is complete, then passed to the UI thread through the
				// handler message.
				adapterEvent = new EventPagerAdapter();
				brandsAdapter = new BrandListAdapter();
				
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/** Viewpagers Adapters -------------------------------------------------------------------- */
	private class EventPagerAdapter extends PagerAdapter {
		/**
		 * Loads banners asynchronously, showing def_imagemain until each file is decoded.
		 */
		private com.valvoto.fmt_mall_haile.lazylist.ImageLoader lazyLoad;
		
		public EventPagerAdapter() {
			lazyLoad = new com.valvoto.fmt_mall_haile.lazylist.ImageLoader(context, R.drawable.def_imagemain);
		}
		
		public EventObj getItem(int position) {
			return events.get(position);
		}
		
		@Override
		public int getCount() {
			return events.size();
		}
		
		/**
		 * JazzyViewPager may wrap each page in an OutlineContainer, so the wrapped child is
		 * compared with the object returned from instantiateItem.
		 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			if (view instanceof OutlineContainer){
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else{
				return view == obj;
			}
		} 
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			EventObj eventobj = getItem(position);
			Event event = eventobj.event;
			
			ImageView iv = new ImageView(context);
			String path = Setting.SAVE_PATH + "event/" + event.image_main; 
			lazyLoad.DisplayImage(path, activity, iv);
			
			// The page is square, using EVENT_4B_WIDTH for both width and height.
			container.addView(iv, Screen.EVENT_4B_WIDTH, Screen.EVENT_4B_WIDTH);
			// Registers the view with the pager so destroyItem can find and remove it later by
			// position.
			pagerEvent.setObjectForPosition(iv, position);
			return iv;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pagerEvent.findViewFromObject(position));
		}
		
	}
	
	/**
	 * Checks the voucher API for an event's shop and, if its total is positive, loads that shop
	 * locally; on no voucher or a JSON error it returns null and nothing changes on screen.
	 */
	private class DisplayVoucherTask extends AsyncTask<Event, Integer, Shop> {
		@Override
		protected Shop doInBackground(Event... params) {
			Shop shop = null;
			
			Event event = params[0];
			if(event != null) {
				try {
					Log.d(LOG_TAG, "Looking up voucher for event: " + event.event_id);
					String response = NetIO.simpleGet(Setting.API_URL + "voucher_ttl.php?shop_id=" + event.shop_id);
					JSONArray arr = new JSONArray(response);
					// Only the first element of the response array is read, and its "total" field
					// decides the result.
					JSONObject js = arr.getJSONObject(0);
					
					if(js.getInt("total") > 0) {
						Log.i(LOG_TAG, "Looking up... got voucher count=" + js.getInt("total"));
						
						DataSourceShop dsShop = new DataSourceShop(context);
						shop = dsShop.getById(event.shop_id);
						dsShop.close();
						
						Log.d(LOG_TAG, "Looking up voucher shop has voucher: " + shop.shop_id);
					} else{
						Log.d(LOG_TAG, "Looking up voucher : no voucher");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return shop;
		}
		
		@Override
		protected void onPostExecute(Shop shop) {
			super.onPostExecute(shop);
			if(shop != null) {
				RelativeLayout rl_4C_voucher = (RelativeLayout) BrandEventsActivity.this.findViewById(R.id.rl_4C_voucher);
				rl_4C_voucher.setVisibility(View.VISIBLE);
				
				ImageButton ibGetVoucher = (ImageButton) rl_4C_voucher.findViewById(R.id.ibGetVoucher);
				// The shop id is stored under the tag_shop_id key so it can be read back from the
				// button.
				ibGetVoucher.setTag(R.string.tag_shop_id, shop.shop_id);
			}
		}
	}
	
	/**
	 * Requests a voucher for an email and shop id, passed in that order; a dialog confirms it only
	 * when the response is longer than one character, so a one-character reply shows nothing.
	 */
	private class GetVoucherTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String email = params[0];
			String shop_id = params[1];
			
			String response = NetIO.simpleGet(Setting.API_URL + "voucher.php?email=" + email + "&shop_id=" + shop_id);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.length() > 1) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrandEventsActivity.this);
				
				alertDialogBuilder.setTitle(getResources().getString(R.string.voucher_get));
				alertDialogBuilder
					.setMessage(getResources().getString(R.string.voucher_send_complete))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.voucher_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						}
					);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}
	/** List Adapters -------------------------------------------------------------------- */
	private class BrandListAdapter extends BaseAdapter {
		/**
		 * Last values reported by the list's onScroll; both stay 0 until the first scroll
		 * callback.
		 */
		private int visibleItemCount;
		private int firstVisibleItem;
		
		@Override
		public int getCount() {
			return events.size();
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
		public EventObj getItem(int position) {
			return events.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; row identity is carried by the view tags instead.
			return 0;
		}
		
		/**
		 * Builds a new row on every call without reusing convertView. The row is 180 x 117 scaled
		 * by RESIZE_FACTOR, e.g. factor 1.5 gives 270 x 175 after the int cast.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(context);
			ll.setLayoutParams(new ListView.LayoutParams(
				(int) (180 * Screen.RESIZE_FACTOR),
				(int) (   117 * Screen.RESIZE_FACTOR)
			));
			ll.setPadding(0, 25, 0, 25);
			
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ListView.LayoutParams(
					Screen.EVENT_4A_WIDTH,
					Screen.EVENT_4A_HEIGHT
			));
			ll.addView(iv);
			
			EventObj eventobj = getItem(position);
			Shop shop = eventobj.shop;
			
			if(shop != null) {
				
				ImageLoader.getInstance().displayImage(
						"file://" + Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.icon_file,
						iv, Setting.getDisplayImageOptions());
				// Both the image and the row carry the position; the click listener reads it from
				// the row view.
				iv.setTag(position);
				ll.setTag(position);
			}
			
			return ll;
		}
		
	}
	
	/**
	 * Pairs an event with its shop; the worker thread only adds entries whose shop icon file
	 * exists.
	 */
	private class EventObj {
		public Event event;
		public Shop shop;
	}

}
