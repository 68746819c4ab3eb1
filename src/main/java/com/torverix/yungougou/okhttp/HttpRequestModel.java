package com.torverix.yungougou.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.CacheData;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests on OkGo's client. Each is tagged with the caller's tag, so
 * OkGo.getInstance().cancelTag(tag) cancels it (a cancelled request gets no callback).
 * GET, POST and DELETE carry the stored token as "Authorization: Bearer"; onWechatGetHttpOkGo
 * (third-party servers) sends none.
 */
public class HttpRequestModel {

    private static final HttpRequestModel INSTANCE = new HttpRequestModel();

    public static HttpRequestModel getInstance() {
        return INSTANCE;
    }

    public void onGetHttpOkGo(Object tag, String url, RequestCallBack callBack) {
        send(authorized(url, tag).get().build(), callBack);
    }

    public void onPostHttpOkGo(Object tag, String url, HttpParams params, RequestCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        send(authorized(url, tag).post(form.build()).build(), callBack);
    }

    public void onDeleteHttpOkGo(Object tag, String url, RequestCallBack callBack) {
        send(authorized(url, tag).delete().build(), callBack);
    }

    public void onWechatGetHttpOkGo(Object tag, String url, RequestCallBack callBack) {
        send(new Request.Builder().url(url).tag(tag).get().build(), callBack);
    }

    private Request.Builder authorized(String url, Object tag) {
        String token = CacheData.getLoadCache(TKApplication.getContext()).getString("token", UrlBean.INSTANCE.getTOKEN());
        return new Request.Builder().url(url).tag(tag).addHeader("Authorization", "Bearer " + token);
    }

    private void send(Request request, final RequestCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    main.post(() -> callBack.onError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (call.isCanceled()) {
                    return;
                }
                final String result = body;
                if (response.isSuccessful()) {
                    main.post(() -> callBack.onSuccess(result));
                } else {
                    main.post(() -> callBack.onError(response.code() + " " + result));
                }
            }
        });
    }
}
