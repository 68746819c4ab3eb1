package com.torverix.yungougou.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.listener.IOnClickListener

/**
 * Goods rows of the home tab: picture, title, price, coupon and sales. A tap hands the goods to the
 * listener.
 */
class GoodsItemAdapter(context: Context) : RecyclerArrayAdapter<GoodsBean>(context) {

    private var mOnClickListener: IOnClickListener<GoodsBean>? = null

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                mOnClickListener?.onClick(mObjects[position])
            }
        })
    }

    fun setOnClickListener(listener: IOnClickListener<GoodsBean>) {
        mOnClickListener = listener
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_goods_item) {
        val image: ImageView = `$`(R.id.iv_goods_img)
        val title: TextView = `$`(R.id.tv_goods_name)
        val price: TextView = `$`(R.id.tv_goods_price)
        val coupon: TextView = `$`(R.id.tv_goods_coupon)
        val volume: TextView = `$`(R.id.tv_goods_volume)

        override fun setData(data: GoodsBean) {
            super.setData(data)
            Glide.with(context).load(data.img).into(image)
            title.text = data.title
            price.text = String.format("￥%s", data.selling_price ?: "")
            coupon.text = String.format("%s元劵", data.coupon ?: "0")
            volume.text = String.format("已售%s", data.volume ?: "0")
        }
    }
}
