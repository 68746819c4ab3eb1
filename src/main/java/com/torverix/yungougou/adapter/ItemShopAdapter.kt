/*
 * Shows a list of Brands as rows from item_shop_list, each with its title, description and a logo
 * that Glide loads into the image view. Tapping a row passes that row's Brands to the listener
 * given through setOnClickListener, if one has been set.
 */
package com.torverix.yungougou.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Brands
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.ui.TKApplication

class ItemShopAdapter(private val mContext:Context,private val mData: List<Brands>): RecyclerView.Adapter<ItemShopAdapter.ViewHolder>() {

    /**
     * Stays null until setOnClickListener is called, so taps before then are ignored.
     */
    private var mOnClickListener : IOnClickListener<Brands>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_shop_list,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mData[position]
        // The tag holds the bound Brands, so the click handler reads the row's current item from
        // the view rather than capturing it when the row is bound.
        holder.mView.setTag(bean)
        holder.mTitle.text = bean.title
        holder.mDescribe.text = bean.description

        // Glide is given the application context rather than mContext.
        Glide.with(TKApplication.getContext()).load(bean.logo).into(holder.mImage)

        holder.mView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val bean = v?.tag as Brands
                if (null != mOnClickListener){
                    mOnClickListener!!.onClick(bean)
                }
            }

        })
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setOnClickListener(listener: IOnClickListener<Brands>){
        mOnClickListener = listener
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val mView: View = itemView
        val mImage: ImageView = itemView.findViewById(R.id.item_img_iv)
        val mTitle: TextView = itemView.findViewById(R.id.item_title_tv)
        /**
         * The description is shown in the view whose id is item_percent_tv.
         */
        val mDescribe: TextView = itemView.findViewById(R.id.item_percent_tv)
    }

}
