package com.valvoto.fmt_mall_haile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.valvoto.mall.AppManager;

import java.util.ArrayList;

/**
 * A menu tab that hosts its root activity and the maps it opens through the local activity
 * manager, showing one view at a time.
 */
public abstract class GroupTab extends ActivityGroup {

	/** The root activity, started inside once. */
	private Class<? extends Activity> root;
	/** The views shown in this tab, the root first. */
	private ArrayList<View> history = new ArrayList<View>();

	protected GroupTab(Class<? extends Activity> root) {
		this.root = root;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The root is started once only; restarting it on resume would drop an open map.
		Intent intent = new Intent(this, root);
		replaceView(getLocalActivityManager().startActivity(root.getSimpleName(), intent).getDecorView());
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
