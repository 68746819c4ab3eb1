package com.torverix.yungougou.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.FQNewBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.photo.intent.PhotoPreviewIntent
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.GlideUtil
import com.torverix.yungougou.utils.MyGridView
import java.util.Objects
import kotlin.math.sqrt

class FQNewAdapter(context: Context) : RecyclerArrayAdapter<FQNewBean>(context) {
    var startX = 0f
    var startY = 0f
    var isCopy = false
    var mOnShareClickListener: IOnClickListener<FQNewBean>? = null
    private var mOnClickListener: IOnClickListener<FQNewBean>? = null

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(i: Int) {
                val data = mObjects[i]
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(data)
                }
            }
        })
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    fun setOnShareClickListener(listener: IOnClickListener<FQNewBean>) {
        mOnShareClickListener = listener
    }

    fun setOnClickListener(listener: IOnClickListener<FQNewBean>) {
        mOnClickListener = listener
    }

    inner class ViewHolder(itemGroup: ViewGroup) :
        BaseViewHolder<FQNewBean>(itemGroup, R.layout.market_item) {
        val icon: ImageView
        val nickname: TextView
        val title: TextView
        val gridImage: MyGridView
        val shareView: View

        override fun setData(data: FQNewBean?) {
            super.setData(data)
            if (data != null) {
                GlideUtil.asCircleFill(TKApplication.getContext(), R.mipmap.ic_launcher, icon)
                nickname.setText("云购购")
                title.setText(data.content)

                // 图片
                val adapter =
                    FQNewGridImageWebAdapter(context, data.getImages(), 0)
                gridImage.setAdapter(adapter)
                gridImage.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val intent =
                            PhotoPreviewIntent(context)
                        intent.setCurrentItem(position)
                        intent.setPhotoPaths(data.getImages())
                        intent.putExtra("is_clear", 0)
                        context.startActivity(intent)
                    }
                })
                shareView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mOnShareClickListener != null) {
                            mOnShareClickListener!!.onClick(data)
                        }
                    }
                })
                title.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                isCopy = true
                                startX = event.x
                                startY = event.y
                                title.setBackgroundColor(
                                    context.resources
                                        .getColor(R.color.color_adadad)
                                )
                            }
                            MotionEvent.ACTION_MOVE -> {
                                val endX = event.x
                                val endY = event.y
                                val distance = sqrt(
                                    ((endX - startX) * (endX - startX)
                                            + (endY - startY) * (endY - startY)).toDouble()
                                )
                                if (distance > 20) {
                                    isCopy = false
                                    title.setBackgroundColor(
                                        context.resources
                                            .getColor(R.color.color_white)
                                    )
                                }
                            }
                            MotionEvent.ACTION_UP -> {
                                if (isCopy) {
                                    CacheData.copyContent(
                                        Objects.requireNonNull(
                                            context
                                        ),
                                        title.text.toString()
                                    )
                                    title.setBackgroundColor(
                                        context.resources
                                            .getColor(R.color.color_white)
                                    )
                                }
                                title.setBackgroundColor(
                                    context.resources
                                        .getColor(R.color.color_white)
                                )
                            }
                            else -> title.setBackgroundColor(context.resources.getColor(R.color.color_white))
                        }
                        return true
                    }
                })
            }
        }

        init {
            icon = `$`(R.id.iv_friend_icon)
            nickname = `$`(R.id.tv_friend_name)
            title = `$`(R.id.tv_content)
            gridImage = `$`(R.id.gv_image)
            shareView = `$`(R.id.tv_share)
        }
    }
}
