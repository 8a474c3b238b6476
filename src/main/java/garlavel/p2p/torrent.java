/*
 * Wraps a native torrent engine, loaded from the "torrent" library, behind one handle, m_hTorrent,
 * which createNdk sets and deleteNdk clears. Every public control method forwards to its native
 * counterpart only while that handle is nonzero, so calls made before createNdk or after deleteNdk
 * do nothing and getIP returns an empty string. The public onNdk* methods pass engine events to
 * the activity set by setController, using the home page's preview player when that activity is
 * the home page. The class is Serializable, so activities hand it to each other as an intent
 * extra.
 */
package garlavel.p2p;

import android.app.Activity;

import java.io.Serializable;

import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.LivePlayerActivity;
import garlavel.snowplayerhd.activity.VodPlayerActivity;

public class torrent implements Serializable {
	static {
		// Runs once at class initialization, before any native method can be reached; if the
		// library cannot be found, initializing the class fails with UnsatisfiedLinkError.
		System.loadLibrary("torrent");
	}
	
	private static final long serialVersionUID = -4748046126416493380L;
	
	/**
	 * Native engine handle, where 0 means no engine; isAvailable tests it before every forwarded
	 * call. As a plain long field it is serialized along with the object.
	 */
	private long m_hTorrent = 0L;
	
	/**
	 * Receiver for the onNdk* events; while it is null, every event method returns without doing
	 * anything.
	 */
	private Activity m_controller = null;
	
	private native long createTorrent(String strTSTrackerURL, String strUpDnsUrl, boolean bAggregate);
	
	private native void deleteTorrent(long hTorrent);
	
	private native String getIP(long hTorrent);
	
	private native void recordTorrent(long hTorrent, int duration, long beginTime, long pid, String programId, String channelName, String strInfohash);
	
	private native void startTorrent(long hTorrent, int duration, long beginTime, String channelname, String strInfohash);
	
	private native void stopTorrent(long hTorrent);
	
	private native void localplayTorrent(long hTorrent, int duration, long beginTime, long pid, String programId, String channelName, String strInfohash);
	
	private native void playTorrent(long hTorrent);
	
	private native void pauseTorrent(long hTorrent);
	
	private native void seek(long hTorrent, long seekTime);
	
	private native boolean IntervalProcess(long hTorrent);
	
	private native void fastNext(long hTorrent, int offsetTime);
	
	private native void fastPrev(long hTorrent, int offsetTime);
	
	private native void next(long hTorrent);
	
	private native void prev(long hTorrent);
	
	private native void javaLog(String str);

	/**
	 * Dispatch checks the live player first, then the replay player, then the home page; an
	 * activity of any other type drops the event. The four callbacks below repeat this same
	 * three-way dispatch.
	 */
	public void onNdkNotify(int code, int info){
		if (m_controller != null) {
			if (m_controller instanceof LivePlayerActivity) {
				((LivePlayerActivity) m_controller).torrentEvent_onNotify(code, info);
			} else if (m_controller instanceof VodPlayerActivity) {
				((VodPlayerActivity) m_controller).torrentEvent_onNotify(code, info);
			} else if (m_controller instanceof HomePageActivity){ // 主页面预览
				((HomePageActivity) m_controller).getPreviewPlayer().torrentEvent_onNotify(code, info);
			}
		}
	}

	public void onNdkSetStatus(String info, int speed, int bytes){
		if (m_controller != null) {
			if (m_controller instanceof LivePlayerActivity) {
				((LivePlayerActivity) m_controller).torrentEvent_onSetStatus(info, speed, bytes);
			} else if (m_controller instanceof VodPlayerActivity) {
				((VodPlayerActivity) m_controller).torrentEvent_onSetStatus(info, speed, bytes);
			} else if (m_controller instanceof HomePageActivity){ // 主页面预览
				((HomePageActivity) m_controller).getPreviewPlayer().torrentEvent_onSetStatus(info, speed, bytes);
			}
		}
	}
	
	public void onNdkBufferingBit(String info, int nBit){
		if (m_controller != null) {
			if (m_controller instanceof LivePlayerActivity) {
				((LivePlayerActivity) m_controller).torrentEvent_onBufferingBit(info, nBit);
			} else if (m_controller instanceof VodPlayerActivity) {
				((VodPlayerActivity) m_controller).torrentEvent_onBufferingBit(info, nBit);
			} else if (m_controller instanceof HomePageActivity){ // 主页面预览
				((HomePageActivity) m_controller).getPreviewPlayer().torrentEvent_onBufferingBit(info, nBit);
			}
		}
	}
	
	public void onNdkPeerBps(int peers, int bps){
		if (m_controller != null) {
			if (m_controller instanceof LivePlayerActivity) {
				((LivePlayerActivity) m_controller).torrentEvent_onPeerBps(peers, bps);
			} else if (m_controller instanceof VodPlayerActivity) {
				((VodPlayerActivity) m_controller).torrentEvent_onPeerBps(peers, bps);
			} else if (m_controller instanceof HomePageActivity){ // 主页面预览
				((HomePageActivity) m_controller).getPreviewPlayer().torrentEvent_onPeerBps(peers, bps);
			}
		}
	}
	
