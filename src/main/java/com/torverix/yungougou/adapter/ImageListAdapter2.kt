package com.torverix.yungougou.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.DiyBannerDataBean
import com.torverix.yungougou.listener.IOnClickListener

class ImageListAdapter2(context: Context) : RecyclerArrayAdapter<DiyBannerDataBean>(context) {

    private var mOnClickListener: IOnClickListener<DiyBannerDataBean>? = null

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val bean = mObjects[position]
                mOnClickListener?.let {
                    it.onClick(bean)
                }
            }
        })
    }

    fun setOnClickListener(listener: IOnClickListener<DiyBannerDataBean>) {
        mOnClickListener = listener
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(viewGroup: ViewGroup) : BaseViewHolder<DiyBannerDataBean>(viewGroup, R.layout.list_image_item1) {
        val imageView: ImageView = `$`(R.id.imageView)

        override fun setData(data: DiyBannerDataBean) {
            super.setData(data)
            Glide.with(context).load(data?.imageUrl).into(imageView)
        }

    }
}
