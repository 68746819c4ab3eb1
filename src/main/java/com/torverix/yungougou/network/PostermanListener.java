package com.torverix.yungougou.network;

/**
 * Results for BeginPost and BeginGet, carrying the body text or an error message.
 */
public interface PostermanListener {
    void onSucceed(String result);
    void onFailed(String errorMessage);
}
