/*
 * Binds a list of WithdrawalDetailBean rows into a RecyclerView, showing each row's updated_at
 * text, money text and a status label. The status picks one of three branches: 1, 2 or anything
 * else. That branch sets the label text and, on Lollipop and above, one colour used both as the
 * label's background tint and as the amount's text colour. The list is kept as passed in and read
 * on every bind.
 */
package com.torverix.yungougou.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.WithdrawalDetailBean

class WithdrawalDetailAdapterh : RecyclerView.Adapter<WithdrawalDetailAdapterh.ViewHolder> {
    val cxt: Context
    val collection: List<WithdrawalDetailBean>

    constructor(cxt: Context, collection: List<WithdrawalDetailBean>) {
        this.cxt = cxt
        this.collection = collection
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent but attachToRoot false lets the row take layout params from
        // the parent while RecyclerView attaches it itself.
        return ViewHolder(LayoutInflater.from(cxt).inflate(R.layout.layout_withdrawal_detail_item_view_h, parent, false))
    }

    override fun getItemCount(): Int = collection.size

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val item = collection[pos]

        holder.tv_date.text = item.updated_at
        holder.tv_amount.text = item.money
        // The !! throws if status is null. Any value besides 1 or 2, such as 0 or 3, gets the
        // third label.
        holder.tv_type.text = when (item.status!!) {
            1 -> "审核中"
            2 -> "被拒绝"
            else -> "已完成"
        }

        // Below API 21 no colours are set, so rows keep whatever the layout or a previous bind
        // left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This when mirrors the label's branches, so status 2 gives the second label, the
            // second tint and the second text colour. Change all three whens together to keep them
            // matched.
            holder.tv_type.setBackgroundTintList(when (item.status) {
                1 -> ColorStateList.valueOf(Color.parseColor("#F45778"))
                2 -> ColorStateList.valueOf(Color.parseColor("#FFCE54"))
                else -> ColorStateList.valueOf(Color.parseColor("#7DC97A"))
            })

            holder.tv_amount.setTextColor(when (item.status) {
                1 -> Color.parseColor("#F45778")
                2 -> Color.parseColor("#FFCE54")
                else -> Color.parseColor("#7DC97A")
            })
        }
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does not search the view tree
     * each time.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {
        val tv_date: TextView
        val tv_amount: TextView
        val tv_type: TextView

        constructor(view: View) : super(view) {
            tv_date = view.findViewById(R.id.textView86)
            tv_amount = view.findViewById(R.id.textView87)
            tv_type = view.findViewById(R.id.textView88)
        }
    }
}
