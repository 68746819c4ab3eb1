/*
 * Issues two token-authenticated GET requests for the punch feature and routes each result to the
 * view. requestSingin calls the punch-card endpoint and hands the raw response string to
 * view.SignInfo without parsing it here. requestSignInfo reads the data field of the JSON reply
 * into a SignInfoBean for onInitSignInfo. Both report network failure with a centered toast, and
 * exceptions thrown inside the success callbacks are only printed.
 */
package com.torverix.yungougou.models

import android.view.Gravity
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.SignInfoBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IEarlyPunchModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.IEarlyPunchView
import org.json.JSONObject

class EarlyPunchModel(private val view: IEarlyPunchView) : IEarlyPunchModel{

    override fun requestSingin() {
        val token = CacheData.getToken(view.context)
        //请求的参数
        val params = mapOf("token" to token)
        //访问网络
        HttpRequest.BeginGet(UrlBean.PUNCH_CARD, params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    // Parsing and code checks for the punch response are left entirely to the
                    // view.
                    view.SignInfo(result)
                } catch (e : Exception){
                    e.printStackTrace()
                }
            }
            override fun onFailed(){
                ToastPlus.show(view.context,view.context.getString(R.string.net_request_failed),
                        Gravity.CENTER,false)
            }
        }, false, false)
    }
    override fun requestSignInfo() {
        val token = CacheData.getToken(view.context)

        val params = mapOf(
                "token" to token
        )

        HttpRequest.BeginGet(UrlBean.SIGN_INFO, params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val data = JSONObject(result)
                    // getString throws when data is absent, which lands in the catch and leaves
                    // the view without an update.
                    val info = data.getString("data")
                    val bean = Gson().fromJson(info, SignInfoBean::class.java)
                    view.onInitSignInfo(bean)
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFailed() {
                ToastPlus.show(view.context,view.context.getString(R.string.net_request_failed),
                        Gravity.CENTER,false)
            }
        })
    }
}
