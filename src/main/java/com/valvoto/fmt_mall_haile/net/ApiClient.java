package com.valvoto.fmt_mall_haile.net;

import cn.valvoto.data.sync.DownloadClient;
import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.utils.NetIO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls to the mall API: the data document, click uploads and file downloads.
 */
public class ApiClient {
	private static final int TIMEOUT = 30000;

	/**
	 * GET of the (already encoded) data URL. Returns the body, or "" on any failure.
	 */
	public static String getJsonData(MallApp appContext, String url) {
		return NetIO.simpleGet(url);
	}

	/**
	 * POSTs params as form fields (application/x-www-form-urlencoded, UTF-8) and returns the
	 * response body. A null value is sent empty.
	 */
	public static String clickHttp(MallApp appContext, String url, Map<String, Object> params)
			throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// The separator goes only between pairs, so empty params send an empty body.
			if (form.length() > 0) {
				form.append("&");
			}
			Object value = entry.getValue();
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		// URLEncoder output is ASCII, so the byte count equals the character count.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sets Content-Length from the byte count and streams without buffering the body.
			// Writing more or fewer bytes than this fails the request.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			// The body must be fully written and closed before the response can be read.
			os.close();
			// HttpURLConnection throws IOException from getInputStream for an error status, so a
			// 4xx or 5xx reaches the caller as an exception.
			return readBody(conn);
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}

	/**
	 * Saves url as folder + fileName (folder ends with a separator) through DownloadClient.
	 */
	public static void downfile(MallApp appContext, String url, String folder, String fileName) {
		new DownloadClient(url, folder, fileName);
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}
}
