package com.valvoto.fmt_mall_haile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date comparison for "yyyy-MM-dd HH:mm:ss" strings.
 */
public class dateUtil {

	/**
	 * 1 if date1 is later than date2, -1 if earlier, 0 if equal. An empty, missing or unparsable
	 * date gives 0.
	 */
	public static int compare_date(String date1, String date2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			Date d1 = df.parse(date1);
			Date d2 = df.parse(date2);
			return d1.compareTo(d2);
		} catch (Exception e) {
			return 0;
		}
	}
}
