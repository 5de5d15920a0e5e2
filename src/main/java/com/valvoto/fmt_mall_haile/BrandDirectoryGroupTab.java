package com.valvoto.fmt_mall_haile;

import android.os.Bundle;

import cn.valvoto.mall.activity.BrandDirectoryActivity;

/**
 * Brand directory tab: hosts BrandDirectoryActivity and the maps it opens.
 */
public class BrandDirectoryGroupTab extends GroupTab {

	public static BrandDirectoryGroupTab group;

	public BrandDirectoryGroupTab() {
		super(BrandDirectoryActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		group = this;
		super.onCreate(savedInstanceState);
	}
}
