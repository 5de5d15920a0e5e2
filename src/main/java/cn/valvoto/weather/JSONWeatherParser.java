package cn.valvoto.weather;

import android.content.res.Resources;

import cn.valvoto.data.Weather;
import cn.valvoto.mall.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads OpenWeatherMap's current-weather JSON into a Weather.
 */
public class JSONWeatherParser {

	/**
	 * Fills condition, description (localized through res where the condition is known, else the
	 * service's own text), icon file name, min/max temperature in Kelvin, city and country.
	 */
	public static Weather getWeather(String data, Resources res) throws JSONException {
		Weather weather = new Weather();
		JSONObject jObj = new JSONObject(data);

		JSONObject jWeather = jObj.getJSONArray("weather").getJSONObject(0);
		String main = jWeather.getString("main");
		weather.currentCondition.setCondition(main);
		int descrId = getDescrId(main);
		if (descrId != 0) {
			weather.currentCondition.setDescr(res.getString(descrId));
		} else {
			weather.currentCondition.setDescr(jWeather.optString("description"));
		}
		// the icon URL is IMG_URL + this file name
		weather.currentCondition.setIcon(jWeather.getString("icon") + ".png");

		JSONObject mainObj = jObj.getJSONObject("main");
		weather.temperature.setMinTemp((float) mainObj.getDouble("temp_min"));
		weather.temperature.setMaxTemp((float) mainObj.getDouble("temp_max"));

		weather.location.setCity(jObj.optString("name"));
		JSONObject sys = jObj.optJSONObject("sys");
		weather.location.setCountry(sys != null ? sys.optString("country") : "");
		return weather;
	}

	/**
	 * String resource for the service's condition name, or 0 if there is none.
	 */
	private static int getDescrId(String main) {
		switch (main) {
		case "Clear":
			return R.string.weather_clear;
		case "Clouds":
			return R.string.weather_clouds;
		case "Rain":
			return R.string.weather_rain;
		case "Drizzle":
			return R.string.weather_drizzle;
		case "Snow":
			return R.string.weather_snow;
		case "Thunderstorm":
			return R.string.weather_thunderstorm;
		case "Mist":
			return R.string.weather_mist;
		case "Fog":
			return R.string.weather_fog;
		case "Haze":
			return R.string.weather_haze;
		default:
			return 0;
		}
	}
}
