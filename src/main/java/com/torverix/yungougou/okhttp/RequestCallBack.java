package com.torverix.yungougou.okhttp;

/**
 * The answer to an HttpRequestModel request, on the main thread: onSuccess with the response
 * body, or onError with what went wrong.
 */
public abstract class RequestCallBack {

    public abstract void onSuccess(String body);

    public void onError(String error) {
    }
}
