// Stand-in for microlog4android's LoggerFactory (the library is not served by any registry);
// written from this app's calls only: getLogger().
package com.google.code.microlog4android;

/**
 * Hands out the one Logger this app uses.
 */
public class LoggerFactory {
	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}
}
