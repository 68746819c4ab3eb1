// Stand-in for JD Kepler (com.kepler.jd, not rebuilt): it opens no JD page; the request is only
// written to the log.
package com.kepler.jd.login;

import android.util.Log;

import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerApiManager {

    public static class WebViewService {

        public void openJDUrlWebViewPage(String url, KeplerAttachParameter parameter)
                throws KeplerBufferOverflowException {
            Log.i("KeplerApiManager", "stand-in, not opened: " + url);
        }
    }

    private static final WebViewService SERVICE = new WebViewService();

    public static WebViewService getWebViewService() {
        return SERVICE;
    }
}
