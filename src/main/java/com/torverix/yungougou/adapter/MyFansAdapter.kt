package com.torverix.yungougou.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.FanBean
import com.torverix.yungougou.listener.IOnClickListener

/**
 * Fan rows: head picture, nickname, phone, own fan count and join time. A tap hands the fan to the
 * listener.
 */
class MyFansAdapter(context: Context) : RecyclerArrayAdapter<FanBean>(context) {

    private var mOnClickListener: IOnClickListener<FanBean>? = null

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                mOnClickListener?.onClick(mObjects[position])
            }
        })
    }

    fun setOnClickListener(listener: IOnClickListener<FanBean>) {
        mOnClickListener = listener
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<FanBean>(itemGroup, R.layout.item_fan) {
        val head: ImageView = `$`(R.id.iv_fan_head)
        val name: TextView = `$`(R.id.tv_fan_name)
        val phone: TextView = `$`(R.id.tv_fan_phone)
        val count: TextView = `$`(R.id.tv_fan_count)
        val time: TextView = `$`(R.id.tv_fan_time)

        override fun setData(data: FanBean) {
            super.setData(data)
            Glide.with(context).load(data.headimgurl).into(head)
            name.text = data.nickname ?: ""
            phone.text = data.phone ?: ""
            count.text = String.format("粉丝%s", data.friends_count)
            time.text = data.created_at ?: ""
        }
    }
}
