/*
 * Reads whole streams or files as UTF-8 text and writes strings or PNG images to files. readFile
 * opens the file and hands the stream to readText, which also decodes the HTTP bodies of
 * NetworkUtil and closes whatever stream it gets. The save methods log an IOException instead of
 * throwing it and close their stream on every path through close.
 */
package garlavel.snowplayerhd.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static final String TAG = FileUtil.class.getName();

	public static String readFile(String path) throws IOException {
		// A missing file throws from the FileInputStream constructor, before readText, so no
		// stream is left to close.
		return readText(new FileInputStream(path));
	}

	/**
	 * The stream's UTF-8 text; the stream is closed.
	 */
	static String readText(InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			// The whole content is held in memory before decoding.
			return new String(outputStream.toByteArray(), "UTF-8");
		} finally {
			inputStream.close();
		}
	}

	public static void saveStrToFile(String content, File dir, String fileName) {
		OutputStream outputStream = null;
		try {
			// Replaces any file of that name; dir must already exist.
			outputStream = new FileOutputStream(new File(dir, fileName));
			outputStream.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			close(outputStream);
		}
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			// PNG is lossless, so the quality argument has no effect on the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			close(outputStream);
		}
	}

	/**
	 * Close failures are only logged, so the save methods never throw.
	 */
	private static void close(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}
