package com.torverix.yungougou.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.utils.AccountUtil
import com.torverix.yungougou.utils.GlideUtil
import com.torverix.yungougou.utils.SysUtils

class GrabItTabAdapter(internal var mContext: Context) : RecyclerArrayAdapter<GoodsBean>(mContext) {

    private var mOnClickListener: IOnClickListener<GoodsBean>? = null

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val bean = mObjects[position]
                mOnClickListener?.let {
                    mOnClickListener!!.onClick(bean)
                }
            }
        })
    }

    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent)
    }

    private inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<GoodsBean>(parent, R.layout.item_grabit_lv) {

        val itemPic: ImageView = `$`(R.id.imageView46)
        val itemTitle: TextView = `$`(R.id.textView148)
        val itemPrice: TextView = `$`(R.id.textView153)
        val itemDiscountPrice: TextView = `$`(R.id.textView152)
        val itemSales: TextView = `$`(R.id.textView154)
        val itemCoupon: TextView = `$`(R.id.textView150)
        val itemCommission: TextView = `$`(R.id.textView151)
        val itemShopIcon: ImageView = `$`(R.id.imageView47)
        val itemShopName: TextView = `$`(R.id.textView149)

        override fun setData(data: GoodsBean?) {
            super.setData(data)
            GlideUtil.setGlide(mContext, data!!.img, itemPic)
            itemTitle.text = data.title
            itemPrice.text = Html.fromHtml(String.format("<s>¥%s</s>", data.price))
            itemDiscountPrice.text = String.format("¥%s", data.final_price)
            itemSales.text = Html.fromHtml(String.format("%s人购买", data.volume))
            itemCoupon.text = String.format("%s元券", SysUtils.delPoint(data.coupon_price.toString()))
            itemCommission.text = String.format("分享赚¥%s", AccountUtil.getCommission(context, data.final_price.toString(), data.commission_rate.toString()))
            if (AccountUtil.hasToken(context)) {
                try {
                    if (AccountUtil.hasToken(context)) {
                        itemCommission.text = String.format("分享赚¥%s", AccountUtil.getCommission(context, data.final_price.toString(), data.commission_rate.toString()))
                        itemCommission.visibility = View.VISIBLE
                    } else {
                        itemCommission.visibility = View.GONE
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                    itemCommission.visibility = View.GONE
                }
            } else {
                itemCommission.visibility = View.GONE
            }
            itemShopIcon.setImageResource(if (data.type == 1) R.mipmap.icon_tamll else R.mipmap.filter_icon_jd)
            itemShopName.text = data.nick
        }
    }

    fun setOnClickListener(listener: IOnClickListener<GoodsBean>) {
        this.mOnClickListener = listener
    }

}
