/*
 * Terminal record with a cached instance: getTerminal loads the row for Setting.FMT_CODE once and
 * reuses it until resetTerminal clears it.
 */
package cn.valvoto.data;

import android.content.Context;

import cn.valvoto.data.source.DataSourceTerminal;
import cn.valvoto.mall.utils.Setting;

public class Terminal {
	private static Terminal terminal = null;
	
	/**
	 * A null lookup result is not cached, so each call retries the database.
	 */
	public static Terminal getTerminal(Context ctx){
		if (terminal==null){
			DataSourceTerminal ds = new DataSourceTerminal(ctx);
			terminal = ds.getByFMT(Setting.FMT_CODE);
			ds.close();
		}
		return terminal;
	}
	
	public static void resetTerminal(){
		terminal = null;
	}
	
	public Long terminal_id = null;
    public String fmt_id = "";
    public Long mall_id = null;
    public Long floor_id = null;
    public String orientation = ""; 
    public String name = "";
    public String description = "";     
    public boolean status = false;
    public String last_update = "";
	public Long location_id = null;
	public Integer idle_time = 30;
	
	/**
	 * Throws NullPointerException if terminal_id or mall_id is null, since both are dereferenced.
	 */
	@Override
	public String toString() {
		return String.format("%s , %s , %s, %s", terminal_id.toString() , fmt_id, mall_id.toString(),orientation);
	}
}
