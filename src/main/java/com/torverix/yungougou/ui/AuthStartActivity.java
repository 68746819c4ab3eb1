package com.torverix.yungougou.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.models.EventBusModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Taobao authorisation page: opens the auth URL the server handed out (code 4005) in a web view.
 * Leaving the page posts EventBusModel(what 1, obj "state_auth"), on which the goods page reloads
 * its detail and with it the authorisation state.
 */
public class AuthStartActivity extends BaseActivity {
    private WebView webView;

    public static Intent newIntent(Context context, String authUrl) {
        Intent intent = new Intent(context, AuthStartActivity.class);
        intent.putExtra("auth_url", authUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_auth_start;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onInit() {
        findViewById(R.id.iv_auth_back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webview_auth);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only web pages load here; app schemes (taobao://...) are skipped.
                return !url.startsWith("http");
            }
        });
        webView.loadUrl(getIntent().getStringExtra("auth_url"));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new EventBusModel(1, null, null, "state_auth", null));
        super.onDestroy();
    }
}
