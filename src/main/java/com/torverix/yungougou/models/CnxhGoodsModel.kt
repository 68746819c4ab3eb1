/*
 * Fetches a list of goods for an item id and hands them to the view. The request carries the item
 * id and a token read from the load cache, falling back to UrlBean.TOKEN when none is stored. On
 * success the data field is parsed as a JSON array, and each element becomes a GoodsBean. The list
 * then goes to the view together with the caller's loadMore flag. Other codes and parse errors
 * become toasts.
 */
package com.torverix.yungougou.models

import android.util.Log
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.ICnxhGoodsModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.CnxhGoodsView
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.LinkedList

class CnxhGoodsModel(private val view: CnxhGoodsView) : ICnxhGoodsModel{
    companion object {
        private var mPos = 1
    }

    override fun requestGoods(item_id: String, loadMore: Boolean)
    {
        val params = LinkedHashMap<String,String>() //赋值
        params["itemid"] = item_id
        // A missing cached token is replaced with the UrlBean.TOKEN default rather than left
        // empty.
        params["token"] = CacheData.getLoadCache(view.context).getString("token", UrlBean.TOKEN)
        HttpRequest.BeginGet(UrlBean.GUESS, params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    Log.e("1111111111",result)
                    val data = JSONObject(result)
                    val code = data.optInt("code")
                    val message = data.optString("message")
                    when(code){
                        Code.CODE_OK.value -> {
                            val datas = data.optString("data")
                            val array = JSONArray(datas)
                            //创建泛型数组
                            val list = LinkedList<GoodsBean>()
                            val length = array.length()
                            //遍历数组，赋值到数组中
                            for (i in 0 until length) {
                                val data = array.optString(i)
                                // Elements are added in array order, so the view receives goods in
                                // server order.
                                list.add(Gson().fromJson(data, GoodsBean::class.java))
                            }
                            //通知View更新数据
                            view.onReceivedGoods(list.toList(),loadMore)
                        }
                        5001 -> {
                            view.onShowToast("该商品无优惠劵信息!")
                        }
                        else -> {
                            view.onShowToast("错误码:"+code+","+message)
                        }
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                    // e.message can be null, and the !! would then throw; this inner try keeps
                    // that exception from escaping the callback.
                    try {
                        view.onShowToast(e.message!!)
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
            }
            override fun onFailed() {
                view.onShowToast(view.context.getString(R.string.net_request_failed))
            }
        })
    }
}
