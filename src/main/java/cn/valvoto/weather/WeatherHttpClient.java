package cn.valvoto.weather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.valvoto.mall.utils.NetIO;

/**
 * Fetches the current-weather JSON of a city from OpenWeatherMap.
 */
public class WeatherHttpClient {
	private static final String BASE_URL = "http://api.openweathermap.org/data/2.5/weather?q=";

	/**
	 * Blocking GET of the city's current weather. Returns the JSON text, or "" on failure.
	 */
	public String getWeatherData(String city) {
		try {
			return NetIO.simpleGet(BASE_URL + URLEncoder.encode(city, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
