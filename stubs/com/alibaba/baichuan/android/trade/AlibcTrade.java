// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not rebuilt): it opens no
// shop app and places no order. Given a WebView, it loads the page there with the given clients
// (the in-app page mode); without one it reports failure -1, as when the shop app cannot be woken.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    public static int openByUrl(Activity activity, String identity, String url, WebView webView,
                                WebViewClient webViewClient, WebChromeClient webChromeClient,
                                AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                Map<String, String> exParams, AlibcTradeCallback callback) {
        Log.i("AlibcTrade", "stand-in openByUrl " + url + " (" + showParams.getOpenType() + ")");
        if (webView == null) {
            callback.onFailure(-1, "trade stand-in: no shop app here");
            return -1;
        }
        if (webViewClient != null) webView.setWebViewClient(webViewClient);
        if (webChromeClient != null) webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
        return 0;
    }
}
