package com.valvoto.fmt_mall_haile;

import android.os.Environment;
import android.util.Log;

import cn.valvoto.mall.utils.DateUtil;
import cn.valvoto.mall.utils.Setting;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Appends caught exceptions and errors, with a timestamp and stack trace, to crash.log in
 * Setting.SAVE_PATH (external storage until the settings are read).
 */
public class CrashHandler {
	private static final String LOG_TAG = "CrashHandler";
	private static final String FILE_NAME = "crash.log";
	private static final CrashHandler instance = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Writes one entry to the crash log. Never throws; a failed write is only logged.
	 */
	public synchronized void saveCrashInfo2File(Throwable ex) {
		try {
			String folder = Setting.SAVE_PATH != null ? Setting.SAVE_PATH
					: Environment.getExternalStorageDirectory().getAbsolutePath();
			File dir = new File(folder);
			dir.mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, FILE_NAME), true));
			pw.println("[" + DateUtil.time() + "]");
			ex.printStackTrace(pw);
			pw.println();
			pw.close();
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Unable to save crash info: " + t);
		}
	}
}
