/*
 * Fetches orders from the order endpoint, either filtered by an order number or as a paged
 * history, and passes the parsed OrderBean list to IOrderView. Both methods share mPage and send
 * the same paging and ordering parameters. They also send a token read from the cached
 * preferences. Only a response with the OK code reaches the view, and a parse error is printed and
 * shown as a long toast with the exception's message.
 */
package com.torverix.yungougou.models

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.OrderBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IOrderModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IOrderView
import java.util.LinkedList
import org.json.JSONObject

class OrderModel(private val view:IOrderView):IOrderModel {

    /**
     * This page counter is shared by both request methods. more=false resets it to 1 and more=true
     * increments it before sending, and the page value sent always comes from this counter.
     */
    var mPage=1
    override fun requestSearchOrder(sendType:Int, time: Int,orderNum:String, status: Int, page: Int, more: Boolean) {
        if(more)
            mPage++
        else
            mPage=1
        val params= linkedMapOf<String,String>()
        // A value of -1 for sendType or status leaves that parameter out.
        if (sendType!=-1)
            params["sendType"]=sendType.toString()
        if (status!=-1)
            params["search"]="status:"+status+";type:1"
        // For example, status=2 and orderNum 123 build status:2;type:1;trade_parent_id:123. With
        // status -1 the string is type:1;trade_parent_id:123.
        val builder=StringBuilder()
        if(status!=-1)
            builder.append("status:"+status+";")
        builder.append("type:1;")
            .append("trade_parent_id:"+orderNum)
        // This assignment replaces any search value set above, so the builder's string is what
        // gets sent.
        params["search"] = builder.toString()
        params["page"]=mPage.toString()
        params["orderBy"]="created_at"
        params["searchJoin"]="and"
        params["sortedBy"]="desc"
        // The token comes from the cached preferences and falls back to UrlBean.TOKEN when none is
        // stored.
        params["token"]=CacheData.getLoadCache(view.getContext()).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.ORDER_INFO,params ,object :IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jo=JSONObject(result)
                    val code =jo.optInt("code")
                    val message=jo.optString("message")
                    // When code is not OK, nothing is shown and the view is not called.
                    if(code==Code.CODE_OK.value){
                        val dataJo=jo.optJSONObject("data")
                        val dataArr=dataJo.optJSONArray("data")

                        val linkList=LinkedList<OrderBean>()
                        val length=dataArr.length()
                        for (i in 0 until  length){
                            val itemJo=dataArr.optString(i)
                            linkList.add(Gson().fromJson(itemJo,OrderBean::class.java))
                        }
                        view.onInitOrders(linkList,more)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    // Besides the printed trace, the exception's message is shown to the user as a
                    // long toast.
                    ToastUtils.showLongToast(view.getContext(),e.message)
                }
            }

            override fun onFailed() {
            }
        })
    }

    override fun requestHistoryOrder(sendType:Int, status: Int, time: Int, page: Int, more: Boolean) {
        if(more)
            mPage++
        else
            mPage=1
        val params= linkedMapOf<String,String>()
        if (sendType!=-1)
            params["sendType"]=sendType.toString()
        if(status!=-1)
            // For example, status=2 gives "status:2;type:1"; with status -1 only "type:1" is sent.
            params["search"]="status:"+status+";type:1"
        else
            params["search"]="type:1"
        // Unlike the search request, the history request sends time when it is not -1 and has no
        // order-number filter.
        if (time!=-1)
            params["time"]=time.toString()
        params["searchJoin"]="and"
        params["page"]=mPage.toString()
        params["orderBy"]="created_at"
        params["sortedBy"]="desc"
        params["token"]=CacheData.getLoadCache(view.getContext()).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.ORDER_INFO, params, object :IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jo=JSONObject(result)
                    val code =jo.optInt("code")
                    val message=jo.optString("message")
                    if(code==Code.CODE_OK.value){
                        val dataJo=jo.optJSONObject("data")
                        val dataArr=dataJo.optJSONArray("data")

                        val linkList=LinkedList<OrderBean>()
                        val length=dataArr.length()
                        for (i in 0 until  length){
                            val itemJo=dataArr.optString(i)
                            linkList.add(Gson().fromJson(itemJo,OrderBean::class.java))
                        }
                        // more is passed back with the page, so the view receives the same flag
                        // that moved mPage.
                        view.onInitOrders(linkList,more)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.getContext(),e.message)
                }
            }

            override fun onFailed() {

            }

        })
    }
}
