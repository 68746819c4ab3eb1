package com.torverix.yungougou.network;

/**
 * Download events are delivered on the thread that started the download.
 */
public interface PostermanDownloadListener {
    void onSucceed();
    void onFailed(String errorMessage);
    /**
     * progress is the integer percentage computed from bytes written.
     */
    void onProgress(int progress);
}
