/*
 * Static date helpers built on SimpleDateFormat and Calendar with the default locale and time
 * zone: formatting and parsing, comparing, reading fields, shifting or setting one field, and
 * month bounds. Each add and set helper loads the date into a fresh Calendar and returns a new
 * Date from it, so the argument itself is left unchanged. The weekday-name lookups read the
 * Calendar day of week and use it to index one of three seven-entry tables.
 */
package com.android.common.lib.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EasyDateUtils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so SUNDAY (1) reads index 0 and SATURDAY (7) reads
	 * index 6; short_days and mini_days follow the same order.
	 */
	private static final String[] long_days = { "\u93c4\u71b8\u6e61\u93c3\ufffd", "\u93c4\u71b8\u6e61\u6d93\ufffd",
			"\u93c4\u71b8\u6e61\u6d5c\ufffd", "\u93c4\u71b8\u6e61\u6d93\ufffd",
			"\u93c4\u71b8\u6e61\u9365\ufffd", "\u93c4\u71b8\u6e61\u6d5c\ufffd", "\u93c4\u71b8\u6e61\u934f\ufffd" };

	private static final String[] short_days = { "\u935b\u3126\u68e9", "\u935b\u3124\u7af4", "\u935b\u3124\u7c29", "\u935b\u3124\u7b01", "\u935b\u3125\u6d13",
			"\u935b\u3124\u7c32", "\u935b\u3125\u53da" };

	private static final String[] mini_days = { "\u93c3\ufffd", "\u6d93\ufffd", "\u6d5c\ufffd", "\u6d93\ufffd", "\u9365\ufffd", "\u6d5c\ufffd", "\u934f\ufffd" };

	/**
	 * A null date gives null. A new formatter is built per call, so threads never share
	 * SimpleDateFormat state.
	 */
	public static String formatDate(Date date, String pattern) {
		String sDate = null;// 可为null
		if (date != null) {
			SimpleDateFormat sdFormat = new SimpleDateFormat(pattern,
					Locale.getDefault());
			sDate = sdFormat.format(date);
		}

		return sDate;
	}

	/**
	 * Returns null for null or empty text and also when parsing fails; the ParseException is only
	 * printed, so callers must check for null.
	 */
	public static Date parseDateString(String sDate, String pattern) {
		Date date = null;// 可为null

		if (!TextUtils.isEmpty(sDate)) {

			SimpleDateFormat sdFormat = new SimpleDateFormat(pattern, Locale
					.getDefault());

			try {
				date = sdFormat.parse(sDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	/**
	 * Both dates must be non-null. Comparing the millisecond values avoids the overflow a
	 * subtraction could hit; the result is only ever -1, 0 or 1.
	 */
	public static int compareDate(Date date1, Date date2) {
		long time1 = date1.getTime();
		long time2 = date2.getTime();

		if (time1 > time2) {
			return 1;
		} else if (time1 < time2) {
			return -1;
		} else {// ==
			return 0;
		}

	}

	/**
	 * Null gives null; otherwise getDayOfWeek yields 1..7, which maps to a table index 0..6.
	 */
	public static String getLongWeekDay(Date d) {
		String wDay = null; // 可为null

		if (d != null) {

			wDay = long_days[getDayOfWeek(d) - 1];
		}

		return wDay;
	}

	public static String getShortWeekDay(Date date) {
		String wDay = null; // 可为null

		if (date != null) {

			wDay = short_days[getDayOfWeek(date) - 1];
		}

		return wDay;
	}

	public static String getMiniWeekDay(Date date) {
		String wDay = null; // 可为null

		if (date != null) {
			wDay = mini_days[getDayOfWeek(date) - 1];
		}

		return wDay;
	}

	public static Date addHour(Date date, int amount) {
		return addDate(date, Calendar.HOUR_OF_DAY, amount);
	}

	public static Date addMinute(Date date, int amount) {
		return addDate(date, Calendar.MINUTE, amount);
	}

	/**
	 * Calendar.add carries into larger fields and clamps the day, so adding 1 to MONTH on the 31st
	 * of January lands on the last day of February, not in March.
	 */
	private static Date addDate(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);

		return cal.getTime();
	}

	public static Date addDayOfYear(Date date, int amount) {
		return addDate(date, Calendar.DAY_OF_YEAR, amount);
	}

	public static Date addMonth(Date date, int amount) {
		return addDate(date, Calendar.MONTH, amount);
	}

	public static Date addYear(Date date, int amount) {
		return addDate(date, Calendar.YEAR, amount);
	}

	/**
	 * Calendar is lenient by default, so an out-of-range value rolls over: DAY_OF_MONTH 0 gives
	 * the last day of the previous month, and MONTH 12 gives January of the next year.
	 */
	public static Date setDate(Date date, int field, int value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(field, value);

		return cal.getTime();
	}

	public static Date setDayOfYear(Date date, int dayOfYear) {
		return setDate(date, Calendar.DAY_OF_YEAR, dayOfYear);
	}

	/**
	 * month is zero-based as in Calendar, so 0 is January and 11 is December.
	 */
	public static Date setMonth(Date date, int month) {
		return setDate(date, Calendar.MONTH, month);
	}

	public static Date setDayOfMonth(Date date, int dayOfMonth) {
		return setDate(date, Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	public static Date setDayOfWeek(Date date, int dayOfWeek) {
		return setDate(date, Calendar.DAY_OF_WEEK, dayOfWeek);
	}

	public static Date setYear(Date date, int year) {
		return setDate(date, Calendar.YEAR, year);
	}

	public static int getDateField(Date date, int field) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal.get(field);

	}

	/**
	 * Zero-based like Calendar.MONTH: January returns 0.
	 */
	public static int getMonth(Date date) {
		return getDateField(date, Calendar.MONTH);
	}

	public static int getDayOfMonth(Date date) {
		return getDateField(date, Calendar.DAY_OF_MONTH);
	}

	public static int getDayOfWeek(Date date) {
		return getDateField(date, Calendar.DAY_OF_WEEK);
	}

	public static int getYear(Date date) {
		return getDateField(date, Calendar.YEAR);
	}

	public static int getDayOfYear(Date date) {
		return getDateField(date, Calendar.DAY_OF_YEAR);
	}

	public static Date getFirstDayOfMonth(Date date) {
		// Adding zero days only copies the date; setting day 1 then keeps the time of day, so the
		// result is not midnight.
		return setDayOfMonth(addDayOfYear(date, 0), 1);

	}

	/**
	 * Trace for the 31st of January: adding a month clamps to the 28th of February, day 1 gives
	 * the 1st of February, and one day back gives the 31st of January. The time of day is carried
	 * through unchanged.
	 */
	public static Date getLastDayOfMonth(Date date) {
		date = addMonth(date, 1);
		date = setDayOfMonth(date, 1);
		date = addDayOfYear(date, -1);
		return date;

	}

	/**
	 * getActualMaximum reflects the real month length, so a leap-year February gives 29 and a
	 * common one 28.
	 */
	public static int getDaysOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.getActualMaximum(Calendar.DATE);
	}

	public static Date getDateOfMonth(Date date, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Same lenient set as setDayOfMonth; a day past the month's end rolls into the next month.
		cal.set(Calendar.DATE, day);
		return cal.getTime();
	}
}
