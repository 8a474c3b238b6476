/*
 * Serializable program-guide entry tied to a Channel, holding title, content, display strings,
 * times and a pair of piece ids (fromId, toId). The constructors differ in what they take and what
 * they derive. Times become ids by multiplying by 1000 and dividing by
 * DynamicSetting.PIECE_LENGTH, ids become times through BusinessUtil, and display text is either
 * computed or passed in. Two constructors look the channel up by hashid in
 * GlobalVariable.g_userChannelListByGroup.
 */
package garlavel.snowplayerhd.model;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import garlavel.snowplayerhd.setting.DynamicSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.DateTimeUtil;

public class Program implements Serializable {

	private static final long serialVersionUID = 7459255336695441933L;

	/**
	 * nId.
	 */
	private int id;

	/**
	 * Channel.
	 */
	private Channel channel = new Channel("","","");

	/**
	 * title.
	 */
	private String title = "";

	/**
	 * DisplayPlayTime.
	 */
	private String displayPlayingTime = "";

	/**
	 * DisplayStartTime.
	 */
	private String displayStartTime = "";
	
	/**
	 * DisplayEndTime.
	 */
	private String displayEndTime = "";
	
	/**
	 * fromId.
	 */
	private long fromId = 0l;
	
	/**
	 * toId.
	 */
	private long toId = 0l;

	/**
	 * PlayTime
	 */
	private long programPlayingTime = 0l;
	
	/**
	 * PeerStartTime
	 */
	private long programStartTime = 0l;
	
	/**
	 * PeerEndTime
	 */
	private long programEndTime = 0l;

	/**
	 * content.
	 */
	private String content = "";
	
	/**
	 * Set only by the ten-argument constructor, when both display start and end are null or empty.
	 */
	private boolean isSplit = false;
	
	/**
	 * constructor.
	 * 
	 * @param currentChannel
	 *            current channel.
	 * @param nameOfCurrentProgram
	 *            name of current program.
	 * @param programTime
	 *            program playing time.
	 * @param content
	 *            program content.
	 */
	public Program(Channel currentChannel, String nameOfCurrentProgram,
			long programTime, String content) {
		super();
		this.channel = currentChannel;
		this.title = nameOfCurrentProgram;
		this.content = content;
		this.programPlayingTime = programTime;
		// Integer division truncates, so fromId counts whole PIECE_LENGTH units in programTime *
		// 1000. toId and the end fields stay at their defaults here.
		this.fromId = this.programPlayingTime * 1000 / DynamicSetting.PIECE_LENGTH;
		this.displayPlayingTime = BusinessUtil.calcDisplayTimeByProgramTime(this.programPlayingTime);
	}
	
	/**
	 * 开始和结束显示时间都为空时视为拆分节目
	 * 
	 * @param nameOfCurrentProgram
	 *            name of current program.
	 */
	public Program(Channel currentChannel ,String nameOfCurrentProgram,
			long programPlayingTime ,long programStartTime,long programEndTime,
			long currentProgramFromId,  String content, String displayPlayTime,
			String displayStartTime, String displayEndTime) {
		super();
		this.channel = currentChannel;
		this.title = nameOfCurrentProgram;
		// As a side effect, the passed channel's current program title is overwritten with this
		// title.
		currentChannel.setCurrentProgramTitle(title);
		this.programPlayingTime = programPlayingTime;
		this.programStartTime = programStartTime;
		this.programEndTime = programEndTime;
		this.fromId = currentProgramFromId;
		this.content = content;
		this.displayPlayingTime = displayPlayTime;
		this.displayStartTime = displayStartTime;
		this.displayEndTime = displayEndTime;

		// An empty start with a non-empty end, or the reverse, does not count as split.
		if ((this.displayStartTime == null || this.displayStartTime.isEmpty())
				&& (this.displayEndTime == null || this.displayEndTime
						.isEmpty())) {
			isSplit = true;
		}
	}

