/*
 * Binds withdrawal records to RecyclerView rows, each showing a date, an amount and a status
 * label. Rows are read live from the caller's collection, so the owning activity changes that
 * collection and then calls notifyDataSetChanged. Each status maps to a label. On Android 5.0 and
 * later it also maps to one color, used both for the label's background tint and for the amount
 * text.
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

class WithdrawalDetailAdapter(val cxt: Context, val collection: List<WithdrawalDetailBean>) : RecyclerView.Adapter<WithdrawalDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(cxt).inflate(R.layout.layout_withdrawal_detail_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return collection.size
    }

    /**
     * Status 1 reads "审核中", 2 reads "被拒绝", and any other value reads "已完成"; for example, status 3
     * gets "已完成" with the third color.
     */
    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val bean = collection.get(pos)
        holder.tv_date.text = bean.updated_at
        holder.tv_amount.text = bean.money
        holder.tv_type.text =
                when {
                    bean.status!! == 1 -> "审核中"
                    bean.status == 2 -> "被拒绝"
                    else -> "已完成"
                }
        // backgroundTintList exists only from API 21, so older devices keep the layout's default
        // colors. Because the colors are set on every bind there, a recycled row never keeps the
        // previous record's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            run{
                holder.tv_type.backgroundTintList = when {
                    bean.status == 1 -> ColorStateList.valueOf(Color.parseColor("#F45778"))  // 审核中
                    bean.status == 2 -> ColorStateList.valueOf(Color.parseColor("#FFCE54"))  // 被拒绝
                    else -> ColorStateList.valueOf(Color.parseColor("#7DC97A"))             // 已完成
                }

                holder.tv_amount.setTextColor(when {
                    bean.status == 1 -> Color.parseColor("#F45778")  // 审核中
                    bean.status == 2 -> Color.parseColor("#FFCE54")  // 被拒绝
                    else -> Color.parseColor("#7DC97A")              // 已完成
                })
            }
        }
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val tv_date: TextView
        val tv_amount: TextView
        val tv_type: TextView

        /**
         * Views are looked up once per holder, so each bind reuses them instead of searching the
         * row again.
         */
        init {
            tv_date = view.findViewById(R.id.textView86);
            tv_amount = view.findViewById(R.id.textView87);
            tv_type = view.findViewById(R.id.textView88);
        }
    }
}
