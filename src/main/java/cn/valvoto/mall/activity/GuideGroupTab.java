/*
 * Hosts ShoppingGuideActivity as embedded content of this ActivityGroup. onCreate publishes the
 * instance in the static group field and registers with AppManager. Each onResume restarts the
 * child under a fixed id with CLEAR_TOP and shows its decor view. Back presses are also forwarded
 * to the current child, and onDestroy unregisters.
 */
package cn.valvoto.mall.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.valvoto.mall.AppManager;

public class GuideGroupTab extends ActivityGroup{

	public static ActivityGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		//加入AppManager
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, ShoppingGuideActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = group.getLocalActivityManager().startActivity("ShoppingGuideActivity", intent);
		//window.getDecorView()是 Activity 当做Tab的核心作用
		View view = window.getDecorView();
		group.setContentView(view);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
