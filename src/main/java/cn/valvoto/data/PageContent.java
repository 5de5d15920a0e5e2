/*
 * Public-field record of one slot's content on a page for a terminal; every field starts null.
 */
package cn.valvoto.data;

public class PageContent {
    public Integer page_content_id;
    public Integer page_id;
    public Integer slot_id;
    public String content;
    public String status;
    public String user_created;
    public String date_created;
    public String date_modified;
    public String user_modified;
	public String terminal_id;
	
}
