/*
 * Binds GoodsBean items into rows of an easyrecyclerview list using the item_pdd layout. Each row
 * loads the picture with Glide and fills in title, shop, prices, coupon and sales text. The
 * earnings labels are computed from rates cached through CacheData, then shown or hidden according
 * to AccountUtil's token and commission-rate checks. Row clicks go through the adapter's own
 * item-click hook to an optional IOnClickListener, which receives the bean at the clicked
 * position.
 */
package com.torverix.yungougou.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.utils.AccountUtil
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.SysUtils

class GooodsPddAdapter ( context: Context) : RecyclerArrayAdapter<GoodsBean>(context) {
    private var mOnClickListener: IOnClickListener<GoodsBean>? = null
    /**
     * Every row uses the same holder, so viewType is ignored, and a null parent throws at the !!
     * before any inflation.
     */
    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner    class ViewHolder(itemGroup: ViewGroup) : BaseViewHolder<GoodsBean>(itemGroup, R.layout.item_pdd) {
        val imageView: ImageView
        val icon: ImageView
        val iconTitleLeft: ImageView
        val title: TextView
        val shopName: TextView
        val price: TextView
        val favorite: ImageView
        val coupon: TextView
        val updateMoney: TextView
        val shareMoney: TextView
        val discountPrice: TextView
        val sales :TextView
        val salesMonth:TextView

        val textView143:TextView
        val textView144:TextView

        /**
         * Visibility of updateMoney is decided in stages: it is hidden when there is no commission
         * rate, then set by the computed amount, then set again by the token branch, so its final
         * state comes from the last step that touches it.
         */
        override fun setData(data: GoodsBean) {
            super.setData(data)
            // A null value or the literal string "0" from AccountUtil both count as no commission
            // rate.
            val noCommissionRate = AccountUtil.getCommissionRate(context).let { it == null || it == "0" }
            if (noCommissionRate){
                updateMoney.visibility = View.INVISIBLE
            }
            val cache  = CacheData.getLoadCache(context)
            // Both rates default to "0.00" when absent, and because these reads sit outside the
            // try, text that is not a number throws from toFloat here.
            val commissionRate = cache.getString("commissionRate", "0.00")!!.toFloat()
            val nextCommissionRate = cache.getString("nextCommissionRate", "0.00")!!.toFloat()
            try {
                val systemDeduct = cache.getString("systemDeduct", "0.00")!!.toFloat()
                // With systemDeduct 10, final_price 100, commission_rate 20 and nextCommissionRate
                // 50, this is 0.9 * 20 * 0.5 = 9.0, shown as 升级赚¥9.00.
                val updateMoneyVal = (1 - systemDeduct / 100) * (data.final_price.toFloat() * data.commission_rate.toFloat() / 100) * nextCommissionRate / 100
                updateMoney.text = String.format("升级赚¥%.2f", updateMoneyVal)
                // Amounts of 0.01 or less hide the label, and any parse failure inside this block
                // hides it as well.
                if (updateMoneyVal <=0.01)  updateMoney.visibility  = View.INVISIBLE else updateMoney.visibility =View.VISIBLE
                 } catch (e: Exception) {
                e.printStackTrace()
                updateMoney.visibility = View.INVISIBLE
            }
            // With a token, equal current and next rates swap the coupon, share and upgrade labels
            // for textView143 and textView144, while unequal rates show the first three and hide
            // the pair.
            if (AccountUtil.hasToken(context) ){
                //显示佣金
                if (commissionRate == nextCommissionRate){
                    coupon.visibility = View.INVISIBLE
                    shareMoney.visibility = View.INVISIBLE
                    updateMoney.visibility = View.INVISIBLE
                    textView143.visibility  = View.VISIBLE
                    textView144.visibility = View.VISIBLE
                    textView143.text = String.format("%s元券",SysUtils.delPoint(data.coupon_price.toString()))
                }else{
                    coupon.visibility = View.VISIBLE
                    shareMoney.visibility = View.VISIBLE
                    updateMoney.visibility = View.VISIBLE
                    textView143.visibility  = View.INVISIBLE
                    textView144.visibility = View.INVISIBLE

                }
            }else{
                //隐藏佣金
                shareMoney.visibility = View.INVISIBLE
                updateMoney.visibility = View.INVISIBLE
            }
            Glide.with(context).load(data.pic_url).into(imageView)
            sales.text =  String.format("销量: %s单",data.volume)
            salesMonth.text = String.format("%s人购买",data.volume)
            title.text = data.title
            // Falls back to shop_title when nick is null, empty or whitespace.
            shopName.text = if (data.nick.isNullOrBlank()) data.shop_title else data.nick
            // Only shop_type values 1, 2 and 3 get their own drawables, and any other value,
            // including 0, uses pd_small_icon.
            icon.setImageResource(when(data.shop_type){
                1 -> R.drawable.tb_small_icon
                2 -> R.drawable.tm_small_icon
                3 -> R.drawable.jd_small_icon
                else ->R.drawable.pd_small_icon
            })
            // For type 1, shop_type 2 gives tm_small_icon and every other shop_type gives
            // tb_small_icon; type 2 gives jd_small_icon, and every other type gives pd_small_icon.
            iconTitleLeft.setImageResource(when(data.type){
                1 ->{
                    if (data.shop_type==1 ) R.drawable.tb_small_icon else if (data.shop_type ==2) R.drawable.tm_small_icon
                    else R.drawable.tb_small_icon
                }
                2 -> R.drawable.jd_small_icon
                else ->R.drawable.pd_small_icon
            })
            //分享赚
            try {
                val systemDeduct = cache.getString("systemDeduct", "0.00")!!.toFloat()
                // Uses the same formula as the upgrade amount but with the current commissionRate,
                // and textView144 carries this text for the equal-rates layout chosen above.
                val shareMoneyVal = (1 - systemDeduct / 100) * (data.final_price.toFloat() * data.commission_rate.toFloat() / 100) * commissionRate / 100
                shareMoney.text = String.format("分享赚¥%.2f",shareMoneyVal)
                textView144.text = String.format("分享赚¥%.2f",shareMoneyVal)
            }catch (e:Exception){
                e.printStackTrace()
                shareMoney.visibility = View.INVISIBLE

            }
            price.text = String.format("¥%s",SysUtils.delPoint(data.price.toString()))
            discountPrice.text = SysUtils.delPoint(data.final_price.toString())
            coupon.text = String.format("%s元券",SysUtils.delPoint(data.coupon_price.toString()))
        }

        /**
         * Views are looked up once per holder here, so each later setData call only assigns
         * content.
         */
        init {

            imageView = itemView.findViewById(R.id.imageView41)
            sales = itemView.findViewById(R.id.textView139)
            icon = itemView.findViewById(R.id.imageView42)
            iconTitleLeft = itemView.findViewById(R.id.imageView49)
            title = itemView.findViewById(R.id.textView134)
            shopName = itemView.findViewById(R.id.textView135)
            shareMoney = itemView.findViewById(R.id.textView141)
            updateMoney = itemView.findViewById(R.id.textView142)
            price = itemView.findViewById(R.id.textView138)
            favorite = itemView.findViewById(R.id.imageView43)
            discountPrice = itemView.findViewById(R.id.textView137)
            coupon = itemView.findViewById(R.id.textView140)
            salesMonth  =  itemView.findViewById(R.id.textView139)
            textView143 = itemView.findViewById(R.id.textView143)
            textView144 = itemView.findViewById(R.id.textView144)
        }
    }

    init {
        // The listener is read at click time, so it may be set or replaced after construction, and
        // clicks made while none is set do nothing.
        setOnItemClickListener { position ->
            val bean = mObjects[position]
            if (mOnClickListener!=null){
                mOnClickListener!!.onClick(bean)
            }
        }
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setOnClickListener (listener: IOnClickListener<GoodsBean>){
        mOnClickListener =listener
    }

}
