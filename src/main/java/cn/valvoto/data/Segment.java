/*
 * Public-field record of one line segment on a floor, from (x_start, y_start) to (x_end, y_end).
 */
package cn.valvoto.data;

public class Segment {
	
	public Long segment_id = null;
	public Long mall_id = null;
	public Long building_id = null;
	public Long floor_id = null;
	public String segment_code = "";
	public Integer x_start = null;
	public Integer y_start = null;
	public Integer x_end = null;
	public Integer y_end = null;

}
