package com.torverix.yungougou.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.FriendBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.photo.intent.PhotoPreviewIntent
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.GlideUtil
import com.torverix.yungougou.utils.MyGridView

import java.util.Objects

class MustSendAdapter(context: Context) : RecyclerArrayAdapter<FriendBean>(context) {
    private var mOnClickListener: IOnClickListener<FriendBean>? = null
    var mOnShareClickListener: IOnClickListener<FriendBean>? = null
    var isCopy: Boolean = false
    var startX: Float = 0.toFloat()
    var startY: Float = 0.toFloat()

    init {
        this.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(i: Int) {
                val bean = mObjects[i]
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(bean)
                }
            }
        })
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {

        return ViewHolder(parent!!)
    }

    fun setOnShareClickListener(listener: IOnClickListener<FriendBean>) {
        this.mOnShareClickListener = listener
    }

    fun setOnClickListener(listener: IOnClickListener<FriendBean>) {
        this.mOnClickListener = listener
    }

    inner class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<FriendBean>(itemGroup, R.layout.must_send_item) {

        val icon: ImageView
        val nickname: TextView
        val title: TextView
        val gridImage: MyGridView
        val shareView: View

        init {
            icon = `$`(R.id.iv_friend_icon)
            nickname = `$`(R.id.tv_friend_name)
            title = `$`(R.id.tv_content)
            gridImage = `$`(R.id.gv_image)
            shareView = `$`(R.id.tv_share)
        }

        override fun setData(data: FriendBean?) {
            super.setData(data)
            if (data != null) {
                GlideUtil.asCircleFill(TKApplication.getContext(), R.mipmap.ic_launcher, icon)
                nickname.text = "云购购"
                title.text = data.content
                val adapter = GridImageWebAdapter(context, data!!.list, 0)
                gridImage.adapter = adapter
                gridImage.setOnItemClickListener { _, _, i, _ ->
                    val intent = PhotoPreviewIntent(context)
                    intent.setCurrentItem(i)
                    intent.setPhotoPaths(data!!.arrayList)
                    intent.putExtra("is_clear", 0)
                    context.startActivity(intent)
                }
                shareView.setOnClickListener { _ ->
                    if (mOnShareClickListener != null) {
                        mOnShareClickListener!!.onClick(data)
                    }
                }
                title.setOnTouchListener { _, motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            //获取按下时的坐标
                            isCopy = true
                            startX = motionEvent.x
                            startY = motionEvent.y
                            title.setBackgroundColor(context.resources.getColor(R.color.color_adadad))
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // 移动距离超过20像素则取消拷贝
                            if (Math.sqrt(((motionEvent.x - startX) * (motionEvent.x - startX) + (motionEvent.y - startY) * (motionEvent.y - startY)).toDouble()) > 20) {
                                isCopy = false
                                title.setBackgroundColor(context.resources.getColor(R.color.color_white))
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            // isCopy值来判断是否响应拷贝操作
                            if (isCopy) {
                                CacheData.copyContent(Objects.requireNonNull<Context>(context), title.text.toString())
                                title.setBackgroundColor(context.resources.getColor(R.color.color_white))
                            }

                            title.setBackgroundColor(context.resources.getColor(R.color.color_white))
                        }
                        else -> title.setBackgroundColor(context.resources.getColor(R.color.color_white))
                    }
                    true
                }
            }
        }
    }
}
