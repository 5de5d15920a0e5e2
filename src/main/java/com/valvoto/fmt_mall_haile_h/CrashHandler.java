package com.valvoto.fmt_mall_haile_h;

/**
 * The horizontal map's crash log; writes through the vertical package's CrashHandler, so both
 * share one file.
 */
public class CrashHandler {
	/**
	 * One eager instance. The constructor is private, so getInstance is the only way in.
	 */
	private static final CrashHandler instance = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Appends a timestamp and the stack trace to the crash log. Never throws.
	 */
	public void saveCrashInfo2File(Throwable ex) {
		// Delegating means both orientations append to the same file.
		com.valvoto.fmt_mall_haile.CrashHandler.getInstance().saveCrashInfo2File(ex);
	}
}
