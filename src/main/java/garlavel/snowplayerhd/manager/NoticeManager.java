/*
 * Fetches a notice text from a fixed address over HTTP and caches the latest body received.
 * Success or failure is forwarded to the one listener given at construction. Callers run
 * refreshNotice, then wait for the callback or read getNotice later.
 */
package garlavel.snowplayerhd.manager;

import garlavel.snowplayerhd.util.DownloadCommonFileManager;

public class NoticeManager {

    public interface NoticeRefreshListener {
        void onNoticeRecieved(String notice);

        void onNetworkFailed();
    }

    public static final int HIGHLIGHT_COLOR = 0xffff0000;
    /**
     * Stays empty until a refresh succeeds, and each received body replaces it.
     */
    private String notice = "";
    private NoticeRefreshListener listener = null;

    private String notice_url = "";

    public NoticeManager(NoticeRefreshListener l) {
        this.listener = l;
        notice_url = "http://notice.example:8080/sysadmin/user/publish/etc/notice.txt";
    }

    /**
     * 获取通告信息
     */
    public String getNotice() {
        return this.notice;
    }

    /**
     * 刷新通告信息
     */
    public void refreshNotice() {
        // 获取最新的通告信息
        DownloadCommonFileManager.sendRequest(notice_url,
                new DownloadCommonFileManager.CommonHttpListener() {

                    @Override
                    public void onNetworkReceivedData(String data) {
                        // The notice is cached before the listener is told, so getNotice called
                        // inside the callback already returns the new text.
                        notice = data;
                        if (null != listener) {
                            listener.onNoticeRecieved(data);
                        }
                    }

                    @Override
                    public void onNetworkFailed(int statusCode) {
                        // The HTTP status code is dropped, so the listener only learns that the
                        // request failed.
                        if (null != listener) {
                            listener.onNetworkFailed();
                        }
                    }
                });
    }
}
