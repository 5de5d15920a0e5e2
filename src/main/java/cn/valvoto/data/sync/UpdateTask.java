/*
 * Runs one data sync off the main thread. doInBackground builds a DataSync from the supplied
 * context and app and loads JSON from the API; only when jsonCorrect passes does it save the JSON
 * to a file and write it into the database. The static executed flag is true while doInBackground
 * runs and is reset in finally. c and appContent must be set before execute.
 */
package cn.valvoto.data.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.valvoto.mall.MallApp;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class UpdateTask extends AsyncTask<String, Void, String> {
	public Context c;
	private static final String LOG_TAG = "SERV";
	/**
	 * Static and shared by all tasks; here it is only read in the onPreExecute log.
	 */
	public static boolean executed = false;


	private static final Logger logger = LoggerFactory.getLogger();
	public MallApp appContent;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i(LOG_TAG, "Update task pre exe. " + executed);
	}
	@Override
	protected String doInBackground(String... args) {
		// The caller's run id, used only for logging.
		String svc_id = args[0];
		Log.i(LOG_TAG, "Update task running. " + svc_id);
		executed = true;
        try {
			DataSync d = new DataSync(c);
			d.appContent = appContent;
			Log.d(LOG_TAG, "Load json data from API");
        	d.load_json();
			if (d.jsonCorrect()){
				d.jsonFileSave();
				logger.debug("downJson 写入文件成功");
				logger.debug("downJson 开始写入数据库！");
				d.updateDatabase(d.json);
				logger.debug("downJson 写入数据库成功！");
			}
        	// Runs whether or not the JSON passed the check, but is skipped when an exception is
        	// thrown first.
        	d.clearData();
        } catch (final Throwable t) {
        		      	
             t.printStackTrace();           
        } finally {
        	executed = false;
        }
		// The result is always empty, so onPostExecute logs "Task completed" with nothing
		// appended.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result); 
		Log.i(LOG_TAG, "Task completed" + result);
	}
}
