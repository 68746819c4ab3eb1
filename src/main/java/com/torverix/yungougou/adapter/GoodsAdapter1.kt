package com.torverix.yungougou.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.utils.AccountUtil
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.SysUtils

class GoodsAdapter1(context: Context) : RecyclerArrayAdapter<GoodsBean>(context){

    init {
        this.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val bean = mObjects.get(position)
                mOnClickListener?.onClick(bean)
            }

        })
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_goods_1){
        val imageView: ImageView = `$`(R.id.imageView38)
        val sales: TextView = `$`(R.id.textView58)
        val icon: ImageView = `$`(R.id.imageView39)
        val title: TextView = `$`(R.id.textView59)
        val moneyOne: TextView = `$`(R.id.textView62)
        val moneyTwo: TextView = `$`(R.id.textView63)
        val price: TextView = `$`(R.id.textView71)
        val discountPrice: TextView = `$`(R.id.textView70)
        val coupon: TextView = `$`(R.id.textView73)
        val salesMonth: TextView = `$`(R.id.textView143)

        val textView144: TextView = `$`(R.id.textView144)
        val textView146: TextView = `$`(R.id.textView146)
        val textView145: TextView = `$`(R.id.textView145)

        override fun setData(data: GoodsBean) {
            super.setData(data)
            var commissionRate = 0.0f
            var nextCommissionRate = 0.0f
            val loadCache = CacheData.getLoadCache(context)
            commissionRate = loadCache.getString("commissionRate", "0.00")!!.toFloat()
            nextCommissionRate = loadCache.getString("nextCommissionRate", "0.00")!!.toFloat()

            //计算升级预计赚
            try {
                val deduct = loadCache.getString("systemDeduct", "0.00")!!.toFloat()
                val money = (data.final_price.toFloat() * data.commission_rate.toFloat() / 100) * (1 - deduct / 100) * nextCommissionRate / 100

                var money_str = String.format("升级赚¥%.2f", money)
                moneyTwo.text = money_str

                if (money <= 0.01){
                    moneyTwo.setVisibility(View.INVISIBLE)
                }else{
                    moneyTwo.setVisibility(View.VISIBLE)
                }
            }catch (e: Exception){
                e.printStackTrace()
                moneyTwo.setVisibility(View.INVISIBLE)
            }
            var level = AccountUtil.getCommissionRate(context)
            //没有等级时隐藏升级赚
            if(level == null || level.equals("0")){
                moneyTwo.setVisibility(View.INVISIBLE)
            }

            //处理佣金显示--如果登录
            if (AccountUtil.hasToken(context) == true){
                moneyOne.setVisibility(View.VISIBLE)
                if (commissionRate == nextCommissionRate) {
                    //满级
                    moneyOne.setVisibility(View.INVISIBLE)
                    moneyTwo.setVisibility(View.INVISIBLE)
                    coupon.setVisibility(View.INVISIBLE)
                    price.setVisibility(View.INVISIBLE)

                    textView145.setVisibility(View.VISIBLE)
                    textView144.setVisibility(View.VISIBLE)
                    textView146.setVisibility(View.VISIBLE)
                }else{

                    moneyOne.setVisibility(View.VISIBLE)
                    coupon.setVisibility(View.VISIBLE)
                    price.setVisibility(View.VISIBLE)

                    textView145.setVisibility(View.INVISIBLE)
                    textView144.setVisibility(View.INVISIBLE)
                    textView146.setVisibility(View.INVISIBLE)
                }
            }else{
                moneyOne.setVisibility(View.INVISIBLE)
                moneyTwo.setVisibility(View.INVISIBLE)
            }


            Glide.with(context).load(data.pic_url).listener(object : RequestListener<Drawable>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // 图片高度与宽度一致
                    imageView.apply {
                        val params = layoutParams
                        params.height = measuredWidth
                        layoutParams = params
                    }
                    return false
                }

            }).into(imageView)


            var res = R.drawable.pd_small_icon
            when(data.shop_type){
                1 -> res = R.drawable.tb_small_icon
                2 -> res = R.drawable.tm_small_icon
                3 -> res = R.drawable.jd_small_icon
            }
            icon.setImageResource(res)


            var sales_str: String = String.format("销量: %s单", data.volume)
            sales.setText(sales_str)

            sales.background.apply {
                alpha = 150
            }

            sales_str = String.format("销量 %s",  data.volume)
            salesMonth.setText(sales_str)

            title.setText(data.title)


            //预计赚
            try {
                val deduct = loadCache.getString("systemDeduct", "0.00")!!.toFloat()
                val money = data.final_price.toFloat() * data.commission_rate.toFloat() / 100 * (1 - deduct / 100) * commissionRate / 100

                var money_str = String.format("预计赚¥%.2f", money)
                moneyOne.setText(money_str)

                //满级时显示的预计赚
                money_str = String.format("预计赚¥%.2f", money)
                textView144.setText(money_str)

            }catch (e: Exception){
                e.printStackTrace()
                moneyOne.setVisibility(View.INVISIBLE)
            }


            val spannableString = SpannableString("¥"+data.price.toString())
            spannableString.setSpan(StrikethroughSpan(),0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            price.setText(spannableString)

            textView145.setText(spannableString)

            discountPrice.setText(SysUtils.delPoint(data.final_price.toString()))

            var str = String.format("%s元券",  SysUtils.delPoint(data.coupon_price.toString()))
            coupon.setText(str)

            str = String.format("%s元券",  SysUtils.delPoint(data.coupon_price.toString()))
            textView146.setText(str)
        }
    }

    private var mOnClickListener: IOnClickListener<GoodsBean>? = null
    fun setOnClickListener(listener: IOnClickListener<GoodsBean>){
        mOnClickListener = listener
    }
}
