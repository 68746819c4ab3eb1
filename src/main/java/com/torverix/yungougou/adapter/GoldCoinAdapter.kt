/*
 * Binds each GoodsBean to one product row. Rates cached in CacheData and the item's own price and
 * commission give an "upgrade earnings" figure, and the login state plus a comparison of the
 * current and next commission rate then decide whether that figure and the coupon label show.
 * Name, shop, coupon and price texts and an image load follow, with the platform icon taken from
 * shop_type and type_id. Every bind also draws a fresh random rank number.
 */
package com.torverix.yungougou.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.utils.AccountUtil
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.SysUtils
import kotlin.random.Random

class GoldCoinAdapter(context: Context) : RecyclerArrayAdapter<GoodsBean>(context) {

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // parent is force-unwrapped, so a null parent throws here before the row layout is
        // inflated.
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_gold_coin) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView41)
        val number: TextView = itemView.findViewById(R.id.imageView54)
        val title: TextView = itemView.findViewById(R.id.textView134)
        val icon: ImageView = itemView.findViewById(R.id.imageView42)
        val shopName: TextView = itemView.findViewById(R.id.textView135)
        val discountPrice: TextView = itemView.findViewById(R.id.discountPrice)
        val updateMoney: TextView = itemView.findViewById(R.id.textView142)
        val coupon: TextView = itemView.findViewById(R.id.imageView50)

        val itemPrice: TextView = itemView.findViewById(R.id.price_tv)
        val itemVolume: TextView = itemView.findViewById(R.id.volume_tv)

        /**
         * Visibility of updateMoney is written several times in this method, and only the last
         * write counts: the token check further down sets it on every path.
         */
        override fun setData(data: GoodsBean?) {
            super.setData(data)
            if (data != null) {
                var share = AccountUtil.getCommissionRate(context)
                if (share == null || share == "0") {
                    updateMoney.visibility = View.GONE
                }

                val sharedPreferences = CacheData.getLoadCache(context)
                // These two parses sit outside the try, so a cached value that is not a number
                // throws out of setData. A missing key falls back to "0.00", which parses to 0.
                var commissionRate = java.lang.Float.parseFloat(sharedPreferences.getString("commissionRate", "0.00")!!)
                var nextCommissionRate = java.lang.Float.parseFloat(sharedPreferences.getString("nextCommissionRate", "0.00")!!)
                try {
                    val systemDeduct = java.lang.Float.parseFloat(sharedPreferences.getString("systemDeduct", "0.00")!!)

                    var money = java.lang.Float.parseFloat(data.final_price)

                    // commission_rate is read as a percent. For example, systemDeduct 10,
                    // final_price 100, commission_rate 20 and nextCommissionRate 50 give 0.9 × 20
                    // × 0.5 = 9.0, shown as "升级赚¥9.00".
                    var item_share = java.lang.Float.parseFloat(data.commission_rate)
                    // Extra earnings the user would get at the next commission level
                    var endMoney = (1 - systemDeduct / 100) * (money * item_share / 100) * nextCommissionRate / 100
                    updateMoney.text = String.format("升级赚¥%.2f", endMoney)
                    // Amounts of one cent or less are hidden at this step.
                    if (endMoney <= 0.01) {
                        updateMoney.visibility = View.GONE
                    } else {
                        updateMoney.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    updateMoney.visibility = View.GONE
                }
                // Logged in: if the cached rates are exactly equal, both labels are hidden,
                // otherwise both are shown, whatever endMoney was. Logged out: only updateMoney is
                // hidden, and the coupon keeps whatever visibility the row already had.
                var hasToken = AccountUtil.hasToken(context)
                if (hasToken) {
                    if (commissionRate == nextCommissionRate) {
                        updateMoney.visibility = View.GONE
                        coupon.visibility = View.GONE
                    } else {
                        updateMoney.visibility = View.VISIBLE
                        coupon.visibility = View.VISIBLE
                    }
                } else {
                    updateMoney.visibility = View.GONE
                }

                coupon.text = String.format("%s元券", SysUtils.delPoint(data.coupon_price.toString()))
                Glide.with(context).load(data.pic_url).into(imageView)
                itemVolume.text = String.format("已抢%s件", data.volume)
                title.text = data.title
                // A null or blank nick falls back to shop_title.
                shopName.text = if (data.nick.isNullOrBlank()) data.shop_title else data.nick
                // This icon is always replaced by the type_id choice just below, so only that
                // second choice is ever seen.
                icon.setImageResource(
                    when (data.shop_type) {
                        1 -> {
                            R.drawable.tb_small_icon
                        }
                        2 -> {
                            R.drawable.tm_small_icon
                        }
                        3 -> {
                            R.drawable.jd_small_icon
                        }
                        4 -> {
                            R.drawable.pd_small_icon
                        }
                        else -> {
                            R.drawable.pd_small_icon
                        }
                    }
                )
                icon.setImageResource(
                    when (data.type_id?.toInt()) {
                        // For type_id 1, the tm icon shows only when shop_type is 2, otherwise tb.
                        // An unknown or null type_id gets the pd icon.
                        1 -> if (data.shop_type != 1 && data.shop_type == 2) R.drawable.tm_small_icon else R.drawable.tb_small_icon
                        2 -> R.drawable.jd_small_icon
                        3 -> R.drawable.pd_small_icon
                        else -> R.drawable.pd_small_icon
                    }
                )
                discountPrice.text = String.format("￥%s", SysUtils.delPoint(data.final_price.toString()))
                itemPrice.text = String.format("￥%s", data.price)
                // Drawn anew on every bind, from 10 to 9999, so the same item can show a different
                // number after scrolling.
                number.text = String.format("No.%s", Random.nextLong(10, 10000).toString())
            }
        }
    }
}
