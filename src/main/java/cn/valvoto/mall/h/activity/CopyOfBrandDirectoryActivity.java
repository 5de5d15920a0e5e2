/*
 * Shows a grid of brand logos that can be filtered by shop category and by a starting letter, and
 * opens a map screen when a logo is tapped. Every filter change starts a new BrandListingtask,
 * which queries shops in the background and keeps only those whose logo file exists on disk. Its
 * onPostExecute then swaps the shared brands list into the grid. CategoryDisplayTask separately
 * loads the categories that fill the category button grid. The two letter rows and the category
 * buttons share currentFilterCatgoryId and currentFilterAlpha, and each click also restarts the
 * idle countdown held by MainActivity.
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
import cn.valvoto.data.source.DataSourceContent;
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

public class CopyOfBrandDirectoryActivity extends Activity {
	private Context context;    
	private ArrayList<Shop> brands;
	/**
	 * Filled by CategoryDisplayTask; CategoryAdapter reads it by index through keyAt, so it must
	 * be loaded before that adapter is set.
	 */
	private SparseArray<ShopCategory> categories;
	/**
	 * Logo records keyed by shop id as an int; reloaded on every listing run and read by
	 * BrandGridAdapter.getView.
	 */
	private SparseArray<Content> brandLogos;
	private static final String LOG_TAG   = "BrandDirectoryActivity";
	private CategoryAdapter gridAdapterCategory;
	private GridView gridViewBrand;
	public GridView gridViewCategory;
	private CategoryDisplayTask taskDisplayCategoryButton;
	private BrandGridAdapter gridAdapterBrand;
	private BrandListingtask taskDisplayBrandList;
	
	private LinearLayout ll_AM;
	private LinearLayout ll_NZ;
	/**
	 * A null filter means no restriction; both values are passed together as the two task
	 * parameters.
	 */
	private String currentFilterCatgoryId = null;
	private String currentFilterAlpha = null;
	MainActivity main;	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when some filter was set, because an unfiltered list is already on screen
		// otherwise.
		if(this.currentFilterCatgoryId!=null || this.currentFilterAlpha!=null){
			this.currentFilterCatgoryId = null;
			this.currentFilterAlpha = null;    		
			unSelectButton(this.ll_AM , null);
			unSelectButton(this.ll_NZ , null);
			unSelectGridView();
	        this.taskDisplayBrandList = new BrandListingtask();
	        // Both values are null here, so the query runs with no filter and the array still has
	        // the two elements doInBackground requires.
	        this.taskDisplayBrandList.execute(new String[]{this.currentFilterCatgoryId, this.currentFilterAlpha});
		}
		
	}
	/**
	 * Assumes each category cell is a RelativeLayout with the Button as child 0, as
	 * CategoryAdapter.getView builds it; only cells currently created as children of the grid are
	 * reset.
	 */
	private void unSelectGridView() {
		for (int i = 0; i < this.gridViewCategory.getChildCount(); i++) {
			Button btn = (Button) ((RelativeLayout)this.gridViewCategory.getChildAt(i)).getChildAt(0);
			btn.setSelected(false);
			btn.setBackgroundResource(R.drawable.bg_250_70);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_brand_directory_h);		
		this.context=this.getApplicationContext();
		gridViewBrand    = (GridView) this.findViewById(R.id.gridViewBrand);
		// This activity must run two levels below MainActivity in nested activity groups;
		// otherwise the cast or a null parent fails here.
		this.main = (MainActivity) this.getParent().getParent();
		this.gridViewCategory = (GridView) this.findViewById(R.id.gridViewCategory);
		this.taskDisplayBrandList = new BrandListingtask();
    	// An array of two nulls passes the length check in doInBackground and lists all brands.
    	this.taskDisplayBrandList.execute(new String[2]);
    	
    	// The two tasks run independently, so either one may finish first.
    	this.taskDisplayCategoryButton = new CategoryDisplayTask();
	    this.taskDisplayCategoryButton.execute();
	    this.ll_AM = (LinearLayout) this.findViewById(R.id.ll_AM);
	    this.ll_NZ = (LinearLayout) this.findViewById(R.id.ll_NZ);
	    
	    // Every child of ll_AM and ll_NZ is assumed to be a Button.
	    for (int i = 0; i < this.ll_AM.getChildCount(); i++) {
	    	final Button btnABC = (Button)this.ll_AM.getChildAt(i);
			btnABC.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View  v) {
	    			// Passing v as skip clears any other selected letter in this row but leaves v
	    			// untouched, so the toggle below sees v's previous state; the other row is
	    			// cleared completely, so at most one letter is active across both rows.
	    			unSelectButton(ll_AM,v);
	    			unSelectButton(ll_NZ,null);
	    			Button b = (Button)v;
	    			// Tapping the letter that is already selected clears the letter filter instead
	    			// of setting it.
	    			if(!b.isSelected()){
	    				b.setSelected(true);
	    				b.setBackgroundResource(R.drawable.bg_110_75_1);
	    				currentFilterAlpha = b.getText().toString();
	    			}
	    			else{
	    				b.setSelected(false);
	    				b.setBackgroundResource(R.drawable.bg_110_75);
	    				currentFilterAlpha = null;
	    			}
	    			// cancel-then-start restarts the idle countdown on user activity.
	    			if(main.timerToAds!=null) {
	    				main.timerToAds.cancel();
	    				main.timerToAds.start();
	    			}
	    			// A new task is created each time because an AsyncTask instance can be
	    			// executed only once.
	    			taskDisplayBrandList = new BrandListingtask();
	    	    	taskDisplayBrandList.execute(new String[]{currentFilterCatgoryId, currentFilterAlpha});
	    		}  		
	    	});			
		}
	    
	    for (int i = 0; i < this.ll_NZ.getChildCount(); i++) {
	    	final Button btnABC = (Button) this.ll_NZ.getChildAt(i);
			btnABC.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View  v) {
	    			// Mirror of the first row's handler, with the roles of the two rows swapped.
	    			unSelectButton(ll_AM,null);
	    			unSelectButton(ll_NZ,v);
	    			Button b = (Button)v;
	    			if(!b.isSelected()){
	    				b.setSelected(true);
	    				b.setBackgroundResource(R.drawable.bg_110_75_1);
	    				currentFilterAlpha = b.getText().toString();
	    			}
	    			else{
	    				b.setSelected(false);
	    				b.setBackgroundResource(R.drawable.bg_110_75);
	    				currentFilterAlpha = null;
	    			}
	    			if(main.timerToAds!=null) {
	    				main.timerToAds.cancel();
	    				main.timerToAds.start();
	    			}
	    			taskDisplayBrandList = new BrandListingtask();
	    	    	taskDisplayBrandList.execute(new String[]{currentFilterCatgoryId, currentFilterAlpha});
	    		}  		
	    	});			
		}
	}
	/**
	 * With skip null every button is reset; otherwise only selected buttons whose view id differs
	 * from skip's are reset.
	 */
	private void unSelectButton(LinearLayout ll,View skip) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			Button s = (Button)ll.getChildAt(i);
			if(skip==null){
				s.setSelected(false);
				s.setBackgroundResource(R.drawable.bg_110_75);
			}
			else if(s.isSelected() && s.getId()!=skip.getId()){
				s.setSelected(false);
				s.setBackgroundResource(R.drawable.bg_110_75);
			}
		}
	}

	/**
	 * Reads the outer brands list directly. The scroll listener stores the visible range here so
	 * that the arrow buttons can page through the grid.
	 */
	class BrandGridAdapter extends BaseAdapter {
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

		/**
		 * Builds fresh views on every call and ignores convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Shop shop;    		
	        
			// Worked example: with RESIZE_FACTOR 1.5 the margin is floor(22.5) = 22.
			Integer margin = (int) Math.floor(15 * Screen_h.RESIZE_FACTOR);
	        LinearLayout rl = new LinearLayout(context);
	        // every fifth cell ends a row and gets no right margin
	        if((position+1)%5!=0)
	        	rl.setLayoutParams(new AbsListView.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH + margin, Screen_h.DIRECTORY_H5D_SHOP_HEIGHT+ margin));
	        else
	        	rl.setLayoutParams(new AbsListView.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH, Screen_h.DIRECTORY_H5D_SHOP_HEIGHT+ margin));
	        // The 1-pixel padding over a light gray background shows as a thin border around the
	        // white image.
	        final LinearLayout ll = new LinearLayout(context);
	    	ll.setLayoutParams( new LinearLayout.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH, Screen_h.DIRECTORY_H5D_SHOP_HEIGHT));
	    	ll.setPadding(1, 1, 1, 1);
	    	ll.setBackgroundColor(Color.LTGRAY);
	        final ImageView iv  = new ImageView(context);
	        iv.setBackgroundColor(Color.WHITE);
	        iv.setLayoutParams(new LinearLayout.LayoutParams(Screen_h.DIRECTORY_H5D_SHOP_WIDTH, Screen_h.DIRECTORY_H5D_SHOP_HEIGHT));
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
	        ll.addView(iv);
	        rl.addView(ll);       
	        
			shop = this.getItem(position);
			if (shop!=null){
				// The shop id is converted through its string form; a value that isn't numeric
				// throws NumberFormatException.
				Content brandLogo = brandLogos.get(Integer.valueOf(shop.shop_id.toString()));
				if(brandLogo!=null){
					ImageLoader.getInstance().displayImage(
							"file://" + Setting.SAVE_PATH + "/" + brandLogo.page_id + "/" + brandLogo.content_file,iv,  Setting.getDisplayImageOptions());
					System.out.println("---path:file://" + Setting.SAVE_PATH + "/" + brandLogo.page_id + "/" + brandLogo.content_file);
				}
			}
	        return rl;	    	
		}
	    	
	}

	/**
	 * found starts as the current brands list, so a run that returns early leaves brands unchanged
	 * when onPostExecute reassigns it.
	 */
	class BrandListingtask extends AsyncTask<String, Integer, Boolean>{
		private ArrayList<Shop> found = brands;

		@Override
		protected Boolean doInBackground(String... params) {
			synchronized(this) {
		    	String shop_category_id = "";
		    	String filter_alpha     = "";		    	
		    	// Exactly two parameters are required; either one may be null to mean no filter.
		    	if (params.length==2){
		    		shop_category_id = params[0];
		    		filter_alpha     = params[1];

		    		Log.d(LOG_TAG,"Querying -  category_id:" +shop_category_id
		    				+" alpha:" + filter_alpha);
		    		DataSourceShop dsShop = new DataSourceShop(context);
		    		// The list is built apart here and handed to the adapter in onPostExecute, on
		    		// the UI thread.
		    		ArrayList<Shop> tbrands = dsShop.getDirectoryListingArray(shop_category_id,filter_alpha);
		    		dsShop.close();
		    		DataSourceContent dsContent =  new DataSourceContent(context);
		    		brandLogos = dsContent.getBySlotIndexByRefTypeId("H5D");
		    		dsContent.close();
		    		ArrayList<Shop> tmpBrands = new ArrayList<Shop>();
		    		for(int i =0;i<tbrands.size();i++){
		    			Shop shop = tbrands.get(i);
		    			Content brandLogo = brandLogos.get(Integer.valueOf(shop.shop_id.toString()));
		    			// Logos with an empty file name or the literal text "null" are treated as
		    			// missing.
		    			if(brandLogo!=null && !"".equals(brandLogo.content_file)&&!"null".equals(brandLogo.content_file)){
		    				Log.i(LOG_TAG,"file is="+brandLogo.content_file);
		    				File logoFile = new File(Setting.SAVE_PATH + brandLogo.page_id,brandLogo.content_file);
		    				// Only shops whose logo file exists on disk are kept, so brands never
		    				// lists a shop without a drawable logo file.
		    				if(logoFile.isFile())
		    					tmpBrands.add(shop);
		    				else
		    					Log.i(LOG_TAG, "excluding brand no content file .. " + brandLogo.content_file);
		    			}else
		    				Log.i(LOG_TAG, "excluding brand no content logo ... " + shop.name);
		    			
		    		}
		    		found=tmpBrands;
		    		Log.i(LOG_TAG, "Total shop ="+found.size());
					return true;
		    	}else{
					Log.i(LOG_TAG, "parameter incomplete");
		    		// A null result still reaches onPostExecute, which reassigns brands to the
		    		// unchanged list.
		    		return null;
		    	}
			}
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        // brands is replaced on the UI thread before the adapter is created or notified.
	        brands = found;
	        // Only the first completed run sets up the adapter, the click and scroll listeners and
	        // the arrow buttons; later runs just notify the existing adapter.
	        if (gridAdapterBrand==null){    	
	        	gridAdapterBrand = new BrandGridAdapter();
		    	gridViewBrand.setAdapter(gridAdapterBrand);
		        gridViewBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
			        public void onItemClick(AdapterView<?> parentView, View view, int index, long id) {
				      Intent intent = new Intent(CopyOfBrandDirectoryActivity.this, MapActivity.class)
				      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            // Index into brands as it is at click time, which matches what the adapter
			            // is currently showing.
			            Shop shop = brands.get(index);
				      if(shop!=null){
				            intent.putExtra("shop_id", shop.shop_id);
				            intent.putExtra("fromid", "B");
				            // MapActivity is started inside the group's local activity manager
				            // under a fixed id, and its window replaces the view the group shows.
				            Window w = BrandDirectoryGroupTab.group.getLocalActivityManager().startActivity("MapActivity", intent);
				            View v = w.getDecorView();
				            BrandDirectoryGroupTab.group.replaceView(v);
				      }
					}      		
		        });
		        gridViewBrand.setOnScrollListener(new AbsListView.OnScrollListener() {
				    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				    }
				    // Keeps the visible range for the arrow buttons.
				    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				    	gridAdapterBrand.setFirstVisibleItem(firstVisibleItem);
						gridAdapterBrand.setVisibleItemCount(visibleItemCount);
				    }
					});
		        
		        ImageView ivUp = (ImageView) findViewById(R.id.iv_left);
				ivUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int first = gridAdapterBrand.getFirstVisibleItem();
						int visb = gridAdapterBrand.getVisibleItemCount();
						// Moves back one page. Worked example: first 20 and 10 visible gives 20 -
						// 10 - 1 = 9.
						int index = first - visb -1;
						gridViewBrand.setSelection(index);
						main.restartAdsCoundown();
					}
				});
				ImageView ivDown = (ImageView) findViewById(R.id.iv_right);
				ivDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int first = gridAdapterBrand.getFirstVisibleItem();
						int visb = gridAdapterBrand.getVisibleItemCount();
						// Moves forward one page. Worked example: first 20 and 10 visible gives
						// 30.
						int index = first + visb;
						gridViewBrand.setSelection(index);
						main.restartAdsCoundown();
					}
				});
			 }else
				 gridAdapterBrand.notifyDataSetChanged();
			Log.i(LOG_TAG, "Total adapter size = " + gridAdapterBrand.getCount());    	
	    }				
	}
	
	private static class BrandViewHolder {
        public final ImageView iv;

        public BrandViewHolder(ImageView iv) {
          this.iv = iv;
        }
	}

	/**
	 * Loads categories in the background and sets the adapter on the UI thread, so CategoryAdapter
	 * never runs before categories is assigned.
	 */
	class CategoryDisplayTask extends AsyncTask<String, Integer, Boolean>{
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
			// Positions map to keys in the SparseArray's ascending key order.
			return categories.get(categories.keyAt(position));
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * The button's parent's parent is the grid (Button, then RelativeLayout, then grid).
		 * Buttons are compared by tag, which holds the category id, and the filter is cleared
		 * whenever another button exists; the click handler sets it again if it is selecting.
		 */
		public void unselectSiblingButtons(Button selectedButton){
			AbsListView viewParent = (AbsListView)selectedButton.getParent().getParent();
			int totalChild = viewParent.getChildCount();
			for (int i = 0; i < totalChild; i++) {
				Button b = (Button) ((RelativeLayout)viewParent.getChildAt(i)).getChildAt(0);
				if(!b.getTag().equals(selectedButton.getTag())){
					b.setSelected(false);
					b.setBackgroundResource(R.drawable.bg_250_70);
					currentFilterCatgoryId = null;
				}
			}
		}
	 
		public View getView(int position, View convertView, ViewGroup viewParent) {
			ShopCategory category;    		
	        category = this.getItem(position);	      		

	        RelativeLayout rl = new RelativeLayout(context);
	        // Height and padding are fixed pixel values and are not scaled by RESIZE_FACTOR.
	        rl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65));
	        rl.setPadding(0, 10, 6, 0);
	        Button button = new Button(context); 
	        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_250_70));
	        button.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Button b = (Button)view;
					unselectSiblingButtons(b);
					// Tapping the selected category again clears the category filter.
					if(!b.isSelected()){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_250_70_1);
						currentFilterCatgoryId = view.getTag().toString();
					}
					else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_250_70);
						currentFilterCatgoryId = null;
					}
	    			if(main.timerToAds!=null) {
	    				main.timerToAds.cancel();
	    				main.timerToAds.start();
	    			}
					Log.d(LOG_TAG, "clicked cat: "+currentFilterCatgoryId);
			    	taskDisplayBrandList = new BrandListingtask();
			    	taskDisplayBrandList.execute(new String[]{currentFilterCatgoryId, currentFilterAlpha});
				}
			});
	        button.setText(category.name);
	        // The tag carries the category id, which the click handler reads back as the filter
	        // value.
	        button.setTag(category.category_id);
	        rl.addView(button);
			return rl;
		}
	    	
	}
}
