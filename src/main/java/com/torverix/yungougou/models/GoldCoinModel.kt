/*
 * Fetches one page of gold-coin goods from UrlBean.GOLD_COIN, turns each JSON item into a
 * GoodsBean and hands the list to the IGoldCoinView it was built with. The view calls executeGet
 * with more=false to reload from page 1 and with more=true to fetch the next page, and mPage keeps
 * the page number between calls. The HttpRequest listener receives the result. It either passes
 * the beans on with the same more flag so the view knows whether to replace or append, or it shows
 * the server's message as a toast.
 */
package com.torverix.yungougou.models

import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IGoldCoinModel
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.IGoldCoinView
import org.json.JSONObject
import java.util.LinkedList

class GoldCoinModel(private val view: IGoldCoinView) : IGoldCoinModel {

    /**
     * Page number of the last request. It starts at 1 and is advanced before a load-more request
     * is sent.
     */
    private var mPage = 1

    override fun executeGet(more: Boolean) {
        // For example, a first load asks for page 1, two load-mores then ask for pages 2 and 3,
        // and a refresh resets to 1.
        mPage = if (more) mPage + 1 else 1

        val params = HashMap<String, String>()

        params["page"] = mPage.toString()

        HttpRequest.BeginGet(UrlBean.GOLD_COIN, params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val obj = JSONObject(result)
                    val code = obj.optInt("code")

                    val message = obj.optString("message")

                    // Items are parsed only when code equals Code.CODE_OK; any other code shows
                    // the accompanying message instead.
                    if (code == Code.CODE_OK.value) {
                        val data = obj.optJSONObject("data")
                        // The goods list is an array named data nested inside the outer data
                        // object.
                        val array = data.optJSONArray("data")

                        val datas = LinkedList<GoodsBean>()

                        for (i in 0..(array.length() - 1)) {
                            val item = array.optJSONObject(i)
                            val bean = GoodsBean()
                            bean.id = item.optString("id")
                            bean.type_id = item.optString("type_id")
                            // getString throws when a field is missing, which jumps to the catch
                            // below and drops the whole page; the optString and optInt fields fall
                            // back to defaults instead.
                            bean.title = item.getString("title")
                            // The same thumb field fills both img and pic_url.
                            bean.img = item.getString("thumb")

                            bean.item_id = item.getString("item_id")
                            bean.pic_url = item.getString("thumb")
                            bean.coupon_price = item.getString("coupon_price")
                            bean.final_price = item.getString("final_price")
                            bean.nick = item.optString("nick")
                            bean.volume = item.getString("volume")
                            // optInt drops the fractional part, so a coupon_price of 5.8 is shown
                            // as ¥5.
                            bean.coupon = "¥" + item.optInt("coupon_price")
                            bean.price = CacheData.deleteZeor(item.getString("price"))
                            bean.person_num = ""
                            bean.selling_price = CacheData.deleteZeor(item.getString("final_price"))
                            bean.type = item.optInt("type")
                            bean.shop_type = item.optInt("shop_type")
                            bean.commission_rate = item.optString("commission_rate")

                            datas.add(bean)
                        }

                        view.executeGetCompleted(more, datas)
                    } else {
                        view.onShowToast(message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailed() {
            }

        }, false, false)
    }
}
