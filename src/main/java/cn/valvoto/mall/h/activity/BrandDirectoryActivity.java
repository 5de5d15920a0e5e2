/*
 * Shows a grid of shop logos that can be filtered by shop category and by a letter, reading shops
 * and categories from local data sources and logo files under Setting.SAVE_PATH. onCreate starts
 * one background task that fills the category grid and another that fills the brand grid. Each tap
 * on a letter or category button updates currentFilterAlpha or currentFilterCatgoryId and starts a
 * new BrandListingtask with both filters. That task keeps only shops whose logo file exists and
 * swaps the list into the adapter on the UI thread. Tapping a logo opens MapActivity inside
 * BrandDirectoryGroupTab.group, and the activity must sit two levels below a MainActivity, whose
 * ads countdown each interaction restarts.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.valvoto.data.Content;
import cn.valvoto.data.Shop;
import cn.valvoto.data.ShopCategory;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.data.source.DataSourceShopCategory;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.valvoto.fmt_mall_haile_h.BrandDirectoryGroupTab;
import com.valvoto.fmt_mall_haile_h.MapActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class BrandDirectoryActivity extends Activity {

	

	private static final String LOG_TAG = "BrandDirectoryActivity";

	private Context context;
	private GridView gridViewBrand;

	private ArrayList<Shop> brands;
	private SparseArray<Content> brandLogos;
	private BrandGridAdapter gridAdapterBrand;

	private ImageView ivUp,ivDown;

	public GridView gridViewCategory;
	private CategoryAdapter gridAdapterCategory;

	private LinearLayout ll_AM,ll_NZ;

	private CategoryDisplayTask taskDisplayCategoryButton;
	private BrandListingtask taskDisplayBrandList;

	private SparseArray<ShopCategory> categories;

	/**
	 * Null means "no filter". Both values are always passed together, category first, as the two
	 * parameters of every BrandListingtask.
	 */
	private String currentFilterCatgoryId = null;
	private String currentFilterAlpha = null;
	/**
	 * Host activity reached through two parents; its ads timer is restarted on user taps and arrow
	 * presses.
	 */
	MainActivity main;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only resets when a filter is active, so the resume right after onCreate (both filters
		// null) does not query a second time; otherwise every selection is cleared and the
		// unfiltered list reloaded.
		if(currentFilterCatgoryId != null || currentFilterAlpha != null){
			currentFilterCatgoryId = null;
			currentFilterAlpha = null;
			unSelectButton(ll_AM,null);
			unSelectButton(ll_NZ, null);
			// Relies on each category cell being a RelativeLayout whose first child is the Button,
			// as CategoryAdapter.getView builds it; only cells currently attached to the grid are
			// reset.
			unSelectGridView();
			taskDisplayBrandList = new BrandListingtask();
			taskDisplayBrandList.execute(currentFilterCatgoryId,currentFilterAlpha);
		}
	}
	
	private void unSelectGridView() {
		for(int i=0;i<gridViewCategory.getChildCount();i++){
			Button btn = ((Button)((RelativeLayout)gridViewCategory.getChildAt(i)).getChildAt(0));
			btn.setSelected(false);
			btn.setBackgroundResource(R.drawable.bg_250_70);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand_directory_h);
		context = getApplicationContext();

		gridViewBrand = (GridView)findViewById(R.id.gridViewBrand);
		// The cast fails with a ClassCastException unless the grandparent activity is a
		// MainActivity.
		main =  (MainActivity) getParent().getParent();
		main.restartAdsCoundown();
		

		gridViewCategory = (GridView)findViewById(R.id.gridViewCategory);

		taskDisplayBrandList = new BrandListingtask();
		taskDisplayBrandList.execute(currentFilterCatgoryId,currentFilterAlpha);

		taskDisplayCategoryButton = new CategoryDisplayTask();
		taskDisplayCategoryButton.execute();
		
		ll_AM = (LinearLayout) findViewById(R.id.ll_AM);
		ll_NZ = (LinearLayout) findViewById(R.id.ll_NZ);
		
		// Every child of the row is cast to Button, so the layout must hold only buttons.
		for(int i=0;i<ll_AM.getChildCount();i++){
			
			Button btnABC = (Button)ll_AM.getChildAt(i);
			
			btnABC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btnAM) {		
					// Other selected letters in this row, and all of the other row, are reset, so
					// at most one letter stays active; the tapped button is then toggled, so a
					// second tap on it clears the letter filter.
					unSelectButton(ll_AM,btnAM);
					unSelectButton(ll_NZ, null);
									
					Button b = (Button)btnAM ;
					if(!b.isSelected()){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_110_75_1);
						// The filter is the button's visible text, e.g. a button labelled "B"
						// queries with alpha "B".
						currentFilterAlpha = b.getText().toString();
					}else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_110_75);
						currentFilterAlpha = null;
					} 
					// Cancelling and starting again restarts the countdown from its full length.
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}

					// Earlier tasks are not cancelled; whichever finishes last sets the shown
					// list.
					taskDisplayBrandList = new BrandListingtask();
					taskDisplayBrandList.execute(currentFilterCatgoryId,currentFilterAlpha);	
				}
			});
			
		}
		
		for(int i=0;i<ll_NZ.getChildCount();i++){
			
			Button btnABC = (Button)ll_NZ.getChildAt(i);
			
			btnABC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btnNZ) {		
					// Mirror of the first row's handler with the roles of the two rows swapped.
					unSelectButton(ll_AM,null);
					unSelectButton(ll_NZ, btnNZ);
					
					Button b = (Button)btnNZ ;
					if(!b.isSelected()){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_110_75_1);
						currentFilterAlpha = b.getText().toString();
					}else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_110_75);
						currentFilterAlpha = null;
					}
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}

					taskDisplayBrandList = new BrandListingtask();
					taskDisplayBrandList.execute(currentFilterCatgoryId,currentFilterAlpha);	
				}
			});
			
		}

	}
	/**
	 * With skip null every button is reset; otherwise only selected buttons whose view id differs
	 * from skip's, so the buttons need distinct ids for skip to single out one.
	 */
	private void unSelectButton(LinearLayout ll,View skip){
		for(int i=0;i<ll.getChildCount();i++){
			Button s = (Button)ll.getChildAt(i);
			if(skip == null){
				s.setSelected(false);
				s.setBackgroundResource(R.drawable.bg_110_75);
			}else{
				if(s.isSelected() && s.getId() != skip.getId()){
					s.setSelected(false);
					s.setBackgroundResource(R.drawable.bg_110_75);
				}
			}

		}
	}
	
	/**
	 * Reads the activity's brands field on every call and builds a new cell for each position
	 * without reusing convertView.
	 */
	class BrandGridAdapter extends BaseAdapter {

		
		/**
		 * Pushed in by the grid's scroll listener and read by the up and down arrows to page
		 * through the grid.
		 */
		private int firstVisibleItem;
		private int visibleItemCount;
		
		@Override
		public int getCount() {
			return brands.size();
		}
		
		public void setFirstVisibleItem(int firstVisibleItem) {
			this.firstVisibleItem = firstVisibleItem;
		}
		public int getFirstVisibleItem() {
			return firstVisibleItem;
		}
		public void setVisibleItemCount(int visibleItemCount) {
			this.visibleItemCount = visibleItemCount;
		}
		public int getVisibleItemCount() {
			return visibleItemCount;
		}
		
		@Override
		public Shop getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Gap of 15 scaled by the screen factor and floored, e.g. a factor of 1.5 gives 22.
			Integer leftMargin = (int) Math.floor(Screen_h.RESIZE_FACTOR*15);
				
            LinearLayout rl = new LinearLayout(context);
            
            // every fifth cell closes a row and gets no right margin
            if((position + 1) % 5 != 0)
                rl.setLayoutParams(new AbsListView.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH + leftMargin, Screen_h.DIRECTORY_H5D_SHOP_HEIGHT + leftMargin));
            else
                rl.setLayoutParams(new AbsListView.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH, Screen_h.DIRECTORY_H5D_SHOP_HEIGHT + leftMargin));
            
            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH,Screen_h.DIRECTORY_H5D_SHOP_HEIGHT));
            ll.setPadding(1, 1, 1, 1);
            ll.setBackgroundColor(Color.LTGRAY);
            
            ImageView iv = new ImageView(context);
            iv.setBackgroundColor(Color.WHITE);
            iv.setLayoutParams(new LinearLayout.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH,Screen_h.DIRECTORY_H5D_SHOP_HEIGHT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ll.addView(iv);
            
            rl.addView(ll);
                
			
			Shop shop = getItem(position);
			if (shop != null) {
				// Same directory and file name that BrandListingtask checked with isFile, prefixed
				// as a file URI for the image loader.
				ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "shop/" + shop.lot_no+ "/" + shop.content_file_5D , iv, Setting.getDisplayImageOptions());
			}
			
			return rl;
		}
	}
	
	private static class BrandViewHolder {
		public final ImageView iv;
		public BrandViewHolder(ImageView iv) {
			this.iv = iv;
		}
	}
	
	/**
	 * Takes exactly two string parameters, category id then letter, either of which may be null.
	 */
	class BrandListingtask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Starts as the current list, so a run that returns without querying hands the same list
		 * back in onPostExecute.
		 */
		private ArrayList<Shop> found = brands;

		@Override
		protected Boolean doInBackground(String... params) {
			synchronized (this) {
				if (params.length == 2) {
					String shop_category_id = params[0];
					String filter_alpha = params[1];

					Log.d(LOG_TAG, "Querying -  category_id:" + shop_category_id + " alpha:" + filter_alpha);
					DataSourceShop dsShop = new DataSourceShop(context);
					ArrayList<Shop> tbrands = dsShop.getDirectoryListingArray(shop_category_id, filter_alpha);
					dsShop.close();
					// A new list is built rather than clearing the old one. The adapter reads the
					// field on every call, so the list is handed over in onPostExecute, on the UI
					// thread, right before notifyDataSetChanged.
					found = new ArrayList<Shop>() ;
					
					for(int i=0;i<tbrands.size();i++){
						
						Shop shop = tbrands.get(i);
						// Shops without a logo file on disk are dropped, e.g. 40 rows with 3
						// missing files yield 37 cells.
						File logoFile = new File(Setting.SAVE_PATH + "shop/" + shop.lot_no,shop.content_file_5D);
						if(logoFile.isFile()){
							found.add(shop);
						}else{
							System.out.println("not found: "+Setting.SAVE_PATH + "shop/" + shop.lot_no + "  " +shop.content_file_5D);
						}
						
					}
					
					Log.i(LOG_TAG, "Total shop ="+found.size());
					return true;
				} else
					Log.i(LOG_TAG, "parameter incomplete");
				// Reached only when the parameter count is not two; onPostExecute ignores the
				// result either way.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Assigned on the UI thread so the adapter never sees the list change during layout.
			brands = found;
			// The first completed run creates the adapter, click, scroll and arrow listeners once;
			// later runs only notify.
			if (gridAdapterBrand == null) {
				gridAdapterBrand = new BrandGridAdapter();
				gridViewBrand.setAdapter(gridAdapterBrand);
				gridViewBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> parentView, View view, int index, long id) {
				
						Intent intent = new Intent(BrandDirectoryActivity.this,MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The index is looked up in the list current at click time, which is the
						// one the adapter is showing.
						Shop shop =  brands.get(index);
						if(shop != null){
							intent.putExtra("shop_id", shop.shop_id);
							intent.putExtra("fromid", "B");
							// The map activity is started through the tab group's activity manager
							// and its decor view replaces this screen within the group.
							Window w = BrandDirectoryGroupTab.group.getLocalActivityManager().startActivity("MapActivity", intent);
							View v = w.getDecorView();
							BrandDirectoryGroupTab.group.replaceView(v);
						}
					}
				});

				gridViewBrand.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						gridAdapterBrand.setFirstVisibleItem(firstVisibleItem);
						gridAdapterBrand.setVisibleItemCount(visibleItemCount);
					}
				});
				
				
				ivUp = (ImageView)BrandDirectoryActivity.this.findViewById(R.id.iv_left);
				ivUp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Steps back by one visible page plus one, e.g. first visible 30 with 15
						// visible selects 14.
						gridViewBrand.setSelection(gridAdapterBrand.getFirstVisibleItem() -
								gridAdapterBrand.getVisibleItemCount() -1);
						main.restartAdsCoundown();
					}
				});
				
				ivDown = (ImageView)BrandDirectoryActivity.this.findViewById(R.id.iv_right);
				ivDown.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Steps forward by one visible page, e.g. first visible 15 with 15 visible
						// selects 30.
						gridViewBrand.setSelection(gridAdapterBrand.getFirstVisibleItem() +
								gridAdapterBrand.getVisibleItemCount());
						main.restartAdsCoundown();
					}
				});
				
			} else {
				
				gridAdapterBrand.notifyDataSetChanged();
				
			
			}
			Log.i(LOG_TAG,"Total adapter size = " + gridAdapterBrand.getCount());
			// With 15 or fewer brands both arrows are hidden; more than 15 shows them.
			if(gridAdapterBrand.getCount()<= 15){
				ivDown.setVisibility(View.INVISIBLE);
				ivUp.setVisibility(View.INVISIBLE);
			}else{
				ivDown.setVisibility(View.VISIBLE);
				ivUp.setVisibility(View.VISIBLE);
			}


		}

	}

	/**
	 * Categories are loaded on the worker thread, and the adapter is only created in
	 * onPostExecute, after the field is set, so CategoryAdapter never reads it before loading.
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

	

	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public ShopCategory getItem(int position) {
			// A SparseArray keeps keys in ascending order, so position n maps to the n-th smallest
			// key and categories appear in key order.
			return categories.get(categories.keyAt(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		

		/**
		 * Walks from the button to its RelativeLayout cell and then to the grid, and resets every
		 * attached button whose tag differs from the tapped one's.
		 */
		public void unselectSiblingButtons(Button selectedButton) {
			AbsListView viewParent = (AbsListView)selectedButton.getParent().getParent();
			int totalChild = viewParent.getChildCount();
			for(int i=0;i<totalChild;i++) {
				Button b = (Button)((RelativeLayout)viewParent.getChildAt(i)).getChildAt(0);
				// Comparison is by tag, the category id set in getView, so every button must carry
				// a non-null tag.
				if(!b.getTag().equals(selectedButton.getTag())) {
					b.setSelected(false);
					b.setBackgroundResource(R.drawable.bg_250_70);
					// Clears the filter whenever another button is reset; the caller then sets the
					// final value from the tapped button's toggle.
					currentFilterCatgoryId = null;
				}
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup viewParent) {
			ShopCategory category = getItem(position);

			RelativeLayout rl = new RelativeLayout(context);
			// Row height and padding are fixed pixel values, not scaled by the screen factor.
			rl.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, 65));
			rl.setPadding(0, 10, 6, 0);

			Button button = new Button(context);
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_250_70));
			button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					Button b = (Button)view ;
					// Siblings are reset before the toggle, so at most one category stays selected
					// and a second tap on it clears the category filter.
					unselectSiblingButtons(b);
					if(!b.isSelected()){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_250_70_1);
						// The tag holds the category id, whose string form becomes the filter
						// passed to the brand query.
						currentFilterCatgoryId = view.getTag().toString();
					}else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_250_70);
						currentFilterCatgoryId = null;					
					}				
					if (main.timerToAds != null) {
						main.timerToAds.cancel();
						main.timerToAds.start();
					}
					Log.d(LOG_TAG, "clicked cat: " + currentFilterCatgoryId);
					taskDisplayBrandList = new BrandListingtask();
					taskDisplayBrandList.execute(currentFilterCatgoryId,currentFilterAlpha);					
				}
			});
			button.setText(category.name);
			// Read back by the click handler and by unselectSiblingButtons to identify the
			// category.
			button.setTag(category.category_id);
			rl.addView(button);
			return rl;
		}
	}

}
