package com.valvoto.fmt_mall_haile;

import android.os.Bundle;

import cn.valvoto.mall.activity.ShoppingGuideActivity;

/**
 * Shopping guide tab: hosts ShoppingGuideActivity and the maps it opens.
 */
public class ShoppingGuideGroupTab extends GroupTab {

	public static ShoppingGuideGroupTab group;

	public ShoppingGuideGroupTab() {
		super(ShoppingGuideActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		group = this;
		super.onCreate(savedInstanceState);
	}
}
