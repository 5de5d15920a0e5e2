package com.valvoto.fmt_mall_haile_h;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.valvoto.mall.AppManager;
import cn.valvoto.mall.h.activity.ShoppingGuideActivity;

import java.util.ArrayList;

/**
 * Shopping guide tab: hosts ShoppingGuideActivity and the maps it opens through the local
 * activity manager, showing one view at a time.
 */
public class ShoppingGuideGroupTab extends ActivityGroup {

	public static ShoppingGuideGroupTab group;
	/** The views shown in this tab, the root first. */
	private ArrayList<View> history = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		AppManager.getAppManager().addActivity(this);
		// The root is started once only; restarting it on resume would drop an open map.
		Intent intent = new Intent(this, ShoppingGuideActivity.class);
		replaceView(getLocalActivityManager().startActivity("ShoppingGuideActivity", intent).getDecorView());
	}

	/**
	 * Shows v (an embedded activity's decor view) on top of the views shown before.
	 */
	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	/**
	 * Shows the previous view again; does nothing at the root.
	 */
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		}
	}

	/**
	 * An embedded map that calls finish() goes back instead of closing the tab.
	 */
	@Override
	public void finishFromChild(Activity child) {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
