/*
 * Public-field record of one mall facility, with null ids and empty-string defaults for its text
 * fields.
 */
package cn.valvoto.data;

public class Facility {
	public Long facility_id = null;
	public Long mall_id = null;
	public String name = "";
	public String description = "";
	public String update_date = "";
	public String update_by = "";
	public String icon_default = "";
	public String icon_selected = "";

}
