/*
 * Serializable channel record keyed by hashid, holding name, group, current program title, a
 * trial-play length and a cached logo bitmap. Previous/next navigation looks the channel up by
 * hashid in the shared GlobalVariable.g_userChannelList and wraps around the ends. Local image
 * paths live in the app file directory from BusinessUtil. The bitmap is loaded lazily from a local
 * file, with a bundled default image used when the file cannot be read.
 */
package garlavel.snowplayerhd.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.customwidget.SerializableBitmap;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;

public class Channel implements Serializable {

	private static final long serialVersionUID = -4748046126416493380L;
	private String channelName = "";
	private String hashid = "";
	private String currentProgramTitle = "";
	/**
	 * Null until the first getLogoBitmap call, or until initLogo or initImage fills it.
	 */
	private SerializableBitmap logoBitmap = null;
	private String groupName = "";
	/**
	 * 180000 is 3 minutes. Only the four-argument long constructor and the setter change it.
	 */
	private long probationTime = 180000l; //3分钟
	private String imageName = "";

	public Channel(String hashid, String channelName, String groupName) {
		this.hashid = hashid;
		this.channelName = channelName;
		this.groupName = groupName;
		if (groupName != null) {
			this.groupName = groupName;
		}
	}
	
	public Channel(String hashid, String channelName, String groupName, long probationTime) {
		this.hashid = hashid;
		this.channelName = channelName;
		this.groupName = groupName;
		if (groupName != null) {
			this.groupName = groupName;
		}
		this.probationTime = probationTime;
	}

   public Channel(String hashid, String channelName, String groupName, String imageName) {
	   this.hashid = hashid;
	   this.channelName = channelName;
	   this.groupName = groupName;
	   this.imageName = imageName;
	   if (groupName != null) {
		   this.groupName = groupName;
	   }
   }

	/**
	 * Returns null when this hashid is not in the list. Index 0 wraps to the last channel, and any
	 * other index returns the channel before it; with a single channel that is the channel itself.
	 */
	public Channel getPreviousChannel(){

		int index = BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelList, this.getHashid());
		if(index < 0){
			return null;
		}

		if(index == 0){
			return GlobalVariable.g_userChannelList.get(GlobalVariable.g_userChannelList.size() - 1);
		} else if( index > 0 && index < GlobalVariable.g_userChannelList.size() - 1){
			return GlobalVariable.g_userChannelList.get(index - 1);
		} else if(index == GlobalVariable.g_userChannelList.size() - 1){
			return GlobalVariable.g_userChannelList.get(index - 1);
		}

		return null;
	}

	/**
	 * Returns null when the hashid is absent, and the last channel wraps to the first. With three
	 * channels, index 2 gives index 0; with one channel, (0 + 1) % 1 returns the channel itself.
	 */
	public Channel getNextChannel(){
		int index = BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelList, this.getHashid());
		if(index < 0){
			return null;
		}

		if(index == 0){
			// 只有一个频道时回到自身
			return GlobalVariable.g_userChannelList.get((index + 1) % GlobalVariable.g_userChannelList.size());
		} else if( index > 0 && index < GlobalVariable.g_userChannelList.size() - 1){
			return GlobalVariable.g_userChannelList.get(index + 1);
		} else if(index == GlobalVariable.g_userChannelList.size() - 1){
			return GlobalVariable.g_userChannelList.get(0);
		}

		return null;
	}

	/**
	 * Gives a one-based position in g_userChannelList. The negative index returned by a failed
	 * lookup gives a result below 1.
	 */
	public int getChannelOrderNumber(){
		return (BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelList, this.getHashid()) + 1);
	}

	/**
	 * Returns the text before the first dot of the name: "12.News" gives "12". A name without a
	 * dot gives "", and a null name gives null.
	 */
	public String getChannelNumber() {
		if (this.channelName == null) {
			return null;
		}

		int index = this.channelName.indexOf(".");
		if (index == -1) {
			return "";
		}

		return this.channelName.substring(0, index);
	}

	/**
	 * Creates the app file directory if it is missing (one level, via mkdir), then returns
	 * dir/hashid.png, adding the separator when the path lacks one.
	 */
	public String getLogoLocalPath() {
		// 创建文件目录
		File dir = BusinessUtil
				.getApplicationFileDir(GlobalVariable.g_currentRunningActivity);

		if (!dir.exists()) {
			dir.mkdir();
		}

		// 获取本地文件路径
		String path = dir.getAbsolutePath();
		if (!path.endsWith("/")) {
			path = path + "/";
		}

		path += this.getHashid()+ ".png";
		return path;
	}
	/**
	 * Remote counterpart of getLogoLocalPath, built from the same hashid and .png suffix.
	 */
	public String getLogoUrl(){
		return "http://epg.example:8081/sysadmin/user/publish/channels/"+this.getHashid()+".png";
	}

	/**
	 * Handles the directory the same way as getLogoLocalPath, but appends imageName exactly as
	 * stored, with no extension added.
	 */
	public String getImageLocalPath() {
		// 创建文件目录
		File dir = BusinessUtil
				.getApplicationFileDir(GlobalVariable.g_currentRunningActivity);

		if (!dir.exists()) {
			dir.mkdir();
		}

		// 获取本地文件路径
		String path = dir.getAbsolutePath();
		if (!path.endsWith("/")) {
			path = path + "/";
		}

		path += this.getImageName();
		return path;
	}
	public String getImageUrl(){
		return "http://logos.example/channelslogo/"+this.getImageName();
	}
	
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public String getCurrentProgramTitle() {
		return currentProgramTitle;
	}

	public void setCurrentProgramTitle(String currentProgramTitle) {
		this.currentProgramTitle = currentProgramTitle;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public long getProbationTime() {
		return probationTime;
	}

	public void setProbationTime(long probationTime) {
		this.probationTime = probationTime;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * The first call loads the bitmap from the image path via initImage; later calls return the
	 * cached one.
	 */
	public SerializableBitmap getLogoBitmap() {
		if(logoBitmap == null){
			initImage();
		}

		return logoBitmap;
	}

	public void setLogoBitmap(SerializableBitmap logo){
		this.logoBitmap = logo;
	}

	/**
	 * Reads hashid.png from local storage and uses the bundled channel_default bitmap when
	 * getLocalBitmap returns null.
	 */
	public void initLogo(){

		Bitmap bm = CommonUtil.getLocalBitmap(getLogoLocalPath());
		if(bm == null){
			Bitmap b = BitmapFactory.decodeResource(GlobalVariable.g_currentRunningActivity.getResources(), R.mipmap.channel_default);
			logoBitmap = new SerializableBitmap(b);
		}else{
			logoBitmap = new SerializableBitmap(bm);
		}

	}
	/**
	 * Same fallback as initLogo, but the file read is the one named by imageName.
	 */
	public void initImage(){

		Bitmap bm = CommonUtil.getLocalBitmap(getImageLocalPath());
		if(bm == null){
			Bitmap b = BitmapFactory.decodeResource(GlobalVariable.g_currentRunningActivity.getResources(), R.mipmap.channel_default);
			logoBitmap = new SerializableBitmap(b);
		}else{
			logoBitmap = new SerializableBitmap(bm);
		}

	}
}
