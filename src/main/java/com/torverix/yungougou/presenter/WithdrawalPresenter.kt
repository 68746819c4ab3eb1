/*
 * Drives the withdrawal screen: it loads the user's profile, the withdrawal status and the minimum
 * amount, sends SMS codes and submits withdrawal requests. Each method builds its parameter map
 * and issues one request. Every method except sendSms adds the cached login token, with
 * UrlBean.TOKEN as fallback. Each listener reports back through its own IWithdrawalView callback.
 * Replies share one shape of code, message and data, and every handler except requestSubmit's
 * compares code with Code.CODE_OK.value before reading data. The methods keep no state between
 * calls, so the view decides their order.
 */
package com.torverix.yungougou.presenter

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IWithdrawalPresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IWithdrawalView

import org.json.JSONObject

class WithdrawalPresenter(private val view : IWithdrawalView) : IWithdrawalPresenter {
    /**
     * Loads the user's profile for the withdrawal screen and passes the parsed MineInfoBean to
     * onInitMineInfo.
     */
    override fun requestMineInfo() {
        val map = LinkedHashMap<String, String>()
        map["token"] = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.MINE_INFO, map, object : IReceivedListener<String> {

            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    if (errorCode == Code.CODE_OK.value) {
                        // The profile sits one level deeper, under data.data; if the outer data
                        // object is missing, this line throws into the catch.
                        val data = jResult.optJSONObject("data").optString("data")
                        val mine = Gson().fromJson(data, MineInfoBean::class.java)
                        view.onInitMineInfo(mine)
                    } else {
                        ToastUtils.showLongToast(view.context, "错误码:$errorCode,$errorMsg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }

        })

    }

    override fun sendSms(phoneno: String) {
        val map = mapOf(
            "phone" to phoneno
        )
        // No token is sent here; the request carries only the phone number.
        HttpRequest.BeginGet(UrlBean.SEND_CODE, map, object : IReceivedListener<String> {

            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    // The server message goes to the view on both branches, so the view shows
                    // whatever text the server gives for success or failure.
                    if (errorCode == Code.CODE_OK.value) {
                        view.onSendCodeSucceed(errorMsg)
                    } else {
                        view.onSendCodeFailed(errorMsg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, view.context.getString(R.string.net_request_failed))
            }
        })
    }

    /**
     * Sent as a POST. money is Float.toString(), so 12.5f becomes "12.5", 100f becomes "100.0" and
     * 1e7f becomes "1.0E7". credit_type is always "1". The SMS code is sent when one is given.
     */
    override fun requestSubmit(realname: String, phone: String, value: Float, code: String?) {
        val map = LinkedHashMap<String, String>()
        map["realname"] = realname
        map["phone"] = phone
        map["money"] = value.toString()
        map["credit_type"] = "1"
        code?.let { map["code"] = it }
        // token is added after the form fields, and because the map is a LinkedHashMap the
        // parameters keep this insertion order.
        map["token"] = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginPost(UrlBean.SUBMIT_WITHDRAWAL, map, object : IReceivedListener<String> {

            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    val data = jResult.optString("data")
                    // The code is not checked here: the server message is passed to onShowMessage
                    // whether the submission was accepted or refused.
                    view.onShowMessage(errorMsg)

                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, view.context.getString(R.string.net_request_failed))
            }
        },false)
    }

    /**
     * Asks the server for the current submission status, which arrives as a single integer for
     * onSendSubmit.
     */
    override fun requestSubmitStatus() {
        val map = LinkedHashMap<String, String>()
        map["token"] = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.WITHDRAWAL_STATUS, map, object : IReceivedListener<String> {

            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    if (errorCode == Code.CODE_OK.value) {
                        // optInt returns 0 when data is missing or not numeric, and that 0 is
                        // still passed to onSendSubmit.
                        val jData = jResult.optInt("data")
                        view.onSendSubmit(jData)
                    } else {
                        ToastUtils.showLongToast(view.context, "错误码:$errorCode,$errorMsg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        })
    }

    /**
     * Fetches the withdrawal switch and the minimum amount in one call and hands both to
     * onSendInfo.
     */
    override fun requestInfo() {

        val map = LinkedHashMap<String, String>()
        map["token"] = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.WITHDRAWALMIN_STATUS , map, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    if (errorCode == Code.CODE_OK.value) {
                        // getString throws when data is absent, which routes to the catch; a
                        // present data value is parsed again as an object, whether it came as
                        // nested JSON or as text.
                        val jData = JSONObject(jResult.getString("data"))
                        // optInt returns 0 for either field that is absent, so a reply without
                        // withdraw_min reports a minimum of 0.
                        view.onSendInfo(jData.optInt("withdraw_status"),jData.optInt("withdraw_min"))
                    } else {
                        ToastUtils.showLongToast(view.context, "错误码:$errorCode,$errorMsg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        })


    }


}
