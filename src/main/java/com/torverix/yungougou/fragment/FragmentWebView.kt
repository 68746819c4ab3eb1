/*
 * Shows the VIP center page in a WebView, whose URL is built by formatting UrlBean.VIP_CENTER with
 * the cached token. onInit configures the settings, loads the page and installs a client that
 * sends one custom-scheme link to InvitationView instead of loading it. refresh loads again with a
 * freshly formatted URL after a delay. The WebView comes from Kotlin synthetic accessors, so
 * onGetInstance binds nothing, and oldInstance keeps one shared instance.
 */
package com.torverix.yungougou.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torverix.yungougou.R
import com.torverix.yungougou.base.BaseFragment
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.InvitationView
import kotlinx.android.synthetic.main.fragment_webview.*

class FragmentWebView : BaseFragment() {

    override fun onGetViewResId(): Int {
        return R.layout.fragment_webview;
    }


    override fun onGetInstance(view: View?) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInit(view: View?) {
        val mVIPURL = String.format(UrlBean.VIP_CENTER, CacheData.getToken(TKApplication.getContext()))
        // Applies only above API 21; an HTTPS page (it carries the token) loads no HTTP resources.
        if (Build.VERSION.SDK_INT > 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.settings.blockNetworkImage = false
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        // With LOAD_NO_CACHE, every load, including the one from refresh, fetches from the network
        // instead of the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.loadWithOverviewMode = true
        webView.settings.saveFormData = false
        webView.settings.domStorageEnabled = true
        webView.requestFocusFromTouch()
        webView.loadUrl(mVIPURL)
        webView.webViewClient = object : WebViewClient() {
            // A URL containing the invite scheme opens InvitationView and returns true, so the
            // WebView does not load it; any other URL returns false and loads in place. url!!
            // throws on a null URL.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                when {
                    url!!.contains("landatix://invite") -> {
                        // activity!! requires the fragment to be attached when the link is
                        // followed.
                        InvitationView.start(this@FragmentWebView.activity!!)
                        return true
                    }
                }
                return false
            }
        }

        // 设置 WebChromeClient
        webView.webChromeClient = WebChromeClient()
    }

    override fun refresh() {
        super.refresh()
        try {
            // Reloads after 1000 ms with the URL rebuilt from the current token, so a token saved
            // in the meantime is used; skipped if the view is gone by then.
            Handler().postDelayed(Runnable() {
                val mVIPURL = String.format(UrlBean.VIP_CENTER, CacheData.getToken(TKApplication.getContext()))
                webView?.loadUrl(mVIPURL)
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        var sHome: FragmentWebView? = null

        /**
         * The first call creates the fragment under the lock, and every later call returns the
         * same instance.
         */
        fun oldInstance(): FragmentWebView {

            if (sHome == null) {
                synchronized(FragmentMainHome::class.java) {
                    if (sHome == null) {
                        sHome = FragmentWebView()
                    }
                }
            }

            return sHome!!
        }
    }
}
