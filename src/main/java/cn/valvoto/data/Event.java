/*
 * Public-field record of a mall event; start and end default to 0, and iv holds a Bitmap kept
 * alongside image_main.
 */
package cn.valvoto.data;

import android.graphics.Bitmap;

public class Event {
	public Long event_id = null;
	public Long mall_id = null;	
	public Long shop_id;   
	public String name = "";      
	public String description = "";      
	public Long start  = (long) 0;      
	public Long end =  (long) 0;    
	public String image_main = ""; 
    public Bitmap iv = null;

}
