/*
 * Plain record for one advertisement row, with typeValue turning its ContentType into the
 * upper-case text form.
 */
package cn.valvoto.data;

public class Advertisement {
	public enum ContentType { IMAGE, VIDEO, }
	/**
	 * Returns "IMAGE" or "VIDEO" for the matching constant; a null type throws
	 * NullPointerException at the switch.
	 */
	public static String typeValue(ContentType type){
		String ret=null;
		switch (type) {
		case IMAGE:
			ret="IMAGE";
			break;
		case VIDEO:
			ret="VIDEO";
		default:
			break;
		}
		return ret;
	}
    public Integer advertisement_id;
    public String page_name;
    public Integer page_id;
    public Integer slot_id;
    public String slot_code;
    public String content_file;
    public ContentType content_type;
    public Integer terminal_id;
    public Integer duration;
    public Integer priority;
    public Boolean status;
    public Long start_date;
    public Long end_date;
    public Integer adv_group_id;
    public Long date_created;
	
}
