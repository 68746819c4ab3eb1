/*
 * Binds goods rows for a RecyclerArrayAdapter list. Each row shows the picture, title, shop,
 * platform icons, prices and coupon, plus two earnings labels. Those labels come from the item's
 * final price and commission rate, scaled by rates cached through CacheData. ViewHolder.setData
 * first sets the labels' visibility from the account's commission rate, login state and whether
 * the current and next rates match, then fills in the text. Item clicks go through the listener
 * registered in init to whatever IOnClickListener setOnClickListener stored last.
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
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.utils.AccountUtil
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.SysUtils

class SellwellGooodsAdapter(context: Context) : RecyclerArrayAdapter<GoodsBean>(context) {


    init {
        // The lambda reads mOnClickListener when a click happens, not when init runs. So the later
        // declaration is fine, and clicks before setOnClickListener are ignored.
        setOnItemClickListener { position -> mOnClickListener?.let { it.onClick(mObjects[position]) } }
    }

    private var mOnClickListener: IOnClickListener<GoodsBean>? = null


    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_sellwell) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView41)
        val sales: TextView = itemView.findViewById(R.id.textView139)
        val icon: ImageView = itemView.findViewById(R.id.imageView42)
        val iconTitleLeft: ImageView = itemView.findViewById(R.id.imageView49)
        val title: TextView = itemView.findViewById(R.id.textView134)
        val shopName: TextView = itemView.findViewById(R.id.textView135)
        val shareMoney: TextView = itemView.findViewById(R.id.textView141)
        val updateMoney: TextView = itemView.findViewById(R.id.textView142)
        val price: TextView = itemView.findViewById(R.id.textView138)
        val favorite: ImageView = itemView.findViewById(R.id.imageView43)
        val discountPrice: TextView = itemView.findViewById(R.id.textView137)
        val coupon: TextView = itemView.findViewById(R.id.textView140)
        val salesMonth: TextView = itemView.findViewById(R.id.textView139)
        val textView143: TextView = itemView.findViewById(R.id.textView143)
        val textView144: TextView = itemView.findViewById(R.id.textView144)

        override fun setData(data: GoodsBean) {
            super.setData(data)

            // A missing or "0" account commission rate hides the upgrade label. The check is
            // repeated below so that a successful calculation cannot show it again.
            val commissionRateText = AccountUtil.getCommissionRate(context)
            if (commissionRateText == null || commissionRateText == "0") {
                updateMoney.visibility = View.INVISIBLE
            }


            val cacheData = CacheData.getLoadCache(context)
            // These parses sit outside the try, so a cached value that is not a number throws out
            // of setData. When no value is cached, they fall back to "0.00".
            val commissionRate: Float = cacheData.getString("commissionRate", "0.00")!!.toFloat()
            val nextCommissionRate: Float = cacheData.getString("nextCommissionRate", "0.00")!!.toFloat()
            try {
                val systemDeduct = cacheData.getString("systemDeduct", "0.00")!!.toFloat()
                val price: Float = data.final_price.toFloat()
                val rate: Float = data.commission_rate.toFloat()
                // Example: systemDeduct 10, final price 100, item rate 20 and nextCommissionRate
                // 50 give 0.9 × 20 × 50 / 100 = 9.00, shown as "升级赚¥9.00".
                val moneyUpdate = (1 - systemDeduct / 100) * (price * rate / 100) * nextCommissionRate / 100
                updateMoney.text = String.format("升级赚¥%.2f", moneyUpdate)
                // Amounts of 0.01 or less are hidden rather than shown as a zero-value label, and
                // so is the label of a user without a commission rate.
                if (moneyUpdate > 0.01 && !(commissionRateText == null || commissionRateText == "0")) {
                    updateMoney.visibility = View.VISIBLE
                } else
                    updateMoney.visibility = View.INVISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
                updateMoney.visibility = View.INVISIBLE
            }
            // This runs after the amount checks: it may hide updateMoney further, but never shows
            // it when they hid it.
            if (AccountUtil.hasToken(context)) {
                // Equal current and next rates swap to the alternate pair. textView143 carries the
                // coupon text, and textView144 gets the share amount set further down.
                if (commissionRate == nextCommissionRate) {
                    coupon.visibility = View.INVISIBLE
                    shareMoney.visibility = View.INVISIBLE
                    updateMoney.visibility = View.INVISIBLE
                    textView143.visibility = View.VISIBLE
                    textView144.visibility = View.VISIBLE
                    textView143.text = String.format("%s元券", SysUtils.delPoint(data.coupon_price.toString()))
                } else {
                    // Both branches set these views because holders are reused, so a row must not
                    // keep the previous row's visibility; updateMoney keeps what the amount checks
                    // above gave it.
                    coupon.visibility = View.VISIBLE
                    shareMoney.visibility = View.VISIBLE
                    textView143.visibility = View.INVISIBLE
                    textView144.visibility = View.INVISIBLE
                }
            } else {
                // A user without a token sees neither earnings label, whatever the amounts are.
                shareMoney.visibility = View.INVISIBLE
                updateMoney.visibility = View.INVISIBLE
            }

            Glide.with(context).load(data.pic_url).into(imageView)
            sales.text = String.format("销量: %s单", data.volume)
            salesMonth.text = String.format("%s人购买", data.volume)

            title.text = data.title
            // A null or blank nick falls back to shop_title.
            shopName.text = if (data.nick.isNullOrBlank()) data.shop_title else data.nick

            icon.setImageResource(
                when (data.shop_type) {
                    1 -> R.drawable.tb_small_icon
                    2 -> R.drawable.tm_small_icon
                    3 -> R.drawable.jd_small_icon
                    else -> R.drawable.pd_small_icon
                }
            )
            iconTitleLeft.setImageResource(
                when (data.type) {
                    1 -> when (data.shop_type) {
                        1 -> R.drawable.tb_small_icon
                        2 -> R.drawable.tm_small_icon
                        else -> R.drawable.tb_small_icon
                    }
                    2 -> R.drawable.jd_small_icon
                    else -> R.drawable.pd_small_icon
                }
            )

            try {
                val systemDeduct: Float = cacheData.getString("systemDeduct", "0.00")!!.toFloat()
                val price: Float = data.final_price.toFloat()
                val rate: Float = data.commission_rate.toFloat()
                // The formula matches the upgrade amount but uses the current commissionRate. With
                // the same numbers and a commissionRate of 30, it gives 0.9 × 20 × 30 / 100 =
                // 5.40.
                val share = (1 - systemDeduct / 100) * (price * rate / 100) * commissionRate / 100
                shareMoney.text = String.format("分享赚¥%.2f", share)
                // The same text goes to textView144 so that the alternate layout for equal rates
                // shows the share amount.
                textView144.text = String.format("分享赚¥%.2f", share)
            } catch (e: Exception) {
                e.printStackTrace()
                // Only shareMoney is hidden on failure. textView144 keeps whatever text it held
                // before.
                shareMoney.visibility = View.INVISIBLE
            }
            price.text = String.format("¥%s", SysUtils.delPoint(data.price.toString()))
            discountPrice.text = SysUtils.delPoint(data.final_price.toString())
            coupon.text = String.format("%s元券", SysUtils.delPoint(data.coupon_price.toString()))
        }
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<GoodsBean> {
        // The library passes a nullable parent; a null here throws.
        return ViewHolder(parent!!)
    }

    fun setOnClickListener(listener: IOnClickListener<GoodsBean>) {
        // Only one listener is kept, and each call replaces the previous one.
        mOnClickListener = listener
    }
}
