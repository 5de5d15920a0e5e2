/*
 * Fills a set of static pixel sizes for the app's layouts on the first construction, for a 1920 by
 * 1080 landscape design. The constructor assigns fixed design values for each layout region. When
 * RESIZE_FACTOR is not 1, it then multiplies each value by that factor and truncates it to int.
 * Other code reads the public static fields directly, so an instance must be constructed before
 * any of them is used. The constructor also writes Setting.ACTIVITY_ORIENTATION, so that Setting
 * field depends on this class having run.
 */
package cn.valvoto.mall.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * @Description: To declare Screen variables and sizing at startup of the app
 */
public class Screen_h {
	/**
	 * Boxed Integer, so every size field is null until the constructor runs; unboxing one into an
	 * int before then throws NullPointerException.
	 */
	public static Integer WIDTH;
	public static Integer HEIGHT;

	private static final String LOG_TAG = "Screen";

	/**
	 * Ratio of WIDTH to the 1920 design width; 0 before construction, and 1 when no scaling
	 * applies.
	 */
	public static float RESIZE_FACTOR;

	// H1 Layout
	public static Integer H1A_LOGO_HEIGHT;
	public static Integer H1A_LOGO_WIDTH;
	public static Integer H1B_WEATHER_WIDTH;
	public static Integer H1B_WEATHER_HEIGHT;
	public static Integer H1B_WIDGET_WIDTH;
	public static Integer H1B_WIDGET_HEIGHT;
	public static Integer H1C_MENU_HEIGHT;
	public static Integer H1C_MENU_WIDTH;
	public static Integer H1_MENU_WIDTH;
	public static Integer H1_MENU_HEIGHT;
	public static Integer HOME_1D_WIDTH;
	public static Integer HOME_1D_HEIGHT;
	public static Integer HOME_1D_FONT_SIZE;
	public static Integer HOME_H1E_WIDTH;
	public static Integer HOME_H1E_HEIGHT;

	// H2 Layout - Guide
	public static Integer GUIDE_H2C_ITEM_WIDTH;
	public static Integer GUIDE_H2C_ITEM_HEIGHT;
	public static Integer GUIDE_H2E_WIDTH;
	public static Integer GUIDE_H2E_HEIGHT;
	public static Integer GUIDE_H2G_WIDTH;
	public static Integer GUIDE_H2G_HEIGHT;
	public static Integer GUIDE_H2DF_WIDTH;
	public static Integer GUIDE_H2DF_HEIGHT;

	// H4 Layout - Event
	public static Integer EVENT_H4B_WIDTH;
	public static Integer EVENT_H4A_HEIGHT;
	public static Integer EVENT_H4A_WIDTH;
	public static Integer EVENT_H4B_HEIGHT;
	public static Integer EVENT_H4A_HEIGHT_TOTAL;

	// H5 Layout - Directory
	public static Integer DIRECTORY_H5D_WIDTH;
	public static Integer DIRECTORY_H5D_HEIGHT;
	public static Integer DIRECTORY_H5D_SHOP_WIDTH;
	public static Integer DIRECTORY_H5D_SHOP_HEIGHT;

	// H6 Layout - Content View2
	public static Integer CONTENT_H6B_WIDTH;
	public static Integer CONTENT_H6B_HEIGHT;
	public static Integer CONTENT_H6C_WIDTH;
	public static Integer CONTENT_H6C_HEIGHT;
	public static Integer CONTENT_H6D_WIDTH;
	public static Integer CONTENT_H6D_HEIGHT;

	// H7 Layout - Content
	public static Integer CONTENT_H7A_HEIGHT;
	public static Integer CONTENT_H7A_WIDTH;
	public static Integer CONTENT_H7B_HEIGHT;
	public static Integer CONTENT_H7B_WIDTH;
	public static Integer CONTENT_H7C_HEIGHT;
	public static Integer CONTENT_H7C_WIDTH;

