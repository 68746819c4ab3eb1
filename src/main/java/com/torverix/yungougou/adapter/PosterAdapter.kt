package com.torverix.yungougou.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.listener.IOnClickListener

class PosterAdapter(context: Context) : RecyclerArrayAdapter<PosterAdapter.SimpleItem>(context) {

    abstract class SimpleItem {
        abstract var bitmap: Bitmap
        abstract var checked: Boolean
    }

    var mOnClickListener: IOnClickListener<SimpleItem>? = null
    var mSelectedItem: SimpleItem? = null

    init {
        setOnItemClickListener { i ->
            try {
                // Only the clicked item may stay checked; toggle it
                (0 until mObjects.size)
                        .filter { it != i }
                        .map { mObjects[it] }
                        .forEach { it.checked = false }
                mObjects[i].also { it.checked = !it.checked }
                notifyDataSetChanged()
                (0 until mObjects.size).forEach {
                    mObjects[it].also {
                        mSelectedItem = if (it.checked) it else null
                        if (null != mSelectedItem) {
                            mOnClickListener?.onClick(mObjects[i])
                            return@setOnItemClickListener
                        }
                    }
                }
                mOnClickListener?.onClick(mObjects[i])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getSelectedItem(): SimpleItem? {
        for (i in 0 until mObjects.size) {
            mObjects[i].also { if (it.checked) return it }
        }
        return null
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<SimpleItem>(itemGroup, R.layout.item_poster) {

        val image: ImageView = `$`(R.id.poster_image)
        val checked: ImageView = `$`(R.id.check)

        override fun setData(data: SimpleItem?) {
            super.setData(data)

            Glide.with(context)
                    .load(data!!.bitmap)
                    .into(image)
            if (data.checked) {
                checked.setImageResource(R.mipmap.icon_pay_tick_selected)
            } else {
                checked.setImageResource(R.mipmap.icon_pay_tick_def)
            }
        }
    }
}
