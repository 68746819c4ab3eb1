/*
 * Fetches the user's withdrawal log and passes it to the withdrawal detail view as a list of
 * WithdrawalDetailBean. requestWithdrawalHistory sends the cached token, falling back to
 * UrlBean.TOKEN, and expects data.data to be an array whose entries Gson maps one by one. A code
 * other than Code.CODE_OK.value, any parsing exception and a network failure each end in a long
 * toast. The view is called only on success.
 */
package com.torverix.yungougou.presenter

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.bean.WithdrawalDetailBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IWithdrawalDetailPresenter
import com.torverix.yungougou.views.interfaces.IWithdrawalDetailView

import java.util.ArrayList

import org.json.JSONObject

class WithdrawalDetailPresenter(private val view : IWithdrawalDetailView) : IWithdrawalDetailPresenter {
    override fun requestWithdrawalHistory(){
        val map = mapOf(
            "token" to CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        )
        HttpRequest.BeginGet(UrlBean.WITHDRAWAL_LOG, map, object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode =  jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    if (errorCode == Code.CODE_OK.value){
                        val jData = jResult.optJSONObject("data")
                        // optJSONObject and optJSONArray return null when the field is absent or
                        // of another type; the following dereference then throws, and the catch
                        // shows the exception message.
                        val jArray = jData.optJSONArray("data")
                        val list = ArrayList<WithdrawalDetailBean>()
                        val length = jArray.length()
                        for (i in 0 until length) {
                            // optString gives each element's JSON text so Gson can map it to a
                            // bean; an empty array yields an empty list for the view.
                            val data = jArray.optString(i)
                            list.add(Gson().fromJson(data, WithdrawalDetailBean::class.java))
                        }
                        view.onInitWithdrawalHistory(list)
                    }else{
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
