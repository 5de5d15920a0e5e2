/*
 * Static helpers that show a toast with a short or caller-chosen duration, or open the
 * winning-result screen from any context.
 */
package com.valvoto.fmt_mall_haile;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.valvoto.mall.activity.WiningResultActivity;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void ToastMessage(Context cont, int msg) {
		// This overload takes a string resource id instead of literal text.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void ToastMessage(Context cont, String msg, int time)
	{
		Toast.makeText(cont, msg, time).show();
	}
	
	public static void showWiningResult(Context context){
        Intent intent = new Intent(context, WiningResultActivity.class);
        // Starting an activity from a non-activity context, such as the application context, needs
        // this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
}
