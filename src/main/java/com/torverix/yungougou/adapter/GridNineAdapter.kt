package com.torverix.yungougou.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.DiyEntranceDataBean
import com.torverix.yungougou.listener.IOnClickListener

class GridNineAdapter(context: Context) : RecyclerArrayAdapter<DiyEntranceDataBean>(context) {

    private var mOnClickListener: IOnClickListener<DiyEntranceDataBean>? = null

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

    fun setOnClickListener(listener: IOnClickListener<DiyEntranceDataBean>) {
        mOnClickListener = listener
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<DiyEntranceDataBean>(itemGroup, R.layout.item_gridview) {
        val imageView: ImageView = `$`(R.id.ivHead)
        val title: TextView = `$`(R.id.tvTitle)
        val tvDesc: TextView = `$`(R.id.tvDesc)

        override fun setData(data: DiyEntranceDataBean) {
            super.setData(data)
            Glide.with(context).load(data.imageUrl).into(imageView)
            title.text = data.name
            tvDesc.text = data.desc
        }
    }

}
