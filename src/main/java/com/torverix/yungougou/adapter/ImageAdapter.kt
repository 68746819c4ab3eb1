package com.torverix.yungougou.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Pair
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R

/**
 * The chosen share pictures, each a URL with the scale type to draw it in. The load listener hears
 * the item count each time a picture has loaded, so the caller can lay the grid out again.
 */
class ImageAdapter(context: Context) : RecyclerArrayAdapter<Pair<String?, ImageView.ScaleType>>(context) {

    interface LoadSuccessListener {
        fun onResult(size: Int)
    }

    private var mLoadListener: LoadSuccessListener? = null

    fun setLoadListener(listener: LoadSuccessListener) {
        mLoadListener = listener
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<Pair<String?, ImageView.ScaleType>>(itemGroup, R.layout.item_share_image) {
        val image: ImageView = `$`(R.id.iv_share_image)

        override fun setData(data: Pair<String?, ImageView.ScaleType>) {
            super.setData(data)
            image.scaleType = data.second
            Glide.with(context).load(data.first).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    mLoadListener?.onResult(count)
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            }).into(image)
        }
    }
}
