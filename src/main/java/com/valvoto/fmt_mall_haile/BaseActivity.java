package com.valvoto.fmt_mall_haile;

import android.app.Activity;
import android.os.Bundle;

import cn.valvoto.mall.AppManager;

/**
 * Base of the vertical activities: registers each one with the AppManager while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
