/*
 * Fills the mine screen on IFMineView using three independent GET requests: people count, personal
 * info with chart, and team info. Each success callback parses the body with org.json and hands
 * the results straight to the view. Errors appear only as long toasts, and transport failures show
 * net_request_failed. Every call passes two trailing false arguments to HttpRequest.BeginGet. The
 * calls share no state, so they can be issued in any order.
 */
package com.torverix.yungougou.presenter

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.ChartBean
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.bean.TeamBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IFMinePresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IFMineView
import org.json.JSONObject

class FMinePresenter(private val view: IFMineView):IFMinePresenter {

    override fun requestPeopleNum() {
        HttpRequest.BeginGet(UrlBean.PEOPLE_NUM, null, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    val msg = jsonObject.optString("message")
                    if (code == Code.CODE_OK.value) {
                        // data is a bare integer here; optInt yields 0 when it is missing or not
                        // numeric, and that 0 still reaches the view.
                        val data = jsonObject.optInt("data")
                        view.onInitPeopleNum(data)
                    } else {
                        // Non-OK replies show the prefix, then the numeric code, then the server
                        // message; for example, code 500 with message busy gives the prefix
                        // followed by 500,busy.
                        ToastUtils.showLongToast(view.context, "错误码:" + code + "," + msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        },false,false)
    }

    override fun requestMineInfo() {
        val hashMap = hashMapOf("token" to CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN))
        HttpRequest.BeginGet(UrlBean.MINE_INFO_V3,hashMap,object:IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    val msg = jsonObject.optString("message")
                    if (code == Code.CODE_OK.value) {
                        // Same reply layout as TeamModel.requestMineInfo, but here the parsed
                        // chart is also delivered, after the profile.
                        val data = jsonObject.optJSONObject("data")
                        val user = data.optJSONObject("user")
                        val userData = user.optString("data")
                        val chart=data.optString("chart")
                        val mineInfo = Gson().fromJson(userData, MineInfoBean::class.java)
                        val chartBean = Gson().fromJson(chart, ChartBean::class.java)
                        view.onInitMineInfo(mineInfo)
                        view.onInitChartInfo(chartBean)
                    } else {
                        ToastUtils.showLongToast(view.context, msg)
                    }
                    // onLoadFinish runs for both OK and non-OK codes, but not when parsing throws
                    // or the request fails, so in those cases the view is not told that loading
                    // ended.
                    view.onLoadFinish()
                } catch (e: Exception) {
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)

            }
        },false,false)
    }

    override fun requestTeamInfo() {
        // Sent with null params, so no token goes with this request. Only the data field is read;
        // code and message are not checked, so an error reply is still parsed as a TeamBean.
        HttpRequest.BeginGet(UrlBean.TEAM_INFO,null,object:IReceivedListener<String>{
            override fun onSucceed(result: String) {

                try {
                    val jsonObject = JSONObject(result)

                    val data = jsonObject.optString("data")
                    val teamBean = Gson().fromJson(data, TeamBean::class.java)
                    view.onInitTeamInfo(teamBean)
                }catch (e:Exception){
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        },false,false)
    }

}
