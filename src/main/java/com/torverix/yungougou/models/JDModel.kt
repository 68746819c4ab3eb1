/*
 * Loads goods lists and top-level categories from the coupon and category endpoints and passes the
 * parsed beans to IJDView. Both requestCollection overloads share one page counter, mPage, and
 * send the same paging and ordering parameters; they differ only in the search filter. Each
 * response is read with org.json down to data.data, and every array item is turned into a bean
 * with a new Gson instance. Network failures show a toast whose text comes from the view's
 * context.
 */
package com.torverix.yungougou.models

import android.view.Gravity
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.FirstClassBean
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IJDModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IJDView
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class JDModel(private val view:IJDView):IJDModel {

    /**
     * This page counter is shared by both requestCollection overloads. A call with more=false
     * resets it to 1, and each more=true call increments it before the request is sent. Calling
     * one overload with more=true after the other therefore continues from the other's page.
     */
    var mPage = 1

    override fun requestCollection(more: Boolean, type: Int) {
        if (more)
            mPage++
        else
            mPage=1

        // linkedMapOf keeps insertion order, so the query parameters are passed in the order they
        // are set here.
        val param= linkedMapOf<String,String>()
        // For example, type=3 sends search=type:3, joined with and, ordered by id descending.
        param["search"]="type:"+type
        param["searchJoin"]="and"
        param["orderBy"]="id"
        param["sortedBy"]="desc"
        param["page"]=mPage.toString()
        HttpRequest.BeginGet(UrlBean.COUPON_TAB,param,object :IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    // The response's code field is not checked here. A body without data.data
                    // throws inside the try, so the error is only printed and the view is not
                    // called.
                    val jo = JSONObject(result)
                    val dataJo = jo.optJSONObject("data")
                    val dataArray = dataJo.optJSONArray("data")
                    val collection= LinkedList<GoodsBean>()
                    val length = dataArray.length()
                    for (i in 0 until length) {
                        val goodsJo = dataArray.optString(i)
                        collection.add(Gson().fromJson(goodsJo, GoodsBean::class.java))
                    }
                    // more is handed back unchanged together with this page's items.
                    view.onInitGoodsCollection(collection,more)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailed() {
                ToastPlus.show(view.onGetContext(),view.onGetContext().getString(R.string.net_request_failed),Gravity.CENTER,false)
            }
        })
    }

    override fun requestCollection(taobao: Int, more: Boolean) {
        if (more)
            mPage++
        else
            mPage=1

        val param= linkedMapOf<String,String>()
        // For example, taobao=5 gives cat:5;type:2. This overload always fixes type to 2 and
        // filters on cat instead.
        param["search"]="cat:"+taobao+";type:2"
        param["searchJoin"]="and"
        param["orderBy"]="id"
        param["sortedBy"]="desc"
        param["page"]=mPage.toString()
        HttpRequest.BeginGet(UrlBean.COUPON_TAB,param,object :IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jo = JSONObject(result)
                    val dataJo = jo.optJSONObject("data")
                    val dataArray = dataJo.optJSONArray("data")
                    val collection= LinkedList<GoodsBean>()
                    val length = dataArray.length()
                    for (i in 0 until length) {
                        val goodsJo = dataArray.optString(i)
                        collection.add(Gson().fromJson(goodsJo, GoodsBean::class.java))
                    }
                    view.onInitGoodsCollection(collection,more)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailed() {
                ToastPlus.show(view.onGetContext(),view.onGetContext().getString(R.string.net_request_failed),Gravity.CENTER,false)
            }
        })
    }

    override fun requestClasses() {
        val param= linkedMapOf<String,String>()
        // Asks only for rows with parent_id 0, status 1 and type 2, highest sort first. No page is
        // sent, so the server's first page is what comes back.
        param["search"] = "parent_id:0"
        param["status"] = "1"
        param["type"]="2"
        param["orderBy"] = "sort"
        param["sortedBy"] = "desc"
        param["searchJoin"] = "and"
        HttpRequest.BeginGet(UrlBean.CAT_TAB, param, object : IReceivedListener<String> {

            override fun onFailed() {
                // This toast is called without the gravity and flag arguments that the goods
                // requests pass.
                ToastPlus.show(view.onGetContext(),view.onGetContext().getString(R.string.net_request_failed))
            }

            override fun onSucceed(result: String) {
                try {
                    val jo = JSONObject(result)
                    // getInt, getString and the JSONArray constructor throw on missing or mistyped
                    // fields rather than returning defaults, so a malformed body ends in the catch
                    // without reaching the view.
                    val code = jo.getInt("code")
                    if (code == Code.CODE_OK.value) {
                        // data and data.data are read as strings and parsed again, which works
                        // whether the server nests them as objects or sends them as JSON text.
                        val dataJo = JSONObject(jo.getString("data"))
                        val dataArray = JSONArray(dataJo.getString("data"))
                        val collection= LinkedList<FirstClassBean>()
                        val length = dataArray.length()
                        for (i in 0 until length) {
                            val itemJo = dataArray.getString(i)
                            collection.add(Gson().fromJson(itemJo, FirstClassBean::class.java))
                        }
                        view.onInitFirstClasses(collection)
                    }else{
                        // A non-OK code shows the server's message as a short toast.
                        ToastUtils.showShortToast(view.onGetContext(), jo.getString("message"))
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }

}
