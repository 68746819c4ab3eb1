package com.torverix.yungougou.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.CrazyBuyBean
import com.torverix.yungougou.listener.IOnClickListener

class CrazyBuyAdapter(context: Context) : RecyclerArrayAdapter<CrazyBuyBean>(context){
    private var mOnClickListener: IOnClickListener<CrazyBuyBean>? = null

    init{
        setOnItemClickListener { position ->
            val bean = mObjects[position]
            if (mOnClickListener != null){
                mOnClickListener!!.onClick(bean)
            }
        }
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        if(parent == null) throw NullPointerException()

        return ViewHolder(parent)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<CrazyBuyBean>(itemGroup,R.layout.item_crazy_buy){
        val CrazyBuyTop_iv: TextView = `$`(R.id.CrazyBuyTop_iv)
        val NowPrice_tv: TextView = `$`(R.id.NowPrice_tv)
        val ShopPrice_tv: TextView = `$`(R.id.ShopPrice_tv)
        val BuyNm_tv: TextView = `$`(R.id.BuyNm_tv)

        val title: TextView = `$`(R.id.textView134)
        val imageView: ImageView = `$`(R.id.imageView41)

        override fun setData(data: CrazyBuyBean) {
            super.setData(data)
            Glide.with(context).load(data.pic).into(imageView)
            title.text = data.d_title
            ShopPrice_tv.text = "天猫价：  ¥"+data.yuanjia
            NowPrice_tv.text = "¥"+data.jiage.toString()
            val span = SpannableString("近两天疯抢 "+ data.sales_num+" 件")
            span.setSpan(ForegroundColorSpan(Color.parseColor("#FF6F00")), 6,data.sales_num.length+6,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            BuyNm_tv.text = span

            if(dataPosition == 0){
                CrazyBuyTop_iv.text = ""
                CrazyBuyTop_iv.setBackgroundResource(R.mipmap.crazy_top_1)
            }else if(dataPosition == 1){
                CrazyBuyTop_iv.text = "NO.2"
                CrazyBuyTop_iv.setBackgroundResource(R.mipmap.crazy_top_2)
            }else if(dataPosition == 2){
                CrazyBuyTop_iv.text = "NO.3"
                CrazyBuyTop_iv.setBackgroundResource(R.mipmap.crazy_top_3)
            }else{
                CrazyBuyTop_iv.text = "NO."+(dataPosition+1)
                CrazyBuyTop_iv.setBackgroundResource(R.mipmap.crazy_top_more)
            }
        }
    }

    fun setOnClickListener(listener: IOnClickListener<CrazyBuyBean>) {
        this.mOnClickListener = listener
    }
}
