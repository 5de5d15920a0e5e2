/*
 * Static helpers that format, parse and compute wall-clock times, either as milliseconds or as
 * strings in the yyyy-MM-dd HH:mm:ss pattern, using the device's default time zone.
 */
package cn.valvoto.mall.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Shared Calendar reused by getTodayStartMilis; it is created on the first call and reset from
     * the current time on each call.
     */
    @SuppressLint("SimpleDateFormat")
    public static Calendar today;

    /**
     * 時間文字列
     *
     * @return 時間文字列
     */
    public static String YYYYMMddHHmmss() {

        // Same pattern and output as time(); a new SimpleDateFormat is built on each call rather
        // than shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        return sdf.format(nowDate);
    }

    /**
     * 時間を長整数として取得
     *
     * @return 時間
     */
    public static long getTimeAndMilis() {

        Calendar lCDateTime = Calendar.getInstance();
        return lCDateTime.getTimeInMillis();
    }

    /**
     * 時間を文字列として取得
     *
     * @return 時間
     */
    public static String time() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        return sdf.format(nowDate);
    }

    /**
     * 時間を文字列として取得
     *
     * @return 時間
     */
    public static String time(long milis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date(milis);
        return sdf.format(nowDate);
    }

    /**
     * 時間のミリ秒数を取得
     *
     * @return 時間のミリ秒数
     */
    public static long getMilis(String time) {
        // Stays 0 when parsing fails, so a caller cannot tell a bad string from the epoch itself.
        long milis = 0;
        try {
            milis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milis;
    }

    /**
     * 今日の開始時間のミリ秒数を取得
     *
     * @return 開始時間のミリ秒数
     */
    public static Long getTodayStartMilis() {
        // Truncates the current time to the start of the day in the default time zone by zeroing
        // milliseconds, seconds, minutes and hours.
        if (today == null) today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        return today.getTimeInMillis();
    }


    /**
     * 時間数をミリ秒数に変換
     *
     * @return ミリ秒数
     */
    public static Long hourToMilis(int hour) {
        // The 1000L literal makes the product long, which avoids int overflow; 2 hours gives 1000
        // × 60 × 60 × 2 = 7,200,000.
        return 1000L * 60 * 60 * hour;
    }
}
