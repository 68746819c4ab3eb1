/*
 * Opens the page given by the auth_url extra inside a WebView through the trade library, and
 * watches every navigation that page starts. Each URL is split into decoded query parameters, and
 * when one looks like an item id the load is cancelled and GoodsDetailActivity is started with
 * that id instead. The item_id field is set and cleared within a single shouldOverrideUrlLoading
 * call, and the static isMovedBack flag is raised each time such a redirect happens.
 * mWebViewClient is a field initializer, so it already exists when onCreate hands it to openByUrl.
 */
package com.torverix.yungougou.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.torverix.yungougou.R;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.ToastUtils;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoodsWebViewActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Holds the matched id only until the detail screen is launched, then is reset to null so the
     * next URL starts from scratch.
     */
    String item_id;
    String mAuth;
    /**
     * Static, so it is shared by every instance and outlives the activity; this class only ever
     * sets it to true.
     */
    public static Boolean isMovedBack = false;
    public static Boolean isOpen = false;

    /**
     * Puts in no "type" extra, so onCreate reads the default 0 and opens the page.
     */
    public static Intent newIntent(Context packageContext, String authUrl, String title){
        Intent intent = new Intent(packageContext, GoodsWebViewActivity.class);
        intent.putExtra("auth_url", authUrl);
        intent.putExtra("title", title);
        return  intent;
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_web_view);
        webView= findViewById(R.id.webview_goods);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page (it may carry the token) loads no HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        TextView titleTx = findViewById(R.id.title_text);
        titleTx.setText(getIntent().getStringExtra("title"));
        // Steps back through the WebView history first and closes the screen only when there is no
        // history left.
        findViewById(R.id.title_left_image).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        findViewById(R.id.close_image).setOnClickListener(v -> finish());
        findViewById(R.id.iv_search).setOnClickListener(v ->{
            webView.reload();
        });
        mAuth = getIntent().getStringExtra("auth_url");
        // Only type 0, which is also the default when the extra is absent, loads anything; any
        // other value leaves the WebView blank.
        int type = getIntent().getIntExtra("type", 0);
        if(type==0){
            AlibcShowParams showParams = new AlibcShowParams();
            showParams.setOpenType(OpenType.Auto);
            showParams.setClientType("taobao");
            showParams.setBackUrl("");
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("","","");

            alibcTaokeParams.setPid("YOUR_TAOKE_PID");

            Map<String, String> exParams=new HashMap<>();
            // Passing mWebViewClient here sends every navigation inside the opened page through
            // shouldOverrideUrlLoading below; a failure shows a toast with the error code and
            // message.
            AlibcTrade.openByUrl(this, "", mAuth,webView,
                            mWebViewClient, new WebChromeClient(), showParams, alibcTaokeParams,
                    exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult result) {
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showShortToast(getBaseContext(), "打开网页失败,错误码:" +
                                    code + "," + msg);
                        }
                    });
        }
    }
    WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Replaces the title from the intent with the loaded page's own title after each page
            // finishes.
            TextView titleTx = findViewById(R.id.title_text);
            titleTx.setText(view.getTitle());
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try{
                Log.d("url", url);
                Map<String,String> params =
                        parseFieldFromUrl(url);
                if(params!=null){
                    for(Map.Entry<String, String> entry:params.entrySet()){
                        String key=entry.getKey().toLowerCase();
                        String value=entry.getValue();
                        // Keys are compared in lower case, and each key has a minimum length:
                        // itemid needs 9 characters, item_id and id need 12. For example,
                        // ?id=12345 is ignored, while ?itemId=123456789 matches. The loop takes
                        // the first match in query order, which the LinkedHashMap keeps.
                        if(key.equals("itemid")&&value.length()>=9){
                            item_id=value;
                            break;
                        }
                        else if(key.equals("item_id")&&value.length()>=12){
                            item_id=value;
                            break;
                        }
                        else if(key.equals("id")&&value.length()>=12){
                            item_id=value;
                            break;
                        }
                    }
                    if(item_id!=null && item_id.length()>1){
                        Log.d("itemid", item_id);
                        isMovedBack = true;
                        DetailBean detailBean = new DetailBean();
                        detailBean.setItemId(item_id);
                        startActivity(GoodsDetailActivity.newIntent(getBaseContext(),detailBean));
                        item_id=null;
                        // Returning true stops the WebView from loading the URL, so the current
                        // page stays shown behind the detail screen.
                        return true;
                    }
                }
            }
            catch(Exception e){
                // Any exception while parsing or launching also cancels the load instead of
                // letting the URL through.
                return true;
            }
            // No usable id was found, so the WebView loads the URL itself.
            return false;
        }
    };

    public static Map<String, String> parseFieldFromUrl(String url) {
        Map<String,String> params = new LinkedHashMap<>();
        URL urlobj = stringToURL(url);
        if (urlobj == null) {
            return params;
        }
        try {
            String query = urlobj.getQuery();
            if(query==null){
                return params;
            }
            if (query.contains("url=")) {
                int index = query.indexOf("url=");
                params.put("url", URLDecoder.decode(query.substring(index + 4), "UTF-8"));
                query = query.substring(0, index);
            }
            if (query.length() > 0) {
                String[] parameters = query.split("&");
                for (String parameter : parameters) {
                    int eqIndex = parameter.indexOf("=");
                    // Pairs with an empty key or an empty value are skipped ("=v", "k=", "k"). A
                    // repeated key keeps its last value.
                    if (eqIndex > 0 && eqIndex < parameter.length()-1) {
                        params.put(URLDecoder.decode(parameter.substring(0,eqIndex),"UTF-8"),
                                URLDecoder.decode(parameter.substring(eqIndex+1),"UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            // A decoding error ends the parse, and the pairs read before it are still returned.
            e.printStackTrace();
        }
        return params;
    }
    private static URL stringToURL(String urlString) {
        // Strings without "://" are rejected here, so parseFieldFromUrl returns an empty map for
        // them.
        if (urlString == null || urlString.length() == 0 ||
                !urlString.contains("://")) {
            return null;
        }
        try {
            // Swap any scheme for http so java.net.URL accepts custom schemes
            String remainder = urlString.substring(urlString.indexOf("://"));
            return new URL("http"+remainder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to CallbackContext; super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back key only moves back through WebView history. With no history it does nothing,
        // and the screen is left through the title-bar buttons.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // The trade SDK is torn down before the activity's own teardown.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }
}
