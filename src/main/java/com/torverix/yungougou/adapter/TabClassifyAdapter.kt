/*
 * Lists sub-categories as rows that each show a logo loaded with Glide and a name. A tap on a row
 * hands that row's SecondClassBean to the IOnClickListener given to setOnClickListener, and taps
 * are ignored until one is set.
 */
package com.torverix.yungougou.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.SecondClassBean
import com.torverix.yungougou.listener.IOnClickListener

class TabClassifyAdapter(context: Context) : RecyclerArrayAdapter<SecondClassBean>(context) {
    private var mOnClickListener: IOnClickListener<SecondClassBean>? = null

    init {
        // The lambda looks up the listener when the click happens, so setting it after
        // construction still takes effect.
        setOnItemClickListener { position -> mOnClickListener?.let { it.onClick(mObjects[position]) } }
    }


    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<SecondClassBean>(itemGroup, R.layout.item_tab_classify) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_sub_classfiy)
        val name: TextView = itemView.findViewById(R.id.tv_sub_classfiy)

        override fun setData(data: SecondClassBean) {
            super.setData(data)
            Glide.with(context).load(data.logo).into(imageView)
            name.text = data.name
        }
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SecondClassBean> {
        // The library passes a nullable parent; a null here throws.
        return ViewHolder(parent!!)
    }

    fun setOnClickListener(listener: IOnClickListener<SecondClassBean>) {
        // Each call replaces the previously set listener.
        mOnClickListener = listener
    }


}
