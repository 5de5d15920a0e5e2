/*
 * Opens the app's splash activity once the device reports that booting has finished; every
 * broadcast is logged, and any other action is ignored.
 */
package cn.valvoto.mall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnReboot extends BroadcastReceiver {
    private String TAG = "Receiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Receiving broadcast");
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

            Intent startIntent = new Intent();
            startIntent.setClassName("cn.valvoto.mall", "cn.valvoto.mall.activity.SplashActivity");
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }
}
