/*
 * Submits an order number to UrlBean.SUBMIT_ORDER together with the cached token and type "1". On
 * an OK code it calls view.onExecuteSucceed. Any other code is shown as a toast of the server's
 * message.
 */
package com.torverix.yungougou.models

import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.ISubmitOrderModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.ISubmitOrderView
import org.json.JSONObject

class SubmitOrderModel(private val view: ISubmitOrderView) : ISubmitOrderModel {
    override fun requestSubmitOrder(orderNum: String) {
        // Unlike the other models, an empty string is sent when no token is cached, and a null
        // context throws before any request is made.
        val map = mapOf("token" to CacheData.getLoadCache(view.context!!).getString("token", "")
            ,"ordernum" to orderNum
            ,"type" to "1"
        )
        HttpRequest.BeginGet(UrlBean.SUBMIT_ORDER, map, object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jobj = JSONObject(result)
                    val status = jobj.optInt("code")
                    val desc   = jobj.optString("message")
                    if(status == Code.CODE_OK.value) {
                        view.onExecuteSucceed()
                    } else {
                        // The server message is shown as it is.
                        view.onShowToast(desc)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                    view.onShowToast("错误:${e.message!!}")
                }
            }

            override fun onFailed() {
                // A network failure shows the shared request-failed string resource.
                view.onShowToast(view.context.getString(R.string.net_request_failed))
            }
        })
    }
}
