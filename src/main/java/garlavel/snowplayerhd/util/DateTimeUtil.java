package garlavel.snowplayerhd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateTimeUtil {

	public static String convertMillisToString(long millis, String format, TimeZone timeZone, Locale locale) {
		return getStringDate(new Date(millis), format, timeZone, locale);
	}

	/**
	 * Parses the text in the default time zone; null when it does not match the format.
	 */
	public static Date convertStringToDate(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.JAPAN).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Milliseconds since the epoch of the text read in the given time zone; 0 when it does not
	 * match the format.
	 */
	public static long convertStringToTime(String text, String format, TimeZone timeZone, Locale locale) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
		simpleDateFormat.setTimeZone(timeZone);
		try {
			return simpleDateFormat.parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static Date getDateAfterDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static Date getDateAfterToday(int days) {
		return getDateAfterDate(new Date(), days);
	}

	/**
	 * The current time at the given offset from UTC, in hours, formatted.
	 */
	public static String getDateTimeStringByTimeZoneOffset(float offsetHours, String format) {
		TimeZone timeZone = new SimpleTimeZone((int) (offsetHours * 60 * 60 * 1000), "GMT" + (offsetHours >= 0 ? "+" : "") + offsetHours);
		return getStringDate(new Date(), format, timeZone, Locale.JAPAN);
	}

	public static String getStringDate(Date date, String format, TimeZone timeZone, Locale locale) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
		simpleDateFormat.setTimeZone(timeZone);
		return simpleDateFormat.format(date);
	}
}
