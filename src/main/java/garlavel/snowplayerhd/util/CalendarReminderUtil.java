/*
 * Keeps program reminders in a local calendar owned by the app. addCalendarEvent finds or creates
 * that calendar, inserts an event for the program and then adds an alert reminder to it. An event
 * is matched to a program by calendar id, title, channel name as location, and start time in
 * milliseconds. deleteCalendarEvent and selectCalendarEvent therefore find an event only while
 * those four values are unchanged. All access goes through the platform calendar provider, which
 * requires the calendar read and write permissions.
 */
package garlavel.snowplayerhd.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.DynamicSetting;

/**
 * Reminders of booked programs as events of the app's own local calendar: the program's title,
 * its channel as location, an alert DynamicSetting.TIME_APPOITMENT_REMINDER before the start.
 */
public class CalendarReminderUtil {

	public static final String TAG = CalendarReminderUtil.class.getName();

	/**
	 * The package name serves as the calendar's name, account name and owner, and it is the key
	 * findCalendar searches by.
	 */
	private static final String CALENDAR_ACCOUNT_NAME = DynamicSetting.APP_PACKAGENAME;

	public static void addCalendarEvent(Context context, Program program) {
		// The lookup comes first, so repeated bookings share one calendar instead of each creating
		// its own.
		long calendarId = findCalendar(context);
		if (calendarId < 0) {
			calendarId = createCalendar(context);
		}
		// Both the lookup and the creation failed, so no event is written.
		if (calendarId < 0) {
			return;
		}

		// Program times are in seconds and the provider expects milliseconds; the 1000L makes the
		// product a long.
		long start = program.getProgramPlayingTime() * 1000L;
		// If there is neither an end time nor a later next program, the end stays equal to the
		// start and the event has zero length.
		long end = start;
		if (program.getProgramEndTime() > program.getProgramPlayingTime()) {
			end = program.getProgramEndTime() * 1000L;
		} else {
			// Without a valid end time, the event ends when the next program starts: a 20:00
			// program followed by one at 20:30 gets a 30-minute event.
			Program next = BusinessUtil.findNextProgram(program);
			if (next != null && next.getProgramPlayingTime() > program.getProgramPlayingTime()) {
				end = next.getProgramPlayingTime() * 1000L;
			}
		}

		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		event.put(CalendarContract.Events.TITLE, program.getTitle());
		event.put(CalendarContract.Events.DESCRIPTION, program.getContent());
		event.put(CalendarContract.Events.EVENT_LOCATION, program.getChannel().getChannelName());
		event.put(CalendarContract.Events.DTSTART, start);
		event.put(CalendarContract.Events.DTEND, end);
		event.put(CalendarContract.Events.HAS_ALARM, 1);
		// The provider requires a time zone on timed events, so the zone used for program times is
		// reused here.
		event.put(CalendarContract.Events.EVENT_TIMEZONE, DynamicSetting.TIMEZONE_PROGRAM_DISPLAYTIME);
		Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
		// insert returns null when the provider refuses the row, and then no reminder is added.
		if (eventUri == null) {
			Log.e(TAG, "no event added for " + program.getTitle());
			return;
		}

		ContentValues reminder = new ContentValues();
		// The new event's id is the last path segment of the returned URI.
		reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
		// The setting is in milliseconds and the reminder column takes minutes, so a setting of
		// 600000 gives an alert 10 minutes before the start.
		reminder.put(CalendarContract.Reminders.MINUTES, DynamicSetting.TIME_APPOITMENT_REMINDER / (60 * 1000));
		reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
	}

	/**
	 * Deletes the program's events (the provider drops their reminders with them).
	 */
	public static void deleteCalendarEvent(Context context, Program program) {
		// Every matching event is deleted, so duplicates from booking the same program twice are
		// removed as well.
		for (long eventId : findEvents(context, program)) {
			context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
		}
	}

	/**
	 * Whether the program already has an event.
	 */
	public static boolean selectCalendarEvent(Context context, Program program) {
		// True when at least one event in the app's calendar matches the values findEvents
		// compares.
		return !findEvents(context, program).isEmpty();
	}

	private static List<Long> findEvents(Context context, Program program) {
		List<Long> eventIds = new ArrayList<Long>();
		long calendarId = findCalendar(context);
		// Without the app's calendar no event can exist, so an empty list is returned and no
		// calendar is created.
		if (calendarId < 0) {
			return eventIds;
		}
		// The start is compared as the decimal string of the same millisecond value that
		// addCalendarEvent stores.
		Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events._ID },
				CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.TITLE + " = ? AND "
						+ CalendarContract.Events.EVENT_LOCATION + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
				new String[] { String.valueOf(calendarId), program.getTitle(), program.getChannel().getChannelName(),
						String.valueOf(program.getProgramPlayingTime() * 1000L) },
				null);
		// query can return null, and then the list stays empty.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					eventIds.add(cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		return eventIds;
	}

	/**
	 * The id of the app's local calendar, or -1 when there is none yet.
	 */
	private static long findCalendar(Context context) {
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID },
				CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
				new String[] { CALENDAR_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL },
				null);
		if (cursor == null) {
			return -1;
		}
		try {
			// If several calendars match, only the first one is used.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Creates the app's local calendar, as its own sync adapter; -1 on failure.
	 */
	private static long createCalendar(Context context) {
		// The display name is the app's label as the user sees it.
		String displayName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.NAME, CALENDAR_ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, DynamicSetting.TIMEZONE_PROGRAM_DISPLAYTIME);

		// The provider accepts calendar inserts only from a sync adapter, so the URI carries the
		// sync adapter flag together with the account name and type.
		Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
				.build();
		ContentResolver resolver = context.getContentResolver();
		Uri calendarUri = resolver.insert(uri, values);
		// The new calendar's id is the last path segment of the returned URI.
		return calendarUri == null ? -1 : ContentUris.parseId(calendarUri);
	}
}
