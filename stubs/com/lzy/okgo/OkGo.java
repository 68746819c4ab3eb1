// Stands in for OkGo (com.lzy.okgo, not on Maven Central): one shared OkHttp client, and
// cancelling the calls made for a screen.
//  API (used by okhttp.HttpRequestModel):
//   OkHttpClient client = OkGo.getInstance().getOkHttpClient();   // the one shared client
//   client.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(callback);
//   OkGo.getInstance().cancelTag(tag);  // cancels queued and running calls whose request tag equals tag
//   A cancelled call ends in Callback.onFailure with call.isCanceled() true: skip the app's callback then.
//   HttpParams: put(key, value); read back from params.urlParamsMap (LinkedHashMap, insertion order).
package com.lzy.okgo;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /** Cancels every queued or running call whose request was tagged with tag. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
