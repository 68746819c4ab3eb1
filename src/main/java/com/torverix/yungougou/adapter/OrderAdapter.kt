/*
 * Binds a list of order records to RecyclerView rows showing product image, title, order number,
 * platform icon, status label, commission, paid amount, creation time and owner.
 * onCreateViewHolder inflates the row layout, ViewHolder looks up its views once, and
 * onBindViewHolder fills them for each position from mCollection. Tapping the buy label opens the
 * goods detail screen for that order's item, and tapping the order number copies its text.
 */
package com.torverix.yungougou.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.OrderBean
import com.torverix.yungougou.ui.GoodsDetailActivity
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.DetailBean
import com.torverix.yungougou.utils.GlideUtil

/**
 * The list is stored by reference and read by index, so callers that change it must notify the
 * adapter themselves.
 */
class OrderAdapter(private val mContext: Context, private val mCollection: List<OrderBean>) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_order_item, parent, false))
    }

    override fun getItemCount(): Int {
        return mCollection.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mCollection[position]

        holder.buyone_tv.setOnClickListener {
            val detailBean = DetailBean()
            // itemid and type are force-unwrapped inside the click handler, so a null only throws
            // when the buy label is tapped, not while binding.
            detailBean.itemId = bean.itemid!!
            detailBean.type = bean.type!!
            detailBean.img = bean.pic_url

            val intent = GoodsDetailActivity.newIntent(this@OrderAdapter.mContext, detailBean)
            this@OrderAdapter.mContext.startActivity(intent)
        }

        GlideUtil.setGlide(mContext, bean.pic_url, holder.headImage)

        holder.title.text = bean.title

        holder.orderNum.text = "订单号:" + bean.trade_parent_id
        // Copies the displayed text, so the copied string includes the "订单号:" prefix, not just the
        // id.
        holder.orderNum.setOnClickListener { CacheData.copyContent(mContext, holder.orderNum.text.toString()) }

        // Types 1, 2 and 3 pick their own small icon; any other value, including null, falls
        // through to the default icon.
        holder.icon.setImageResource(
                when (bean.type) {
                    1 -> R.drawable.tb_small_icon
                    2 -> R.drawable.tm_small_icon
                    3 -> R.drawable.jd_small_icon
                    else -> R.drawable.pd_small_icon
                }
        )

        // Statuses 2 and 4 share the orange background and differ only in label text.
        when (bean.status) {
            1 -> {
                holder.orderStatus.text = "订单付款"
                holder.orderStatus.setBackgroundResource(R.mipmap.order_item_btn_bg_blue)
            }
            2 -> {
                holder.orderStatus.text = "订单结算"
                holder.orderStatus.setBackgroundResource(R.mipmap.order_item_btn_bg_orange)
            }
            3 -> {
                holder.orderStatus.text = "订单失效"
                holder.orderStatus.setBackgroundResource(R.mipmap.order_item_btn_bg_gray)
            }
            4 -> {
                holder.orderStatus.text = "订单返利"
                holder.orderStatus.setBackgroundResource(R.mipmap.order_item_btn_bg_orange)
            }
        }

        holder.commissionValue.text = "预估佣金: ¥" + bean.commission_amount
        holder.sourcePrice.text = "付款金额 ¥" + bean.final_price
        holder.dateTime.text = "创建于 " + bean.created_at
        // With a null user the safe call yields null, and string concatenation turns that into the
        // text "null".
        holder.orderOwner.text = "订单归属人: " + bean.user?.nickname
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView
        val headImage: ImageView
        val title: TextView
        val orderNum: TextView
        val orderStatus: TextView
        val commissionValue: TextView
        val sourcePrice: TextView
        val dateTime: TextView
        val orderOwner: TextView
        val buyone_tv: TextView

        /**
         * Views are found once when the holder is created, so each later bind reuses these
         * references.
         */
        init {
            icon = view.findViewById(R.id.imageView27)
            headImage = view.findViewById(R.id.imageView26)
            title = view.findViewById(R.id.textView102)
            orderNum = view.findViewById(R.id.textView103)
            // The view behind imageView28 must be a TextView or a subclass of it, whatever its id
            // suggests.
            orderStatus = view.findViewById(R.id.imageView28)
            commissionValue = view.findViewById(R.id.textView104)
            sourcePrice = view.findViewById(R.id.textView105)
            dateTime = view.findViewById(R.id.textView106)
            orderOwner = view.findViewById(R.id.textView34)

            buyone_tv = view.findViewById(R.id.buyone_tv)
        }

    }
}
