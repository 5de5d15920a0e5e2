/*
 * Shows a grid of shop logos that can be narrowed by one category button and one letter button,
 * and opens a shop's map page when a logo is tapped. Categories come from DataSourceShopCategory
 * and fill a category grid. Shops come from DataSourceShop.getDirectoryListingArray with the
 * current category id and letter, and only shops whose logo file exists under Setting.SAVE_PATH
 * are kept. Every filter click updates the two filter fields and then calls refreshBrandList,
 * which refills the shared brands list and notifies the brand adapter. onCreate must run
 * loadCategoryTask and wire the letter rows before initBrandList, which creates the brand adapter
 * that later refreshes reuse.
 */
package cn.valvoto.mall.activity;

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

import com.valvoto.fmt_mall_haile.BaseActivity;
import com.valvoto.fmt_mall_haile.BrandDirectoryGroupTab;
import com.valvoto.fmt_mall_haile.MapActivity;
import com.valvoto.fmt_mall_haile.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class BrandDirectoryActivity extends BaseActivity {
	/**
	 * Holds the application context, which is used for the data sources, the ImageLoader and every
	 * view built in the adapters.
	 */
	private Context context;
	private Activity activity;
	/**
	 * Taken in onCreate from the parent of this activity's parent; every click and every
	 * scroll-state change calls its countdown methods.
	 */
	private MainActivity main;
	private static final String LOG_TAG = "BrandDirectoryActivity";
	/**
	 * Filled by loadCategoryTask; CategoryAdapter reads it by position through keyAt, so the cells
	 * follow ascending key order.
	 */
	private SparseArray<ShopCategory> categories;
	private SparseArray<Content> brandLogos;
	/**
	 * One list shared by BrandGridAdapter, the item click listeners and the refresh code. It holds
	 * only shops whose logo file is present, so a grid position is also an index into this list.
	 */
	private ArrayList<Shop> brands;
	public GridView gridViewCategory;
	private GridView gridViewBrand;
	private CategoryDisplayTask taskDisplayCategoryButton;
	private BrandGridAdapter gridAdapterBrand;
	private LinearLayout ll_AM;
	private LinearLayout ll_NZ;
	private BrandListingtask taskDisplayBrandList;
	private CategoryAdapter gridAdapterCategory;

	/**
	 * Null means no filter on that axis; both values go straight to getDirectoryListingArray. The
	 * category id comes from a button tag and the letter from a letter button's text.
	 */
	private String currentFilterCatgoryId = null;
	private String currentFilterAlpha = null;
	
	@Override
	protected void onResume() { 
		System.out.println("onResume~~~~~~~");
		super.onResume();
		if(currentFilterCatgoryId!=null || currentFilterAlpha!=null){ //clear bg color and filter
			currentFilterCatgoryId = null;
			currentFilterAlpha = null;
			unSelectButton(ll_AM, null);
			unSelectButton(ll_NZ, null);
			unSelectGridView();
			
        	currentFilterAlpha = null;
        	currentFilterCatgoryId = null;
        	refreshBrandList();
        	gridViewBrand.invalidate();
		}
	}

	
	

	/**
	 * Only touches grid cells that currently exist; cells built later take their look from
	 * currentFilterCatgoryId in getView, which onResume has already nulled.
	 */
	private void unSelectGridView() {
		for(int i=0;i<gridViewCategory.getChildCount();i++){
			RelativeLayout rl = (RelativeLayout)gridViewCategory.getChildAt(i);
			Button btn = (Button)rl.getChildAt(0);
			btn.setSelected(false);
			btn.setBackgroundResource(R.drawable.bg_170_65);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand_directory);
		context = getApplicationContext();
		activity = this;
		// Requires this activity to be hosted two levels deep under a MainActivity; the cast
		// throws if the grandparent is another type.
		main = (MainActivity) getParent().getParent();
		gridViewBrand = (GridView) findViewById(R.id.gridViewBrands);
		gridViewCategory = (GridView) findViewById(R.id.gridViewCategory);

		// Categories load synchronously here, so the category grid is filled before the letter
		// buttons and brand grid are set up.
		loadCategoryTask();

		ll_AM = (LinearLayout) findViewById(R.id.ll_AM);
		ll_NZ = (LinearLayout) findViewById(R.id.ll_NZ);

		// unSelectButton with v clears every other selected letter but leaves the clicked one, so
		// the isSelected test below toggles it: clicking "C" once filters on "C", and clicking it
		// again clears the filter. The N–Z row is cleared completely, so at most one letter across
		// both rows is selected.
		for (int i = 0; i < ll_AM.getChildCount(); i++) {
			Button btnABC = (Button) ll_AM.getChildAt(i);
			btnABC.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main.restartAdsCoundown();
					unSelectButton(ll_AM, v);
					unSelectButton(ll_NZ, null);
					Button b = ((Button) v);
					if(!b.isSelected()){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_76_50_1);
						currentFilterAlpha = b.getText().toString();
					}else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_76_50);
						currentFilterAlpha = null;
					}
					refreshBrandList();
					gridViewBrand.invalidate();
				}

			});
		}

		// Mirrors the A–M handler with the roles of the two rows swapped; both rows write the same
		// currentFilterAlpha.
		for (int i = 0; i < ll_NZ.getChildCount(); i++) {
			Button btnABC = (Button) ll_NZ.getChildAt(i);
			btnABC.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main.restartAdsCoundown();
					unSelectButton(ll_AM, null);
					unSelectButton(ll_NZ, v);
					Button b = ((Button) v);
					if(!b.isSelected()){
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_76_50_1);
						currentFilterAlpha = b.getText().toString();
					}else{
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_76_50);
						currentFilterAlpha = null;
					}
					refreshBrandList(); 
					gridViewBrand.invalidate();
				}
			});
		}
		initBrandList();
	}

	/**
	 * Loads the unfiltered list and keeps each shop whose file
	 * SAVE_PATH/shop/<lot_no>/<content_file_5D> is a regular file. The first call creates the
	 * adapter and wires the grid and arrow listeners; any later call only notifies the adapter.
	 */
	private void initBrandList() {
		DataSourceShop dsShop = new DataSourceShop(context);
		ArrayList<Shop> tbrands = dsShop.getDirectoryListingArray(null, null);
		dsShop.close();
		// A new list object replaces the field; the adapter reads the brands field on each call,
		// so it sees the new list.
		brands = new ArrayList<Shop>();
		for (int i = 0; i < tbrands.size(); i++) {
			Shop shop = tbrands.get(i);
			File logoFile = new File(Setting.SAVE_PATH + "shop/" + shop.lot_no,
					shop.content_file_5D);
			if (logoFile.isFile()) {
				brands.add(shop);
			} else {
				System.out.println("not found: " + Setting.SAVE_PATH + "shop/"
						+ shop.lot_no + "  " + shop.content_file_5D);
			}
		}
		if (gridAdapterBrand == null) {
			gridAdapterBrand = new BrandGridAdapter();
			gridViewBrand.setAdapter(gridAdapterBrand);
			gridViewBrand
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parentView,
								View view, int index, long id) {
							Intent intent = new Intent(
									BrandDirectoryActivity.this,
									MapActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The index is the adapter position, which maps straight into brands
							// because getItem reads the same list.
							Shop shop = brands.get(index);
							if (shop != null) {
								intent.putExtra("shop_id", shop.shop_id);
								intent.putExtra("fromid", "B");
								startActivity(intent);
							}
						}
					});
			gridViewBrand
					.setOnScrollListener(new GridView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Scroll state 0 is idle and higher values mean touch scrolling or a
							// fling, so the countdown is stopped while the grid moves and
							// restarted once it rests.
							if (scrollState > 0) {
								main.stopAdsCoundown();
							}
							if (scrollState == 0) {
								main.restartAdsCoundown();
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Stores the visible window so the arrow buttons can compute a page
							// jump.
							gridAdapterBrand.setFirstVisibleItem(firstVisibleItem);
							gridAdapterBrand.setVisibleItemCount(visibleItemCount);

						}
					});

			ImageView ivUp = (ImageView) findViewById(R.id.ivUp);
			ivUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.restartAdsCoundown();
					// Jumps back about one page: with the first visible item at 9 and 6 items
					// visible, the target is 9 - 6 - 1 = 2.
					gridViewBrand.smoothScrollToPosition(gridAdapterBrand
							.getFirstVisibleItem()
							- gridAdapterBrand.getVisibleItemCount() - 1);
				}
			});
			ImageView ivDown = (ImageView) findViewById(R.id.ivDown);
			ivDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.restartAdsCoundown();
					// Jumps forward one page: with the first visible item at 9 and 6 items
					// visible, the target is 9 + 6 = 15.
					gridViewBrand.smoothScrollToPosition(gridAdapterBrand
							.getFirstVisibleItem()
							+ gridAdapterBrand.getVisibleItemCount());
				}
			});
		} else {
			gridAdapterBrand.notifyDataSetChanged();
		}

		gridViewBrand.invalidate(); 
	}

	/**
	 * Queries with both current filters, refills the existing brands list in place with the same
	 * logo-file check, and notifies the adapter. If brands is still null, as before initBrandList
	 * has run, the query result is dropped.
	 */
	private void refreshBrandList() {

		Log.d(LOG_TAG, "Querying -  category_id:" + currentFilterCatgoryId
				+ " alpha:" + currentFilterAlpha);
		DataSourceShop dsShop = new DataSourceShop(context);
		ArrayList<Shop> tbrands = dsShop.getDirectoryListingArray(
				currentFilterCatgoryId, currentFilterAlpha);
		dsShop.close();
		if (brands != null) {
			brands.clear();
			for (int i = 0; i < tbrands.size(); i++) {
				Shop shop = tbrands.get(i);
				File logoFile = new File(Setting.SAVE_PATH + "shop/"
						+ shop.lot_no, shop.content_file_5D);
				if (logoFile.isFile()) {
					brands.add(shop);
				} else {
					System.out.println("not found: " + Setting.SAVE_PATH
							+ "shop/" + shop.lot_no + "  "
							+ shop.content_file_5D);
				}
			}
		}

		if (gridAdapterBrand != null) {
			gridAdapterBrand.notifyDataSetChanged();
		}
	}

	/**
	 * With skip null, every button in the row is cleared. Otherwise only selected buttons whose id
	 * differs from skip's are cleared, which relies on the buttons having distinct ids.
	 */
	private void unSelectButton(LinearLayout ll, View skip) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			Button s = (Button) ll.getChildAt(i);
			if (skip == null) {
				s.setSelected(false);
				s.setBackgroundResource(R.drawable.bg_76_50);
			} else if (s.isSelected() && s.getId() != skip.getId()) {
				s.setSelected(false);
				s.setBackgroundResource(R.drawable.bg_76_50);
			}
		}
	}

	/**
	 * Runs on the calling thread and installs a fresh CategoryAdapter over the loaded categories.
	 */
	private void loadCategoryTask() {
		DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(
				context);
		categories = dsShopCategory.getAvailableCategories();
		dsShopCategory.close();
		gridAdapterCategory = new CategoryAdapter();
		gridViewCategory.setAdapter(gridAdapterCategory);
	}

	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public ShopCategory getItem(int position) {
			// SparseArray keys are kept in ascending order, so position 0 is the category with the
			// smallest key.
			return categories.get(categories.keyAt(position));
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Walks up from the button through its RelativeLayout to the grid, then deselects every
		 * other selected category cell, comparing the tags, which hold category ids. Clearing a
		 * cell also nulls the filter; onClick sets it again if the clicked button becomes
		 * selected.
		 */
		public void unselectSiblingButtons(Button selectedButton) {

			AbsListView viewParent = (AbsListView) selectedButton.getParent()
					.getParent();
			int totalChild = viewParent.getChildCount();
			for (int i = 0; i < totalChild; i++) {
				Button b = (Button) ((RelativeLayout) viewParent.getChildAt(i))
						.getChildAt(0);
				if (!b.getTag().equals(selectedButton.getTag())
						&& b.isSelected()) {
					b.setSelected(false);
					b.setBackgroundResource(R.drawable.bg_170_65);
					currentFilterCatgoryId = null;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewParent) {

			final ShopCategory category = this.getItem(position);
			// convertView is not reused; each call builds a new cell, which is why the selected
			// look is applied again below.
			RelativeLayout rl = new RelativeLayout(context);

			// Each cell is 177 × 65 px, with 7 px of padding on the left and top as spacing.
			rl.setLayoutParams(new GridView.LayoutParams(167 + 10, 55 + 10));
			rl.setPadding(7, 7, 0, 0);

			Button button = new Button(context);

			button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_170_65));
			button.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main.restartAdsCoundown();
					Button b = (Button) v;
					unselectSiblingButtons(b);

					if (!b.isSelected()) {
						b.setSelected(true);
						b.setBackgroundResource(R.drawable.bg_170_65_1);
						// The tag is the category_id that getView stored on this button.
						currentFilterCatgoryId = v.getTag().toString();
					} else {
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.bg_170_65);
						currentFilterCatgoryId = null;
					}

					Log.d(LOG_TAG, "clicked cat: " + currentFilterCatgoryId);
					refreshBrandList();
					gridViewBrand.invalidate();
				}
			});

			button.setText(category.name);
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
	 * Does the same work as loadCategoryTask split across threads: the query runs in the
	 * background and the adapter is installed on the UI thread. The result is always null.
	 */
	class CategoryDisplayTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(
					context);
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

	/**
	 * Expects exactly two params, the category id and then the letter, either of which may be
	 * null. With any other count it logs and returns null without touching brands.
	 */
	class BrandListingtask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			synchronized (this) {
				if (params.length == 2) {
					String shop_category_id = params[0];
					String filter_alpha = params[1];

					Log.d(LOG_TAG, "Querying -  category_id:"
							+ shop_category_id + " alpha:" + filter_alpha);
					DataSourceShop dsShop = new DataSourceShop(context);
					ArrayList<Shop> tbrands = dsShop.getDirectoryListingArray(
							shop_category_id, filter_alpha);
					dsShop.close();
					// A new list is assigned from the background thread; the grid sees it when
					// onPostExecute notifies or creates the adapter.
					brands = new ArrayList<Shop>();
					for (int i = 0; i < tbrands.size(); i++) {
						Shop shop = tbrands.get(i);
						File logoFile = new File(Setting.SAVE_PATH + "shop/"
								+ shop.lot_no, shop.content_file_5D);
						if (logoFile.isFile()) {
							brands.add(shop);
						} else {
							System.out.println("not found: "
									+ Setting.SAVE_PATH + "shop/"
									+ shop.lot_no + "  " + shop.content_file_5D);
						}
					}

					Log.i(LOG_TAG, "Total shop =" + brands.size());
					return true;
				} else {
					Log.i(LOG_TAG, "parameter incomplete");
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Wires the grid the same way initBrandList does, except for the item click listener.
			if (gridAdapterBrand == null) {
				gridAdapterBrand = new BrandGridAdapter();
				gridViewBrand.setAdapter(gridAdapterBrand);
				gridViewBrand
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parentView,
									View view, int index, long id) {
								Intent intent = new Intent(
										BrandDirectoryActivity.this,
										MapActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Shop shop = brands.get(index);
								if (shop != null) {
									intent.putExtra("shop_id",
											shop.shop_id);
									intent.putExtra("fromid", "B");
									// Opens the map inside BrandDirectoryGroupTab.group instead of
									// calling startActivity. It starts MapActivity under the id
									// "MapActivity" in the group's local activity manager and
									// passes the returned window's decor view to replaceView.
									Window w = BrandDirectoryGroupTab.group
											.getLocalActivityManager()
											.startActivity("MapActivity",
													intent);
									View v = w.getDecorView();
									BrandDirectoryGroupTab.group
											.replaceView(v);
								}
							}
						});
				gridViewBrand
						.setOnScrollListener(new GridView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								if (scrollState > 0) {
									main.stopAdsCoundown();
								}
								if (scrollState == 0) {
									main.restartAdsCoundown();
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								gridAdapterBrand
										.setFirstVisibleItem(firstVisibleItem);
								gridAdapterBrand.setVisibleItemCount(visibleItemCount);

							}
						});
				ImageView ivUp = (ImageView) findViewById(R.id.ivUp);
				ivUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.restartAdsCoundown();
						gridViewBrand.smoothScrollToPosition(gridAdapterBrand
								.getFirstVisibleItem()
								- gridAdapterBrand.getVisibleItemCount() - 1);
					}
				});
				ImageView ivDown = (ImageView) findViewById(R.id.ivDown);
				ivDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.restartAdsCoundown();
						gridViewBrand.smoothScrollToPosition(gridAdapterBrand
								.getFirstVisibleItem()
								+ gridAdapterBrand.getVisibleItemCount());
					}
				});
			} else {
				gridAdapterBrand.notifyDataSetChanged();
			}
			gridViewBrand.invalidate(); 
		}

	}

	class BrandGridAdapter extends BaseAdapter {
		/**
		 * Given def_imagelist as the drawable id, along with the context.
		 */
		private ImageLoader lazyLoad = new ImageLoader(context,
				R.drawable.def_imagelist);
		/**
		 * Both counters are written by the grid's onScroll and read by the arrow buttons.
		 */
		private int firstVisibleItem;
		private int visibleItemCount;

		public BrandGridAdapter() {

		}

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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				// The spacing is scaled to the screen: floor(15 × RESIZE_FACTOR), so a factor of
				// 1.5 gives 22 px, added to the cell height and to most widths.
				Integer leftMargin = (int) Math.floor(15
						* Screen.RESIZE_FACTOR);
				LinearLayout rl = new LinearLayout(context);
				// every third item ends a row and gets no right margin
				if ((position + 1) % 3 != 0)
					rl.setLayoutParams(new GridView.LayoutParams(
							Screen.DIRECTORY_5D_SHOP_WIDTH + leftMargin,
							Screen.DIRECTORY_5D_SHOP_HEIGHT + leftMargin));
				else
					rl.setLayoutParams(new GridView.LayoutParams(
							Screen.DIRECTORY_5D_SHOP_WIDTH,
							Screen.DIRECTORY_5D_SHOP_HEIGHT + leftMargin));

				// The inner layout is exactly the logo size, and its light gray background shows
				// through the 1 px padding as a border around the white image.
				LinearLayout ll = new LinearLayout(context);

				ll.setLayoutParams(new LinearLayout.LayoutParams(
						Screen.DIRECTORY_5D_SHOP_WIDTH,
						Screen.DIRECTORY_5D_SHOP_HEIGHT));
				ll.setPadding(1, 1, 1, 1);
				ll.setBackgroundColor(Color.LTGRAY);

				iv = new ImageView(context);
				iv.setBackgroundColor(Color.WHITE);
				iv.setLayoutParams(new LinearLayout.LayoutParams(
						Screen.DIRECTORY_5D_SHOP_WIDTH,
						Screen.DIRECTORY_5D_SHOP_HEIGHT));
				iv.setScaleType(ScaleType.FIT_XY);
				ll.addView(iv);
				rl.addView(ll);

				convertView = rl;
				// The holder is kept as the tag so that a recycled cell can reach its ImageView
				// without rebuilding the layout.
				convertView.setTag(new BrandViewHolder(iv));
			} else {
				BrandViewHolder viewHolder = (BrandViewHolder) convertView
						.getTag();
				iv = viewHolder.iv;
			}

			Shop shop = getItem(position);
			if (shop != null) {
				// This is the same file the filters checked with new File(dir, name), so it
				// existed when the list was last queried.
				String path = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/"
						+ shop.content_file_5D;
				lazyLoad.DisplayImage(path, activity, iv);

			}
			return convertView;
		}
	}

	/**
	 * Holds the one ImageView of a brand cell, set once when the cell is built.
	 */
	private static class BrandViewHolder {
		public final ImageView iv;

		public BrandViewHolder(ImageView iv) {
			this.iv = iv;
		}
	}
}
