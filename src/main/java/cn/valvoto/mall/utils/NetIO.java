package cn.valvoto.mall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * Small network helpers: connectivity check, plain GET, URL encoding and the local address.
 */
public class NetIO {
	private static final String LOG_TAG = "NetIO";

	/**
	 * True when an active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Blocking GET. Returns the body, or "" on any failure.
	 */
	public static String simpleGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// The body is kept as sent, line breaks included.
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			in.close();
			return sb.toString();
		} catch (Exception e) {
			Log.w(LOG_TAG, "GET failed: " + url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Percent-encodes a whole URL (UTF-8), query included, keeping : / ? & = so the URL keeps its
	 * structure. Spaces become %20.
	 */
	public static String getEncodedUrl(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8")
					.replace("+", "%20")
					.replace("%3A", ":")
					.replace("%2F", "/")
					.replace("%3F", "?")
					.replace("%26", "&")
					.replace("%3D", "=");
		} catch (Exception e) {
			return url;
		}
	}

	/**
	 * First non-loopback address of this device, IPv4 or IPv6 as asked, or "" if there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress()) {
						continue;
					}
					String s = addr.getHostAddress();
					boolean isIPv4 = s.indexOf(':') < 0;
					if (useIPv4 && isIPv4) {
						return s;
					}
					if (!useIPv4 && !isIPv4) {
						// drop the zone suffix, e.g. %wlan0
						int zone = s.indexOf('%');
						return zone < 0 ? s : s.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "No IP address: " + e);
		}
		return "";
	}
}
