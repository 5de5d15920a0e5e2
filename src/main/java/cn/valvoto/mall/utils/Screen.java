/*
 * Holds the sizes of the app's layout elements as shared static fields, which the constructor
 * fills in. Constructing a Screen resets every field to its base value for a 1080 by 1920 layout.
 * When the resize factor differs from 1, it then multiplies each field by the factor and truncates
 * the result to int. Code that reads these fields depends on a Screen having been constructed
 * first: before that, the Integer fields are null and unboxing them throws NullPointerException.
 */
package cn.valvoto.mall.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class Screen {

    private static final String LOG_TAG = "Screen";
    /**
     * Ratio of the layout height to the 1920 base height; each scaled size equals its base size
     * times this factor, truncated toward zero.
     */
    public static float RESIZE_FACTOR;
    /**
     * Width and height of the whole layout; the element sizes below are given against this 1080 by
     * 1920 base.
     */
    public static Integer WIDTH;
    public static Integer HEIGHT;
    /**
     * Boxed Integer rather than int, so each of these is null until the constructor runs.
     */
    public static Integer LOGO_WIDTH;
    public static Integer LOGO_HEIGHT;
    public static Integer LOGO_WEATHER_WIDTH;
    public static Integer LOGO_WEATHER_HEIGHT;
    public static Integer WIDGET_WIDTH;
    public static Integer WIDGET_HEIGHT;
    public static Integer MENU_WIDTH;
    public static Integer MENU_HEIGHT;
    public static Integer HOME_1D_WIDTH;
    public static Integer HOME_1D_HEIGHT;
    public static Integer HOME_1D_FONT_SIZE;
    public static Integer HOME_1E_WIDTH;
    public static Integer HOME_1E_HEIGHT;
    public static Integer GUIDE_2C_ITEM_WIDTH;
    public static Integer GUIDE_2C_ITEM_HEIGHT;
    public static Integer GUIDE_2E_WIDTH;
    public static Integer GUIDE_2E_HEIGHT;
    public static Integer GUIDE_2G_WIDTH;
    public static Integer GUIDE_2G_HEIGHT;
    public static Integer GUIDE_2DF_WIDTH;
    public static Integer GUIDE_2DF_HEIGHT;

    /**
     * Event, directory and content sizes, set and scaled in the same way as the fields above.
     */
    public static Integer EVENT_4B_WIDTH;
    public static Integer EVENT_4B_HEIGHT;
    public static Integer EVENT_4A_WIDTH;
    public static Integer EVENT_4A_HEIGHT;
    public static Integer EVENT_4A_HEIGHT_TOTAL;
    public static Integer DIRECTORY_5D_WIDTH;
    public static Integer DIRECTORY_5D_HEIGHT;
    public static Integer DIRECTORY_5D_SHOP_WIDTH;
    public static Integer DIRECTORY_5D_SHOP_HEIGHT;
    public static Integer CONTENT_7A_WIDTH;
    public static Integer CONTENT_7A_HEIGHT;
    public static Integer CONTENT_7B_WIDTH;
    public static Integer CONTENT_7B_HEIGHT;
    public static Integer CONTENT_7C_WIDTH;
    public static Integer CONTENT_7C_HEIGHT;
    public static Integer CONTENT_6B_WIDTH;
    public static Integer CONTENT_6B_HEIGHT;
    public static Integer CONTENT_6C_WIDTH;
    public static Integer CONTENT_6C_HEIGHT;
    public static Integer CONTENT_6D_WIDTH;
    public static Integer CONTENT_6D_HEIGHT;


    /**
     * Every call overwrites all static fields, so the last Screen constructed decides the values
     * seen everywhere.
     */
    public Screen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // Reads the display's dimensions into size through the window manager obtained from
        // context.
        display.getSize(size);

        // RESIZE_FACTOR is set to 1 before the base values are assigned, and recomputed from
        // HEIGHT after them.
        RESIZE_FACTOR = 1f;
        // The starting width and height are the fixed base values, not the size read from the
        // display.
        WIDTH = 1080;
        HEIGHT = 1920;

        Log.i(LOG_TAG, "DEV WIDTH: " + WIDTH);
        Log.i(LOG_TAG, "DEV HEIGHT: " + HEIGHT);

        LOGO_WIDTH = 540;
        LOGO_HEIGHT = 260;
        LOGO_WEATHER_WIDTH = 50;
        LOGO_WEATHER_HEIGHT = 50;
        WIDGET_WIDTH = 540;
        WIDGET_HEIGHT = 260;
        MENU_WIDTH = 180;
        MENU_HEIGHT = 195;
        HOME_1D_WIDTH = 1080;
        HOME_1D_HEIGHT = 65;
        HOME_1D_FONT_SIZE = 20;
        HOME_1E_WIDTH = 1080;
        HOME_1E_HEIGHT = 1400;
        GUIDE_2C_ITEM_WIDTH = 480;
        GUIDE_2C_ITEM_HEIGHT = 165;
        GUIDE_2E_WIDTH = 540;
        GUIDE_2E_HEIGHT = 575;
        GUIDE_2G_WIDTH = 540;
        GUIDE_2G_HEIGHT = 700;
        GUIDE_2DF_WIDTH = 540;
        GUIDE_2DF_HEIGHT = 40;

        EVENT_4B_WIDTH = 900;
        EVENT_4B_HEIGHT = 1200;
        EVENT_4A_WIDTH = 180;
        EVENT_4A_HEIGHT = 60;
        EVENT_4A_HEIGHT_TOTAL = 1150;
        DIRECTORY_5D_WIDTH = 1080;
        DIRECTORY_5D_HEIGHT = 1105;
        DIRECTORY_5D_SHOP_WIDTH = 350;
        DIRECTORY_5D_SHOP_HEIGHT = 358;
        CONTENT_7A_WIDTH = 1080;
        CONTENT_7A_HEIGHT = 765;
        CONTENT_7B_WIDTH = 540;
        CONTENT_7B_HEIGHT = 700;
        CONTENT_7C_WIDTH = 540;
        CONTENT_7C_HEIGHT = 700;
        CONTENT_6B_WIDTH = 1080;
        CONTENT_6B_HEIGHT = 685;
        CONTENT_6C_WIDTH = 540;
        CONTENT_6C_HEIGHT = 700;
        CONTENT_6D_WIDTH = 540;
        CONTENT_6D_HEIGHT = 700;

        // Scale the layout sizes relative to a 1920 px high screen
        RESIZE_FACTOR = HEIGHT / 1920f;
        // With HEIGHT at 1920, the factor is 1920 / 1920f = 1, so this branch is skipped and every
        // field keeps its base value. For any other factor, say HEIGHT 1280, the factor is 1280 /
        // 1920f ≈ 0.6667 and each size is scaled: LOGO_WIDTH 540 becomes 360, and HOME_1D_HEIGHT
        // 65 becomes 43 after truncating 43.33.
        if (RESIZE_FACTOR != 1) {
            // WIDTH is derived from the 1080 base rather than read back, which keeps the 9:16
            // proportion; at factor 0.6667 it becomes 720.
            WIDTH = (int) (1080 * RESIZE_FACTOR);
            // HEIGHT is recomputed from the factor, so it matches the value the factor came from,
            // up to float rounding.
            HEIGHT = (int) (RESIZE_FACTOR * 1920);
            LOGO_WIDTH = (int) (LOGO_WIDTH * RESIZE_FACTOR);
            LOGO_HEIGHT = (int) (LOGO_HEIGHT * RESIZE_FACTOR);
            LOGO_WEATHER_WIDTH = (int) (LOGO_WEATHER_WIDTH * RESIZE_FACTOR);
            LOGO_WEATHER_HEIGHT = (int) (LOGO_WEATHER_HEIGHT * RESIZE_FACTOR);
            WIDGET_WIDTH = (int) (WIDGET_WIDTH * RESIZE_FACTOR);
            WIDGET_HEIGHT = (int) (WIDGET_HEIGHT * RESIZE_FACTOR);
            MENU_WIDTH = (int) (MENU_WIDTH * RESIZE_FACTOR);
            MENU_HEIGHT = (int) (MENU_HEIGHT * RESIZE_FACTOR);
            HOME_1D_WIDTH = (int) (HOME_1D_WIDTH * RESIZE_FACTOR);
            HOME_1D_HEIGHT = (int) (HOME_1D_HEIGHT * RESIZE_FACTOR);
            // The font size is scaled like the dimensions: 20 at factor 0.6667 becomes 13.
            HOME_1D_FONT_SIZE = (int) (HOME_1D_FONT_SIZE * RESIZE_FACTOR);
            HOME_1E_WIDTH = (int) (HOME_1E_WIDTH * RESIZE_FACTOR);
            HOME_1E_HEIGHT = (int) (HOME_1E_HEIGHT * RESIZE_FACTOR);
            GUIDE_2C_ITEM_WIDTH = (int) (GUIDE_2C_ITEM_WIDTH * RESIZE_FACTOR);
            GUIDE_2C_ITEM_HEIGHT = (int) (GUIDE_2C_ITEM_HEIGHT * RESIZE_FACTOR);
            GUIDE_2E_WIDTH = (int) (GUIDE_2E_WIDTH * RESIZE_FACTOR);
            GUIDE_2E_HEIGHT = (int) (GUIDE_2E_HEIGHT * RESIZE_FACTOR);
            GUIDE_2G_WIDTH = (int) (GUIDE_2G_WIDTH * RESIZE_FACTOR);
            GUIDE_2G_HEIGHT = (int) (GUIDE_2G_HEIGHT * RESIZE_FACTOR);
            GUIDE_2DF_WIDTH = (int) (GUIDE_2DF_WIDTH * RESIZE_FACTOR);
            GUIDE_2DF_HEIGHT = (int) (GUIDE_2DF_WIDTH * RESIZE_FACTOR);
            EVENT_4A_WIDTH = (int) (EVENT_4A_WIDTH * RESIZE_FACTOR);
            EVENT_4A_HEIGHT = (int) (EVENT_4A_HEIGHT * RESIZE_FACTOR);
            // The total is scaled on its own rather than rebuilt from EVENT_4A_HEIGHT, so it stays
            // 1150 times the factor.
            EVENT_4A_HEIGHT_TOTAL = (int) (EVENT_4A_HEIGHT_TOTAL * RESIZE_FACTOR);
            EVENT_4B_WIDTH = (int) (EVENT_4B_WIDTH * RESIZE_FACTOR);
            EVENT_4B_HEIGHT = (int) (EVENT_4B_HEIGHT * RESIZE_FACTOR);
            DIRECTORY_5D_WIDTH = (int) (DIRECTORY_5D_WIDTH * RESIZE_FACTOR);
            DIRECTORY_5D_HEIGHT = (int) (DIRECTORY_5D_HEIGHT * RESIZE_FACTOR);
            DIRECTORY_5D_SHOP_WIDTH = (int) (DIRECTORY_5D_SHOP_WIDTH * RESIZE_FACTOR);
            DIRECTORY_5D_SHOP_HEIGHT = (int) (DIRECTORY_5D_SHOP_HEIGHT * RESIZE_FACTOR);
            CONTENT_7A_WIDTH = (int) (CONTENT_7A_WIDTH * RESIZE_FACTOR);
            CONTENT_7A_HEIGHT = (int) (CONTENT_7A_HEIGHT * RESIZE_FACTOR);
            CONTENT_7B_WIDTH = (int) (CONTENT_7B_WIDTH * RESIZE_FACTOR);
            CONTENT_7B_HEIGHT = (int) (CONTENT_7B_HEIGHT * RESIZE_FACTOR);
            CONTENT_7C_WIDTH = (int) (CONTENT_7C_WIDTH * RESIZE_FACTOR);
            CONTENT_7C_HEIGHT = (int) (CONTENT_7C_HEIGHT * RESIZE_FACTOR);
            CONTENT_6B_WIDTH = (int) (CONTENT_7A_WIDTH * RESIZE_FACTOR);
            CONTENT_6B_HEIGHT = (int) (CONTENT_7A_HEIGHT * RESIZE_FACTOR);
            CONTENT_6C_WIDTH = (int) (CONTENT_7B_WIDTH * RESIZE_FACTOR);
            CONTENT_6C_HEIGHT = (int) (CONTENT_7B_HEIGHT * RESIZE_FACTOR);
            CONTENT_6D_WIDTH = (int) (CONTENT_7C_WIDTH * RESIZE_FACTOR);
            CONTENT_6D_HEIGHT = (int) (CONTENT_7C_HEIGHT * RESIZE_FACTOR);
        }

        // Logged after any scaling, so these lines show the final values, unlike the DEV lines
        // logged before.
        Log.i(LOG_TAG, "Resize Factor: " + RESIZE_FACTOR);
        Log.i(LOG_TAG, "WIDTH: " + WIDTH);
        Log.i(LOG_TAG, "HEIGHT: " + HEIGHT);
    }
}
