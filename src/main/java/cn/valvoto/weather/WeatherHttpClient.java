package cn.valvoto.weather;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the current-weather JSON of a city from OpenWeatherMap.
 */
public class WeatherHttpClient {
	private static final String LOG_TAG = "WeatherHttpClient";
	private static final String BASE_URL = "http://api.openweathermap.org/data/2.5/weather?q=";

	/**
	 * Blocking GET of the city's current weather. Returns the JSON text, or null on failure.
	 */
	public String getWeatherData(String city) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(BASE_URL + URLEncoder.encode(city, "UTF-8"))
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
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
			Log.w(LOG_TAG, "Weather request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
