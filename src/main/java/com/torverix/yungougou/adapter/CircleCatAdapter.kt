package com.torverix.yungougou.adapter

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.CircleCatBean
import com.torverix.yungougou.listener.IOnClickListener

class CircleCatAdapter(cxt: Context) : RecyclerArrayAdapter<CircleCatBean>(cxt) {

    private var mOnClickListener: IOnClickListener<CircleCatBean>? = null

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        if (parent == null) throw NullPointerException()

        return ViewHolder(parent)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<CircleCatBean>(itemGroup, R.layout.circle_cat_list_item) {
        val name: TextView = `$`(R.id.text1)

        override fun setData(data: CircleCatBean) {
            super.setData(data)
            name.tag = data
            name.text = data.name
            name.setTextColor(if (data.checked) Color.parseColor("#F9008D") else Color.parseColor("#ff000000"))
            name.setOnClickListener { view ->
                val bean = view.tag as CircleCatBean
                for (item in mObjects) {
                    item.checked = false
                }
                bean.checked = !bean.checked
                notifyDataSetChanged()
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(bean)
                }
            }
        }
    }

    fun setOnClickListener(listener: IOnClickListener<CircleCatBean>) {
        this.mOnClickListener = listener
    }
}
