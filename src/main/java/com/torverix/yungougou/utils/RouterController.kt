/*
 * Opens app screens for links that contain "landatix". The three entry points share one path. If
 * isShopTarget finds the shop H5 host in the part after the first "=", the cached token is
 * appended to the link. Keyword checks on the original link then pick the target in a fixed order,
 * so the first keyword found wins. Web view targets receive the part after the first "=", the list
 * keyword passes its remainder to HotSalesActivity, and the other keywords open their screens
 * without the link.
 */
package com.torverix.yungougou.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.ui.GrabItTabActivity
import com.torverix.yungougou.ui.HotSalesActivity
import com.torverix.yungougou.ui.GoodsWebViewActivity
import com.torverix.yungougou.ui.PDDActivity
import com.torverix.yungougou.ui.TaobaoActivity
import com.torverix.yungougou.views.JDView

/**
 * Describe：定义路由控制器
 */
object RouterController {

    private fun isShopTarget(url : String) : Boolean {
        val host = Uri.parse(url.substring(url.indexOf("=") + 1)).host ?: return false
        // The shop's H5 host (UrlBean.H5HOST, which follows the server setting). Matches the exact
        // host or a subdomain. The leading dot keeps hosts like "xh5.shop.example" from matching.
        val shop = Uri.parse(UrlBean.H5HOST).host ?: return false
        return host.equals(shop, ignoreCase = true) ||
                host.endsWith(".$shop", ignoreCase = true)
    }

    fun go(cxt : Context, url : String) {
        Log.d("RouterController1", url)
        // Only URLs containing "landatix" are routed. Any other URL is silently ignored.
        if (url.contains("landatix")) {
            val start = if (isShopTarget(url)) {
                if (url.substring(url.indexOf("=") + 1).contains("?")) {
                    url + "&token=" + CacheData.getToken(cxt)
                } else {
                    url + "?token=" + CacheData.getToken(cxt)
                }
            } else {
                url
            }
            // Keywords are tested on url, not start, so the appended token never changes the
            // target. Because the checks run in order, a link holding both "webview" and "taobao"
            // opens the web view.
            if (url.contains("webview")) {
                val url = start.substring(url.indexOf("=") + 1)
                cxt.startActivity(GoodsWebViewActivity.newIntent(cxt, url, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if (url.contains("taobao")) {
                val intent = Intent(cxt, TaobaoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(intent)
            } else if (url.contains("pinduoduo")) {
                val intent = Intent(cxt, PDDActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(intent)
            } else if (url.contains("jingdong")) {
                JDView.start(cxt)
            }
        }
    }

    /**
     * This follows the same token and web view steps as go, but the title is passed to the web
     * view. Links with "miaosha" open GrabItTabActivity, and that check comes before "jingdong".
     */
    fun goGoodsWebView(cxt : Context, url : String, title : String) {
        Log.d("RouterController2", url)
        if (url.contains("landatix")) {
            val start = if (isShopTarget(url)) {
                if (url.substring(url.indexOf("=") + 1).contains("?")) {
                    url + "&token=" + CacheData.getToken(cxt)
                } else {
                    url + "?token=" + CacheData.getToken(cxt)
                }
            } else {
                url
            }
            if (url.contains("webview")) {
                val substring = start.substring(url.indexOf("=")+1)
                val intent = GoodsWebViewActivity.newIntent(cxt,substring,title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(intent)
            } else if (url.contains("taobao")) {
                val intent = Intent(cxt, TaobaoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(intent)
            } else if (url.contains("pinduoduo")) {
                Log.e("123","xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")
                cxt.startActivity(Intent(cxt,PDDActivity::class.java))
            } else if (url.contains("miaosha")) {
                GrabItTabActivity.start(cxt)
            } else if (url.contains("jingdong")) {
                JDView.start(cxt)
            }
        }
    }

    /**
     * This works like the two-argument go, but the web view gets the given title, and links with
     * "list" open HotSalesActivity.
     */
    fun go(cxt: Context, url : String, title : String) {
        Log.d("RouterController3", url)
        if (url.contains("landatix")) {
            val start = if (isShopTarget(url)) {
                if (url.substring(url.indexOf("=") + 1).contains("?")) {
                    url + "&token=" + CacheData.getToken(cxt)
                } else {
                    url + "?token=" + CacheData.getToken(cxt)
                }
            } else {
                url
            }
            if (url.contains("webview")) {
                val url = start.substring(url.indexOf("=") + 1)
                cxt.startActivity(GoodsWebViewActivity.newIntent(cxt, url, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if (url.contains("taobao")) {
                val intent = Intent(cxt, TaobaoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(intent)
            } else if (url.contains("pinduoduo")) {
                val intent = Intent(cxt, PDDActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(intent)
            }else if (url.contains("list")) {
                val realUrl = url.replace("landatix://list","")
                HotSalesActivity.start(cxt, title, realUrl)
            }  else if (url.contains("jingdong")) {
                JDView.start(cxt)
            }
        }
    }
}
