/*
 * Public-field record placing an item on a floor: its ids link it to a mall, building and floor,
 * and position_x/position_y give its coordinates.
 */
package cn.valvoto.data;

public class Location {
	public Long location_id = null;
    public String location_code = "";
    public Long item_id = null;
    public Long location_type_id = null;
    public Long mall_id = null;
    public Long building_id = null;
    public Long floor_id = null;
    public Long position_x = null; // x
    public Long position_y = null; // y
    public String lot_no = "";
    public String update_date = "";
    public String update_by = "";
}
