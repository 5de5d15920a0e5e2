/*
 * Starts one background update per start command, but only while the device is online. The static
 * runId counts start commands for the process, labels the log lines and is passed to the task.
 * Binding is not supported.
 */
package cn.valvoto.data.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.utils.NetIO;

public class UpdateService extends Service {
	/**
	 * Incremented before the online check, so starts while offline also use up an id.
	 */
	public static Integer runId = 0;
	@Override
	public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		Log.i("SERV", "Service Created");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The service is no longer used and is being destroyed
		Log.i("SERV", "Service " + runId + " Ended");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		runId++;
	    if (NetIO.isOnline(getApplicationContext())){
	    	Log.i("SERV", "Service " + runId + " Running");
	    	Log.i("SERV", "Start UpdateTask " + runId + " Running");
	    	try{
	    		UpdateTask u = new UpdateTask();
	    		// Both fields must be set before execute because doInBackground reads them.
	    		u.c = getApplicationContext();
				u.appContent = (MallApp) getApplication();
	    		u.execute(runId.toString());
	    	}catch(Exception e){
	    		Log.w("UPDATE SERVICE", "Unable to execute Updatetask()" + e.getMessage());
	    	}
	    }else{
	    	Log.i("SERV", "Service " + runId + " No Network");
	    }
	    // Returns the restart mode that Service uses by default.
	    return super.onStartCommand(intent, flags, startId);
	}

}
