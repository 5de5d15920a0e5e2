/*
 * Shows a directory of shops as a grid of logo images, filtered by an optional category and an
 * optional first letter. Categories are loaded at creation into a grid of toggle buttons, and the
 * letter buttons are existing children of two rows. Each filter tap updates currentFilterCatgoryId
 * or currentFilterAlpha and calls QueryThread, which queries on a worker thread, drops shops whose
 * logo file is absent and posts the list to handler. The handler swaps brands and refreshes the
 * grid on the UI thread. A tapped shop opens MapActivity inside the tab group, while scrolling and
 * taps stop or restart the ad countdown on MainActivity.
 */
package cn.valvoto.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.valvoto.data.Content;
import cn.valvoto.data.Shop;
import cn.valvoto.data.ShopCategory;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.data.source.DataSourceShopCategory;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile.BrandDirectoryGroupTab;
import com.valvoto.fmt_mall_haile.MapActivity;
import com.valvoto.fmt_mall_haile.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CopyOfBrandDirectoryActivity extends Activity{
	private GridView gridViewBrand;
	public GridView gridViewCategory;
	private LinearLayout ll_AM;
	private LinearLayout ll_NZ;
	/**
	 * Backs the brand grid and is read live by BrandGridAdapter; it is replaced as a whole, never
	 * edited in place, and must be non-null once initGridAdapterBrand has run.
	 */
	private ArrayList<Shop> brands;
	private BrandGridAdapter gridAdapterBrand;
	private CategoryAdapter gridAdapterCategory;
	/**
	 * Keyed by sparse keys; CategoryAdapter walks it by index through keyAt, so buttons appear in
	 * ascending key order.
	 */
	private SparseArray<ShopCategory> categories;
	private SparseArray<Content> brandLogos;
	private CategoryDisplayTask taskDisplayCategoryButton;
	private Activity activity;	
	/**
	 * The application context, used for database sources, new views and the image loader; activity
	 * is the one passed to DisplayImage.
	 */
	private Context context;

	/**
	 * Set in onCreate from the grandparent activity, so this screen must be nested two levels
	 * under a MainActivity or the cast or getParent call fails.
	 */
	private MainActivity main;
	private static final String LOG_TAG = "BrandDirectoryActivity";
		
	/**
	 * Null means no filter on that dimension; both values go to getDirectoryListingArray
	 * unchanged, the letter as the button's label text.
	 */
	private String currentFilterCatgoryId=null;
	private String currentFilterAlpha=null;
	
	@Override
	protected void onResume() {
		
		//Reset all filters
		if(currentFilterCatgoryId!=null || currentFilterAlpha!=null){
		
			// The fields are cleared before QueryThread because the worker reads them when it
			// runs, not when it is started.
			currentFilterCatgoryId=null;
			currentFilterAlpha=null;
			
			// Passing null clears every button in both rows, not only the selected one.
			unSelectButton(ll_AM,null);
			unSelectButton(ll_NZ,null);
			unSelectGridView();
			// Requeries only when a filter was set, so a return to this screen with no filter
			// keeps the current list without a new query.
			QueryThread();
		}
		super.onResume();
	}
	
	
	/**
	 * Assumes each grid child is the RelativeLayout built by CategoryAdapter.getView with the
	 * button at index 0; only created children are reset, and cells built later take their state
	 * from currentFilterCatgoryId, which is null by then.
	 */
	private void unSelectGridView(){
		for(int i=0;i<gridViewCategory.getChildCount();i++){
			final Button btn = (Button) ((RelativeLayout)gridViewCategory.getChildAt(i)).getChildAt(0);
			btn.setSelected(false);
			btn.setBackgroundResource(R.drawable.bg_170_65);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_brand_directory);
		
		context=this.getApplicationContext();
		activity = this;
		
		main = (MainActivity) getParent().getParent();
		
		gridViewBrand = (GridView)findViewById(R.id.gridViewBrands);		
		gridViewCategory = (GridView)findViewById(R.id.gridViewCategory);
		
		//Load all Categories
		loadCategoryTask();
		
		ll_AM = (LinearLayout)findViewById(R.id.ll_AM);
		ll_NZ = (LinearLayout)findViewById(R.id.ll_NZ);
		
		// The A–M and N–Z handlers mirror each other: the other row is cleared fully, this row
		// except the tapped button, then the tap toggles. Example: with C selected, tapping P
		// clears C, selects P and sets the letter to "P"; tapping P again sets it to null.
		for(int i=0;i<ll_AM.getChildCount();i++){
			final Button btnABC = (Button) ll_AM.getChildAt(i);
			btnABC.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					//Reset ads countdown
					main.restartAdsCoundown();
					
					//Unselect previous buttons
					unSelectButton(ll_AM,v);
					// The tapped button is spared in its own row so its selected state can still
					// be read by the toggle below.
					unSelectButton(ll_NZ,null);	
					
					//Toggle this button and its alphabet filter
					Button b = (Button)v;
					if(b.isSelected()==false){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_76_50_1);
						currentFilterAlpha=b.getText().toString();
					}
					else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_76_50);
						currentFilterAlpha=null;
					}
					
					//Query
					QueryThread();
				}
			});
		}
		
		for(int i=0;i<ll_NZ.getChildCount();i++){
			final Button btnABC = (Button) ll_NZ.getChildAt(i);
			btnABC.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					//Reset ads countdown
					main.restartAdsCoundown();
					
					//Unselect previous buttons
					unSelectButton(ll_AM,null);
					unSelectButton(ll_NZ,v);
					
					//Toggle this button and its alphabet filter
					Button b = (Button)v;
					if(b.isSelected()==false){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_76_50_1);
						currentFilterAlpha=b.getText().toString();
					}
					else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_76_50);
						currentFilterAlpha=null;
					}
					
					//Query
					QueryThread();
				}
			});
		}
		
		//Initialize GridViewBrand adapter 
		initGridAdapterBrand();
		
		// Runs after initGridAdapterBrand so the handler's notifyDataSetChanged has an adapter to
		// refresh; both filters are null here, so the first listing is unfiltered.
		QueryThread();		
	}

	/**
	 * With v null every child is cleared; otherwise only selected children whose view id differs
	 * from v's. The comparison is by id, so each letter button needs an id of its own.
	 */
	private void unSelectButton(LinearLayout ll,View v){
		for(int i=0;i<ll.getChildCount();i++){
			final Button s = (Button)ll.getChildAt(i);
			//Unselect previous buttons
			if(v==null){//unselect all
				s.setSelected(false);
				s.setBackgroundResource(R.drawable.bg_76_50);
			}
			else{
				if(s.isSelected() && s.getId()!=v.getId()){
					s.setSelected(false);
					s.setBackgroundResource(R.drawable.bg_76_50);
				}
			}
		}
	}
	
	//Loads the shops matching the current filters in the background, keeping only those whose logo file exists
	private void QueryThread(){
		// Each call starts its own thread; overlapping queries can finish in any order, and the
		// message handled last decides what the grid shows.
		new Thread(){
			public void run() {				
				
				DataSourceShop dsShop = new DataSourceShop(context);
				// Both filter fields are read here, on the worker thread, at the moment the query
				// runs.
				ArrayList<Shop> tbrands= dsShop.getDirectoryListingArray(currentFilterCatgoryId, currentFilterAlpha);

				dsShop.close();
				// Each query fills its own list, which the handler hands to the grid on the UI thread.
				ArrayList<Shop> found = new ArrayList<Shop>();
				
				for(int i = 0;i<tbrands.size();i++){
					Shop shop = tbrands.get(i);
					// The logo lives in a directory named by lot_no under SAVE_PATH + "shop/".
					// Example: lot_no "A12" and file "logo.png" give SAVE_PATH +
					// "shop/A12/logo.png", the same path getView builds as a string.
					File logoFile = new File(Setting.SAVE_PATH + "shop/" + shop.lot_no,shop.content_file_5D);
					if (logoFile.exists()){
						found.add(shop);
					}
					else
						System.out.println("not found: " + Setting.SAVE_PATH + "shop/" + shop.lot_no + "  "
													+ shop.content_file_5D);
				}
				
				// what 0 selects the only case in handler, and obj carries this query's list.
				handler.obtainMessage(0, found).sendToTarget();
			};
		}.start();
		
	}
	
	private void initGridAdapterBrand(){
		// Starts empty so getCount returns 0 until the first query result arrives.
		brands = new ArrayList<Shop>();
		gridAdapterBrand = new BrandGridAdapter();
		gridViewBrand.setAdapter(gridAdapterBrand);		
		
		//Set clickListener on brand
		gridViewBrand.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,int index, long id) {
									
				Intent intent = new Intent(CopyOfBrandDirectoryActivity.this,MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				// index is the grid position, which matches brands because the list is only
				// swapped on the UI thread together with notifyDataSetChanged.
				Shop  shop = brands.get(index);				
				if (shop != null) {			
					intent.putExtra("shop_id", shop.shop_id);
					intent.putExtra("fromid", "B");
						// The map is started under the id "MapActivity" in the tab group's local
						// activity manager, and its decor view replaces the group's content, so
						// navigation stays inside the tab.
						Window w = BrandDirectoryGroupTab.group.getLocalActivityManager().
								startActivity("MapActivity", intent);
						View v = w.getDecorView();
						BrandDirectoryGroupTab.group.replaceView(v);					
				}
				
			}
		});

		gridViewBrand.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A state above 0 is touch scrolling or a fling and stops the countdown; 0 is idle
				// and restarts it.
				if(scrollState>0){
					main.stopAdsCoundown();
				}
				
				if(scrollState==0){
					main.restartAdsCoundown();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stored on every scroll so the arrow buttons can compute their targets.
				gridAdapterBrand.setFirstVisibleItem(firstVisibleItem);
				gridAdapterBrand.setVisibleItemCount(visibleItemCount);				
			}
		});
		
		ImageView ivUp = (ImageView)findViewById(R.id.ivUp);
		ivUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				//Restart Countdown
				main.restartAdsCoundown();				
				
				// Targets first minus visible minus one. Example: first 12 and visible 9 scroll
				// toward position 2.
				gridViewBrand.smoothScrollToPosition(gridAdapterBrand.getFirstVisibleItem() - gridAdapterBrand.getVisibleItemCount() - 1);
				
			}
		});

		ImageView ivDown = (ImageView)findViewById(R.id.ivDown);
		ivDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Restart Countdown
				main.restartAdsCoundown();
				
				// Targets the item just after the visible block. Example: first 12 and visible 9
				// scroll toward position 21.
				gridViewBrand.smoothScrollToPosition(gridAdapterBrand.getFirstVisibleItem() + gridAdapterBrand.getVisibleItemCount());
				
			}
		});
		
	}
	
	/**
	 * Runs on the calling thread, the UI thread in onCreate, so categories is filled before the
	 * category adapter first reads it.
	 */
	private void loadCategoryTask() {		
		DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(context);
		categories = dsShopCategory.getAvailableCategories();
		dsShopCategory.close();
						
		gridAdapterCategory = new CategoryAdapter();
		gridViewCategory.setAdapter(gridAdapterCategory);
	}
	
	/**
	 * Created during field setup on the thread building the activity, so handleMessage runs on the
	 * main looper and can touch views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					// Swapping the reference then notifying lets getCount and getItem read the new
					// list on the next layout pass.
					brands = (ArrayList<Shop>) msg.obj;
					gridAdapterBrand.notifyDataSetChanged();
					break;
			}
		};
	};
	
	/**
	 * Takes exactly two params: category id, then first letter. Unlike QueryThread, which hands
	 * its list over through the handler, it assigns the new list to brands in the background.
	 */
	class BrandListingtask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Locks on this task instance only, so separate tasks are not serialized by it.
			synchronized (this) {
				if(params.length==2){
					String shop_category_id = params[0];
					String filter_alpha = params[1];			
					Log.d(LOG_TAG,"Querying -  category_id:" + shop_category_id + " alpha:" + filter_alpha);
					DataSourceShop dsShop = new DataSourceShop(context);
					ArrayList<Shop> tbrands= dsShop.getDirectoryListingArray(shop_category_id, filter_alpha);
					dsShop.close();
					
					brands = new ArrayList<Shop>();
					
					for(int i = 0;i<tbrands.size();i++){
						Shop shop = tbrands.get(i);
						File logoFile = new File(Setting.SAVE_PATH + "shop/" + shop.lot_no,shop.content_file_5D);
						// isFile requires a regular file, whereas QueryThread's exists check also
						// accepts a directory.
						if (logoFile.isFile())
							brands.add(shop);
						else
							System.out.println("not found: " + Setting.SAVE_PATH + "shop/" + shop.lot_no + "  "
														+ shop.content_file_5D);
					}					
					Log.i(LOG_TAG,"Total shop ="+brands.size());
					return true;
				}
				else{
					Log.i(LOG_TAG, "parameter incomplete");
					// The result is null rather than false here, and onPostExecute decides by
					// gridAdapterBrand alone.
					return null;
				}
			}			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Builds the adapter and the same listeners as initGridAdapterBrand only when none
			// exists; once onCreate has run, only the refresh branch is taken.
			if (gridAdapterBrand == null) {
				gridAdapterBrand = new BrandGridAdapter();
				gridViewBrand.setAdapter(gridAdapterBrand);
				
				//Set clickListener on brand
				gridViewBrand.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View view,int index, long id) {
											
						Intent intent = new Intent(CopyOfBrandDirectoryActivity.this,MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
						Shop  shop = brands.get(index);
						
						if (shop != null) {			
							intent.putExtra("shop_id", shop.shop_id);
							intent.putExtra("fromid", "B");
								Window w = BrandDirectoryGroupTab.group.getLocalActivityManager().
										startActivity("MapActivity", intent);
								View v = w.getDecorView();
								BrandDirectoryGroupTab.group.replaceView(v);
							
						}
						
					}
				});

				gridViewBrand.setOnScrollListener(new OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						System.out.println("onScrollStateChanged==" + scrollState);
						
						if(scrollState>0){
							System.out.println("onScrollStateChanged countDownTimer.cancel();");
							main.stopAdsCoundown();
						}
						
						if(scrollState==0){
							System.out.println("onScrollStateChanged countDownTimer.start();");
							main.restartAdsCoundown();
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						gridAdapterBrand.setFirstVisibleItem(firstVisibleItem);
						gridAdapterBrand.setVisibleItemCount(visibleItemCount);				
					}
				});
				
				ImageView ivUp = (ImageView)findViewById(R.id.ivUp);
				ivUp.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						//Restart Countdown
						main.restartAdsCoundown();
						
						
						gridViewBrand.smoothScrollToPosition(gridAdapterBrand.getFirstVisibleItem() - gridAdapterBrand.getVisibleItemCount() - 1);
						
					}
				});

				ImageView ivDown = (ImageView)findViewById(R.id.ivDown);
				ivDown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//Restart Countdown
						main.restartAdsCoundown();
						
						gridViewBrand.smoothScrollToPosition(gridAdapterBrand.getFirstVisibleItem() + gridAdapterBrand.getVisibleItemCount());
						
					}
				});
				
			} else {
				gridAdapterBrand.notifyDataSetChanged();				
			}
			
		}
		
	}	
	
	/**
	 * getCount and getItem read the activity's brands field directly, so a swapped list shows
	 * after notifyDataSetChanged; the adapter also holds the scroll position used by the arrows.
	 */
	class BrandGridAdapter extends BaseAdapter {		
		private int firstVisibleItem;
		private int visibleItemCount;
		private ImageLoader lazyLoad;
		
		public BrandGridAdapter(){
			// One loader per adapter, shared by every cell.
			lazyLoad = new ImageLoader(context,R.drawable.def_imagelist);
		}
		
		@Override
		public int getCount() {			
			return brands.size();
		}

		public void setFirstVisibleItem(int firstVisibleItem){
			this.firstVisibleItem = firstVisibleItem;
		}
		
		public int getFirstVisibleItem(){
			return firstVisibleItem;
		}

		public void setVisibleItemCount(int visibleItemCount){
			this.visibleItemCount = visibleItemCount;
		}

		public int getVisibleItemCount(){
			return visibleItemCount;
		}
		
		@Override
		public Shop getItem(int position) {			
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click handler works from the position instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView iv;
			
			if(convertView==null){				
				// The gap is scaled by RESIZE_FACTOR and floored; a factor of 1.5 gives 22 pixels.
				Integer leftMargin = (int) Math.floor(15 * Screen.RESIZE_FACTOR);
				
				LinearLayout rl = new LinearLayout(context);
				// Cells where position + 1 is a multiple of 3 (positions 2, 5, 8, …) get no extra
				// width; all cells get the gap added to their height.
				if((position + 1) % 3 != 0){
					rl.setLayoutParams(new GridView.LayoutParams(Screen.DIRECTORY_5D_SHOP_WIDTH+leftMargin, Screen.DIRECTORY_5D_SHOP_HEIGHT+leftMargin));					
				}
				else {
					rl.setLayoutParams(new GridView.LayoutParams(Screen.DIRECTORY_5D_SHOP_WIDTH, Screen.DIRECTORY_5D_SHOP_HEIGHT+leftMargin));					
				}
				
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(new LinearLayout.LayoutParams(Screen.DIRECTORY_5D_SHOP_WIDTH, Screen.DIRECTORY_5D_SHOP_HEIGHT));
				// The one-pixel padding over a light gray background leaves a gray border around
				// the white image.
				ll.setPadding(1, 1, 1, 1);
				ll.setBackgroundColor(Color.LTGRAY);
				
				iv = new ImageView(context);			
				iv.setBackgroundColor(Color.WHITE);
				iv.setLayoutParams(new LinearLayout.LayoutParams(Screen.DIRECTORY_5D_SHOP_WIDTH, Screen.DIRECTORY_5D_SHOP_HEIGHT));
				iv.setScaleType(ScaleType.FIT_XY);
				ll.addView(iv);				
				
				rl.addView(ll);				
				convertView = rl;
				// The holder keeps the ImageView so a recycled cell needs no view lookup.
				convertView.setTag(new BrandViewHolder(iv));
			}
			else{
				BrandViewHolder viewHolder = (BrandViewHolder) convertView.getTag();
				iv = viewHolder.iv;
			}

			Shop shop = getItem(position);
			if (shop != null) {
				// Same path that QueryThread checked for existence before the shop was listed.
				String path = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/" + shop.content_file_5D; 
				 lazyLoad.DisplayImage(path, activity, iv);
			}
			
			return convertView;
		}

	}

	private static class BrandViewHolder {
		public final ImageView iv;
		
		public BrandViewHolder(ImageView iv){
			this.iv = iv;
		}
	}

	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public  ShopCategory getItem(int position) {
			// keyAt turns the adapter position into the sparse key, so position 0 is the smallest
			// key.
			return categories.get(categories.keyAt(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void unselectSiblingButtons(Button selectedButton){
			// The button's parent is the cell and the cell's parent is the grid, so this walks the
			// grid's created cells.
			AbsListView viewParent = (AbsListView) selectedButton.getParent().getParent();			
			int totalChild = viewParent.getChildCount();
			for(int i=0;i<totalChild ;i++){
				final Button b = (Button) ((RelativeLayout)viewParent.getChildAt(i)).getChildAt(0);
				// Tags are category ids set in getView. Example: with category A selected, tapping
				// B clears A and sets the filter to null; the click handler then selects B and
				// sets the filter to B's id.
				if(!b.getTag().equals(selectedButton.getTag()) && b.isSelected()==true ){
					b.setSelected(false);
					b.setBackgroundResource(R.drawable.bg_170_65);
					
					//selected catId is empty. reset
					currentFilterCatgoryId=null;
				}
			}
			
		}
				 
		@Override
		public View getView(int position, View convertView, ViewGroup viewParent) {
			
			final ShopCategory category = getItem(position);
			
			// A new cell is built on every call, and convertView is ignored. Selection state
			// therefore lives in the views; a rebuilt cell is marked again below from the filter.
			RelativeLayout rl = new RelativeLayout(context);
			// Fixed pixel size, unscaled; with 7-pixel left and top padding, the filling button is
			// 170 by 58.
			rl.setLayoutParams(new GridView.LayoutParams(177, 65));
			rl.setPadding(7, 7, 0, 0);
			
			final Button button = new Button(context);
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_170_65));
			button.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					//Restart Countdown
					main.restartAdsCoundown();
					
					//Unselect all button except this button
					Button b = (Button)view;
					// Runs before the toggle, so the filter may be cleared here and set again just
					// below.
					unselectSiblingButtons(b);
					
					if(b.isSelected()==false){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_170_65_1);
						// The tag's string form is stored, the same form compared when a cell is
						// rebuilt.
						currentFilterCatgoryId = view.getTag().toString();						
					}
					else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_170_65);
						currentFilterCatgoryId = null;
					}
					
					Log.d(LOG_TAG,"clicked cat: "+ currentFilterCatgoryId);

					//Query
					QueryThread();
				}
			});
			button.setText(category.name);
			// The tag carries the category id for sibling comparison and as the filter value.
			button.setTag(category.category_id);
			// A cell rebuilt while its category is the filter shows selected again.
			if (category.category_id.toString().equals(currentFilterCatgoryId)) {
				button.setSelected(true);
				button.setBackgroundResource(R.drawable.bg_170_65_1);
			}
			rl.addView(button);
			
			return rl;
		}
	}
	
	/**
	 * Does what loadCategoryTask does but queries in the background and attaches the adapter on
	 * the UI thread in onPostExecute, after categories has been assigned.
	 */
	class CategoryDisplayTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(context);
			categories = dsShopCategory.getAvailableCategories();
			dsShopCategory.close();
							
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			gridAdapterCategory = new CategoryAdapter();
			gridViewCategory.setAdapter(gridAdapterCategory);
		}
		
	}
	

}
