/*
 * Static helpers that connect the player's screens to its servers, its local files and the shared
 * state held in GlobalVariable. Most network calls try the first tracker or program server in a
 * global list; on an empty answer they move that server to the end and try again, so the list
 * order records which server last answered. Answers are parsed from XML or JSON into globals such
 * as the user fields, the channel lists and the per-channel, per-date program caches, and some are
 * also saved as files so later calls can skip the network. Most methods take their context from
 * the current activity in GlobalVariable, and the fetching ones return the fetched text directly,
 * so they wait for the answer. initialNetwork fills the server lists, setUserChannels fills the
 * channel IDs that loadCurrentGuidePrograms needs, and the user fields that fetchPrograms sends
 * are set by userValidation or saveUserInfo.
 */
package garlavel.snowplayerhd.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.comparator.ProgramComparators;
import garlavel.snowplayerhd.manager.NoticeManager;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.service.UserValidationIntentService;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.DynamicSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no instance state: every member is static and works through GlobalVariable, DynamicSetting
 * and the files directory of the current activity.
 */
@SuppressWarnings("unchecked")
public class BusinessUtil {

	public static final String TAG = BusinessUtil.class.getName();

	/**
	 * Writes the text to the named file directly under the app's files directory, which depends on
	 * GlobalVariable.g_currentRunningActivity being set.
	 */
	public static void saveFile(String content, String fileName) {
		File dir = getApplicationFileDir(GlobalVariable.g_currentRunningActivity);
		if (!dir.exists()) {
			dir.mkdir();
		}

		FileUtil.saveStrToFile(content, dir, fileName);
	}

