/*
 * Fetches one JSON document describing a mall, its terminals, floors, shops, facilities, routes,
 * vouchers, contents, advertisements and events, and mirrors it into media files under
 * Setting.SAVE_PATH and into one database per entity. The json field is the state every method
 * shares. load_json fills it from the API, using a URL built by getApiURL from the stored mall's
 * last_update, and load_json_file fills it from the saved data.json. jsonCorrect and
 * databaseReloadRequired can check it before work starts. updateFiles walks the document to
 * request each referenced file and warm the image cache, and updateDatabase writes its rows
 * between databaseMarkOutdated and deleteOutdated. Progress text reaches the screen only when the
 * instance was built with a SplashActivity.
 */
package cn.valvoto.data.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.Event;
import cn.valvoto.data.Facility;
import cn.valvoto.data.Floor;
import cn.valvoto.data.Location;
import cn.valvoto.data.Mall;
import cn.valvoto.data.Route;
import cn.valvoto.data.Segment;
import cn.valvoto.data.Shop;
import cn.valvoto.data.ShopCategory;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.Voucher;
import cn.valvoto.data.dbhelper.HelperAdvertisement;
import cn.valvoto.data.dbhelper.HelperContent;
import cn.valvoto.data.dbhelper.HelperEvent;
import cn.valvoto.data.dbhelper.HelperFacility;
import cn.valvoto.data.dbhelper.HelperFloor;
import cn.valvoto.data.dbhelper.HelperLocation;
import cn.valvoto.data.dbhelper.HelperPageContent;
import cn.valvoto.data.dbhelper.HelperRoute;
import cn.valvoto.data.dbhelper.HelperSegment;
import cn.valvoto.data.dbhelper.HelperShop;
import cn.valvoto.data.dbhelper.HelperShopCategory;
import cn.valvoto.data.dbhelper.HelperSlot;
import cn.valvoto.data.dbhelper.HelperTerminal;
import cn.valvoto.data.dbhelper.HelperVoucher;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.data.source.DataSourceEvent;
import cn.valvoto.data.source.DataSourceFacility;
import cn.valvoto.data.source.DataSourceFloor;
import cn.valvoto.data.source.DataSourceLocation;
import cn.valvoto.data.source.DataSourceMall;
import cn.valvoto.data.source.DataSourceRoute;
import cn.valvoto.data.source.DataSourceSegment;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.data.source.DataSourceShopCategory;
import cn.valvoto.data.source.DataSourceTerminal;
import cn.valvoto.data.source.DataSourceVoucher;
import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.activity.SplashActivity;
import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.FileIO;
import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Setting;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.valvoto.fmt_mall_haile.net.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSync {
    private static final String LOG_TAG = "DataSync";
	private static final Logger logger = LoggerFactory.getLogger();
	
	/**
	 * Public and set by no constructor, so a caller must assign it before load_json, which calls
	 * isNetworkConnected on it.
	 */
	public MallApp appContent;
	public static Integer ThreadCount = 0;
	public static boolean databaseReloadRequired = false;
	
	private Context context;
    private Activity activity;
    private AsyncTask<String, String, Boolean> asyncTask;
    private String api_url;
    /**
     * The document that the parse, save and compare methods read. It is null until loaded and is
     * set back to null by clearData().
     */
    public String json = null;
    public Boolean fileIntegrityCheck = false;
    /**
     * Holds the download clients made by download(), keyed by jobId. Because startDownload can
     * return null for a rejected file name, a key may map to null.
     */
    private SparseArray<DownloadClient> downloads;
    
    /**
     * Belongs to one instance, so two DataSync objects hand out overlapping keys.
     */
    int jobId = 1;
    /**
     * Collects error entries. In this class only getJSON adds to it, when the API request fails.
     */
    private Report report;
    
    /*
     * Class constructors
     */
    public DataSync(Activity a) {
		// Only this constructor keeps an Activity. The other two leave activity null, so
		// cacheBitmapToDisk and setLoadMessage do nothing and every DownloadClient receives a null
		// activity.
		activity = a;
		context = activity.getApplicationContext();
		downloads = new SparseArray<DownloadClient>();
		report = new Report();
	}
    /**
     * The task is stored alongside the context, and activity stays null as in the plain Context
     * constructor.
     */
    public DataSync(Context c, AsyncTask<String, String, Boolean> at) {
    	asyncTask = at;
		context = c;
		downloads = new SparseArray<DownloadClient>();
		report = new Report();
	}
    public DataSync(Context c) {
		context = c;
		downloads = new SparseArray<DownloadClient>();
		report = new Report();
	}
	
	/*
	 * Clear json data
	 */
	public void clearData() {
		// Drops only the in-memory document. The saved data.json and the databases keep their
		// contents, unlike clearData(String), which clears terminal data.
		json = null;
	}
	
	/**
	 * Returns true only when json is non-empty and parses as a JSON object. For example, "[]" or a
	 * truncated response returns false, and null or "" returns false without any parse.
	 */
	public Boolean jsonCorrect(){
		logger.debug("downJson 检测Json数据格式！");
		Boolean result = false;
		
		if(json != null && json.length() > 0) {
			try{
				// The object is built only to see whether parsing throws, and the result is
				// discarded.
				new JSONObject(json);
			}catch(Exception e){
				logger.debug("downJson 检测Json数据格式！出错");
				e.printStackTrace();
				return result;
			}
			logger.debug("downJson 检测Json数据格式！有效");
			result = true;
		}
		return result;
	}
	
	/*
	 * Load (and save) json to field(s)
	 */
	public void load_json() {
		// The URL carries the stored mall's last_update, so the query changes once a mall row
		// exists.
		api_url = getApiURL(Setting.FMT_CODE);
    	// When there is no network, json keeps whatever it held before instead of being cleared,
    	// so an earlier document read from file stays in use.
    	if(appContent.isNetworkConnected()) {
    		json = ApiClient.getJsonData(appContent, api_url);
    	}
	}
	
	/**
	 * Writes the current document to data.json in SAVE_PATH, the same file that load_json_file
	 * reads and jsonExist checks. It should follow a successful load_json so that a valid document
	 * is stored.
	 */
	public void jsonFileSave(){
		FileIO.write(Setting.SAVE_PATH, "data.json", json);
	}
	
	public void load_json_file() {
		Log.d(LOG_TAG, "load_json_file");
		// The path is built by plain concatenation; SAVE_PATH already ends in a separator, so the
		// doubled one is harmless. jsonExist uses the File(parent, child) form instead.
		json = FileIO.read(Setting.SAVE_PATH + "/data.json");
	}
	
	/*
	 * Download, verify, and delete task/tasks
	 */
	public void updateFiles() {
		// Each section (contents, floors with their shops, facilities, events, advertisements)
		// sits in its own try, so a bad key in one section ends only that section and the later
		// ones still run. Only a document that does not parse at all skips everything.
		try {
			JSONObject jsApi;
			jsApi = new JSONObject(json);
			try {
				if (jsApi.has("contents")) {
					//Parsing JSON data
					JSONArray jsonContents = jsApi.getJSONArray("contents");
					for (int content_no = 0; content_no < jsonContents.length(); content_no++) {
						JSONObject jsonContent = jsonContents.getJSONObject(content_no);
						Content cnt = new Content();
						cnt.content_file = jsonContent.getString("content_file");
						cnt.page_id = jsonContent.getInt("page_id");
						
						// Content files sit in a folder named after page_id. For example, page_id
						// 7 gives CMS_URL + "7/" as the source and SAVE_PATH + "7/" as the target.
						String url = Setting.CMS_URL + cnt.page_id + "/";
						String path = Setting.SAVE_PATH + cnt.page_id + "/";
						startDownload(url, path, cnt.content_file);
						// The cache call just after this only loads the image if the file is
						// already on disk when it runs, because cacheBitmapToDisk checks isFile
						// first.
						Log.i(LOG_TAG, "Content files updated:" + cnt.content_file);
						
						// write into disk cache
						cacheBitmapToDisk(path, cnt.content_file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (jsApi.has("floors")) {
					JSONArray jsonFloors = jsApi.getJSONArray("floors");
					// Every floor shares the one "floor/" folder, so two floors naming the same
					// layout or main file write to the same path.
					for (int floor_no = 0; floor_no < jsonFloors.length(); floor_no++) {
						//Parsing JSON data
						String url = Setting.CMS_URL + "floor/";
						String path = Setting.SAVE_PATH + "floor/";
						JSONObject jsonFloor = jsonFloors.getJSONObject(floor_no);
						Floor floor = new Floor();
						floor.floor_code = jsonFloor.getString("floor_code");
						floor.layout_file = jsonFloor.getString("layout_file");
						floor.main_file = jsonFloor.getString("main_file");
						startDownload(url, path, floor.layout_file);
						startDownload(url, path, floor.main_file);
						Log.i(LOG_TAG, "Floor files updated:" + floor.floor_code);
						
						try {
							if (jsonFloor.has("shops")) {
								JSONArray jsonShops = jsonFloor.getJSONArray("shops");
								// Each shop has its own try, so a missing key stops only that
								// shop. Any files requested before the failing key are kept. For
								// example, if "icon_file" is absent, image_main and image_logo
								// have already been requested and the five numbered images are
								// not.
								for (int shop_no = 0; shop_no < jsonShops.length(); shop_no++) {
									try {
										//Parsing JSON data
										JSONObject jsonShop = jsonShops.getJSONObject(shop_no);
										Shop shop = new Shop();
										shop.name = jsonShop.getString("name");
										shop.lot_no = jsonShop.getString("lot_no");
										// Shop files are grouped by lot_no. For example, lot "G12"
										// maps to shop/G12/ under both CMS_URL and SAVE_PATH, and
										// startDownload checks that the resolved path stays inside
										// SAVE_PATH.
										String url_shop = Setting.CMS_URL + "shop/" + shop.lot_no + "/";
										String path_shop = Setting.SAVE_PATH + "shop/" + shop.lot_no + "/";
										shop.image_main = jsonShop.getString("image_main");
										startDownload(url_shop, path_shop, shop.image_main);
										shop.image_logo = jsonShop.getString("image_logo");
										// Only the logo name is shown as progress. The other shop
										// downloads update no message.
										this.setLoadMessage("Downloading: " + shop.image_logo);
										startDownload(url_shop, path_shop, shop.image_logo);
										shop.icon_file = jsonShop.getString("icon_file");
										startDownload(url_shop, path_shop, shop.icon_file);
										shop.image1_file = jsonShop.getString("image1_file");
										startDownload(url_shop, path_shop, shop.image1_file);
										shop.image2_file = jsonShop.getString("image2_file");
										startDownload(url_shop, path_shop, shop.image2_file);
										shop.image3_file = jsonShop.getString("image3_file");
										startDownload(url_shop, path_shop, shop.image3_file);
										shop.image4_file = jsonShop.getString("image4_file");
										startDownload(url_shop, path_shop, shop.image4_file);
										shop.image5_file = jsonShop.getString("image5_file");
										startDownload(url_shop, path_shop, shop.image5_file);
										shop.content_file_5D = jsonShop.getString("content_file_5D");
										startDownload(url_shop, path_shop, shop.content_file_5D);
										Log.i(LOG_TAG, "Shop files updated:" + shop.name);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.e(LOG_TAG, "Floor json empty");
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (jsApi.has("facilities")) {
					JSONArray jsonFacilities = jsApi.getJSONArray("facilities");
					// All facility icons share one folder. Both the default and the selected icon
					// are requested and then offered to the image cache.
					String url = Setting.CMS_URL + "facilities/";
					String path = Setting.SAVE_PATH + "facilities/";
					for (int facility_no = 0; facility_no < jsonFacilities.length(); facility_no++) {
						//Parsing JSON data
						JSONObject jsonFacility = jsonFacilities.getJSONObject(facility_no);
						Facility facility = new Facility();
						facility.name = jsonFacility.getString("name");
						facility.icon_default = jsonFacility.getString("icon_default");
						startDownload(url, path, facility.icon_default);
						cacheBitmapToDisk(path, facility.icon_default);
						
						facility.icon_selected = jsonFacility.getString("icon_selected");
						startDownload(url, path, facility.icon_selected);
						cacheBitmapToDisk(path, facility.icon_selected);
						
						Log.i(LOG_TAG, "Facility files updated:" + facility.name);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (jsApi.has("events")) {
					JSONArray jsonEvents = jsApi.getJSONArray("events");
					String url = Setting.CMS_URL + "event/";
					String path = Setting.SAVE_PATH + "event/";
					for (int event_no = 0; event_no < jsonEvents.length(); event_no++) {
						//Parsing JSON data
						JSONObject jsonEvent = jsonEvents.getJSONObject(event_no);
						Event event = new Event();
						event.name = jsonEvent.getString("name");
						event.image_main = jsonEvent.getString("image_main");
						startDownload(url, path, event.image_main);
						Log.i(LOG_TAG, "Event files updated:" + event.name);
						cacheBitmapToDisk(path, event.image_main);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The advertisement's file name comes from the "content" key, the same key that
				// updateDatabase stores as content_file.
				if (jsApi.has("advertisements")) {
					JSONArray jsonAdvertisements = jsApi.getJSONArray("advertisements");
					String url = Setting.CMS_URL + "advertisement/";
					String path = Setting.SAVE_PATH + "advertisement/";
					for (int advertisement_no = 0; advertisement_no < jsonAdvertisements.length(); advertisement_no++) {
						//Parsing JSON data
						JSONObject jsonAdvertisement = jsonAdvertisements.getJSONObject(advertisement_no);
						Advertisement ads = new Advertisement();
						ads.content_file = jsonAdvertisement.getString("content");
						startDownload(url, path, ads.content_file);
						Log.i(LOG_TAG, "Event files updated:" + ads.content_file);
						cacheBitmapToDisk(path, ads.content_file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is logged whenever the document parsed, even if some sections stopped early
			// inside their own try.
			Log.i(LOG_TAG, "Content reloaded");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "JSON error");
		}
	}
	
	/**
	 * Returns null and requests nothing when the joined path would resolve outside SAVE_PATH.
	 * Otherwise the source URL is url + file and the target is file inside path.
	 */
	private DownloadClient startDownload(String url, String path, String file) {
		if (!isInsideSaveFolder(path, file)) {
			Log.w(LOG_TAG, "Skipping file outside save path: " + file);
			return null;
		}
		return new DownloadClient(url + file, path, file, activity);
	}

	/**
	 * Both paths are made canonical, which resolves "..", "." and symbolic links before the prefix
	 * test. For example, if SAVE_PATH resolves to /a/b, then path /a/b/shop/ with file
	 * "../../x.png" resolves to /a/x.png and is rejected.
	 */
	private static boolean isInsideSaveFolder(String path, String file) {
		try {
			String base = new File(Setting.SAVE_PATH).getCanonicalPath();
			String target = new File(path, file).getCanonicalPath();
			// The separator is appended so that a sibling folder sharing the prefix does not pass.
			// For example, /a/bc/x.png does not start with "/a/b/". A target equal to the base
			// folder itself also fails this test.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved, the file is treated as outside the folder and is
			// skipped.
			return false;
		}
	}

	/**
	 * Posts an image load of the local file to the UI thread so that ImageLoader stores it
	 * according to Setting.getImageCacheOptions(). The listener is empty, so the caller learns
	 * nothing about success or failure.
	 */
	public void cacheBitmapToDisk(String path, String file) {
		final File f = new File(path, file);
		// Does nothing when the instance has no activity or when the file is not yet a regular
		// file at the moment of the call.
		if (activity != null && f.isFile()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageLoader.getInstance().loadImage("file://" + f.getAbsolutePath(), Setting.getImageCacheOptions(), new SimpleImageLoadingListener() {

					});
				}
			});
		}
	}

	/*
	 * Store retrieved data to database
	 */
	public void updateDatabase(String json) {
		// Every table is flagged outdated before any row is written, and deleteOutdated runs only
		// once every section below was read. When parsing stops partway nothing is deleted; the
		// next full pass flags the rows again.
		this.databaseMarkOutdated();
		//--- 解析API json 数据 ---
		try {
			// Of all the loops below, only the location, route and advertisement loops catch
			// errors per row. A missing or mistyped key in any other section throws to the outer
			// catch, which skips every later section and deleteOutdated.
			JSONObject jsApi = new JSONObject(this.json);
			//LOAD MALL
			if(jsApi.has("mall"))
			{
				logger.debug("downJson update mall!");
				JSONObject jsonMall = jsApi.getJSONObject("mall");
				Mall mall = new Mall();
				mall.mall_id = jsonMall.getLong("mall_id");
				mall.mall_code = jsonMall.getString("mall_code");
				mall.name = jsonMall.getString("name");
				mall.description = jsonMall.getString("description");
				mall.splash_timeout = jsonMall.getInt("splash_timeout");
				// A JSON null password leaves the default value of the new Mall in place. Any
				// other value is read as a string.
				mall.password = jsonMall.isNull("password")?mall.password:jsonMall.getString("password");
				this.setLoadMessage("Load data mall:" + mall.name);

				DataSourceMall dsMall = new DataSourceMall(context);
				dsMall.save(mall);
				dsMall.close();
				
				Mall.resetMall();
			}

			// LOAD TERMINAL
			if(jsApi.has("terminals"))
			{
				logger.debug("downJson update terminals!");
				//Parsing JSON data
				JSONArray jsonTerminals = jsApi.getJSONArray("terminals");

				DataSourceTerminal dsTerminal = new DataSourceTerminal(context);
				for (int terminal_no = 0; terminal_no < jsonTerminals.length(); terminal_no++) {					
					JSONObject jsonTerminal = (JSONObject) jsonTerminals.get(terminal_no);
					Terminal terminal = new Terminal();
					terminal.terminal_id = jsonTerminal.getLong("terminal_id");
					terminal.fmt_id = jsonTerminal.getString("fmt_id");
					terminal.mall_id = jsonTerminal.getLong("mall_id");
					terminal.floor_id = jsonTerminal.getLong("floor_id");
					terminal.orientation = jsonTerminal.getString("orientation");
					terminal.name = jsonTerminal.getString("name");
					terminal.description = jsonTerminal.getString("description");
					// Compared as text, so a JSON string "1" and a JSON number 1 (which getString
					// returns as "1") both give true, while "true" or 2 give false.
					terminal.status = jsonTerminal.getString("status").equals("1");
					terminal.location_id = jsonTerminal.getLong("location_id");
					
					this.setLoadMessage("Load data terminal:" + terminal.name);
					dsTerminal.save(terminal);
					Log.i(LOG_TAG, "Terminal updated:" + terminal.fmt_id);
					
					Terminal.resetTerminal();
				}

				// One data source serves the whole loop and is closed once afterwards.
				dsTerminal.close();
			}else{
				Log.e(LOG_TAG, "Terminal json empty");
			}

			// LOAD FLOOR
			if(jsApi.has("floors"))
			{
				logger.debug("downJson update floors!!");
				//Parsing JSON data
				JSONArray jsonFloors = jsApi.getJSONArray("floors");
				// Shops are nested in each floor object rather than at the top level of the
				// document, so they are read inside this loop.
				DataSourceFloor dsFloor = new DataSourceFloor(context);

				for (int floor_no = 0; floor_no < jsonFloors.length(); floor_no++) {
					JSONObject jsonFloor = jsonFloors.getJSONObject(floor_no);
					Floor floor = new Floor();
					floor.floor_id = jsonFloor.getLong("floor_id");
					floor.mall_id = jsonFloor.getLong("mall_id");
					floor.building_id = jsonFloor.getLong("building_id");
					floor.floor_code = jsonFloor.getString("floor_code");
					floor.description = jsonFloor.getString("description");
					floor.layout_file = jsonFloor.getString("layout_file");
					floor.main_file = jsonFloor.getString("main_file");
					floor.button = jsonFloor.getString("button");
					floor.button_active = jsonFloor.getString("button_active");
					floor.update_date = jsonFloor.getString("update_date");
					floor.update_by = jsonFloor.getString("update_by");
					floor.area = jsonFloor.getString("area");
					floor.level = jsonFloor.getString("level");
					floor.ordering = jsonFloor.getLong("ordering");
					this.setLoadMessage("Load data floor:" + floor.floor_code);
					dsFloor.save(floor);
					Log.i(LOG_TAG, "Floor updated:" + floor.floor_code);
					//LOAD SHOP DATA
					if(jsonFloor.has("shops"))
					{
						logger.debug("downJson update shops!!");
						JSONArray jsonShops = jsonFloor.getJSONArray("shops");
						// A shop data source is opened and closed once for each floor that has a
						// "shops" array.
						DataSourceShop dsShop = new DataSourceShop(context);
						for (int shop_no = 0; shop_no < jsonShops.length(); shop_no++) {
							JSONObject jsonShop = jsonShops.getJSONObject(shop_no);
							Shop shop = new Shop();
							shop.shop_id = jsonShop.getLong("shop_id");
							shop.mall_id = jsonShop.getLong("mall_id");
							shop.floor_id = jsonShop.getLong("floor_id");
							shop.shop_category_id = jsonShop.getLong("shop_category_id");
							shop.lot_no = jsonShop.getString("lot_no");
							shop.name = jsonShop.getString("name");
							shop.description = jsonShop.getString("description");
							shop.image_logo = jsonShop.getString("image_logo");
							shop.image_main = jsonShop.getString("image_main");
							shop.icon_file = jsonShop.getString("icon_file");
							shop.image1_file = jsonShop.getString("image1_file");
							shop.image2_file = jsonShop.getString("image2_file");
							shop.image3_file = jsonShop.getString("image3_file");
							shop.image4_file = jsonShop.getString("image4_file");
							shop.image5_file = jsonShop.getString("image5_file");
							shop.phone = jsonShop.getString("phone");
							shop.website = jsonShop.getString("website");
							shop.email = jsonShop.getString("email");
							shop.update_date = jsonShop.getString("update_date");
							shop.update_by = jsonShop.getString("update_by");
							shop.location_id = jsonShop.getLong("location_id");
							shop.areas = jsonShop.getString("areas");
							shop.ordering = jsonShop.getLong("ordering");
							// Every shop key is read with getString or getLong and has no default,
							// so a shop missing any one of them, such as content_file_5D, aborts
							// the rest of the update.
							shop.content_file_5D = jsonShop.getString("content_file_5D");
							this.setLoadMessage("Load data shop:" + shop.name);
							Log.i(LOG_TAG, "Shop updated:" + shop.name);
							dsShop.save(shop);								
						}	

						dsShop.close();
					}
				}	
				dsFloor.close();
			}else{
				Log.e(LOG_TAG, "Floor json empty");
			}
			
			
			//LOAD SHOP_CATEGORY 
			if(jsApi.has("shop_categories"))
			{
				logger.debug("downJson update shop_categories!");
				JSONArray jsonShopCats = jsApi.getJSONArray("shop_categories");
				DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(context);

				for (int shopcat_no = 0; shopcat_no < jsonShopCats.length(); shopcat_no++) {
					JSONObject jsonShopCat = jsonShopCats.getJSONObject(shopcat_no);
					ShopCategory shopCategory = new ShopCategory();
					shopCategory.category_id = jsonShopCat.getLong("category_id");
					shopCategory.mall_id = jsonShopCat.getLong("mall_id");
					shopCategory.name = jsonShopCat.getString("name");
					shopCategory.ordering = jsonShopCat.getLong("ordering");
					shopCategory.update_date = jsonShopCat.getString("update_date");
														
					this.setLoadMessage("Load data shop category:" + shopCategory.name);
					dsShopCategory.save(shopCategory);
					Log.i(LOG_TAG, "Shop category updated:" + shopCategory.name);
				}
				dsShopCategory.close();
			}
			
			//LOAD FACILITIES
			if(jsApi.has("facilities"))
			{
				logger.debug("downJson update facilities!!");
				//Parsing JSON data
				JSONArray jsonFacilities = jsApi.getJSONArray("facilities");
				DataSourceFacility dsFacility = new DataSourceFacility(context);
				for (int facility_no = 0; facility_no < jsonFacilities.length(); facility_no++) {
					JSONObject jsonFacility = jsonFacilities.getJSONObject(facility_no);
					Facility facility = new Facility();
					facility.facility_id = jsonFacility.getLong("facility_id");
					facility.mall_id = jsonFacility.getLong("mall_id");
					facility.name = jsonFacility.getString("name");
					facility.description = jsonFacility.getString("description");
					facility.icon_default = jsonFacility.getString("icon_default");
					facility.icon_selected = jsonFacility.getString("icon_selected");
					facility.update_date = jsonFacility.getString("update_date");
					this.setLoadMessage("Load data facility:" + facility.name);
					dsFacility.save(facility);
					Log.i(LOG_TAG, "Facility updated:" + facility.name);
				}	
				dsFacility.close();
			}

			
			// LOAD FACILITY LOCATION  
			if(jsApi.has("facility_locations"))
			{
				logger.debug("downJson update facility_locations");
				JSONArray jsonFacilityLocations = jsApi.getJSONArray("facility_locations");
				DataSourceLocation dsLocation = new DataSourceLocation(context);
				int totalLocation = jsonFacilityLocations.length();
				// A failing row only shows its error as progress text, and the loop moves on to
				// the next row.
				for (int f = 0; f < totalLocation; f++) {
					JSONObject jsonLocation = jsonFacilityLocations.getJSONObject(f);
					try {
						Location location = new Location();
						location.location_id = jsonLocation.getLong("location_id");
						location.location_code = jsonLocation.getString("location_code");
						location.item_id = jsonLocation.getLong("item_id");
						location.location_type_id = jsonLocation.getLong("location_type_id");
						location.mall_id = jsonLocation.getLong("mall_id");
						location.building_id = jsonLocation.getLong("building_id");
						location.floor_id = jsonLocation.getLong("floor_id");
						// A JSON null coordinate is stored as 0. A missing key still throws and is
						// caught by the row's try.
						location.position_x = jsonLocation.isNull("position_x") ? 0 : jsonLocation.getLong("position_x");
						location.position_y = jsonLocation.isNull("position_y") ? 0 : jsonLocation.getLong("position_y");
						location.update_date = jsonLocation.getString("update_date");
						location.update_by = jsonLocation.getString("update_by");
						this.setLoadMessage("Load data location: " + (f + 1) + "/" + totalLocation);
						dsLocation.save(location);
						Log.i(LOG_TAG, "facility location updated:" + location.location_id);
					} catch (Exception e) {
						this.setLoadMessage("Load data location: " + e.getMessage());
					}
				}
				dsLocation.close();
			}
			
			
			// LOAD SEGMENT
			if(jsApi.has("segments"))
			{
				logger.debug("downJson update segments!!");
				JSONArray jsonSegments = jsApi.getJSONArray("segments");
				DataSourceSegment dsSegment = new DataSourceSegment(context);
				int totalSegment = jsonSegments.length();
				for (int seg = 0; seg < totalSegment; seg++) {
					JSONObject jsonSegment = jsonSegments.getJSONObject(seg);
					Segment segment = new Segment();
					segment.segment_id = jsonSegment.getLong("segment_id");
					segment.mall_id = jsonSegment.getLong("mall_id");
					segment.building_id = jsonSegment.getLong("building_id");
					segment.floor_id = jsonSegment.getLong("floor_id");
					segment.segment_code = jsonSegment.getString("segment_code");
					segment.x_start = jsonSegment.getInt("x_start");
					segment.y_start = jsonSegment.getInt("y_start");
					// Only the start point comes from the document, and the end point is always
					// stored as 0.
					segment.x_end = 0;
					segment.y_end = 0;
					this.setLoadMessage("Load data segment: " + (seg + 1) + "/" + totalSegment);
					dsSegment.save(segment);
					Log.i(LOG_TAG, "Segment updated:" + segment.segment_code);
				}
				dsSegment.close();
			}
			
			// LOAD ROUTE
			if(jsApi.has("routes"))
			{
				logger.debug("downJson update routes!!");
				JSONArray jsonRoutes = jsApi.getJSONArray("routes");
				DataSourceRoute dsRoute = new DataSourceRoute(context);
				int totalRoute = jsonRoutes.length();
				
				for (int r = 0; r < totalRoute; r++) {
					JSONObject jsonRoute = jsonRoutes.getJSONObject(r);
					Route route = new Route();
					try{
						route.route_id = jsonRoute.getLong("route_id");
						// An empty string maps to 0 and a numeric string such as "12" maps to 12.
						// A JSON null reads as "null", so getInt throws and the route is skipped
						// by the catch.
						route.location_start = jsonRoute.getString("location_start").equals("")?0:jsonRoute.getInt("location_start");
						route.location_end = jsonRoute.getString("location_end").equals("")?0:jsonRoute.getInt("location_end");
						route.floor_id = jsonRoute.getLong("floor_id");
						route.update_date = jsonRoute.getString("update_date");
						route.update_by = jsonRoute.getString("update_by");
						route.segments = jsonRoute.getString("segments");
						this.setLoadMessage("Load data route: " + (r + 1) + "/" + totalRoute);
						dsRoute.save(route);
					}catch(Exception eRoute){
						eRoute.printStackTrace();
						System.out.println("jsonRoute="+jsonRoute);
					}
					// This runs after the try, so it also logs rows whose save failed, showing
					// whatever route_id had been set before the failure.
					Log.i(LOG_TAG, "Routes updated:" + route.route_id);
				}
				dsRoute.close();
			}
			
			// Load voucher json into database
			if(jsApi.has("vouchers"))
			{
				logger.debug("downJson update vouchers!!");
				JSONArray jsonVouchers = jsApi.getJSONArray("vouchers");
				DataSourceVoucher dsVoucher = new DataSourceVoucher(context);
				int totalVoucher = jsonVouchers.length();
				for (int v = 0; v < totalVoucher; v++) {
					JSONObject jsonVoucher = (JSONObject) jsonVouchers.get(v);
					Voucher voucher = new Voucher();
					voucher.voucher_id = jsonVoucher.getLong("voucher_id");
					voucher.mall_id = jsonVoucher.getLong("mall_id");
					voucher.shop_id = jsonVoucher.getLong("shop_id");
					voucher.voucher_code = jsonVoucher.getString("voucher_code");
					voucher.voucher_type = jsonVoucher.getString("voucher_type");
					voucher.title = jsonVoucher.getString("title");
					voucher.description = jsonVoucher.getString("description");
					voucher.total = jsonVoucher.getInt("total");
					voucher.date_start = jsonVoucher.getString("date_start");
					voucher.date_end = jsonVoucher.getString("date_end");
					voucher.status = jsonVoucher.getString("status");
					voucher.update_date = jsonVoucher.getString("update_date");
					voucher.update_by = jsonVoucher.getString("update_by");
					
					this.setLoadMessage("Load data voucher: " + (v + 1) + "/" + totalVoucher);
					dsVoucher.save(voucher);
					Log.i(LOG_TAG, "Voucher updated:" + voucher.title);
				}
				dsVoucher.close();
			}
						
			// LOAD CONTENT 
			if(jsApi.has("contents"))
			{
				logger.debug("downJson update contents!!");
				JSONArray jsContents = jsApi.getJSONArray("contents");			
				DataSourceContent dsContent = new DataSourceContent(context);
				int totalContent = jsContents.length();
				
				for (int content_no = 0; content_no < totalContent; content_no++) {
					JSONObject jsContent = jsContents.getJSONObject(content_no);
					Content content = new Content();
					// The stored id comes from the key "page_content_id", not from a key named
					// content_id.
					content.content_id = jsContent.getInt("page_content_id");
					content.page_name = jsContent.getString("page_name");
					content.page_id = jsContent.isNull("page_id") ? 0 : jsContent.getInt("page_id");
					content.slot_id = jsContent.isNull("slot_id") ? 0 : jsContent.getInt("slot_id");
					content.slot_code = jsContent.getString("slot_code");
					System.out.println("content.slot_code="+content.slot_code);
					content.content_file = jsContent.isNull("content_file") ? "" : jsContent.getString("content_file");
					content.content_text = jsContent.isNull("content_text") ? "" : jsContent.getString("content_text");
					// The type is upper-cased with Locale.ENGLISH, so "video" becomes VIDEO on any
					// device locale. A name that is not a constant of the enum throws and ends the
					// rest of the update.
					content.content_type = jsContent.isNull("content_type") ? Content.ContentType.IMAGE : Content.ContentType.valueOf(jsContent.getString("content_type").toUpperCase(Locale.ENGLISH));
					content.terminal_id = jsContent.isNull("terminal_id") ? 0 : jsContent.getInt("terminal_id");
					content.duration = jsContent.isNull("duration") ? 0 : jsContent.getInt("duration");
					content.priority = jsContent.isNull("priority") ? 0 : jsContent.getInt("priority");
					content.url = jsContent.getString("url");
					content.sub_page_id = jsContent.isNull("sub_page_id") ? 0 : jsContent.getInt("sub_page_id");
					content.ref_type = jsContent.isNull("ref_type") ? "" : jsContent.getString("ref_type");
					content.ref_type_id = jsContent.isNull("ref_type_id") ? 0 : jsContent.getInt("ref_type_id");
					content.action_click = jsContent.getString("action_click");
					// Boolean.valueOf gives true only for "true" in any letter case, so "1" is
					// stored as false. Advertisements below test the number 1 instead.
					content.status = jsContent.isNull("status") ? false : Boolean.valueOf(jsContent.getString("status")).booleanValue();
					content.start_date = jsContent.isNull("start_date") ? "" : jsContent.getString("start_date");
					content.end_date = jsContent.isNull("end_date") ? "" : jsContent.getString("end_date");
					
					this.setLoadMessage("Load data content: " + (content_no + 1) + "/" + totalContent);
					dsContent.save(content);
				}
				dsContent.close();
			}

			// LOAD ADVERTISEMENT
			if(jsApi.has("advertisements"))
			{
				logger.debug("downJson update advertisements!!");
				JSONArray jsAds = jsApi.getJSONArray("advertisements");			
				DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
				int totalAds = jsAds.length();
				
				for (int ads_no = 0; ads_no < totalAds; ads_no++) {
					try{
						JSONObject jsAd = jsAds.getJSONObject(ads_no);
						Advertisement ads = new Advertisement();
						// The row id is taken from adv_detail_id and the group id from adv_id, and
						// a JSON null becomes 0.
						ads.advertisement_id = jsAd.isNull("adv_detail_id") ? 0 : jsAd.getInt("adv_detail_id");
						ads.adv_group_id = jsAd.isNull("adv_id") ? 0 : jsAd.getInt("adv_id");
						ads.page_id = jsAd.isNull("page_id") ? 0 : jsAd.getInt("page_id");
						ads.page_name = jsAd.getString("page_name");
						ads.slot_id = jsAd.isNull("slot_id") ? 0 : jsAd.getInt("slot_id");
						ads.slot_code = jsAd.getString("slot_code");
						
						ads.content_file = jsAd.getString("content");
						ads.content_type = jsAd.isNull("content_type") ? Advertisement.ContentType.IMAGE : Advertisement.ContentType.valueOf(jsAd.getString("content_type").toUpperCase(Locale.ENGLISH));
						ads.terminal_id = jsAd.isNull("terminal_id") ? 0 : jsAd.getInt("terminal_id");
						ads.duration = jsAd.isNull("duration") ? 0 : jsAd.getInt("duration");
						ads.priority = jsAd.isNull("priority") ? 0 : jsAd.getInt("priority");						
						// Only the integer 1 counts as active. A JSON null or any other number is
						// stored as false.
						ads.status = jsAd.isNull("status") ? false : (jsAd.getInt("status") == 1 ? true : false);
						// Date strings are turned into milliseconds by DateUtil.getMilis, and a
						// JSON null is stored as 0.
						ads.start_date = jsAd.isNull("start_date") ? 0 : DateUtil.getMilis(jsAd.getString("start_date"));
						ads.end_date = jsAd.isNull("end_date") ? 0 : DateUtil.getMilis(jsAd.getString("end_date"));
						ads.date_created = jsAd.isNull("date_created") ? 0 : DateUtil.getMilis(jsAd.getString("date_created"));
						
						this.setLoadMessage("Load data advertisement: " + (ads_no + 1) + "/" + totalAds);
						// The empty catch below skips any failing row, with no log and no progress
						// message.
						dsAds.save(ads);
					}catch(Exception e){}
				}
				dsAds.close();
			}

			//LOAD EVENT
			if(jsApi.has("events"))
			{
				logger.debug("downJson update events!");
				//Parsing JSON data
				JSONArray jsonEvents = jsApi.getJSONArray("events");				

				DataSourceEvent dsEvent = new DataSourceEvent(context);
				int totalEvent = jsonEvents.length(); 

				for (int event_no = 0; event_no < totalEvent; event_no++) {
					JSONObject jsonEvent = jsonEvents.getJSONObject(event_no);
					Event event = new Event();
					event.event_id = jsonEvent.getLong("event_id");
					event.mall_id = jsonEvent.getLong("mall_id");
					// A JSON null shop_id, start, end or image_main falls back to 0 or "". The
					// other event keys are required.
					event.shop_id = jsonEvent.isNull("shop_id") ? 0 : jsonEvent.getLong("shop_id");
					event.name = jsonEvent.getString("name");
					event.description = jsonEvent.getString("description");
					event.start = jsonEvent.isNull("start") ? 0 : DateUtil.getMilis(jsonEvent.getString("start"));
					event.end = jsonEvent.isNull("end") ? 0 : DateUtil.getMilis(jsonEvent.getString("end"));
					event.image_main = jsonEvent.isNull("image_main") ? "" : jsonEvent.getString("image_main");
					this.setLoadMessage("Load data event: " + (event_no + 1) + "/" + totalEvent);
					dsEvent.save(event);
					Log.i(LOG_TAG, "Event updated:" + event.name);
				}
				dsEvent.close();
			}
			
			// Only a document read to its end removes the rows it no longer holds.
			this.deleteOutdated();
		} catch (Exception e) {
			logger.debug("downJson 写入数据库出现异常！");
			e.printStackTrace();
		}
	}

	public void download(String folder, String file) {
		// The key is incremented before the client is kept, so the first call uses key 2. The
		// folder, e.g. "floor/", lies below both CMS_URL and SAVE_PATH, as in updateFiles; the
		// client downloads as it is built.
		jobId++;
		downloads.put(jobId, startDownload(Setting.CMS_URL + folder, Setting.SAVE_PATH + folder, file));
	}
	
	/**
	 * Compare last update from database and json data from API. returns true when outdated
	 */
	public Boolean databaseReloadRequired() {
		// Returns true when the document's timestamp is missing, unreadable or different from the
		// stored mall's last_update. It returns false when the two match or when no mall row
		// exists for Setting.FMT_CODE.
		Mall mall;
		DataSourceMall m = new DataSourceMall(context);
        // The mall is looked up by the terminal code Setting.FMT_CODE, not by Setting.MALL_CODE.
        mall = m.getByCode(Setting.FMT_CODE);
        m.close();
        
        if(mall != null) {        	
	        String db_last_update = mall.last_update.toString().trim(),
	        	   api_last_update = null;

			Log.i("SERV", "db last update: " + db_last_update);

			try {
				// This reads the document object's "terminals" array, as updateDatabase does. A
				// missing json or any other shape throws, leaves api_last_update null, and the
				// result is true.
				api_last_update = new JSONObject(this.json).getJSONArray("terminals").getJSONObject(0).getString("last_updated").trim();
				Log.i("SERV", "api last update:" + api_last_update);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
            // A JSON null last_updated reads as the text "null" through getString, so it is
            // treated the same as an absent value.
            if(api_last_update == null || api_last_update.equals("") || api_last_update.equals("null")) {
            	// api error
            	Log.i("SERV", "db last update: true");
        		Log.i("SERV", "db last update api_last_update=null");
				return true;
            }
            
			// The check is plain string equality after trimming, so a change only in format or
			// spacing inside the value also counts as outdated.
			if(!db_last_update.equals(api_last_update)) {
				Log.i("SERV", "db last update: true");
				return true;
			}
        }
        
        Log.i("SERV", "db last update: false");
		return false;        
	}
	
	/**
	 * Mark all data in the database to be outdated
	 */
	public void databaseMarkOutdated() {
		// Flags the same 13 data sources that deleteOutdated later clears, and closes each one
		// after all are flagged. Any exception is caught and ignored, so updateDatabase goes on
		// writing rows either way.
		try {
			DataSourceMall dsMall = new DataSourceMall(context);
			DataSourceEvent dsEvent = new DataSourceEvent(context);
			DataSourceFacility dsFacility = new DataSourceFacility(context);
			DataSourceFloor dsFloor = new DataSourceFloor(context);
			DataSourceLocation dsLocation = new DataSourceLocation(context);
			DataSourceRoute dsRoute = new DataSourceRoute(context);
			DataSourceSegment dsSegment = new DataSourceSegment(context);
			DataSourceShop dsShop = new DataSourceShop(context);
			DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(context);
			DataSourceTerminal dsTerminal = new DataSourceTerminal(context);
			DataSourceVoucher dsVoucher = new DataSourceVoucher(context);
			DataSourceContent dsContent = new DataSourceContent(context);
			DataSourceAdvertisement dsAdvertisement = new DataSourceAdvertisement(context);
			// mark outdated
			dsMall.markOutDated();
			dsEvent.markOutDated();
			dsFacility.markOutDated();
			dsFloor.markOutDated();
			dsLocation.markOutDated();
			dsRoute.markOutDated();
			dsSegment.markOutDated();
			dsShop.markOutDated();
			dsShopCategory.markOutDated();
			dsTerminal.markOutDated();
			dsVoucher.markOutDated();
			dsContent.markOutDated();
			dsAdvertisement.markOutDated();
			// closing connection
			dsMall.close();
			dsEvent.close();
			dsFacility.close();
			dsFloor.close();
			dsLocation.close();
			dsRoute.close();
			dsSegment.close();
			dsShop.close();
			dsShopCategory.close();
			dsTerminal.close();
			dsVoucher.close();
			dsContent.close();
			dsAdvertisement.close();
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Delete all data in database flagged as outdated
	 */
	protected void deleteOutdated() {
		// Removes what each source's removeOutDated treats as outdated, which covers rows flagged
		// by databaseMarkOutdated and not written again during this pass.
		DataSourceMall dsMall = new DataSourceMall(context);
		DataSourceEvent dsEvent = new DataSourceEvent(context);
		DataSourceFacility dsFacility = new DataSourceFacility(context);
		DataSourceFloor dsFloor = new DataSourceFloor(context);
		DataSourceLocation dsLocation = new DataSourceLocation(context);
		DataSourceRoute dsRoute = new DataSourceRoute(context);
		DataSourceSegment dsSegment = new DataSourceSegment(context);
		DataSourceShop dsShop = new DataSourceShop(context);
		DataSourceShopCategory dsShopCategory = new DataSourceShopCategory(context);
		DataSourceTerminal dsTerminal = new DataSourceTerminal(context);
		DataSourceVoucher dsVoucher = new DataSourceVoucher(context);
		DataSourceContent dsContent = new DataSourceContent(context);
		DataSourceAdvertisement dsAdvertisement = new DataSourceAdvertisement(context);
		// remove outdated
		dsMall.removeOutDated();
		dsEvent.removeOutDated();
		dsFacility.removeOutDated();
		dsFloor.removeOutDated();
		dsLocation.removeOutDated();
		dsRoute.removeOutDated();
		dsSegment.removeOutDated();
		dsShop.removeOutDated();
		dsShopCategory.removeOutDated();
		dsTerminal.removeOutDated();
		dsVoucher.removeOutDated();
		dsContent.removeOutDated();
		dsAdvertisement.removeOutDated();
		// closing connection
		dsMall.close();
		dsEvent.close();
		dsFacility.close();
		dsFloor.close();
		dsLocation.close();
		dsRoute.close();
		dsSegment.close();
		dsShop.close();
		dsShopCategory.close();
		dsTerminal.close();
		dsVoucher.close();
		dsContent.close();
		dsAdvertisement.close();
	}

	/*
	 * Fetch the API data with an HTTP POST to api_url
	 */
	public String getJSON(String url) {
		// Returns the response body, or "" when the request fails. In that case it also adds a
		// report entry and shows a network error message.
		String api_data = "";
		
		try {
			this.setLoadMessage("Get API data");

			// With ConnRouteParams.NO_HOST as the default proxy, the request goes out directly
			// without any proxy.
			HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
			// The socket read timeout is 300000 ms, which is five minutes without data before the
			// request fails.
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);

			// The request goes to the api_url field, which load_json sets, so that call must have
			// run first.
			HttpPost httpPost = new HttpPost(api_url);
			Log.d(LOG_TAG, "URL: " +api_url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws for any status of 300 or above, so an error page is
			// never returned as data.
			api_data = httpclient.execute(httpPost, responseHandler);					
			System.out.println("API DATA :"+api_data);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(LOG_TAG, "Downloader getJSON Error:" + e.getMessage(), e);
			report.add("ERROR", "GET JSON", "DOWNLOADER", "", "", e.getMessage() + " " + e.getStackTrace());
		    this.setLoadMessage("Unknown network error.");
		}
		return api_data;
	}
	
	/*
	 * Build the data API URL
	 */
	public String getApiURL(String fmtid) {
		// With no stored mall, last_update is empty and the query contains
		// "&last_update=&local_ip=" followed by the device address. The whole string is then
		// passed through NetIO.getEncodedUrl.
		String url = "", db_last_update = "";
		Mall mall = Mall.getMall(context);
		if(mall != null) {
			db_last_update = mall.last_update;
		}
		url = Setting.API_URL + "data.php?mall=" + Setting.MALL_CODE + "&terminal=" + Setting.FMT_CODE + "" +
			  "&android_id=" + Setting.ANDROID_ID + "&os=" + Build.VERSION.SDK_INT + "&ver=" + Setting.VERSION_NAME + "" +
			  "&last_update=" + db_last_update + "&local_ip=" + NetIO.getIPAddress(true);
		System.out.println("API_URL:"+url);
		return NetIO.getEncodedUrl(url);
	}
	
	/*
	 * Check a file's integrity
	 */
	@SuppressWarnings("unused")
	private Boolean checkFileIntegrity(String url, String file) {
	    return false;
	}
	
	/*
	 * Operation to clean data
	 */
	public void clearData(String databasePath) {
		// The path argument is only logged. The only data source cleared here is the terminal one.
		Log.d(LOG_TAG, "Clearing databases in : " + databasePath);
		DataSourceTerminal dsTerminal = new DataSourceTerminal(context);
		dsTerminal.clearData();
		dsTerminal.close();
	}
	
	/*
	 * Check whether json is saved in path specified by Setting.SAVE_PATH
	 */
	public boolean jsonExist() {
		// Returns false for a directory with that name as well as for a missing file.
		File jsonFile = new File(Setting.SAVE_PATH, "data.json");
		return jsonFile.isFile(); 
	}
	
	/**
	 * Does nothing for any other activity type and for instances built without an activity.
	 */
	private void setLoadMessage(String message) {
		if(this.activity instanceof SplashActivity) {
			((SplashActivity) this.activity).setLoadMessage(message);
		}
	}
	
	/**
	 * Reset database
	 */
	public void databaseReset() {
		// Deletes the database files for all 14 helpers named here, including the page content and
		// slot helpers that this class never writes to. After this, the next updateDatabase call
		// starts from empty stores.
		context.deleteDatabase(HelperAdvertisement.DATABASE_NAME);
		context.deleteDatabase(HelperContent.DATABASE_NAME);
		context.deleteDatabase(HelperEvent.DATABASE_NAME);
		context.deleteDatabase(HelperFacility.DATABASE_NAME);
		context.deleteDatabase(HelperFloor.DATABASE_NAME);
		context.deleteDatabase(HelperLocation.DATABASE_NAME);
		context.deleteDatabase(HelperPageContent.DATABASE_NAME);
		context.deleteDatabase(HelperRoute.DATABASE_NAME);
		context.deleteDatabase(HelperSegment.DATABASE_NAME);
		context.deleteDatabase(HelperShop.DATABASE_NAME);
		context.deleteDatabase(HelperShopCategory.DATABASE_NAME);
		context.deleteDatabase(HelperSlot.DATABASE_NAME);
		context.deleteDatabase(HelperTerminal.DATABASE_NAME);
		context.deleteDatabase(HelperVoucher.DATABASE_NAME);
	}
}
