/*
 * Public-field record for one floor; ids start null and text fields start empty.
 */
package cn.valvoto.data;

import android.graphics.Bitmap;

public class Floor {
	public Long floor_id = null;
    public Long mall_id = null;
    public Long building_id = null;
    public Long ordering = null;
    public String floor_code = "";     
    public String description = "";     
    public String layout_file = "";
    public String main_file = "";
    public String button = "";
    public String button_active = "";
    public String update_date = "";
    public String update_by = "";
    
    /**
     * Bitmap held in memory; it stays null until a caller assigns it.
     */
    public Bitmap mBitmap;
    public Long updated = null;
    public String area = "";
    public String level = "";

}
