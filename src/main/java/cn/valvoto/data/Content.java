/*
 * Holds one content item for a page slot, with typeValue giving the text form of its type and
 * toString giving a short log label.
 */
package cn.valvoto.data;

public class Content {
	public enum ContentType {IMAGE, VIDEO,IMG }
	/**
	 * Defaults to IMAGE when no type is set.
	 */
	public ContentType content_type = ContentType.IMAGE;	
	public String action_click;
    public Integer content_id;
    public String page_name;
    public Integer page_id;
    public Integer slot_id;
    public String slot_code;
    public String content_text;
    public String content_file;
    public String ref_type;
    public Integer ref_type_id;
    public Integer terminal_id;
    public Boolean status;
	public Integer duration;
    public Integer priority;
    public String url;
    public Integer sub_page_id;
    public String start_date;
    public String end_date;

	/**
	 * IMG and IMAGE both map to "IMAGE", and VIDEO gives "VIDEO"; a null argument throws
	 * NullPointerException.
	 */
	public static String typeValue(ContentType content_type) {
		String ret = null;
		switch (content_type) {
		case IMAGE:
		case IMG:
			ret = "IMAGE";
			break;
		case VIDEO:
			ret = "VIDEO";
		default:
			break;
		}
		return ret;
	}

	@Override
	public String toString() {
		return "id:" + content_id + " slot:" + slot_code + " " + ref_type
				+ ":" + ref_type_id;
	}

}
