/*
 * Loads one page of team members at the current level, optionally filtered by phone, and passes
 * them with the total count to the view. Paging state lives in the page field. A refresh resets it
 * to 1, a load-more increments it before the request, and an empty result sends it back to 1.
 * Non-OK codes, parse errors and network failures are shown as long toasts.
 */
package com.torverix.yungougou.models

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.FanBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IFanModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IFanView
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

class FanModel(private val view : IFanView) : IFanModel {

    /**
     * For example, a refresh then two load-more calls send no page, then page 2, then page 3.
     */
    var page = 1 //获取下一页
    /**
     * Public and read on every request, so setting it before a call selects the team level sent.
     */
    var level = 1//获取要请求的团队等级

    override fun requestFanInfo(loadMore: Boolean,phone : String) {
        val params = LinkedHashMap<String , String>() //赋值
        val token = CacheData.getLoadCache(view.context).getString("token","")
        params["token"] = token
        params["level"] = level.toString()
        // An empty phone string adds no phone filter to the request.
        if (phone != ""){
            params["phone"] = phone
        }
        if (loadMore){
            page += 1 //加载下一页
            params["page"] = page.toString()
        }else{
            page = 1
        }
        HttpRequest.BeginGet(UrlBean.FANS_TAB,params,object : IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val data = JSONObject(result)
                    val code = data.optInt("code")
                    val message = data.optString("message")
                    when(code){
                        Code.CODE_OK.value -> {
                            // If data is missing, optJSONObject returns null and this call chain
                            // throws, which the catch below turns into a toast.
                            val total = data.optJSONObject("data").optJSONObject("meta").optInt("total")
                            val datas = data.optJSONObject("data").optJSONArray("data")
                            //创建泛型数组
                            val list = ArrayList<FanBean>()
                            val length = datas.length()
                            //遍历数组，赋值到数组中
                            for (i in 0 until length) {
                                val data = datas.optString(i)
                                list.add(Gson().fromJson(data, FanBean::class.java))
                            }
                            //通知View更新数据
                            //列表为0处理
                            if (list.size < 1){
                                page = 1
                            }
                            view.onInitFanInfo(list,total,loadMore)
                        }
                        else -> {
                            ToastUtils.showLongToast(view.context,"错误码:"+code+","+message)
                        }
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                    ToastUtils.showLongToast(view.context,e.message)
                }
            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context,R.string.net_request_failed)
            }
        })
    }
}
