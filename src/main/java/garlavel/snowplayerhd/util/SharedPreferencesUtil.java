/*
 * putList turns a list into one Base64 string under its key in the private preferences file named
 * by DynamicSetting.FILENAME_PROGRAM_APPOINTMENT, getList turns that string back into a list, and
 * remove drops the key. Elements must be Serializable; a failed write is logged and leaves the
 * stored value as it was.
 */
package garlavel.snowplayerhd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import garlavel.snowplayerhd.setting.DynamicSetting;

/**
 * Lists of Serializable objects kept across starts in the appointment preferences,
 * each as the Base64 text of its serialized form.
 */
public class SharedPreferencesUtil {

	public static final String TAG = SharedPreferencesUtil.class.getName();

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(DynamicSetting.FILENAME_PROGRAM_APPOINTMENT, Context.MODE_PRIVATE);
	}

	public static <T> void putList(Context context, String key, List<T> list) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// Copying into an ArrayList lets any List be written, so what putList stores always
			// reads back as an ArrayList.
			objectStream.writeObject(new ArrayList<T>(list));
			objectStream.close();
			// commit writes synchronously and blocks the calling thread until done; its boolean
			// result is ignored.
			getPreferences(context).edit()
					.putString(key, Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (Exception e) {
			Log.e(TAG, "putList " + key, e);
		}
	}

	/**
	 * The stored list, or an empty one when there is none or it cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(Context context, String key) {
		String text = getPreferences(context).getString(key, null);
		if (text == null) {
			return new ArrayList<T>();
		}
		try {
			ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				// The element type is not checked here, so a wrong T only fails later, when an
				// element is used.
				return (List<T>) objectStream.readObject();
			} finally {
				objectStream.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getList " + key, e);
			return new ArrayList<T>();
		}
	}

	/**
	 * Like putList, commits synchronously.
	 */
	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