	/**
	 * Returns the file's text, or null when the files directory is missing or reading throws an
	 * IOException, so callers treat null and a read failure alike.
	 */
	public static String readFile(String fileName) {
		File dir = getApplicationFileDir(GlobalVariable.g_currentRunningActivity);
		if (!dir.exists()) {
			return null;
		}

		try {
			return FileUtil.readFile(dir.getAbsolutePath() + "/" + fileName);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Asks a tracker to validate the stored login. Returns 0 when the answer holds a user, expiry
	 * and service id, 1 when an answer came but lacks a result element, lacks one of those
	 * attributes or fails to parse, and 2 when there is no tracker list, no tracker answered or
	 * URL encoding failed. On 0 it updates the global user id, expiry, remaining days and the
	 * seven-day warning flag.
	 */
	public static int userValidation() {

		String url = null;
		String contents = "";
		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {

			int i = 0;
			// The do-while runs while i is at most the list size, so with three trackers up to
			// four requests are made, and the first server is asked again after a full rotation.
			do {
				try {
					// Always reads index 0; the rotation below is what moves the next tracker to
					// the front for the following pass.
					url = GlobalVariable.getTrackerUrls().get(0) + "/user/publish/player2.php?verb=validate";

					// Login type 1 sends the stored user id, URL-encoded password and the
					// MAC-based device id; every other type sends empty credentials with the
					// generic device id only.
					url += (GlobalVariable.g_login_type == 1) ? ("&userid=" + GlobalVariable.getStringConfig("userid") + "&password=" + URLEncoder.encode(GlobalVariable.getStringConfig("password"), "UTF-8") + "&macid="
							+ URLEncoder.encode(getDefaultDeviceId(), "UTF-8")) : ("&userid=&password=&macid=" + URLEncoder.encode(GlobalVariable.getDeviceId(), "UTF-8"));

					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						break;
					} else {
						// An empty or null answer moves the failed tracker to the back, so later
						// calls from any method start at a tracker that last answered.
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {

					return 2;
				}

				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());

		} else {
			return 2;
		}

		// no tracker answered
		if (contents == null || "".equals(contents))
			return 2;

		String resolvedContents = "";
		// Anything before the first "<result" tag is dropped so the XML parser sees the element as
		// the document root.
		int resultIndex = contents.indexOf("<result");
		if (resultIndex < 0)
			return 1;

		resolvedContents = contents.substring(resultIndex);

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(resolvedContents));
			Document doc = builder.parse(is);
			// Takes the first result element; getAttribute gives an empty string for an absent
			// attribute, which the check below treats as a failed answer.
			Element element = (Element) doc.getElementsByTagName("result").item(0);
			String serverid = element.getAttribute("serviceid");
			String userId = element.getAttribute("userid");
			String expireTime = element.getAttribute("expiretime");
			String remainDay = element.getAttribute("remainday");

			if (userId == null || "".equals(userId) || expireTime == null || "".equals(expireTime) || serverid == null || "".equals(serverid)) {
				return 1;
			}

			// The globals are written before remainDay is parsed, so a non-numeric remainDay still
			// leaves the new user fields in place while the method returns 1.
			GlobalVariable.g_userId = userId.equals("") ? "" : userId;
			GlobalVariable.g_expireTime = expireTime.equals("") ? "" : expireTime;
			GlobalVariable.g_remainDay = remainDay.equals("") ? "" : remainDay;

			// An expiry of "0000-00-00" never sets the warning flag; any other expiry sets it when
			// the remaining days are 7 or fewer, so "5" sets it and "8" clears it.
			if (!expireTime.equals("0000-00-00")) {
				GlobalVariable.g_userIn7Days = Integer.parseInt(GlobalVariable.g_remainDay) <= 7;
			} else {
				GlobalVariable.g_userIn7Days = false;
			}

			return 0;

		} catch (Exception e) {
			return 1;
		}

	}

	/**
	 * Shows a modal warning that the user has expired and sets the service flag that marks it as
	 * showing. Pressing OK clears that flag and validates again off the main thread; a result of 1
	 * sends message 701, which handleMessage turns back into this dialog, so the dialog keeps
	 * returning until the result is 0 or 2.
	 */
	public static void showUserValidationAlertDialog(Context context, final Handler handler) {
		String warningTxt = context.getResources().getString(R.string.warning);
		String userExpiredMsg = context.getResources().getString(R.string.user_expired_msg);

		UserValidationIntentService.showingValidationAlertDialog = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(warningTxt);
		builder.setMessage(userExpiredMsg);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				UserValidationIntentService.showingValidationAlertDialog = false;
				// userValidation makes network requests, so it runs on a new thread and reports
				// back only through the handler.
				new Thread() {
					@Override
					public void run() {
						UserValidationIntentService.result = userValidation();
						if (UserValidationIntentService.result == 1) {
							Message message = new Message();
							message.what = 701;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Downloads the current program of every known channel into TVGuide.xml and rebuilds the guide
	 * cache from that file. Returns false when no channel IDs are known, no program server is
	 * configured, no server answers, the answer lacks a "<channels" element or any exception
	 * occurs.
	 */
	public static boolean loadCurrentGuidePrograms() {

		String url = null;
		String contents = "";

		// g_allChannelIDs is built by setUserChannels as a comma-joined list with a trailing
		// comma, such as "a,b,", and is sent as is.
		if ("".equals(GlobalVariable.g_allChannelIDs)) {
			return false;
		}

		if (GlobalVariable.getProgramUrls() != null && GlobalVariable.getProgramUrls().size() > 0) {

			int i = 0;
			do {
				try {

					// The base URL comes from getProgramUrl() while the rotation below acts on
					// getProgramUrls(), so the next pass asks whichever server that getter yields
					// after the move.
					url = GlobalVariable.getProgramUrl() + "/user/publish/program.php?verb=current";

					url += "&macid=" + URLEncoder.encode(GlobalVariable.getDeviceId(), "UTF-8") + "&channels=" + GlobalVariable.g_allChannelIDs;

					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						int resultIndex = contents.indexOf("<channels");
						if (resultIndex < 0) {
							return false;
						}

						// Only the part from "<channels" on is stored, so the saved file starts at
						// its root element.
						BusinessUtil.saveFile(contents.substring(resultIndex), "TVGuide.xml");

						// Parses the file just written; the cache is rebuilt from disk, not from
						// the downloaded string.
						saveCurrentGuideMaptoCache();

						return true;
					} else {
						String url1 = GlobalVariable.getProgramUrls().remove(0);
						GlobalVariable.getProgramUrls().add(url1);
					}
				} catch (Exception e) {
					// Any exception, including one from saving or parsing, ends the method at once
					// without trying the other servers.
					return false;
				}

				i++;
			} while (i <= GlobalVariable.getProgramUrls().size());

			return false;

		} else {
			return false;
		}
	}

	/**
	 * Rebuilds g_currentProgramListCacheMap_guide from TVGuide.xml: one list per channel id,
	 * sorted newest first. The map is cleared first, so a missing file or a parse error leaves it
	 * empty rather than stale.
	 */
	private static void saveCurrentGuideMaptoCache() {

		GlobalVariable.g_currentProgramListCacheMap_guide.clear();

		File dir = BusinessUtil.getApplicationFileDir(GlobalVariable.g_currentRunningActivity);
		if (!dir.exists()) {
			return;
		}

		InputStream is = null;
		try {

			File file = new File(dir, "TVGuide.xml");
			is = new FileInputStream(file);

			InputSource source = null;
			source = new InputSource(new InputStreamReader(is, "UTF-8"));
			source.setEncoding("UTF-8");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(source);

			// No channel elements leaves the map empty and returns early; the finally block still
			// closes the stream.
			NodeList nodes = doc.getElementsByTagName("channel");
			if (nodes.getLength() == 0)
				return;

			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				String channelId = element.getAttribute("id");
				// Channels without an id attribute are skipped and get no entry in the map.
				if ("".equals(channelId))
					continue;

				NodeList programList = element.getElementsByTagName("program");
				List<Program> programs = new ArrayList<Program>();
				for (int j = 0; j < programList.getLength(); j++) {
					Element elementProgram = (Element) programList.item(j);
					// Each program keeps the channel id, title and program time as strings taken
					// straight from the XML attributes.
					Program program = new Program(channelId, elementProgram.getAttribute("title"), elementProgram.getAttribute("program_time"));
					programs.add(program);
				}

				// newest program first
				Collections.sort(programs, new Comparator<Program>() {
					@Override
					public int compare(Program lhs, Program rhs) {
						return Long.compare(rhs.getProgramPlayingTime(), lhs.getProgramPlayingTime());
					}

				});

				// A second channel element with the same id replaces the earlier list.
				GlobalVariable.g_currentProgramListCacheMap_guide.put(channelId, programs);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Walks a directory tree and deletes files, keeping any file ending in TVGuide.xml,
	 * ChannelList.xml, garlavel.conf or Appointment and any file whose name starts with
	 * ChannelProgramList. Subdirectories whose path ends with lib, shared_prefs, app_webview,
	 * files or databases are not entered. Any exception is logged and ends the walk at that level.
	 */
	public static void deleteDataFile(File file) {
		try {
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {
					String name = f.getAbsolutePath();
					// The empty branch means "keep": matching subdirectories and everything inside
					// them are left untouched.
					if (name.endsWith("lib") || name.endsWith("shared_prefs") || name.endsWith("app_webview") || name.endsWith("files") || name.endsWith("databases")) {
					} else {
						deleteDataFile(f);
					}
				}
			} else {
				String filename = file.getAbsolutePath();
				if (filename.endsWith("TVGuide.xml") || filename.endsWith("ChannelList.xml") || filename.endsWith("garlavel.conf") || file.getName().startsWith("ChannelProgramList")
						|| filename.endsWith("Appointment")) {
					return;
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the cached per-day program files and any file whose path ends with one of the known
	 * channel IDs. Only the top level of the files directory is scanned; subdirectories are never
	 * entered.
	 */
	public static void clearProgramsFile() {
		File dir = getApplicationFileDir(GlobalVariable.g_currentRunningActivity);
		if (!dir.exists() || !dir.isDirectory())
			return;

		// With g_allChannelIDs "a,b," the split gives ["a","b"], because Java's split drops
		// trailing empty strings; the empty-string check below still guards against an empty entry
		// in the middle.
		String allChannels[] = GlobalVariable.g_allChannelIDs.split(",");

		for (File f : dir.listFiles()) {

			String name = f.getAbsolutePath();

			if (f.getName().startsWith("ChannelProgramList")) {
				f.delete();
				continue;
			}

			// A match uses endsWith on the full path, so a channel id of "5" also matches a file
			// named "x15"; delete is called once per matching id.
			for (int i = 0; i < allChannels.length; i++) {
				if (!"".equals(allChannels[i]) && name.endsWith(allChannels[i])) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Returns the JSON program text for one channel on the day dateOffset days from today,
	 * preferring the cached file for that day. On a network success the answer is cached before
	 * returning; after every server fails it returns an empty string, which cacheProgramsData then
	 * rejects. An empty channel id returns an empty string without any request.
	 */
	private static String fetchPrograms(String channelId, int dateOffset) {

		String url = null;

		String contents = "";

		if ("".equals(channelId))
			return "";

		// The date in the file name is formatted in the device's default time zone, so offset -1
		// names the file after yesterday's local date.
		String cacheFileName = "ChannelProgramList_" + channelId + "_"
				+ DateTimeUtil.getStringDate(DateTimeUtil.getDateAfterToday(dateOffset), "yyyy-MM-dd", TimeZone.getDefault(), Locale.JAPAN);

		// A cached file is returned as is and never refreshed, so a day's programs are fetched
		// from the network at most once until the file is deleted.
		contents = BusinessUtil.readFile(cacheFileName);
		if (contents != null && !"".equals(contents)) {
			return contents;
		}

		if (GlobalVariable.getProgramUrls() != null && GlobalVariable.getProgramUrls().size() > 0) {

			int i = 0;

			do {
				try {
					String url1 = GlobalVariable.getProgramUrls().get(0);
					if (!url1.startsWith("http://")) {
						url1 = "http://" + url1;
					}

					url = url1 + "/user/publish/program2.php?verb=programs";

					url += "&uid=" + GlobalVariable.g_UId + "&userid=" + GlobalVariable.g_userId + "&usertype=" + GlobalVariable.g_userType + "&userflag="
							+ GlobalVariable.g_userFlag + "&buffersize=" + GlobalVariable.g_bufferSize + "&expiretime=" + GlobalVariable.g_expireTime + "&remainday="
							+ GlobalVariable.g_remainDay + "&channels=" + channelId;
					// The server receives the raw offset, such as -27 or 2, not a date string.
					url += "&startdate=" + String.valueOf(dateOffset);

					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						// Only non-empty answers are cached, so a failed fetch leaves no file and
						// is retried on the next call.
						BusinessUtil.saveFile(contents, cacheFileName);
						return contents;
					} else {
						String failedUrl = GlobalVariable.getProgramUrls().remove(0);
						GlobalVariable.getProgramUrls().add(failedUrl);
					}
				} catch (Exception e) {
					// retry the same server, as one of the attempts
				}

				i++;
			} while (i <= GlobalVariable.getProgramUrls().size());

		}

		return "";

	}

	/**
	 * Parses one day's program JSON into the global per-channel caches: g_dateMapCacheMap maps
	 * channel id to date name to that date's reference values, and g_programMapCacheMap maps
	 * channel id to date name to programs, newest first. Existing entries are merged, and dates
	 * older than 27 days before the server date are pruned. Returns false on any JSONException,
	 * which includes an empty or malformed string.
	 */
	private static boolean cacheProgramsData(String contents) {

		Date currentDate = getServerDate();
		// 27 days in milliseconds; yyyy-MM-dd strings sort like the dates they name, so the string
		// comparison below keeps a date 27 days back and drops one 28 days back.
		Date previousDate = new Date(currentDate.getTime() - 27L * 24 * 3600 * 1000);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
		String previousDateStr = format.format(previousDate);

		try {

			JSONObject object = new JSONObject(contents);
			JSONArray channels = object.getJSONArray("channels");

			for (int i = 0; i < channels.length(); i++) {

				JSONObject channelObj = channels.getJSONObject(i);
				String channelId = channelObj.getString("id");
				Channel channel = new Channel(channelId, channelObj.getString("name"), channelObj.getString("groupname"));

				// Existing maps are reused so several calls, one per day, accumulate into the same
				// channel entry.
				Map<String, Map<String, String>> channelDateMap = GlobalVariable.g_dateMapCacheMap.get(channelId);
				if (channelDateMap == null) {
					channelDateMap = new HashMap<String, Map<String, String>>();
				}

				Map<String, List<Program>> channelProgramListMap = GlobalVariable.g_programMapCacheMap.get(channelId);
				if (channelProgramListMap == null) {
					channelProgramListMap = new HashMap<String, List<Program>>();
				}

				// Only group types 1 and 2 are kept; any other type skips the channel before its
				// maps are stored, so its cache is left as it was.
				switch (channelObj.getInt("grouptype")) {
				case 1:
					break;
				case 2:
					break;
				default:
					continue;
				}

				// current channel dates
				JSONArray dates = channelObj.getJSONArray("dates");
				// current channel program list
				for (int j = 0; j < dates.length(); j++) {

					// Each date object carries a name, seven pid and time reference values and the
					// programs of that date.
					JSONObject dateObj = dates.getJSONObject(j);
					String period = dateObj.getString("name");

					if (period == null || "".equals(period))
						continue;

					Map<String, String> timeReferMap = channelDateMap.get(period);
					if (timeReferMap == null) {
						timeReferMap = new HashMap<String, String>();
					}

					// A freshly created map returns null here, which is not equal to "", so the
					// value is written; only a key already stored as exactly "" skips the rest of
					// this date.
					if (!"".equals(timeReferMap.get("name"))) {
						timeReferMap.put("name", period);
					} else {
						continue;
					}

					if (!"".equals(timeReferMap.get("start_pid"))) {
						timeReferMap.put("start_pid", dateObj.getString("start_pid"));
					} else {
						continue;
					}

					if (!"".equals(timeReferMap.get("start_time"))) {
						timeReferMap.put("start_time", dateObj.getString("start_time"));
					} else {
						continue;
					}

					if (!"".equals(timeReferMap.get("end_pid"))) {
						timeReferMap.put("end_pid", dateObj.getString("end_pid"));
					} else {
						continue;
					}

					if (!"".equals(timeReferMap.get("end_time"))) {
						timeReferMap.put("end_time", dateObj.getString("end_time"));
					} else {
						continue;
					}

					if (!"".equals(timeReferMap.get("step_pid"))) {
						timeReferMap.put("step_pid", dateObj.getString("step_pid"));
					} else {
						continue;
					}

					if (!"".equals(timeReferMap.get("step_time"))) {
						timeReferMap.put("step_time", dateObj.getString("step_time"));
					} else {
						continue;
					}

					// The date entry is stored only after all seven reference values are written.
					channelDateMap.put(period, timeReferMap);

					List<Program> programList = channelProgramListMap.get(period);
					if (programList == null) {
						programList = new ArrayList<Program>();
					}

					JSONArray programs = dateObj.getJSONArray("programs");

					for (int k = 0; k < programs.length(); k++) {

						JSONObject eachProgramObj = programs.getJSONObject(k);
						Program program = new Program(channel, eachProgramObj.getString("name"), eachProgramObj.getLong("program_time"), eachProgramObj.getLong("program_start_time"),
								eachProgramObj.getLong("program_end_time"), eachProgramObj.getLong("pid"), eachProgramObj.getString("contents"), eachProgramObj.getString("time"),
								eachProgramObj.getString("start_time"), eachProgramObj.getString("end_time"));

						// A program whose playing time is already in the list is not added again,
						// so fetching the same day twice leaves one copy of each program.
						boolean existFlag = false;
						for (int l = 0; l < programList.size(); l++) {
							if (programList.get(l).getProgramPlayingTime() == program.getProgramPlayingTime()) {
								existFlag = true;
								break;
							}
						}
						if (!existFlag) {
							programList.add(program);
						}
					}

					// newest program first
					Collections.sort(programList, new Comparator<Program>() {
						@Override
						public int compare(Program lhs, Program rhs) {
							return Long.compare(rhs.getProgramPlayingTime(), lhs.getProgramPlayingTime());
						}

					});
					// The list object is put back even when it already came from the map, which
					// also stores a newly created list.
					channelProgramListMap.put(period, programList);
				}

				String[] newestToOldestDateStr = new String[channelDateMap.size()];
				newestToOldestDateStr = channelDateMap.keySet().toArray(newestToOldestDateStr);
				Arrays.sort(newestToOldestDateStr, Collections.reverseOrder());

				// drop dates older than the playback window
				for (int j = channelDateMap.size(); j > 0; j--) {

					// Keys are sorted newest first and walked from the last index, so the oldest
					// dates are checked first; every key older than the cutoff is removed from
					// both maps.
					String key = newestToOldestDateStr[j - 1];
					if (newestToOldestDateStr[j - 1].compareTo(previousDateStr) < 0) {
						channelDateMap.remove(key);
						channelProgramListMap.remove(key);
					}
				}

				// Both maps are put back under the channel id, which also stores maps that were
				// newly created above.
				GlobalVariable.g_dateMapCacheMap.put(channelId, channelDateMap);
				GlobalVariable.g_programMapCacheMap.put(channelId, channelProgramListMap);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Drops every cached date map and program list for all channels; files saved by fetchPrograms
	 * remain on disk.
	 */
	public static void clearAllPrograms() {
		GlobalVariable.g_dateMapCacheMap.clear();
		GlobalVariable.g_programMapCacheMap.clear();
	}

	/**
	 * Fetches and caches the 28 days from 27 days ago through today, stopping at the first day
	 * that fails to fetch or parse. The channel is marked as fully downloaded only when all 28
	 * succeed.
	 */
	public static boolean loadVodPrograms(String channelId) {
		for (int i = -27; i <= 0; i++) {
			String contents = fetchPrograms(channelId, i);
			if (!cacheProgramsData(contents)) {
				return false;
			}
		}
		GlobalVariable.g_userChanelProgramDownloadFlagMap.put(channelId, true);
		return true;
	}

	/**
	 * Same as loadVodPrograms but the range runs from -27 to 2, thirty days in all, which matches
	 * the dates getAllDates returns.
	 */
	public static boolean loadChannelPrograms(String channelId) {
		for (int i = -27; i <= 2; i++) {
			String contents = fetchPrograms(channelId, i);
			if (!cacheProgramsData(contents)) {
				return false;
			}
		}
		GlobalVariable.g_userChanelProgramDownloadFlagMap.put(channelId, true);
		return true;
	}

	/**
	 * Loads a single day and then recomputes the channel's download flag. Offsets outside -27 to 2
	 * return false without a request.
	 */
	public static boolean loadChannelPrograms(String channelId, int dateOffset) {
		if (dateOffset < -27 || dateOffset > 2) {
			return false;
		}

		String contents = fetchPrograms(channelId, dateOffset);
		if (!cacheProgramsData(contents)) {
			return false;
		} else {
			// The flag becomes true only when every one of the thirty dates from getAllDates
			// already has a program list for this channel, so it turns true on the call that fills
			// the last gap.
			List<String> dates = getAllDates();
			Map<String, List<Program>> channelProgramListMap = GlobalVariable.g_programMapCacheMap.get(channelId);

			boolean completeLoading = true;
			for (String date : dates) {
				if (channelProgramListMap == null || channelProgramListMap.get(date) == null) {
					completeLoading = false;
					break;
				}
			}

			// The method returns true even when the flag is set to false; the return value reports
			// only this day's fetch.
			GlobalVariable.g_userChanelProgramDownloadFlagMap.put(channelId, completeLoading);

			return true;
		}
	}

	/**
	 * Replaces the current-channel guide with the programs of the next 24 hours and returns
	 * whether the load gave a list. The old list is cleared in place first, so any code still
	 * holding it sees it empty.
	 */
	public static boolean loadChannel24HoursGuidePrograms(String channelId) {
		if (GlobalVariable.g_currentChannelGuideProgramList != null) {
			GlobalVariable.g_currentChannelGuideProgramList.clear();
		}
		GlobalVariable.g_currentChannelGuideProgramList = new ArrayList<Program>();

		// Time in seconds, matching the program times the server uses; 3600 * 24 = 86400 seconds
		// is the window length.
		long currentTime = System.currentTimeMillis() / 1000;
		long twentyFourHoursLater = currentTime + 3600 * 24;

		// loadPeriodGuidePrograms returns null on any failure, which is what the return statement
		// checks.
		GlobalVariable.g_currentChannelGuideProgramList = BusinessUtil.loadPeriodGuidePrograms(channelId, currentTime, twentyFourHoursLater);

		return GlobalVariable.g_currentChannelGuideProgramList != null;
	}

	/**
	 * Downloads every channel logo again, overwriting local files, and reloads each channel's
	 * logo. Returns false at the first channel whose logo fails, leaving later channels untouched;
	 * a null or empty channel list returns true.
	 */
	public static boolean downloadAllChannelLogosFromServer() {
		if (GlobalVariable.g_userChannelList != null && GlobalVariable.g_userChannelList.size() > 0) {
			for (Channel channel : GlobalVariable.g_userChannelList) {

				try {
					// A null bitmap counts as a failure for the whole method, not just this
					// channel.
					if (NetworkUtil.getBitmap(channel.getLogoUrl()) != null) {
						FileUtil.saveBitmapToFile(NetworkUtil.getBitmap(channel.getLogoUrl()), channel.getLogoLocalPath());
						channel.initLogo();
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Like downloadAllChannelLogosFromServer, but a logo already readable from its local path is
	 * reused and only missing ones are downloaded.
	 */
	public static boolean downloadAllChannelLogos() {
		if (GlobalVariable.g_userChannelList != null && GlobalVariable.g_userChannelList.size() > 0) {
			for (Channel channel : GlobalVariable.g_userChannelList) {

				try {

					if (CommonUtil.getLocalBitmap(channel.getLogoLocalPath()) == null) {
						if (NetworkUtil.getBitmap(channel.getLogoUrl()) != null) {
							FileUtil.saveBitmapToFile(NetworkUtil.getBitmap(channel.getLogoUrl()), channel.getLogoLocalPath());
							channel.initLogo();
						} else {
							return false;
						}
					} else {
						channel.initLogo();
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Same pattern as downloadAllChannelLogos for each channel's larger image: local copy first,
	 * download only when missing, and stop with false at the first failure.
	 */
	public static boolean downloadAllChannelImages() {
		if (GlobalVariable.g_userChannelList != null && GlobalVariable.g_userChannelList.size() > 0) {
			for (Channel channel : GlobalVariable.g_userChannelList) {

				try {

					if (CommonUtil.getLocalBitmap(channel.getImageLocalPath()) == null) {
						if (NetworkUtil.getBitmap(channel.getImageUrl()) != null) {
							FileUtil.saveBitmapToFile(NetworkUtil.getBitmap(channel.getImageUrl()), channel.getImageLocalPath());
							channel.initImage();
						} else {
							return false;
						}
					} else {
						channel.initImage();
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Downloads one channel's logo to its local path and returns true only when a bitmap came back
	 * and saving did not throw; the channel's in-memory logo is not reloaded.
	 */
	public static boolean downloadChannelLogo(Channel channel) {
		try {
			if (NetworkUtil.getBitmap(channel.getLogoUrl()) != null) {
				FileUtil.saveBitmapToFile(NetworkUtil.getBitmap(channel.getLogoUrl()), channel.getLogoLocalPath());
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;

	}

	/**
	 * Adds the program to the appointment list, keeps the list sorted by playing time and rewrites
	 * the whole list under the "appointment" preference key. No duplicate check is made, so adding
	 * the same program twice stores it twice.
	 */
	public static void makeAppointment(Program program) {

		if (GlobalVariable.g_appointmentProgramList == null) {
			GlobalVariable.g_appointmentProgramList = new ArrayList<Program>();

		}

		GlobalVariable.g_appointmentProgramList.add(program);
		Collections.sort(GlobalVariable.g_appointmentProgramList, ProgramComparators.getProgramPlayingTimeComparator());
		// The key is removed before the list is written again, so the stored value always matches
		// the full in-memory list.
		SharedPreferencesUtil.remove(GlobalVariable.g_currentRunningActivity, "appointment");
		SharedPreferencesUtil.putList(GlobalVariable.g_currentRunningActivity, "appointment", GlobalVariable.g_appointmentProgramList);

	}

	/**
	 * Removes the first appointment with the same channel hashid and playing time, then rewrites
	 * the stored list even when nothing matched. With no list yet it only creates an empty one and
	 * returns.
	 */
	public static void cancelAppointment(Program program) {
		if (GlobalVariable.g_appointmentProgramList == null) {
			GlobalVariable.g_appointmentProgramList = new ArrayList<Program>();
			return;
		}
		for (int i = 0; i < GlobalVariable.g_appointmentProgramList.size(); i++) {
			Program _program = GlobalVariable.g_appointmentProgramList.get(i);
			Channel _channel = _program.getChannel();
			if (_channel.getHashid().equals(program.getChannel().getHashid()) && _program.getProgramPlayingTime() == program.getProgramPlayingTime()) {
				GlobalVariable.g_appointmentProgramList.remove(i);
				break;
			}
		}
		SharedPreferencesUtil.remove(GlobalVariable.g_currentRunningActivity, "appointment");
		SharedPreferencesUtil.putList(GlobalVariable.g_currentRunningActivity, "appointment", GlobalVariable.g_appointmentProgramList);
	}

	/**
	 * Requests the programs of one channel between start and end, both in seconds, and returns
	 * them in server order. Returns null when no server is configured, none answers, the answer
	 * lacks "channels" or parsing fails; returns the programs gathered so far when a channel entry
	 * has no programs array.
	 */
	public static List<Program> loadPeriodGuidePrograms(String channelId, long start, long end) {

		List<Program> programs = new ArrayList<Program>();

		String url = null;
		String contents = "";

		if (GlobalVariable.getProgramUrls() != null && GlobalVariable.getProgramUrls().size() > 0) {

			int i = 0;
			// The try wraps the whole retry loop, so an encoding exception ends every attempt and
			// returns null.
			try {
				do {

					url = GlobalVariable.getProgramUrl() + "/user/publish/program.php?verb=period_program";

					url += "&macid=" + URLEncoder.encode(GlobalVariable.getDeviceId(), "UTF-8") + "&channels=" + channelId;

					url += "&userflag=" + GlobalVariable.g_userFlag + "&fromtime=" + start + "&totime=" + end;

					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						break;
					} else {
						String url1 = GlobalVariable.getProgramUrls().remove(0);
						GlobalVariable.getProgramUrls().add(url1);
					}

					i++;
				} while (i <= GlobalVariable.getProgramUrls().size());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}

		} else {
			return null;
		}

		// no server answered
		if (contents == null || "".equals(contents)) {
			return null;
		}

		// The check looks for the word "channels" anywhere, including inside a value, before the
		// text is parsed as JSON.
		int resultIndex = contents.indexOf("channels");
		if (resultIndex < 0) {
			return null;
		} else {
			try {

				JSONObject object = new JSONObject(contents);
				JSONArray channels = object.getJSONArray("channels");

				for (int i = 0; i < channels.length(); i++) {

					JSONObject channelObj = channels.getJSONObject(i);
					// Every channel in the answer is tagged with the requested channel id,
					// whatever id the server lists.
					Channel channel = new Channel(channelId, channelObj.getString("name"), channelObj.getString("groupname"));

					JSONArray contentArr = null;
					try {
						contentArr = channelObj.getJSONArray("programs");
					} catch (Exception e) {
						return programs;
					}

					for (int j = 0; j < contentArr.length(); j++) {

						JSONObject contentObj = contentArr.getJSONObject(j);

						// These programs carry only name, program time and contents; the start,
						// end and pid fields used by the VOD cache are not filled here.
						Program program = new Program(channel, contentObj.getString("name"), contentObj.getLong("program_time"), contentObj.getString("contents"));
						programs.add(program);
					}

				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}
		}

		return programs;
	}

	/**
	 * Fills the tracker and program server lists from a configuration endpoint when any of the
	 * tracker, program or update lists is empty. Returns true only when both the tracker and the
	 * program lists are non-empty afterwards; the update list is checked but never filled here.
	 */
	public static boolean initialNetwork() {
		if (GlobalVariable.getTrackerUrls() == null || GlobalVariable.getTrackerUrls().size() == 0 || GlobalVariable.getProgramUrls() == null
				|| GlobalVariable.getProgramUrls().size() == 0 || GlobalVariable.getUpdateUrls() == null || GlobalVariable.getUpdateUrls().size() == 0) {

			// The answer is expected as two lines: space-separated tracker hosts first, program
			// hosts second.
			String trackersPrograms = NetworkUtil.getContentsFromUrlEx("http://update.tracker.example:8080/config/sysadmin.php?verb=tracker_program&version=2&ips=1");
			String trackersProgramsPair[] = trackersPrograms.split("\n");
			if (trackersProgramsPair.length < 2)
				return false;

			// An answer like "h1 h2\nh3" gives trackers ["h1","h2"] and programs ["h3"]; fewer
			// than two lines returns false before any list is replaced.
			String trackersStrArray[] = trackersProgramsPair[0].trim().split(" ");
			String programsStrArray[] = trackersProgramsPair[1].trim().split(" ");

			ArrayList<String> arrayList = new ArrayList<String>();
			for (int i = 0; i < trackersStrArray.length; i++) {
				String temp = trackersStrArray[i].trim();
				if (temp.equals(""))
					continue;

				if (!temp.startsWith("http://")) {
					temp = "http://" + temp;
				}

				arrayList.add(temp);
				// The config key uses the 1-based position in the split array, so blank tokens
				// leave gaps: "h1  h2" stores h1 under (1) and h2 under (3).
				GlobalVariable.setStringConfig("cfg_tracker_urls(" + (i + 1) + ")", temp);
			}
			GlobalVariable.setTrackerUrls(arrayList);

			arrayList = new ArrayList<String>();
			for (int i = 0; i < programsStrArray.length; i++) {
				String temp = programsStrArray[i].trim();
				if (temp.equals(""))
					continue;

				if (!temp.startsWith("http://")) {
					temp = "http://" + temp;
				}

				arrayList.add(temp);
				GlobalVariable.setStringConfig("cfg_program_urls(" + (i + 1) + ")", temp);
			}
			GlobalVariable.setProgramUrls(arrayList);
		}

		// Lists set here, or set earlier and left untouched, decide the result.
		if (GlobalVariable.getTrackerUrls() == null || GlobalVariable.getTrackerUrls().size() == 0 || GlobalVariable.getProgramUrls() == null
				|| GlobalVariable.getProgramUrls().size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Logs in through a tracker and returns its raw answer, or null when no tracker answers. Login
	 * type 1 sends the stored credentials with the MAC-based id; others send empty credentials
	 * with the generic device id, along with the local IP and the app version.
	 */
	public static String getUserInfo() {

		String contents = null;

		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {
			int i = 0;
			do {
				try {

					String url = GlobalVariable.getTrackerUrl() + "/user/publish/player2.php?verb=login";
					// The user id is inserted without encoding while the password and ids are
					// URL-encoded.
					url += (GlobalVariable.g_login_type == 1) ? ("&userid=" + GlobalVariable.getStringConfig("userid") + "&password=" + URLEncoder.encode(GlobalVariable.getStringConfig("password"), "UTF-8") + "&macid="
							+ URLEncoder.encode(getDefaultDeviceId(), "UTF-8") + "&ip=" + CommonUtil.getIpAddress(GlobalVariable.g_currentRunningActivity) + "&client_version="
							+ GlobalVariable.g_currentRunningActivity.getString(R.string.version_name)) : ("&userid=&password=&macid="
							+ URLEncoder.encode(GlobalVariable.getDeviceId(), "UTF-8") + "&ip=" + CommonUtil.getIpAddress(GlobalVariable.g_currentRunningActivity) + "&client_version="
							+ GlobalVariable.g_currentRunningActivity.getString(R.string.version_name));

					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						return contents;
					} else {
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage(), e);
					// retry the same tracker
					continue;
				}
				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());
		}

		return null;
	}

	/**
	 * Logs in with empty credentials and the given MAC id, returning the raw answer or null, with
	 * the same rotation as the other tracker calls.
	 */
	public static String getUserInfo(String macid) {
		String contents = null;

		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {
			int i = 0;
			do {
				try {

					String url = GlobalVariable.getTrackerUrl() + "/user/publish/player2.php?verb=login&userid=&password=&macid=" + URLEncoder.encode(macid, "UTF-8") + "&ip="
							+ CommonUtil.getIpAddress(GlobalVariable.g_currentRunningActivity) + "&client_version=" + GlobalVariable.g_currentRunningActivity.getString(R.string.version_name);
					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						return contents;
					} else {
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage(), e);
					// retry the same tracker
					continue;
				}
				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());
		}

		return null;
	}

	/**
	 * Logs in with an explicit user id and password plus the MAC-based device id, returning the
	 * raw answer or null.
	 */
	public static String getUserInfo(String userid, String password) {
		String contents = null;

		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {
			int i = 0;
			do {
				try {

					String url = GlobalVariable.getTrackerUrl() + "/user/publish/player2.php?verb=login&userid=" + URLEncoder.encode(userid, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&macid="
							+ URLEncoder.encode(getDefaultDeviceId(), "UTF-8") + "&ip=" + CommonUtil.getIpAddress(GlobalVariable.g_currentRunningActivity) + "&client_version="
							+ GlobalVariable.g_currentRunningActivity.getString(R.string.version_name);
					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						return contents;
					} else {
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage(), e);
					// retry the same tracker
					continue;
				}
				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());
		}

		return null;
	}

	/**
	 * Sends the old and new password to a tracker and maps the plain-text answer to a result code.
	 * No tracker list gives the unknown-error code, no answer gives the network-error code, and
	 * any text other than "invalid user", "error" or "ok" also gives the unknown-error code.
	 */
	public static int changePassword(String userId, String oldPassword, String newPassword) {
		int rs = ConstantSetting.RESULT_CHANGE_PASSWORD_UNKNOWN_ERROR;

		String url = null;
		String contents = null;

		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {
			int i = 0;
			do {
				try {

					url = GlobalVariable.getTrackerUrl() + "/user/changepwd.php";
					url += "?id=" + URLEncoder.encode(userId, "UTF-8");
					url += "&old=" + URLEncoder.encode(oldPassword, "UTF-8");
					url += "&new=" + URLEncoder.encode(newPassword, "UTF-8");

					// This call uses getContentsFromUrlEx rather than the zipped variant the other
					// tracker calls use, so the answer is compared as plain text.
					contents = NetworkUtil.getContentsFromUrlEx(url);
					if (contents != null && !"".equals(contents)) {
						break;
					} else {
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage(), e);
					// retry the same tracker
					continue;
				}

				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());

		} else {
			return ConstantSetting.RESULT_CHANGE_PASSWORD_UNKNOWN_ERROR;
		}

		if (contents == null || "".equals(contents)) {
			return ConstantSetting.RESULT_CHANGE_PASSWORD_NETWORK_ERROR;
		} else {
			// The comparison is exact and case-sensitive, so "ok\n" or "OK" falls through to the
			// unknown-error code.
			if (contents.equals("invalid user")) {
				return ConstantSetting.RESULT_CHANGE_PASSWORD_USER_INVALID;
			} else if (contents.equals("error")) {
				return ConstantSetting.RESULT_CHANGE_PASSWORD_FAIL;
			} else if (contents.equals("ok")) {
				return ConstantSetting.RESULT_CHANGE_PASSWORD_SUCCEED;
			} else {
				return rs;
			}
		}

	}

	/**
	 * Fetches the stored user's recharge records with the stored credentials and the device id,
	 * returning the raw answer or null when no tracker answers.
	 */
	public static String getUserRechargeRecords() {

		String contents = null;

		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {
			int i = 0;
			do {
				try {

					String url = GlobalVariable.getTrackerUrl() + "/user/publish/user_test.php?verb=get_recharge_records";
					String userId = GlobalVariable.getStringConfig("userid");
					String passWord = GlobalVariable.getStringConfig("password");
					url += "&userid=" + URLEncoder.encode(userId, "UTF-8") + "&password=" + URLEncoder.encode(passWord, "UTF-8") + "&macid=" + URLEncoder.encode(GlobalVariable.getDeviceId(), "UTF-8");
					contents = NetworkUtil.getZipedContentsFromUrl(url);
					if (contents != null && !"".equals(contents)) {
						return contents;
					} else {
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage(), e);
					// retry the same tracker
					continue;
				}

				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());
		}

		return null;
	}

	/**
	 * Parses a login answer and copies its result attributes into the global user fields, saving
	 * the user id and the bad-network flag to config. Returns false on any exception, after which
	 * the fields already written keep their new values.
	 */
	public static boolean saveUserInfo(String contents) {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(contents));
			Document doc = builder.parse(is);
			// The whole string is parsed as XML; the first result element supplies every
			// attribute, and a missing attribute reads as an empty string.
			Element element = (Element) doc.getElementsByTagName("result").item(0);
			String uid = element.getAttribute("uid");
			String userId = element.getAttribute("userid");
			String userType = element.getAttribute("usertype");
			String userFlag = element.getAttribute("userflag");
			String bufferSize = element.getAttribute("buffersize");
			String agentStoreId = element.getAttribute("agentstoreid");
			String expireTime = element.getAttribute("expiretime");
			String remainDay = element.getAttribute("remainday");
			String serverTime = element.getAttribute("servertime");

			// Each ternary returns the attribute unchanged, since an empty value maps to an empty
			// string anyway.
			GlobalVariable.g_UId = uid.equals("") ? "" : uid;
			GlobalVariable.g_userId = userId.equals("") ? "" : userId;
			GlobalVariable.g_userType = userType.equals("") ? "" : userType;
			GlobalVariable.g_userFlag = userFlag.equals("") ? "" : userFlag;
			GlobalVariable.g_bufferSize = bufferSize.equals("") ? "" : bufferSize;
			GlobalVariable.g_agentStoreId = agentStoreId.equals("") ? "" : agentStoreId;
			GlobalVariable.g_expireTime = expireTime.equals("") ? "" : expireTime;
			GlobalVariable.g_remainDay = remainDay.equals("") ? "" : remainDay;
			GlobalVariable.g_lastServerTime = serverTime.equals("") ? "" : serverTime;

			// The user id is persisted before the flag parsing below, so a failure there still
			// leaves it saved.
			GlobalVariable.setStringConfig("userid", GlobalVariable.g_userId);
			// A remainDay that is not a number only clears the warning flag here instead of
			// failing the whole method.
			if (!GlobalVariable.g_expireTime.equals("0000-00-00")) {
				try {
					GlobalVariable.g_userIn7Days = Integer.parseInt(GlobalVariable.g_remainDay) <= 7;
				} catch (Exception e) {
					GlobalVariable.g_userIn7Days = false;
				}
			} else {
				GlobalVariable.g_userIn7Days = false;
			}

			// each digit of the user flag enables one feature
			GlobalVariable.g_userVodAccess = userFlag.length() > 0 && Integer.parseInt(userFlag.substring(0, 1)) == 1;
			// For userFlag "101" VOD access and the bad-network flag are set and UDP access is
			// not; a non-digit in the first three places throws and makes the method return false.
			GlobalVariable.g_userUdpAccess = userFlag.length() > 1 && Integer.parseInt(userFlag.substring(1, 2)) == 1;
			GlobalVariable.g_userBadNetworkFlag = userFlag.length() > 2 && Integer.parseInt(userFlag.substring(2, 3)) == 1;

			GlobalVariable.setBooleanConfig("bad_network", GlobalVariable.g_userBadNetworkFlag);

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Registers a user id, password and MAC id with a tracker and returns its raw answer, or null
	 * when no tracker answers.
	 */
	public static String createUserInfo(String userid, String password, String macid) {

		String contents = null;

		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {
			int i = 0;
			do {
				try {

					String url = GlobalVariable.getTrackerUrl() + "/user/publish/login.php?verb=register";

					url += "&userid=" + URLEncoder.encode(userid, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&macid=" + URLEncoder.encode(macid, "UTF-8") + "&client_version="
							+ GlobalVariable.g_currentRunningActivity.getString(R.string.version_name);
					contents = NetworkUtil.getZipedContentsFromUrl(url);

					if (contents != null && !"".equals(contents)) {
						return contents;
					} else {
						String url1 = GlobalVariable.getTrackerUrls().remove(0);
						GlobalVariable.getTrackerUrls().add(url1);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage(), e);
					// retry the same tracker
					continue;
				}

				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());
		}

		return null;
	}

	/**
	 * Classifies the login state from the global user fields: 3 for the "alreadylogined" marker, 2
	 * when both user id and expiry are empty, 4 when only the expiry is empty, and 0 otherwise,
	 * after updating the seven-day warning flag and saving the user id.
	 */
	public static int getUserState() {

		String userId = GlobalVariable.g_userId;
		String expireTime = GlobalVariable.g_expireTime;

		if ("alreadylogined".equals(userId)) {
			return 3;
		} else if ("".equals(userId) && "".equals(expireTime)) {
			return 2;
		} else if (!"".equals(userId) && "".equals(expireTime)) {
			return 4;
		} else if (!expireTime.equals("0000-00-00")) {
			// A non-numeric remainDay throws NumberFormatException from here to the caller.
			GlobalVariable.g_userIn7Days = Integer.parseInt(GlobalVariable.g_remainDay) <= 7;
		} else {
			GlobalVariable.g_userIn7Days = false;
		}
		// Reached only by the branches that fall through to 0, so the other states never overwrite
		// the saved user id.
		GlobalVariable.setStringConfig("userid", userId);

		return 0;
	}

	/**
	 * Program times are in seconds; 1700 becomes 1700000 milliseconds.
	 */
	public static long calcRealMillisecondOfProgramTime(long programTime) {
		return programTime * 1000;
	}

	public static int getPieceCountInHour() {
		return DynamicSetting.PIECE_NUMBER_IN_HOUR;
	}

	/**
	 * Formats a program time in seconds as hours and minutes in the Asia/Tokyo zone, whatever the
	 * device zone; time 0 gives "09:00" because Tokyo is nine hours ahead of UTC.
	 */
	public static String calcDisplayTimeByProgramTime(long programTime) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(BusinessUtil.calcRealMillisecondOfProgramTime(programTime));
		Date date = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.JAPAN);
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return formatter.format(date);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" as Asia/Tokyo time and returns seconds since the epoch,
	 * truncating milliseconds; text that does not parse gives 0.
	 */
	public static long calcProgramTimeByDateTime(String dateStr) {

		long res = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		Date date = null;
		try {
			date = formatter.parse(dateStr);
			res = date.getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
		return res;
	}

	/**
	 * Multiplies before dividing, so the integer division truncates only once; pid 3 with a piece
	 * length of 1500 gives 4500 / 1000 = 4.
	 */
	public static long calctPeerIdtoProgramTime(long pid) {

		return pid * DynamicSetting.PIECE_LENGTH / 1000;
	}

	/**
	 * Starts an asynchronous notice refresh; the listener stores the notice and updates the home
	 * page title bar when that page is showing, and a network failure changes nothing.
	 */
	public static void fetchNotice() {
		NoticeManager manager = new NoticeManager(new NoticeManager.NoticeRefreshListener() {

			@Override
			public void onNoticeRecieved(String notice) {
				GlobalVariable.g_userNotice = notice == null ? "" : notice;

				// The title bar is refreshed only for the home page; other screens pick up
				// g_userNotice when they next read it.
				if (GlobalVariable.g_currentRunningActivity instanceof HomePageActivity) {
					((HomePageActivity) GlobalVariable.g_currentRunningActivity).getTitleBar().refreshNotice();
				}

			}

			@Override
			public void onNetworkFailed() {
			}
		});
		manager.refreshNotice();
	}

	/**
	 * Shows a non-cancelable warning with a single OK button on the current activity; Android
	 * requires this to be called on the main thread.
	 */
	public static void showErrorDialog(String msg) {
		String warningTxt = GlobalVariable.g_currentRunningActivity.getString(R.string.warning);
		AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVariable.g_currentRunningActivity);
		builder.setTitle(warningTxt);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(GlobalVariable.g_currentRunningActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Uses the cached MAC address when present, otherwise asks CommonUtil for it, and removes
	 * every colon, so six colon-separated pairs become twelve characters.
	 */
	public static String getDefaultDeviceId() {
		if (GlobalVariable.g_mac_address != null) {
			return GlobalVariable.g_mac_address.replaceAll(":", "");
		} else {
			return CommonUtil.getMacAddress(GlobalVariable.g_currentRunningActivity).replaceAll(":", "");
		}
	}

	/**
	 * Returns the channel names in list order, or an empty array for a null or empty list.
	 */
	public static String[] getChannelNames(List<Channel> channelList) {

		String[] channelNames = null;
		if (channelList == null || channelList.size() <= 0) {
			channelNames = new String[] {};
		} else {
			channelNames = new String[channelList.size()];
			for (int i = 0; i < channelList.size(); i++) {
				channelNames[i] = channelList.get(i).getChannelName();
			}
		}

		return channelNames;
	}

	/**
	 * Finds the index of the channel with the given hashid in the given channel
	 * list. Returns -1 if it is not found or if the list or the hashid is null
	 * or empty.
	 */
	public static int findIndexOfChannelByHashid(List<Channel> channelList, String hashid) {

		if (channelList == null || channelList.size() == 0 || hashid == null || "".equals(hashid)) {
			return -1;
		}

		int currentChannelIndex = -1;
		if (channelList != null && channelList.size() > 0) {
			// The loop stops at the first match, so when two channels share a hashid the later one
			// is never found.
			for (int i = 0; i < channelList.size(); i++) {
				Channel channelItem = channelList.get(i);
				if (channelItem.getHashid().equals(hashid)) {
					currentChannelIndex = i;
					break;
				}
			}
		}

		return currentChannelIndex;
	}

	/**
	 * Searches the global user channel list and returns the first channel with the given hashid,
	 * or null when the list is empty or no channel matches.
	 */
	public static Channel findChannelByHashid(String hashid) {

		if (GlobalVariable.g_userChannelList == null || GlobalVariable.g_userChannelList.size() == 0 || hashid == null || "".equals(hashid)) {
			return null;
		}

		int currentChannelIndex = -1;
		Channel channel = null;
		int len = GlobalVariable.g_userChannelList.size();
		for (int i = 0; i < len; i++) {
			Channel channelItem = GlobalVariable.g_userChannelList.get(i);
			if (channelItem.getHashid().equals(hashid)) {
				currentChannelIndex = i;
				channel = GlobalVariable.g_userChannelList.get(currentChannelIndex);
				break;
			}
		}

		return channel;
	}

	/**
	 * Builds the marquee text: when the user is within seven days of expiry, a warning with user
	 * id and MAC address comes first, then the server notice.
	 */
	public static String getNotice() {
		String note = "";
		if (GlobalVariable.g_userIn7Days) {
			note += GlobalVariable.g_currentRunningActivity.getString(R.string.user_warning_msg);
			note += " \n" + GlobalVariable.g_currentRunningActivity.getString(R.string.userid) + ": " + GlobalVariable.g_userId;
			// The four trailing spaces separate the warning from the notice text that follows.
			note += " \nMAC: " + GlobalVariable.g_mac_address;
			note += "    ";
		}
		note += GlobalVariable.g_userNotice;
		return note;
	}

	/**
	 * Shows a short toast on the current activity.
	 */
	public static void showTip(String toastMsg) {
		CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity, toastMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * Rebuilds the global channel lists from ChannelList.xml: the flat list, the per-group lists,
	 * the group names and the download flags. Returns false when the files directory is missing,
	 * the file has no channel elements or reading or parsing fails; the lists are reset before
	 * reading, so a failure leaves them empty.
	 */
	public static boolean setUserChannels() {
		File dir = getApplicationFileDir(GlobalVariable.g_currentRunningActivity);
		if (!dir.exists()) {
			return false;
		}

		// Fresh objects replace the old ones, so code still holding the previous lists keeps its
		// own copy.
		GlobalVariable.g_userChannelList = new ArrayList<Channel>();
		GlobalVariable.g_userChannelListByGroup = new ArrayList<List<Channel>>();
		GlobalVariable.g_userChannelGroupNameList = new ArrayList<String>();
		GlobalVariable.g_userChanelProgramDownloadFlagMap = new HashMap<String, Boolean>();

		InputStream is = null;
		try {

			File file = new File(dir, "ChannelList.xml");
			is = new FileInputStream(file);

			InputSource source = null;
			source = new InputSource(new InputStreamReader(is, "UTF-8"));
			source.setEncoding("UTF-8");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(source);
			doc.getElementsByTagName("result");
			NodeList nodes = doc.getElementsByTagName("channel");
			// Returning here leaves g_allChannelIDs with its previous value while the channel
			// lists are already empty.
			if (nodes.getLength() == 0)
				return false;

			GlobalVariable.g_allChannelIDs = "";

			for (int i = 0; i < nodes.getLength(); i++) {

				Element element = (Element) nodes.item(i);
				String id = element.getAttribute("id");
				String name = element.getAttribute("name");
				String image = element.getAttribute("image");
				String groupname = element.getAttribute("groupname");

				// A missing or non-numeric grouptype throws NumberFormatException, which none of
				// the catch blocks below handle, so it reaches the caller.
				int grouptype = Integer.valueOf(element.getAttribute("grouptype"));
				switch (grouptype) {
				case 1:
					break;
				case 2:
					break;
				default:
					continue;
				}

				// Each kept id is followed by a comma, so two channels give "a,b,".
				GlobalVariable.g_allChannelIDs += id + ",";

				Channel channelItem = new Channel(id, name, groupname, image);

				// The number is written only into the parsed document in memory; the file is not
				// rewritten.
				element.setAttribute("no", String.valueOf(i + 1));

				// A repeated id drops the earlier entry from the flat list and appends the new one
				// at the end; the group lists keep both.
				int index = findIndexOfChannelByHashid(GlobalVariable.g_userChannelList, id);
				if (index >= 0) {
					GlobalVariable.g_userChannelList.remove(index);
				}
				GlobalVariable.g_userChannelList.add(channelItem);

				// Every kept channel starts as not downloaded; the load methods set the flag once
				// its programs are cached.
				GlobalVariable.g_userChanelProgramDownloadFlagMap.put(id, false);

				// By group begin
				if (!GlobalVariable.g_userChannelGroupNameList.contains(groupname)) {
					GlobalVariable.g_userChannelGroupNameList.add(groupname);
				}

				List<Channel> channelListName = null;
				// Group names and group lists are appended together in first-seen order, so index
				// num in the name list matches index num in the list of groups.
				for (int num = 0; num < GlobalVariable.g_userChannelGroupNameList.size(); num++) {
					if (groupname.equals(GlobalVariable.g_userChannelGroupNameList.get(num))) {
						// The first channel of a new group creates that group's list; later
						// channels of the group find it at the same index.
						if (GlobalVariable.g_userChannelListByGroup.size() > num) {
							channelListName = GlobalVariable.g_userChannelListByGroup.get(num);
						} else {
							channelListName = new ArrayList<Channel>();
							GlobalVariable.g_userChannelListByGroup.add(channelListName);
						}
						channelListName.add(channelItem);
					}
				}
				// By group end

			}

		} catch (SAXException e) {
			// These three catches cover reading and parsing; the finally block closes the stream
			// in every case.
			return false;
		} catch (ParserConfigurationException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Asks a tracker for the validation repeat time and stores it in
	 * DynamicSetting.time_trigger_user_validation. No answer, no result element, an empty
	 * attribute or a non-numeric value leaves the setting unchanged.
	 */
	public static void fetchClientParams() {
		String contents = null;
		int i = 0;
		if (GlobalVariable.getTrackerUrls() != null && GlobalVariable.getTrackerUrls().size() > 0) {

			do {

				String url = GlobalVariable.getTrackerUrl() + "/user/publish/player2.php?verb=validation_repeat_time";

				contents = NetworkUtil.getZipedContentsFromUrl(url);

				if (contents != null && !"".equals(contents)) {
					break;
				} else {
					String url1 = GlobalVariable.getTrackerUrls().remove(0);
					GlobalVariable.getTrackerUrls().add(url1);
				}

				i++;
			} while (i <= GlobalVariable.getTrackerUrls().size());

		}

		if (contents == null || contents.equals(""))
			return;
		
		String resolvedContents = "";
		int resultIndex = contents.indexOf("<result");
		if (resultIndex < 0)
			return;

		// As in userValidation, text before "<result" is cut so the parser sees the element as the
		// root.
		resolvedContents = contents.substring(resultIndex);

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(resolvedContents));
			Document doc = builder.parse(is);
			Element element = (Element) doc.getElementsByTagName("result").item(0);
			String repeatTime = element.getAttribute("repeat_time");
			if (repeatTime != null && !"".equals(repeatTime)) {
				// Long.valueOf throws on text such as "10s", which the empty catch below swallows.
				DynamicSetting.time_trigger_user_validation = Long.valueOf(repeatTime);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the channel whose hashid matches the LAST_WATCHED_CHANNEL config value, or null when
	 * none does; the loop leaves i equal to the list size when nothing matches.
	 */
	public static Channel getLastWatchedChannel() {
		String channelHashid = GlobalVariable.getStringConfig("LAST_WATCHED_CHANNEL");

		int i = 0;
		for (; i < GlobalVariable.g_userChannelList.size(); i++) {

			if (GlobalVariable.g_userChannelList.get(i).getHashid().equals(channelHashid)) {
				break;
			}
		}

		return i >= 0 && i < GlobalVariable.g_userChannelList.size() ? GlobalVariable.g_userChannelList.get(i) : null;
	}

	/**
	 * Saves the bitmap as a PNG named by the current time in milliseconds under a
	 * snowplayer_snapshot folder and asks the media scanner to index it. Returns false only for a
	 * null bitmap; otherwise true once the save call returns.
	 */
	@SuppressLint("SdCardPath")
	public static boolean saveSnapShot(Bitmap bmp) {
		if (bmp != null) {
			String desDir;
			// When external storage is not mounted the fixed sdcard path is used instead.
			if (Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
				desDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				desDir = "/mnt/sdcard";
			}

			desDir += File.separator + "snowplayer_snapshot";
			File dir = new File(desDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String desPath = desDir + File.separator + Long.toString(System.currentTimeMillis()) + ".png";
			FileUtil.saveBitmapToFile(bmp, desPath);
			// The bitmap is recycled after saving, so the caller must not draw or reuse it after
			// this call.
			bmp.recycle();

			// add media file to system library
			File snapShotFile = new File(desPath);
			// The scan broadcast makes the new file visible to gallery apps without waiting for a
			// full media rescan.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(snapShotFile);
			mediaScanIntent.setData(contentUri);
			GlobalVariable.g_currentRunningActivity.sendBroadcast(mediaScanIntent);

			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns the program that follows programs[position] in time. The lists are sorted newest
	 * first, so the next program sits at position - 1; at position 0, the newest of the day, it is
	 * the last, oldest entry of the next date's list. Returns null for an invalid position, a
	 * missing cache or an empty next date.
	 */
	public static Program findNextProgram(String dateStr, List<Program> programs, int position) {
		if (programs == null || programs.isEmpty() || programs.size() < position + 1) {
			return null;
		}

		Program program = programs.get(position);
		Program result = null;
		if (program == null) {
			return null;
		}

		// With dateStr for day D and position 0, nextDate is D+1 formatted in Tokyo time, and the
		// program comes from that day's cached list for the same channel.
		if (position == 0) {
			Date date = DateTimeUtil.convertStringToDate(dateStr, "yyyy-MM-dd");
			String nextDate = DateTimeUtil.getStringDate(DateTimeUtil.getDateAfterDate(date, 1), "yyyy-MM-dd", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
			if (GlobalVariable.g_programMapCacheMap == null) {
				return null;
			}
			Map<String, List<Program>> channelProgramMap = GlobalVariable.g_programMapCacheMap.get(program.getChannel().getHashid());
			if (channelProgramMap == null) {
				return null;
			}

			List<Program> programListForNextDate = channelProgramMap.get(nextDate);
			if (programListForNextDate == null || programListForNextDate.isEmpty()) {

				result = null;
			} else {
				// The last index is the earliest program of the next day, because each list is
				// sorted newest first.
				result = programListForNextDate.get(programListForNextDate.size() - 1);
			}
		} else {
			// position - 1 is the neighbour with the later playing time, since index 0 is the
			// newest.
			result = programs.get(position - 1);
		}
		return result;
	}

	/**
	 * Finds the program after currentProgram by locating it in its channel's cache for its display
	 * date and then applying the same rule as the list-based overload. Returns null when the
	 * channel, the date or the program itself is not in the cache.
	 */
	public static Program findNextProgram(Program currentProgram) {
		Program result = null;

		if (GlobalVariable.g_programMapCacheMap == null || currentProgram == null) {
			return null;
		}
		Map<String, List<Program>> channelProgramMap = GlobalVariable.g_programMapCacheMap.get(currentProgram.getChannel().getHashid());
		if (channelProgramMap == null) {
			return null;
		}

		String dateStr = currentProgram.getDisplayProgramDate();
		List<Program> programListForThisDate = channelProgramMap.get(dateStr);

		if (programListForThisDate == null || programListForThisDate.isEmpty()) {
			return null;
		}

		int position = -1;
		boolean existFlag = false;
		// Programs are matched by playing time alone, scanning from the oldest entry.
		for (int k = programListForThisDate.size() - 1; k >= 0; k--) {
			if (programListForThisDate.get(k).getProgramPlayingTime() == currentProgram.getProgramPlayingTime()) {
				existFlag = true;
				position = k;
				break;
			}
		}

		if (!existFlag) {
			return null;
		}

		if (position == 0) {
			Date date = DateTimeUtil.convertStringToDate(dateStr, "yyyy-MM-dd");
			String nextDate = DateTimeUtil.getStringDate(DateTimeUtil.getDateAfterDate(date, 1), "yyyy-MM-dd", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
			List<Program> programListForNextDate = channelProgramMap.get(nextDate);
			if (programListForNextDate == null || programListForNextDate.isEmpty()) {

				result = null;
			} else {
				result = programListForNextDate.get(programListForNextDate.size() - 1);
			}
		} else {
			result = programListForThisDate.get(position - 1);
		}
		return result;
	}

	/**
	 * Returns thirty date strings from two days after the server date down to 27 days before it,
	 * newest first and formatted in Tokyo time.
	 */
	public static List<String> getAllDates() {
		List<String> dates = new ArrayList<String>();

		Date serverDate = getServerDate();

		// i runs 2, 1, 0, -1 … -27, which is 30 values.
		for (int i = 2; i > -28; i--) {
			String date = DateTimeUtil.getStringDate(DateTimeUtil.getDateAfterDate(serverDate, i), "yyyy-MM-dd", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
			dates.add(date);
		}

		return dates;
	}

	/**
	 * Returns midnight of the current day at the configured server time-zone offset, formatted and
	 * reparsed so the time part is dropped; parse failure falls back to the current device time,
	 * time part included.
	 */
	public static Date getServerDate() {
		Date currentDate = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
			// The parser has no zone set, so the resulting Date is midnight in the device's
			// default zone for that server-side day.
			currentDate = simpleDateFormat.parse(DateTimeUtil.getDateTimeStringByTimeZoneOffset(DynamicSetting.TIMEZONE_OFFSET, "yyyy-MM-dd"));
		} catch (ParseException e) {
			currentDate = new Date();
		}

		return currentDate;
	}

	/**
	 * Formats the current time at the configured server offset with the caller's pattern.
	 */
	public static String getFormatedServerDate(String format) {
		return DateTimeUtil.getDateTimeStringByTimeZoneOffset(DynamicSetting.TIMEZONE_OFFSET, format);
	}

	/**
	 * Returns the app's data directory with a trailing slash: the files directory when it does not
	 * end in "files", otherwise its parent.
	 */
	public static String getApplicationDir(Context context) {
		String workingDir = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			workingDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
		} else {
			workingDir = context.getFilesDir().getAbsolutePath();
		}

		if (!workingDir.endsWith("/")) {
			workingDir += "/";
		}

		// "/x/files/" loses its last 7 characters, "/files/", giving "/x", and the appended slash
		// makes "/x/".
		if (workingDir.endsWith("/files/")) {
			return workingDir.substring(0, workingDir.length() - 7) + "/";
		}

		return workingDir;
	}

	/**
	 * Returns the app's files directory, creating it when missing; on API 28 and below it is read
	 * from the application context.
	 */
	public static File getApplicationFileDir(Context context) {
		File file = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			file = context.getApplicationContext().getFilesDir();
		} else {
			file = context.getFilesDir();
		}

		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	/**
	 * Returns the index of the program airing now in the channel's current guide list, or -1 when
	 * the list is missing or empty. When now is before every program the oldest index is returned.
	 */
	public static int getLiveProgramPosition(Channel channel) {

		List<Program> finalPrograms = GlobalVariable.g_currentProgramListCacheMap_guide.get(channel.getHashid());
		if (finalPrograms == null || finalPrograms.size() <= 0) {
			return -1;
		}

		// Milliseconds, so each program time is converted with calcRealMillisecondOfProgramTime
		// before comparing.
		long currentTime = System.currentTimeMillis();
		int position = finalPrograms.size() - 1;
		// the list is newest first: walk it from the oldest program
		for (int i = finalPrograms.size() - 1; i >= 0; i--) {
			// For times [300, 200, 100] seconds and now at 250 seconds, indexes 2 and 1 have
			// started and index 0 has not, so the loop stops with position 1.
			long programTime = calcRealMillisecondOfProgramTime(finalPrograms.get(i).getProgramPlayingTime());
			if (currentTime >= programTime) {
				position = i;
			} else {
				break;
			}
		}

		return position;

	}

	/**
	 * Clears the stored user id, password and device id; when the home page is showing it also
	 * stops the preview player and finishes the page with the logout result code.
	 */
	public static void logout() {
		GlobalVariable.setStringConfig("userid", null);
		GlobalVariable.setStringConfig("password", null);
		GlobalVariable.setStringConfig("device_id", null);

		// On any other screen only the stored credentials are cleared.
		if (GlobalVariable.g_currentRunningActivity instanceof HomePageActivity) {
			((HomePageActivity) GlobalVariable.g_currentRunningActivity).getPreviewPlayer().exit();

			Intent data = new Intent();
			// The result code lets the activity that started the home page tell a logout apart
			// from other returns.
			GlobalVariable.g_currentRunningActivity.setResult(ConstantSetting.RESULT_CODE_USER_LOGOUT, data);
			GlobalVariable.g_currentRunningActivity.finish();
		}
	}

	/**
	 * Shows the toast or dialog for a known login or network event and returns true, or returns
	 * false for any other code so the caller can handle it.
	 */
	public static boolean handleMessage(Handler handler, Message msg) {

		boolean success = true;
		switch (msg.what) {
		case ConstantSetting.EVENT_LOGIN_INVALID:
			CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
					GlobalVariable.g_currentRunningActivity.getString(R.string.login_fail_msg), Toast.LENGTH_LONG);
			break;
		case ConstantSetting.EVENT_LOGIN_EXPIRED:
			CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
					GlobalVariable.g_currentRunningActivity.getString(R.string.user_expired_msg), Toast.LENGTH_LONG);
			break;
		case ConstantSetting.EVENT_LOGIN_ALREADY_ONLINE:
			CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
					GlobalVariable.g_currentRunningActivity.getString(R.string.user_already_online_msg), Toast.LENGTH_LONG);
			break;
		case ConstantSetting.EVENT_LOGIN_NODATA:
			CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
					GlobalVariable.g_currentRunningActivity.getString(R.string.user_not_resistered_yet_msg), Toast.LENGTH_LONG);
			break;
		case ConstantSetting.EVENT_NETWORK_ERROR:
			CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
					GlobalVariable.g_currentRunningActivity.getString(R.string.server_connect_fail_msg), Toast.LENGTH_LONG);
			break;
		// 701 is the code sent by the validation dialog's background check, so the dialog is shown
		// again.
		case 701:
			BusinessUtil.showUserValidationAlertDialog(GlobalVariable.g_currentRunningActivity, handler);
			break;
		case ConstantSetting.EVENT_NO_NETWORK_ERROR:
			CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
					GlobalVariable.g_currentRunningActivity.getString(R.string.network_error_msg), Toast.LENGTH_LONG);
			break;
		// Unknown codes display nothing.
		default:
			success = false;
		}
		return success;
	}

	// Returns true for a valid user; otherwise posts the matching message to
	// the handler and returns false.
	public static boolean checkUserState(Handler handler) {
		Message msg = new Message();
		int userState = BusinessUtil.getUserState();
		if (userState == 0) {
			return true;
		} else {
			// Each non-zero state from getUserState is turned into its own message code for the
			// handler.
			if (3 == userState) {
				msg.what = 103;
				handler.sendMessage(msg);
			} else if (2 == userState) {
				msg.what = 101;
				handler.sendMessage(msg);
			} else if (4 == userState) {
				msg.what = 102;
				handler.sendMessage(msg);
			} else {
				msg.what = 105;
				handler.sendMessage(msg);
			}

			return false;
		}
	}

	/**
	 * Tablets get landscape following the sensor, so either landscape side works; other devices
	 * are fixed to portrait.
	 */
	public static void setRequestedOrientation(Activity activity) {
		if (GlobalVariable.g_isPad) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
