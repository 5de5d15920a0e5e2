/*
 * Public-field record of a shop: stored ids and texts, plus float x and y, an int map_y and an
 * android.graphics.Region.
 */
package cn.valvoto.data;

import android.graphics.Region;

public class Shop {

	public Long shop_id = null;
	public int map_y;
    public Long ordering;
    public float x;
    public float y;
	public Long mall_id = null;
    public Long floor_id = null;
    public Long shop_category_id = null;
    /**
     * Lot number reads "unknown" until set, unlike the empty defaults of the other text fields.
     */
    public String lot_no = "unknown";
    public String name = "";
    public String image_main = "";   
    public String description = "";
    public String image_logo = "";
    public String icon_file = "";
    public String image1_file = "";
    public String image2_file = "";
    public String image3_file = "";
    public String image4_file = "";
    public String image5_file = "";
    public String content_file_5D = "";
    public String phone = "";
    public String website = "";
    public String email = "";
    public String update_date = "";
    public String update_by = "";
    public Long location_id = null;
    public String areas = "";
    /**
     * Starts null, so code using the region must check for null first.
     */
    public Region region = null;

}