	/**
	 * constructor.
	 * 
	 * @param id
	 *            program id.
	 * @param title
	 *            name of current program.
	 * @param hashid
	 *            channel hash id.
	 * @param fromId
	 *            start peer id.
	 * @param toId
	 *            end peer id.
	 * @param content
	 *            program content.
	 */
	public Program(int id, String title, String hashid, long fromId, long toId,
			String content) {
		// This bare channel, with empty name and group, is kept when the group list is null or
		// holds no matching hashid.
		this.channel = new Channel(hashid, "", "");

		if (GlobalVariable.g_userChannelListByGroup != null) {
			for (List<Channel> channels : GlobalVariable.g_userChannelListByGroup) {
				for (Channel ch : channels) {
					if (ch.getHashid().equals(hashid)) {
						this.channel = ch;
						// break leaves only the inner loop, so later groups are still scanned and
						// a later channel with the same hashid replaces an earlier match.
						break;
					}
				}
			}
		}

		this.id = id;
		this.title = title;
		this.content = content;

		this.fromId = fromId;
		this.toId = toId;

		// Both times are derived from the piece ids rather than passed in; programStartTime stays
		// 0.
		this.programPlayingTime = BusinessUtil
				.calctPeerIdtoProgramTime(this.fromId);
		this.programEndTime = BusinessUtil
				.calctPeerIdtoProgramTime(this.toId);

		this.displayPlayingTime = BusinessUtil.calcDisplayTimeByProgramTime(this.programPlayingTime);
		this.displayEndTime = BusinessUtil.calcDisplayTimeByProgramTime(this.programEndTime);
	}

	/**
	 * programDate 要在小时分钟之前
	 * 
	 * @param hashId
	 *            channel hash id.
	 * @param programName
	 *            name of current program.
	 * @param programDate
	 *            date and time, HH:mm at position 11 to 16.
	 */

	public Program(String hashId, String programName, String programDate) {
		this.channel = new Channel(hashId, "", "");

		// 查找对应频道
		if (GlobalVariable.g_userChannelListByGroup != null) {
			for (List<Channel> channels : GlobalVariable.g_userChannelListByGroup) {
				for (Channel ch : channels) {
					if (ch.getHashid().equals(hashId)) {
						this.channel = ch;
						break;
					}
				}
			}
		}

		this.title = programName;
		this.content = programName;

		// fromId then follows the same time * 1000 / PIECE_LENGTH mapping as the first
		// constructor.
		this.programPlayingTime = BusinessUtil.calcProgramTimeByDateTime(programDate);
		long time = this.programPlayingTime * 1000;
		this.fromId = time / DynamicSetting.PIECE_LENGTH; // 时间到peerId的映射关系
		// A programDate shorter than 16 characters makes substring throw
		// StringIndexOutOfBoundsException.
		this.displayPlayingTime = programDate.substring(11, 16);
	}
	
	/**
	 * Reads the keys name, contents, time, pid and program_time. pid and program_time must parse
	 * as long, and a missing or non-numeric value makes Long.valueOf throw NumberFormatException.
	 */
	public Program(Channel channel, Map<String, String> data) {
		this.channel = channel;
		this.title = data.get("name");
		this.content = data.get("contents");
		this.displayPlayingTime = data.get("time");
		this.fromId = Long.valueOf(data.get("pid"));
		this.programPlayingTime = Long.valueOf(data.get("program_time"));
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDisplayPlayingTime() {
		return displayPlayingTime;
	}

	public void setDisplayPlayingTime(String displayPlayingTime) {
		this.displayPlayingTime = displayPlayingTime;
	}

	public String getDisplayStartTime() {
		return displayStartTime;
	}

	public void setDisplayStartTime(String displayStartTime) {
		this.displayStartTime = displayStartTime;
	}

	public String getDisplayEndTime() {
		return displayEndTime;
	}

	public void setDisplayEndTime(String displayEndTime) {
		this.displayEndTime = displayEndTime;
	}
	
	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}
	
	
	public long getProgramPlayingTime() {
		return programPlayingTime;
	}

	public void setProgramPlayingTime(long programPlayingTime) {
		this.programPlayingTime = programPlayingTime;
	}

	public long getProgramStartTime() {
		return programStartTime;
	}

	public void setProgramStartTime(long programStartTime) {
		this.programStartTime = programStartTime;
	}
	
	public long getProgramEndTime() {
		return programEndTime;
	}

	public void setProgramEndTime(long programEndTime) {
		this.programEndTime = programEndTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Treats programPlayingTime * 1000 as epoch milliseconds and formats it as yyyy-MM-dd in the
	 * Asia/Tokyo zone, whatever the device zone is.
	 */
	public String getDisplayProgramDate() {
		return DateTimeUtil.convertMillisToString(this.programPlayingTime * 1000, "yyyy-MM-dd", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
	}
}
