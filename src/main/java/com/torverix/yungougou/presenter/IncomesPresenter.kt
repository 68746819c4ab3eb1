/*
 * Fetches the user's income history for a chosen date range and hands the parsed result to the
 * income view. requestHistory builds a query from the cached login token and the caller's
 * date_type, then sends a GET. On reply it checks the code field: a matching code turns the data
 * field into an IncomeHistoryBean for view.onInitHistory. Any other code, a parse exception or a
 * network failure ends in a long toast instead.
 */
package com.torverix.yungougou.presenter

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.IncomeHistoryBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IIncomesPresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IIncomesView

import org.json.JSONObject

class IncomesPresenter(private val view : IIncomesView) : IIncomesPresenter {

    override fun requestHistory(date_type : String) {
        val map = mapOf(
            "token" to CacheData.getLoadCache(view.context).getString("token", ""),
            "date_type" to date_type
        )
        HttpRequest.BeginGet(UrlBean.MY_INCOMES_HISTORY, map, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    var jResult = JSONObject(result)
                    // optInt yields 0 when code is absent, so only a reply whose code equals
                    // Code.CODE_OK.value reaches the parsing branch.
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    if (errorCode == Code.CODE_OK.value) {
                        // data is read with optString, which gives the text form of a nested
                        // object as well as of a plain string, so Gson can parse either shape.
                        val data = jResult.optString("data")
                        val incomeHistory = Gson().fromJson(data, IncomeHistoryBean::class.java)
                        view.onInitHistory(incomeHistory)
                    } else
                        ToastUtils.showLongToast(view.context, "错误码:$errorCode,$errorMsg")

                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message!!)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, view.context.getString(R.string.net_request_failed))
            }

        })

    }
}