	/**
	 * An instance holds nothing of its own; constructing it only populates the static fields, and
	 * later constructions do nothing.
	 */
	public Screen_h(Context context) {
		// GUIDE_H2DF_HEIGHT is assigned further down in this block, so it serves as the first-run
		// flag; a new size field must be set inside this block to take part in the one-time setup.
		if (GUIDE_H2DF_HEIGHT == null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Provisional value; it is recomputed from WIDTH after the design sizes are assigned.
			RESIZE_FACTOR = 1; // scale relative to the 1920 wide design layout

			Log.i(LOG_TAG, "Screen Orientation" + Setting.SCREEN_ORIENTATION);

			// Activities that read this value stay in landscape but can still turn between the two
			// landscape directions with the sensor.
			Setting.ACTIVITY_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

			// WIDTH and HEIGHT are set to the design resolution here rather than read from the
			// display.
			WIDTH = 1920;
			HEIGHT = 1080;

			Log.i(LOG_TAG, "DEV WIDTH: " + WIDTH);
			Log.i(LOG_TAG, "DEV HEIGHT: " + HEIGHT);

			H1A_LOGO_WIDTH = 370;
			H1A_LOGO_HEIGHT = 240;
			H1B_WEATHER_WIDTH = 50;
			H1B_WEATHER_HEIGHT = 50;
			H1B_WIDGET_WIDTH = 370;
			H1B_WIDGET_HEIGHT = 240;
			H1C_MENU_WIDTH = 370;
			H1C_MENU_HEIGHT = 480;
			H1_MENU_WIDTH = 150;
			H1_MENU_HEIGHT = 150;
			HOME_1D_WIDTH = 1080;
			HOME_1D_HEIGHT = 65;
			HOME_1D_FONT_SIZE = 20;
			HOME_H1E_WIDTH = 1550;
			HOME_H1E_HEIGHT = 1080;
			
			GUIDE_H2C_ITEM_WIDTH = 645;
			GUIDE_H2C_ITEM_HEIGHT = 232;
			GUIDE_H2E_WIDTH = 805;
			GUIDE_H2E_HEIGHT = 380;
			GUIDE_H2G_WIDTH = 805;
			GUIDE_H2G_HEIGHT = 470;
			GUIDE_H2DF_WIDTH = 805;
			GUIDE_H2DF_HEIGHT = 40;

			EVENT_H4B_WIDTH = 1550;
			EVENT_H4B_HEIGHT = 845;
			EVENT_H4A_WIDTH = 160;
			EVENT_H4A_HEIGHT = 80;
			EVENT_H4A_HEIGHT_TOTAL = 1425;

			DIRECTORY_H5D_WIDTH = 1550;
			DIRECTORY_H5D_HEIGHT = 815;
			DIRECTORY_H5D_SHOP_WIDTH = 300;
			DIRECTORY_H5D_SHOP_HEIGHT = 250;

			CONTENT_H7A_WIDTH = 1070;
			CONTENT_H7A_HEIGHT = 1080;
			CONTENT_H7B_WIDTH = 475;
			CONTENT_H7B_HEIGHT = 540;
			CONTENT_H7C_WIDTH = 475;
			CONTENT_H7C_HEIGHT = 540;
			
			CONTENT_H6B_WIDTH = 1070;
			CONTENT_H6B_HEIGHT = 1080;
			CONTENT_H6C_WIDTH = 475;
			CONTENT_H6C_HEIGHT = 540;
			CONTENT_H6D_WIDTH = 475;
			CONTENT_H6D_HEIGHT = 540;

			// With WIDTH at 1920 this gives 1920 / 1920F = 1.0, so the scaling block below is
			// skipped and every field keeps its design value; only a different WIDTH scales them.
			RESIZE_FACTOR = (WIDTH / 1920F);

			// An exact float comparison works here because 1920 / 1920F is exactly 1.0.
			if (RESIZE_FACTOR != 1) {
				// Worked case: if WIDTH were 1280, the factor is 0.6667, WIDTH recomputes to 1280
				// and HEIGHT to 720, and H1A_LOGO_WIDTH becomes (int)(370 × 0.6667) = 246, because
				// the cast truncates rather than rounds.
				WIDTH = ((int) (1920F * RESIZE_FACTOR));
				HEIGHT = ((int) (1080F * RESIZE_FACTOR));
				H1A_LOGO_WIDTH = ((int) (H1A_LOGO_WIDTH * RESIZE_FACTOR));
				H1A_LOGO_HEIGHT = ((int) (H1A_LOGO_HEIGHT * RESIZE_FACTOR));
				H1B_WEATHER_WIDTH = ((int) (H1B_WEATHER_WIDTH * RESIZE_FACTOR));
				H1B_WEATHER_HEIGHT = ((int) (H1B_WEATHER_HEIGHT * RESIZE_FACTOR));
				H1B_WIDGET_WIDTH = ((int) (H1B_WIDGET_WIDTH * RESIZE_FACTOR));
				H1B_WIDGET_HEIGHT = ((int) (H1B_WIDGET_HEIGHT * RESIZE_FACTOR));
				H1C_MENU_WIDTH = ((int) (H1C_MENU_WIDTH * RESIZE_FACTOR));
				H1C_MENU_HEIGHT = ((int) (H1C_MENU_HEIGHT * RESIZE_FACTOR));
				H1_MENU_WIDTH = ((int) (H1_MENU_WIDTH * RESIZE_FACTOR));
				H1_MENU_HEIGHT = ((int) (H1_MENU_HEIGHT * RESIZE_FACTOR));
				HOME_1D_WIDTH = ((int) (HOME_1D_WIDTH * RESIZE_FACTOR));
				HOME_1D_HEIGHT = ((int) (HOME_1D_HEIGHT * RESIZE_FACTOR));
				HOME_1D_FONT_SIZE = ((int) (HOME_1D_FONT_SIZE * RESIZE_FACTOR));
				HOME_H1E_WIDTH = ((int) (HOME_H1E_WIDTH * RESIZE_FACTOR));
				HOME_H1E_HEIGHT = ((int) (HOME_H1E_HEIGHT * RESIZE_FACTOR));
				GUIDE_H2C_ITEM_WIDTH = ((int) (GUIDE_H2C_ITEM_WIDTH * RESIZE_FACTOR));
				GUIDE_H2C_ITEM_HEIGHT = ((int) (GUIDE_H2C_ITEM_HEIGHT * RESIZE_FACTOR));
				GUIDE_H2E_WIDTH = ((int) (GUIDE_H2E_WIDTH * RESIZE_FACTOR));
				GUIDE_H2E_HEIGHT = ((int) (GUIDE_H2E_HEIGHT * RESIZE_FACTOR));
				GUIDE_H2G_WIDTH = ((int) (GUIDE_H2G_WIDTH * RESIZE_FACTOR));
				GUIDE_H2G_HEIGHT = ((int) (GUIDE_H2G_HEIGHT * RESIZE_FACTOR));
				GUIDE_H2DF_WIDTH = ((int) (GUIDE_H2DF_WIDTH * RESIZE_FACTOR));
				GUIDE_H2DF_HEIGHT = ((int) (GUIDE_H2DF_WIDTH * RESIZE_FACTOR));
				EVENT_H4A_WIDTH = ((int) (EVENT_H4A_WIDTH * RESIZE_FACTOR));
				EVENT_H4A_HEIGHT = ((int) (EVENT_H4A_HEIGHT * RESIZE_FACTOR));
				EVENT_H4A_HEIGHT_TOTAL = ((int) (EVENT_H4A_HEIGHT_TOTAL * RESIZE_FACTOR));
				EVENT_H4B_WIDTH = ((int) (EVENT_H4B_WIDTH * RESIZE_FACTOR));
				EVENT_H4B_HEIGHT = ((int) (EVENT_H4B_HEIGHT * RESIZE_FACTOR));
				DIRECTORY_H5D_WIDTH = ((int) (DIRECTORY_H5D_WIDTH * RESIZE_FACTOR));
				DIRECTORY_H5D_HEIGHT = ((int) (DIRECTORY_H5D_HEIGHT * RESIZE_FACTOR));
				DIRECTORY_H5D_SHOP_WIDTH = ((int) (DIRECTORY_H5D_SHOP_WIDTH * RESIZE_FACTOR));
				DIRECTORY_H5D_SHOP_HEIGHT = ((int) (DIRECTORY_H5D_SHOP_HEIGHT * RESIZE_FACTOR));
				CONTENT_H7A_WIDTH = ((int) (CONTENT_H7A_WIDTH * RESIZE_FACTOR));
				CONTENT_H7A_HEIGHT = ((int) (CONTENT_H7A_HEIGHT * RESIZE_FACTOR));
				CONTENT_H7B_WIDTH = ((int) (CONTENT_H7B_WIDTH * RESIZE_FACTOR));
				CONTENT_H7B_HEIGHT = ((int) (CONTENT_H7B_HEIGHT * RESIZE_FACTOR));
				CONTENT_H7C_WIDTH = ((int) (CONTENT_H7C_WIDTH * RESIZE_FACTOR));
				CONTENT_H7C_HEIGHT = ((int) (CONTENT_H7C_HEIGHT * RESIZE_FACTOR));

				CONTENT_H6B_WIDTH = ((int) (CONTENT_H7A_WIDTH * RESIZE_FACTOR));
				CONTENT_H6B_HEIGHT = ((int) (CONTENT_H7A_HEIGHT * RESIZE_FACTOR));
				CONTENT_H6C_WIDTH = ((int) (CONTENT_H7B_WIDTH * RESIZE_FACTOR));
				CONTENT_H6C_HEIGHT = ((int) (CONTENT_H7B_HEIGHT * RESIZE_FACTOR));
				CONTENT_H6D_WIDTH = ((int) (CONTENT_H7C_WIDTH * RESIZE_FACTOR));
				CONTENT_H6D_HEIGHT = ((int) (CONTENT_H7C_HEIGHT * RESIZE_FACTOR));
			}

			// Logs the final values, so the device log shows whether scaling ran.
			Log.i(LOG_TAG, "Resize Factor: " + RESIZE_FACTOR);
			Log.i(LOG_TAG, "WIDTH: " + WIDTH);
			Log.i(LOG_TAG, "HEIGHT: " + HEIGHT);
		}
	}
}
