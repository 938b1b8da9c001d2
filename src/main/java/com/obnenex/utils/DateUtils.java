package com.obnenex.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing for lists and requests. Times from the server come as
 * "yyyy-MM-dd HH:mm:ss" (or shorter: "yyyy-MM-dd HH:mm", "yyyy-MM-dd").
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };
	private static final String[] SERVER_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/**
	 * 当前时间 in the given pattern, e.g. getNowDate("yyyy-MM-dd").
	 */
	public static String getNowDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * 今天是星期几, e.g. "星期一".
	 */
	public static String getDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Parses the text with the pattern; null when it does not match.
	 */
	public static Date stringToDate(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole days from date1 to date2: positive when date2 is later, e.g. -1 when date1 is the day
	 * after date2.
	 */
	public static int daysBetween(Date date1, Date date2) {
		return (int) Math.round((date2.getTime() - date1.getTime()) / (double) ONE_DAY);
	}

	/**
	 * A time in milliseconds in the given pattern.
	 */
	public static String getGapDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Relative time for feeds: "刚刚", "5分钟前", "3小时前" (same day), "昨天 09:30",
	 * "03-12 09:30" (this year), else "2015-03-12". Text that is no server time is returned as is.
	 */
	public static String getTime(String time) {
		Date date = parseServerTime(time);
		if (date == null) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000) {
			return diff / (60 * 1000) + "分钟前";
		}
		if (diff >= 0 && isSameDay(now, then)) {
			return diff / (60 * 60 * 1000) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(yesterday, then)) {
			return "昨天 " + format(date, "HH:mm");
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * Short date for lists: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd". Text that is no
	 * server time is returned as is.
	 */
	public static String getTime2(String time) {
		Date date = parseServerTime(time);
		if (date == null) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (isSameDay(now, then)) {
			return format(date, "HH:mm");
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format(date, "MM-dd");
		}
		return format(date, "yyyy-MM-dd");
	}

	private static Date parseServerTime(String time) {
		if (time == null) {
			return null;
		}
		String text = time.trim();
		for (String pattern : SERVER_PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			sdf.setLenient(false);
			// The whole text must be used, so "2015-03-12 09:30" does not pass as a bare date.
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(text, pos);
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
