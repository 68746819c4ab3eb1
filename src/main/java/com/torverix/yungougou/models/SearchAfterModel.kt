/*
 * Runs keyword goods searches against UrlBean.SEARCH and delivers lists of GoodsBean or toast
 * messages to the view. The two request methods build the same query and differ only in the type
 * parameter: one fixes it to "1", the other takes it from the caller. The field data.data in the
 * reply is read as text, parsed again as a JSONArray and decoded element by element with Gson.
 * Code 5001 and every other non-OK code become toasts, and so does a network failure.
 */
package com.torverix.yungougou.models

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.ISearchAfterModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.ISearchAfterView
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class SearchAfterModel(private val view: ISearchAfterView) : ISearchAfterModel {
    /**
     * Each screen's model keeps its own page, shared by both request methods: loading more in one
     * method continues from the page left by the other.
     */
    private var mPos  = 1

    override fun requestGoods(keyword: String, sort: Int, is_coupon: Boolean, loadMore: Boolean) {
        // After a reset, two load-more calls ask for pages 2 and 3.
        if(loadMore) ++mPos else mPos = 1
        val map = mutableMapOf<String, String>()
        map["type"]     = "1"
        map["q"]        = keyword
        map["sort"]     = sort.toString()
        map["page"]     = mPos.toString()
        // The flag is sent as the literal text "true" or "false".
        map["is_coupon"]= if(is_coupon) "true" else "false"
        // If no token is cached, UrlBean.TOKEN is sent instead.
        map["token"]    = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.SEARCH, map, object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jobj = JSONObject(result)
                    val status = jobj.optInt("code")
                    val desc   = jobj.optString("message")
                    if(status == Code.CODE_OK.value) {
                        // If data.data is missing, optString returns an empty string and the
                        // JSONArray constructor throws, which leads to the catch below.
                        val arrstr= jobj.optJSONObject("data").optString("data")
                        val datas = JSONArray(arrstr)
                        val goods = LinkedList<GoodsBean>()
                        for(index in 0 until datas.length()){
                            val data = datas.optString(index)
                            goods.add(Gson().fromJson(data, GoodsBean::class.java))
                        }
                        // The LinkedList is copied into a read-only list before it is handed over;
                        // loadMore tells the view to append rather than replace.
                        view.onReceivedGoods(goods.toList(), loadMore)
                    }else if(status == 5001){
                        // Code 5001 is handled on its own with a fixed message saying the item has
                        // no coupon information.
                        view.onShowToast("该商品无优惠劵信息!")
                    } else {
                        // Other codes show both the numeric code and the server message.
                        view.onShowToast("错误码:$status,$desc")
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                    try {
                        // If the exception has no message, !! throws, and the inner catch only
                        // logs it, so no toast appears.
                        view.onShowToast(e.message!!)
                    } catch (l_e: Exception){
                        l_e.printStackTrace()
                    }
                }
            }

            override fun onFailed() {
                // A network failure shows the shared request-failed string resource.
                view.onShowToast(view.context.getString(R.string.net_request_failed))
            }
        })
    }

    /**
     * Same flow as requestGoods, but the type filter comes from the caller.
     */
    override fun requestGoodsType(type: String, keyword: String, sort: Int, is_coupon: Boolean, loadMore: Boolean) {
        // It shares mPos with requestGoods, so only the first request after a reset gets page 1.
        if(loadMore) ++mPos else mPos = 1
        val map = mutableMapOf<String, String>()
        map["type"]     = type
        map["q"]        = keyword
        map["sort"]     = sort.toString()
        map["page"]     = mPos.toString()
        map["is_coupon"]= if(is_coupon) "true" else "false"
        map["token"]    = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.SEARCH, map, object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jobj = JSONObject(result)
                    val status = jobj.optInt("code")
                    val desc   = jobj.optString("message")
                    if(status == Code.CODE_OK.value) {
                        val arrstr= jobj.optJSONObject("data").optString("data")
                        val datas = JSONArray(arrstr)
                        val goods = LinkedList<GoodsBean>()
                        for(index in 0 until datas.length()){
                            val data = datas.optString(index)
                            goods.add(Gson().fromJson(data, GoodsBean::class.java))
                        }
                        // Results reach the view by the same callback as requestGoods, so the view
                        // cannot tell which of the two methods produced them.
                        view.onReceivedGoods(goods.toList(), loadMore)
                    }else if(status == 5001){
                        view.onShowToast("该商品无优惠劵信息!")
                    } else {
                        view.onShowToast("错误码:$status,$desc")
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                    try {
                        view.onShowToast(e.message!!)
                    } catch (l_e: Exception){
                        l_e.printStackTrace()
                    }
                }
            }

            override fun onFailed() {
                view.onShowToast(view.context.getString(R.string.net_request_failed))
            }
        })
    }
}
