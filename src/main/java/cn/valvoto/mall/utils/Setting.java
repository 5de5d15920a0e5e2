/*
 * Collects app-wide configuration in static fields: fixed feature flags, folder names and timing
 * values, plus paths, server URLs, device ID and package version filled once by the constructor.
 * The constructor finds a mallv2 folder on mounted storage through GetFolderPath and
 * scanForFolder. It reads the mall and fmt codes from that folder's settings.json and builds URLs
 * and save paths from them. Other classes read the fields statically, so a Setting must be
 * constructed before paths or codes are used. The two static builders supply Universal Image
 * Loader display options.
 */
package cn.valvoto.mall.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: To declare all the settings at start up of the app
 */
public class Setting {
	private static final String LOG_TAG = "Setting";
	public static final boolean SCREEN_FULL_HD = true; // android screen full hd
	public static final String SCREEN_ORIENTATION = "LANDSCAPE"; // app orientation
	public static final boolean SPLASH_BACKGROUND = true; // Use background to act
															// as the SPLASH
	public static final boolean SPLASH_VIDEO = false;
	public static final boolean DISPLAY_ADS = true;
	public static final String WEATHER_CITY = "Chongqing";
	public static final boolean FULL_HD = true;
	public static final boolean DEVELOPER_MODE = false;

	/**
	 * Zero until the Screen_h constructor sets it to sensor landscape.
	 */
	public static int ACTIVITY_ORIENTATION;
	public static Boolean RUN_SERVICE = true;
	public static Integer SERVICE_INTERVAL = 20;

	/**
	 * Both stay null unless settings.json in the mallv2 folder supplies them.
	 */
	public static String MALL_CODE = null;
	public static String FMT_CODE = null;

	// File System Path
	public static String STORAGE_PATH = null;
	public static String SAVE_PATH = null;
	public static String CACHE_PATH;
	public static String TEMP_PATH;
	public static String API_URL = null;
	public static String CMS_URL = null;
	public static String HOST = null;

	// Ads Setting
	public static final Integer PAGER_DEFAULT_DURATION = 10;
	public static final Integer DOWNFILE_TIME = 20;
	public static final Integer CLICK_TIME = 40;
	public static Integer TIMEOUT_TO_ADS = 30;

	public static String click_url = "http://kiosk-app.example/fmtmall/api/fmt_vmall_stg/click.php";

	public static final String FOLDER_ADVERTISEMENT = "advertisement/";
	public static final String FOLDER_FLOOR = "floor/";
	public static final String FOLDER_PROMO = "promotion/";
	public static final String FOLDER_FACILITY = "facilities/";
	public static final String FOLDER_SHOP = "shop/";
	public static final String FOLDER_MALL = "mall/";
	public static final String FOLDER_EVENT = "event/";

	public static int VERSION_CODE = 1;
	public static String VERSION_NAME = null;
	public static String ANDROID_ID = null;

