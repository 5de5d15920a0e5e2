/*
 * Mall record with a process-wide cached instance: getMall loads the row matching
 * Setting.MALL_CODE from the local database once and reuses it until resetMall clears the cache.
 */
package cn.valvoto.data;

import android.content.Context;

import cn.valvoto.data.source.DataSourceMall;
import cn.valvoto.mall.utils.Setting;

public class Mall {
	private static Mall mall = null;
	
	/**
	 * If the lookup returns null, the cache stays empty, so each later call queries again; the
	 * data source is closed right after the single read.
	 */
	public static Mall getMall(Context ctx){
		if (mall==null){
			// Load the mall from the local database
			DataSourceMall ds = new DataSourceMall(ctx);
			mall = ds.getByCode(Setting.MALL_CODE);
			ds.close();
		}
		return mall;
	}
	
	/**
	 * The next getMall after this reads the database again.
	 */
	public static void resetMall(){
		mall = null;
	}
	
	public Long mall_id = null;
	public String mall_code = "";
	public String name;
	public String description;
	public String mall_logo;
	public String splash_file  = "";
	public String splash_type  = "";
	public Integer splash_timeout = 10;
	public Integer idle_time = 30;
	public String terminal_icon_default = "";
	public String terminal_icon_selected = "";
	public String menu_background = "";
    public String menu_home = "";
    public String menu_shopdir = "";
    public String menu_floormap = "";
    public String top_header = "";
    public String menu_promotion = "";
    public String menu_event = "";
    public String menu_feedback = "";    
    public String icon_current_location = "";
    public String ticker_color = "#000000";
    public String password = "p45swo7d"+Setting.MALL_CODE;
    public String last_update = "";

}
