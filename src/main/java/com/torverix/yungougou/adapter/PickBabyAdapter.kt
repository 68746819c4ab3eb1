package com.torverix.yungougou.adapter

import android.content.Context
import android.text.Html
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

class PickBabyAdapter(context: Context) : RecyclerArrayAdapter<GoodsBean>(context) {

    private var mOnClickListener: IOnClickListener<GoodsBean>? = null

    init {
        setOnItemClickListener { i ->
            val bean = mObjects[i]
            if (null != mOnClickListener) {
                mOnClickListener!!.onClick(bean)
            }
        }
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    fun setOnClickListener(listener: IOnClickListener<GoodsBean>) {
        mOnClickListener = listener
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_pick_baby) {
        val image: ImageView = `$`(R.id.imageView40)
        val title: TextView = `$`(R.id.textView91)
        val shopTitle: TextView = `$`(R.id.textView121)
        val discountPrice: TextView = `$`(R.id.textView122)
        val price: TextView = `$`(R.id.textView133)
        var commission: TextView = `$`(R.id.textView132)


        override fun setData(data: GoodsBean) {
            super.setData(data)
            Glide.with(context).load(data.pic_url).into(image)
            title.text = data.title
            shopTitle.text = data.nick
            commission.text = String.format("约赚￥%s", data.finalCommission.toString())
            discountPrice.text = data.final_price
            price.text = Html.fromHtml(String.format("<s>￥%s</s>", data.price))
            // 计算用户赚的钱
            if (AccountUtil.hasToken(context)) {
                try {
                    commission.text = String.format("分享赚¥%s", AccountUtil.getCommission(context, data.final_price.toString(), data.commission_rate))
                } catch (e: Exception) {
                    e.printStackTrace()
                    commission.visibility = View.GONE
                }

            } else {
                commission.visibility = View.GONE
            }

        }

    }

}