	public void onNdkUpnp(String InternalPort, int ExternalPort, int PortMappingProtocol){
		if (m_controller != null) {
			if (m_controller instanceof LivePlayerActivity) {
				((LivePlayerActivity) m_controller).torrentEvent_onUPNP(InternalPort, ExternalPort, PortMappingProtocol);
			} else if (m_controller instanceof VodPlayerActivity) {
				((VodPlayerActivity) m_controller).torrentEvent_onUPNP(InternalPort, ExternalPort, PortMappingProtocol);
			} else if (m_controller instanceof HomePageActivity){ // 主页面预览
				((HomePageActivity) m_controller).getPreviewPlayer().torrentEvent_onUPNP(InternalPort, ExternalPort, PortMappingProtocol);
			}
		}
	}

	public void onNdkError(int errorcode, String errorMessage){
	}

	/**
	 * A new controller redirects all later events, and null stops them; gotoVodPlayerActivity
	 * clears it before passing the object on.
	 */
	public void setController(Activity controller) {
		m_controller = controller;
	}
	
	/**
	 * Creates an engine only when no handle exists yet, so a repeated call keeps the first engine
	 * instead of creating a second one.
	 */
	public void createNdk(String dataDir, boolean bAggregate) {
		if (!isAvailable()) {
			String strTSTrackerURL = "http://update.example:8080/config/sysadmin.php?verb=tracker_program&version=2&ips=1";
			m_hTorrent = createTorrent(dataDir, strTSTrackerURL, bAggregate);
		}
	}

	public void deleteNdk() {
		if (isAvailable()) {
			deleteTorrent(m_hTorrent);
			// Zeroing the handle after deletion turns a second deleteNdk, and every later control
			// call, into a no-op.
			m_hTorrent = 0;
		}
	}

	public String getIP() {
		// Without an engine this returns "" instead of calling native code.
		return (isAvailable() ? getIP(m_hTorrent) : "");
	}

	public void startPlaying(int bitrate, long playbackpos, String channelname, String infohash) {
		if (isAvailable()) {
			// bitrate goes into the native parameter named duration and playbackpos into
			// beginTime.
			startTorrent(m_hTorrent, bitrate, playbackpos, channelname, infohash);
		}
	}

	public void seek(long seekTime) {
		if (isAvailable()) {
			seek(m_hTorrent, seekTime);
		}
	}

	public void stopPlaying() {
		if (isAvailable()) {
			// stopPlaying and stopRecording both end in the same native stopTorrent call.
			stopTorrent(m_hTorrent);
		}
	}

	public void WriteLog(String string) {
		// javaLog takes no handle, so with WRITE_LOG fixed at true every string reaches native
		// code even when no engine exists.
		if (WRITE_LOG) {
			javaLog(string);
		}
	}
	
	/**
	 * Returns the raw handle; 0 means no engine has been created, or the last one was deleted.
	 */
	public long getHTorrent() {
		return m_hTorrent;
	}
	
	private static final boolean WRITE_LOG = true;

	public void startRecording(int bitrate, long playbackpos, long pid, String pidstring, String channelName, String strInfohash) {
		if (isAvailable()) {
			recordTorrent(m_hTorrent, bitrate, playbackpos, pid, pidstring, channelName, strInfohash);
		}
	}
	
	public void stopRecording() {
		if (isAvailable()) {
			stopTorrent(m_hTorrent);
		}
	}

	public void startLocalPlaying(int bitrate, long playbackpos, long pid, String pidstring, String filename, String strInfohash) {
		if (isAvailable()) {
			localplayTorrent(m_hTorrent, bitrate, playbackpos, pid, pidstring, filename, strInfohash);
		}
	}
	
	public void playService() {
		if (isAvailable()) {
			playTorrent(m_hTorrent);
		}
	}
	
	public void pauseService() {
		if (isAvailable()) {
			pauseTorrent(m_hTorrent);
		}
	}

	public void intervalProcess() {
		if (isAvailable()) {
			IntervalProcess(m_hTorrent);
		}
	}

	public void fastNext(int save_duration) {
		if (isAvailable()) {
			// save_duration is forwarded as the native offsetTime; fastPrev does the same.
			fastNext(m_hTorrent, save_duration);
		}
	}
	
	public void fastPrev(int save_duration) {
		if (isAvailable()) {
			fastPrev(m_hTorrent, save_duration);
		}
	}
	
	public void next() {
		if (isAvailable()) {
			next(m_hTorrent);
		}
	}
	
	public void prev() {
		if (isAvailable()) {
			prev(m_hTorrent);
		}
	}

	/**
	 * The single availability test that gates all of the handle-based calls above.
	 */
	private boolean isAvailable () {
        return m_hTorrent != 0;
    }
}
