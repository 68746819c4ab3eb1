/*
 * Builds paged order-list queries, sends them over HTTP and turns the JSON reply into lists of
 * OrderBean for the view. Each of the two request methods keeps its own page counter: a call with
 * more set to false resets it to 1, and more set to true advances it before the request is built.
 * Both requests carry the token from the load cache, or UrlBean.TOKEN when none is stored. On an
 * OK code, each element of data.data is decoded with Gson and passed to view.onInitOrders. A
 * network failure calls view.onError with an empty string, and a parse exception shows a long
 * toast.
 */
package com.torverix.yungougou.models

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.OrderBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IOrderModelh
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IOrderViewh
import java.util.LinkedList
import org.json.JSONObject

class OrderModelh(private val view: IOrderViewh) : IOrderModelh {

    override fun requestSearchOrder(
        type: String,
        sendType: Int,
        time: Int,
        orderNum: String,
        status: Int,
        more: Boolean
    ) {
        // The counter changes before the request goes out, so the first load-more after a reset
        // asks for page 2.
        if(more)   ++mSearchPage else  mSearchPage = 1
        val paramMap = mutableMapOf<String, String>()
        if(sendType!=-1)   paramMap["sendType"] = sendType.toString()
        if(status!=-1) paramMap["search"]   = "status:${status};type:1"

        // Produces the final search filter; for example, status 2, type "1" and order "A1" give
        // "status:2;type:1;trade_parent_id:A1", and status -1 drops the status part.
        paramMap["search"] = run {
            val builder = StringBuilder()
            if(status!=-1) builder.append("status:${status};")
            builder.append("type:${type};")
                .append("trade_parent_id:${orderNum}")
            builder.toString()
        }
        paramMap["page"]      = mSearchPage.toString()
        paramMap["orderBy"]   = "created_at"
        paramMap["searchJoin"]= "and"
        paramMap["sortedBy"]  = "desc"
        paramMap["token"]     = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        // The reply arrives later through the listener, so the page counter may already have moved
        // again when it is handled.
        HttpRequest.BeginGet(UrlBean.ORDER_INFO, paramMap, object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jobj = JSONObject(result)
                    val code = jobj.optInt("code")
                    jobj.optString("message")
                    // Only an OK code reaches the view here; any other code produces no callback.
                    if (code == Code.CODE_OK.value) {
                        // A reply without a data object makes the next call throw, which the catch
                        // below turns into a toast.
                        val datas = jobj.optJSONObject("data").optJSONArray("data")
                        val order = LinkedList<OrderBean>()
                        for(index in 0 until datas.length()){
                            val data = datas.optString(index)
                            order.add(Gson().fromJson(data, OrderBean::class.java))
                        }
                        // The third flag is always false for searches, while the history request
                        // forwards its firstOrder argument.
                        view.onInitOrders(order, more, false)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                    // A null exception message is passed through as it stands.
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                view.onError("")
            }
        })
    }

    override fun requestHistoryOrder(firstOrder:Boolean, type: String, sendType: Int, status: Int, time: Int, more: Boolean) {
        if(more)   ++mHistoryPage else  mHistoryPage = 1
        // The map keeps the order in which parameters are put in.
        val paramMap = LinkedHashMap<String, String>()
        if(sendType!=-1)   paramMap["sendType"] = sendType.toString()
        // For example, status 3 with type "2" gives "status:3;type:2", and status -1 leaves just
        // "type:2".
        if(status!=-1) paramMap["search"]   = "status:${status};type:${type}"
        else               paramMap["search"]   = "type:${type}"
        // The time filter is added only when it is not -1.
        if(time!=-1)   paramMap["time"]   = time.toString()
        paramMap["searchJoin"]= "and"
        paramMap["page"]      = mHistoryPage.toString()
        paramMap["orderBy"]   = "created_at"
        paramMap["sortedBy"]  = "desc"
        paramMap["token"]     = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginCrazyBuyDetailGet(UrlBean.ORDER_INFO, paramMap, object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jobj = JSONObject(result)
                    val code = jobj.optInt("code")
                    jobj.optString("message")
                    if (code == Code.CODE_OK.value) {
                        val datas = jobj.optJSONObject("data").optJSONArray("data")
                        val order = LinkedList<OrderBean>()
                        for(index in 0 until datas.length()){
                            val data = datas.optString(index)
                            order.add(Gson().fromJson(data, OrderBean::class.java))
                        }
                        // Passing firstOrder lets the view treat the first history load
                        // differently from later reloads.
                        view.onInitOrders(order, more, firstOrder)
                    } else {
                        // A non-OK code hands the whole raw reply to onError, so the view can tell
                        // it apart from the empty string sent on network failure.
                        view.onError(result)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                view.onError("")
            }

        })
    }

    /**
     * These counters live as long as the model, so paging is lost when the screen creates a new
     * model.
     */
    var mSearchPage = 1
    var mHistoryPage= 1
}
