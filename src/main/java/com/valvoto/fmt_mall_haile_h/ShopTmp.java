/*
 * Holds a shop's hit-test region with its list of path strings.
 */
package com.valvoto.fmt_mall_haile_h;

import android.graphics.Region;

import java.util.ArrayList;

public class ShopTmp {
	public Region region ;

	public ArrayList<String> paths = new ArrayList<String>();
}
