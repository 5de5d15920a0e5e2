package cn.valvoto.data;

/**
 * Current weather for one city: the condition, the day's temperature range in Kelvin, and the
 * place it was reported for.
 */
public class Weather {

	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();
	public Location location = new Location();

	public static class CurrentCondition {
		private String condition;
		private String descr;
		private String icon;

		/**
		 * The service's short condition name, e.g. "Clouds".
		 */
		public String getCondition() {
			return condition;
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}

		/**
		 * Localized description for display.
		 */
		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}

		/**
		 * Icon file name, e.g. "04d.png".
		 */
		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/**
	 * Temperatures in Kelvin.
	 */
	public static class Temperature {
		private float minTemp;
		private float maxTemp;

		public float getMinTemp() {
			return minTemp;
		}

		public void setMinTemp(float minTemp) {
			this.minTemp = minTemp;
		}

		public float getMaxTemp() {
			return maxTemp;
		}

		public void setMaxTemp(float maxTemp) {
			this.maxTemp = maxTemp;
		}
	}

	/**
	 * Not the entity cn.valvoto.data.Location: only the reported city and country.
	 */
	public static class Location {
		private String city;
		private String country;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}
	}
}
