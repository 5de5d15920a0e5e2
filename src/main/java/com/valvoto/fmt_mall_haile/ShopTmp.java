/*
 * Pairs a shop's list of path point strings with its screen region; paths starts empty and region
 * starts null.
 */
package com.valvoto.fmt_mall_haile;

import android.graphics.Region;

import java.util.ArrayList;

public class ShopTmp {
	public ArrayList<String> paths =null;
	public Region region = null;
	public ShopTmp(){
		paths = new ArrayList<String>();
	}
}
