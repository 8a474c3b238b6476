/*
 * Stand-in for Android's calendar provider (CalendarContract.AUTHORITY), which the Robolectric
 * host lacks. A plain ContentProvider over SQLite with the calendars, events and reminders tables
 * under CalendarContract's column names: query, insert, update and delete on each table and on
 * single rows (table/#). As on Android, only a sync adapter (caller_is_syncadapter=true) may add
 * a calendar, an event needs its calendar, start, time zone and end (or duration), and deleting
 * an event drops its reminders. Register it in a test with
 * Robolectric.setupContentProvider(stubs.CalendarProvider.class, CalendarContract.AUTHORITY).
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Arrays;

public class CalendarProvider extends ContentProvider {

    private static final String[] TABLES = { "Calendars", "Events", "Reminders" };
    private static final Uri[] CONTENT_URIS = { Calendars.CONTENT_URI, Events.CONTENT_URI, Reminders.CONTENT_URI };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // code / 2 is the table, code % 2 == 1 a single row
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", 0);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", 1);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", 2);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", 3);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", 4);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders/#", 5);
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "calendar.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Calendars (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, "
                    + Calendars.NAME + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                    + Calendars.CALENDAR_COLOR + " INTEGER, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                    + Calendars.OWNER_ACCOUNT + " TEXT, " + Calendars.VISIBLE + " INTEGER NOT NULL DEFAULT 1, "
                    + Calendars.SYNC_EVENTS + " INTEGER NOT NULL DEFAULT 0, " + Calendars.CALENDAR_TIME_ZONE + " TEXT)");
            // The Events table has only these columns, fewer than Android's provider accepts
            // (allDay or rrule, for example). If ContentValues has a key outside them, SQLite
            // rejects the row: insert returns null and update throws, where Android would store
            // the value.
            db.execSQL("CREATE TABLE Events (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Events.CALENDAR_ID + " INTEGER NOT NULL, " + Events.TITLE + " TEXT, "
                    + Events.DESCRIPTION + " TEXT, " + Events.EVENT_LOCATION + " TEXT, "
                    + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.DURATION + " TEXT, "
                    + Events.EVENT_TIMEZONE + " TEXT, " + Events.HAS_ALARM + " INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Reminders (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Reminders.EVENT_ID + " INTEGER, " + Reminders.MINUTES + " INTEGER, "
                    + Reminders.METHOD + " INTEGER NOT NULL DEFAULT " + Reminders.METHOD_DEFAULT + ")");
            db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON Calendars BEGIN DELETE FROM Events WHERE "
                    + Events.CALENDAR_ID + " = old." + BaseColumns._ID + "; END");
            db.execSQL("CREATE TRIGGER events_cleanup DELETE ON Events BEGIN DELETE FROM Reminders WHERE "
                    + Reminders.EVENT_ID + " = old." + BaseColumns._ID + "; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return code;
    }

    private static String rowSelection(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        String byId = BaseColumns._ID + " = ?";
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] rowSelectionArgs(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        args = Arrays.copyOf(args, args.length + 1);
        args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLES[code / 2], projection,
                rowSelection(code, selection), rowSelectionArgs(code, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 == 1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        if (code == 0 && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
            throw new IllegalArgumentException("Only sync adapters may add a calendar");
        }
        if (code == 2) {
            if (!values.containsKey(Events.CALENDAR_ID) || !values.containsKey(Events.DTSTART)
                    || !values.containsKey(Events.EVENT_TIMEZONE)) {
                throw new IllegalArgumentException("An event needs calendar_id, dtstart and eventTimezone");
            }
            if (!values.containsKey(Events.DTEND) && !values.containsKey(Events.DURATION)) {
                throw new IllegalArgumentException("DTEND and DURATION cannot both be null for an event.");
            }
        }
        long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URIS[code / 2], id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().delete(TABLES[code / 2],
                rowSelection(code, selection), rowSelectionArgs(code, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(TABLES[code / 2], values,
                rowSelection(code, selection), rowSelectionArgs(code, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        String[] types = { "calendar", "event", "reminder" };
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + types[code / 2];
    }
}