	/**
	 * Runs once per process, guarded by STORAGE_PATH still being null. MALL_CODE must be read from
	 * settings.json before CMS_URL and SAVE_PATH are built, because both embed it. If it was never
	 * read, string concatenation inserts the text "null". While no storage has the mallv2 folder,
	 * STORAGE_PATH stays null and the next call looks again.
	 */
	public Setting(Context context) {

		// Run only for first initialization //
		if (STORAGE_PATH == null) {

			// scanForFolder returns the path without a trailing slash, so one is appended before
			// file and subfolder names are joined to it.
			STORAGE_PATH = GetFolderPath("mallv2");
			if (STORAGE_PATH != null) {
				STORAGE_PATH += "/";
				// Read shared setup if present //
				File f = new File(STORAGE_PATH, "settings.json");
				// A missing settings.json is not an error; the codes simply keep their current
				// values.
				if (f.isFile()) {
					try {
						JSONObject settings = new JSONObject(FileIO.read(f
								.getAbsolutePath()));
						if (settings.has("fmt_code")) {
							FMT_CODE = settings.getString("fmt_code");
						}
						if (settings.has("mall_code")) {
							MALL_CODE = settings.getString("mall_code");
						}
					} catch (JSONException e) {
						// Malformed JSON is printed and ignored; any code assigned before the
						// exception stays set.
						e.printStackTrace();
					}

				}
			}
			// Assigned whether or not the storage folder was found.
			API_URL = "http://kiosk-api.example/fmtmall_live/api/fmt_vmall_stg/";
			HOST = "kiosk-api.example";
			CMS_URL = "http://"
					+ HOST
					+ "/fmtmall_live/cms/fmt_vmall_stg/files/"
					+ MALL_CODE
					+ "/";

			// Example: STORAGE_PATH "/mnt/sdcard/mallv2/" and MALL_CODE "A01" give SAVE_PATH
			// "/mnt/sdcard/mallv2/A01/" and CACHE_PATH "/mnt/sdcard/mallv2/A01/cache/".
			SAVE_PATH = STORAGE_PATH + MALL_CODE + "/";
			CACHE_PATH = SAVE_PATH + "cache/";
			TEMP_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			ANDROID_ID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				// If the package lookup throws, VERSION_NAME stays null and VERSION_CODE keeps its
				// default of 1.
				VERSION_NAME = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
				VERSION_CODE = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Log.i(LOG_TAG, "Mall Code: " + MALL_CODE);
			Log.i(LOG_TAG, "FMT Code: " + FMT_CODE);
			Log.i(LOG_TAG, "Version name: " + VERSION_NAME);
			Log.i(LOG_TAG, "Version Code: " + VERSION_CODE);

		}
	}

	/**
	 * Appends fmtid.txt directly to path, so path must end with a separator; an empty result is
	 * logged but still returned.
	 */
	public String GetFmtCode(String path) {
		String id = FileIO.read(path + "fmtid.txt");

		Log.d(LOG_TAG, "Fmt ID: " + id);

		if (id.length() == 0) {
			Log.d(LOG_TAG, "device id not found");

		}
		return id;
	}

	/**
	 * Looks for folder one level under each sibling of the external storage directory, then one
	 * level under each entry of /mnt/. Example: with external storage at /mnt/sdcard, the first
	 * scan checks /mnt/<entry>/mallv2 for each entry.
	 */
	public String GetFolderPath(String folder) {

		File external_storage = Environment.getExternalStorageDirectory();
		File storage = external_storage.getParentFile();
		String folderPath = scanForFolder(storage, folder);
		if (folderPath == null)
			folderPath = scanForFolder(new File("/mnt/"), folder);
		return folderPath;
	}

	/**
	 * Returns the first child of file that has a subdirectory named folder, in listFiles order,
	 * which the platform does not sort; returns null when file is not a directory, cannot be
	 * listed, or has no matching child.
	 */
	public String scanForFolder(File file, String folder) {
		if (file.isDirectory()) {
			File directoryList[] = file.listFiles();
			if (directoryList != null && directoryList.length > 0) {
				for (File f : directoryList) {
					String result = f.getAbsolutePath().toString() + "/"
							+ folder;
					File f2 = new File(result);
					if (f2.isDirectory()) {
						Log.d(LOG_TAG, f.getAbsolutePath().toString());
						return f.getAbsolutePath().toString() + "/" + folder;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same one-level search as scanForFolder, except that the match must be a regular file named
	 * folder.
	 */
	public String scanForFile(File file, String folder) {
		File directoryList[] = file.listFiles();
		if (directoryList.length > 0) {
			for (File f : directoryList) {
				String result = f.getAbsolutePath().toString() + "/" + folder;
				File f2 = new File(result);
				if (f2.isFile()) {
					Log.d(LOG_TAG, f.getAbsolutePath().toString());
					return f.getAbsolutePath().toString() + "/" + folder;
				}
			}
		}
		return null;
	}

	/**
	 * Caches in memory and on disk, and decodes at full 32-bit ARGB_8888 quality.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

	}

	/**
	 * Clears the target view before each load, scales to the exact target size and decodes as
	 * 16-bit RGB_565, which takes half the memory of ARGB_8888; caching is on disk only.
	 */
	public static DisplayImageOptions getImageCacheOptions() {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
	}
}
