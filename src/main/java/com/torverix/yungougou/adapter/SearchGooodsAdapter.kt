package com.torverix.yungougou.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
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

class SearchGooodsAdapter(context: Context) : RecyclerArrayAdapter<GoodsBean>(context) {
    private var mOnClickListener: IOnClickListener<GoodsBean>? = null

    init {
        // 注册点击事件
        this.setOnItemClickListener { position ->
            val goods = mObjects[position]
            mOnClickListener?.let { it.onClick(goods) }
        }
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup): BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_search) {
        val imageView: ImageView = `$`(R.id.imageView41)
        val sales: TextView = `$`(R.id.textView139)
        val icon: ImageView = `$`(R.id.imageView42) //商店logo
        val iconTitleLeft: ImageView = `$`(R.id.imageView49)  //标题左侧logo
        val title: TextView = `$`(R.id.textView134)
        val shopName: TextView = `$`(R.id.textView135) //店铺名称
        val shareMoney: TextView = `$`(R.id.textView141) // 分享赚
        val updateMoney: TextView = `$`(R.id.textView142) //升级赚金额
        val price: TextView = `$`(R.id.textView138)
        val favorite: ImageView = `$`(R.id.imageView43)
        val discountPrice: TextView = `$`(R.id.textView137)
        val coupon: TextView = `$`(R.id.textView140) //优惠券金额
        val salesMonth: TextView = `$`(R.id.textView139)
        val textView143: TextView = `$`(R.id.textView143) //专享价时的优惠券金额
        val textView144: TextView = `$`(R.id.textView144) //无优惠券立即购买的分享赚
        override fun setData(data: GoodsBean) {
            super.setData(data)

            //获取当前用户的返利比例
            val levelName = AccountUtil.getCommissionRate(context)
            if (levelName == null || levelName == "0"){
                updateMoney.visibility = View.GONE;
            }
            val spCache = CacheData.getLoadCache(context);
            val commissionRate = spCache.getString("commissionRate", "0.00")!!.toFloat() //返利分享比例
            val nextCommissionRate = spCache.getString("nextCommissionRate", "0.00")!!.toFloat()//升级返利
            try {
                val systemDeduct = CacheData.getLoadCache(context).getString("systemDeduct", "0.00")!!.toFloat() //系统扣点
                //券后价
                val finalPrice: Float = data.final_price.toFloat()
                //佣金比例
                val itemCommissionRate: Float = data.commission_rate.toFloat()
                //升级后可赚金额
                val updateEarn: Float = (1 - systemDeduct / 100) * (finalPrice * itemCommissionRate / 100) * nextCommissionRate / 100
                updateMoney.text = String.format("升级赚¥%.2f", updateEarn)
                if (updateEarn <= 0.01 || levelName == null || levelName == "0"){
                    updateMoney.visibility = View.GONE
                }else{
                    updateMoney.visibility = View.VISIBLE
                }
            }  catch (e: Exception) {
                e.printStackTrace()
                updateMoney.visibility = View.GONE
            }
            if (AccountUtil.hasToken(context)){
                if (commissionRate == nextCommissionRate){
                    coupon.visibility = View.GONE
                    shareMoney.visibility = View.GONE; //专享价 隐藏分享赚
                    updateMoney.visibility = View.GONE; //隐藏升级赚
                    textView143.visibility = View.VISIBLE;
                    textView144.visibility = View.VISIBLE;
                    textView143.text = String.format("%s元券", SysUtils.delPoint(data.coupon_price.toString()));
                }else{
                    coupon.visibility = View.VISIBLE
                    shareMoney.visibility = View.VISIBLE; //无优惠券立即购买 分享赚
                    textView143.visibility = View.GONE;
                    textView144.visibility = View.GONE;
                }
            }else{
                shareMoney.visibility = View.GONE; //未登录 隐藏分享赚
                updateMoney.visibility = View.GONE; //隐藏升级赚
            }

            Glide.with(context).load(data.pic_url).into(imageView)

            sales.text = String.format("销量: %s单", data.volume)
            salesMonth.text = String.format("%s人购买", data.volume)

            title.text = data.title

            shopName.text = if (data.nick.isNullOrBlank()) data.shop_title else data.nick
            icon.setImageResource(when (data.shop_type) {
                0 -> R.drawable.pd_small_icon
                1 -> R.drawable.tb_small_icon
                2 -> R.drawable.tm_small_icon
                3 -> R.drawable.jd_small_icon
                else -> R.drawable.pd_small_icon
            })
            iconTitleLeft.setImageResource(when (data.type) {
                1 -> if (data.shop_type == 1) R.drawable.tb_small_icon else if (data.shop_type == 2) R.drawable.tm_small_icon  else R.drawable.tb_small_icon
                2 -> R.drawable.jd_small_icon
                3 -> R.drawable.pd_small_icon
                else -> R.drawable.pd_small_icon
            })

            try {
                //券后价
                val finalPrice: Float = data.final_price.toFloat()
                //佣金比例
                val itemCommissionRate: Float = data.commission_rate.toFloat()
                //系统扣点
                val systemDeduct = CacheData.getLoadCache(context).getString("systemDeduct", "0.00")!!.toFloat()
                //分享可赚金额
                val shareEarn = (1 - systemDeduct / 100) * (finalPrice * itemCommissionRate / 100) * commissionRate / 100
                shareMoney.text = String.format("分享赚¥%.2f", shareEarn)
                textView144.text = String.format("分享赚¥%.2f", shareEarn) //无券立即购买
            } catch (e: Exception) {
                e.printStackTrace()
                shareMoney.visibility = View.GONE
            }

            val s = SpannableString("¥${data.coupon_price}")
            s.setSpan(StrikethroughSpan(), 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            price.text = s
            discountPrice.text = data.final_price.toString()
            coupon.text = String.format("%s元券", SysUtils.delPoint(data.coupon_price.toString()))
        }
    }

    fun setOnClickListener(listener: IOnClickListener<GoodsBean>) {
        mOnClickListener = listener
    }
}
