/*
 * Fetches team info and personal info with HTTP GET and passes the parsed beans back to the
 * ITeamView it was built with. Both requests read the token from the view's load cache and fall
 * back to UrlBean.TOKEN. Both callbacks handle the reply the same way: parse the body as JSON,
 * compare code with Code.CODE_OK, then deserialize data with Gson. A non-OK code shows the server
 * message as a toast, a thrown exception shows its message, and a transport failure shows the
 * net_request_failed string. In none of these cases is the view callback invoked.
 */
package com.torverix.yungougou.models

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.ChartBean
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.bean.TeamBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.ITeamModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.ITeamView
import org.json.JSONObject

class TeamModel(private val view: ITeamView):ITeamModel {
    override fun requestTeamInfo() {
        // The token is the only query parameter; when no token is cached, UrlBean.TOKEN is sent
        // instead.
        val params= mapOf("token" to CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN))
        HttpRequest.BeginGet(UrlBean.TEAM_INFO, params, object:IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    val msg = jsonObject.optString("message")
                    if (code == Code.CODE_OK.value) {
                        val data = jsonObject.optString("data")
                        // data is taken as a JSON string, and Gson maps it onto TeamBean in one
                        // step.
                        val teamBean = Gson().fromJson(data, TeamBean::class.java)
                        view.onInitTeamInfo(teamBean)
                    } else {
                        ToastUtils.showLongToast(view.context, msg)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context, e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        })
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
                        // Here data is an object holding user and chart, and user wraps the
                        // profile JSON under its own data key. If data or user is absent, the next
                        // call throws NullPointerException, and the catch below turns it into a
                        // toast.
                        val data = jsonObject.optJSONObject("data")
                        val user = data.optJSONObject("user")
                        val userData = user.optString("data")
                        val chart=data.optString("chart")
                        val mineInfo = Gson().fromJson(userData, MineInfoBean::class.java)
                        val chartBean = Gson().fromJson(chart, ChartBean::class.java)
                        view.onInitMineInfo(mineInfo)

                    } else {
                        ToastUtils.showLongToast(view.context, msg)
                    }
                } catch (e: Exception) {
                    ToastUtils.showLongToast(view.context, e.message)
                }


            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        })
    }

}
