/*
 * Requests income info for a date_type by sending it as the only query parameter of a GET to
 * UrlBean.MINE_INCOME through HttpRequest.BeginGet. It sends no token, and its listener passes
 * nothing to the IContentView.
 */
package com.torverix.yungougou.presenter

import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IContentPresenter
import com.torverix.yungougou.views.interfaces.IContentView

class ContentPresenter(private val view: IContentView):IContentPresenter {
    override fun requestIncomeInfo(date_type: String) {
        val hashMap = HashMap<String,String>()
        hashMap["date_type"] = date_type
        HttpRequest.BeginGet(UrlBean.MINE_INCOME,hashMap,object:IReceivedListener<String>{
            override fun onSucceed(result: String) {
                TODO("not implemented")
            }

            override fun onFailed() {
                TODO("not implemented")
            }
        })

    }
}
