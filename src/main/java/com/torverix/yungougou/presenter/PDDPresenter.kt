/*
 * Requests the top-level product categories and gives them to the PDD view as FirstClassBean
 * objects. requestClasses sends fixed filter parameters. The reply is read with strict getters, so
 * a missing or mistyped field throws and ends in the catch, which only logs it. A non-OK code
 * shows the server message as a short toast, and a network failure shows the shared failure text
 * through ToastPlus.
 */
package com.torverix.yungougou.presenter

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.FirstClassBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IPDDPresenter
import com.torverix.yungougou.ui.interfaces.IPDDView
import com.torverix.yungougou.utils.ToastUtils

import java.util.LinkedList

import org.json.JSONArray
import org.json.JSONObject

class PDDPresenter(private val view : IPDDView) : IPDDPresenter {

    override fun requestClasses() {
        val map = LinkedHashMap<String, String>()
        // The query asks for entries with parent_id 0, status 1 and type 3, sorted by the sort
        // field in descending order, with the conditions joined by and.
        map["search"] = "parent_id:0"
        map["status"] = "1"
        map["type"] = "3"
        map["orderBy"] = "sort"
        map["sortedBy"] = "desc"
        map["searchJoin"] = "and"
        HttpRequest.BeginGet(UrlBean.CAT_TAB, map, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    if (jResult.getInt("code") == Code.CODE_OK.value) {
                        // Both data levels are read as strings and parsed again, so each may
                        // arrive either as nested JSON or as JSON encoded in text.
                        val jData = JSONObject(jResult.getString("data"))
                        val jArray = JSONArray(jData.getString("data"))
                        val cList  =  LinkedList<FirstClassBean>()
                        for (i in 0 until jArray.length()) {
                            val str = jArray.getString(i)
                            // Each array element is taken as JSON text and mapped by Gson on its
                            // own, keeping the server's order in cList.
                            val cBean = Gson().fromJson(str, FirstClassBean::class.java)
                            cList.add(cBean)
                        }
                        view.onInitFirstClasses(cList)
                    } else {
                        ToastUtils.showShortToast(view.context, jResult.getString("message"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailed() {
                ToastPlus.show(view.context, view.context.getString(R.string.net_request_failed))
            }

        })

    }

}
