/*
 * Shows one product, filled from a TTokenBean, in a centered dialog sized to 90% of the screen
 * width that the back key cannot close. The constructor inflates the layout and wires every click
 * once; show(bean) then fills the views and opens the dialog. The three action buttons pass their
 * clicks to whatever listener the setters stored, and the close icon dismisses the dialog and
 * empties the clipboard.
 */
package com.torverix.yungougou.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torverix.yungougou.R
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.utils.CacheData

class TTokenDialog(act: Activity) : Dialog(act, R.style.ShowDialog) {
    private lateinit var itemImage: ImageView
    private lateinit var itemTitle: TextView
    private lateinit var itemCoupon: TextView
    private lateinit var itemDiscountPrice: TextView
    private lateinit var itemPrice: TextView

    private lateinit var btnSeeProd: TextView
    private lateinit var btnSwap: TextView
    private lateinit var btnShare: TextView

    /**
     * These listeners are read only when a click happens. A setter called after construction still
     * takes effect, and a click before any setter runs does nothing.
     */
    private var mBtnSeeProdListener: IOnClickListener<TextView>? = null
    private var mBtnSwapListener: IOnClickListener<TextView>? = null
    private var mBtnShareListener: IOnClickListener<TextView>? = null

    /**
     * Every field is a String and is placed into the text unchanged, so any number formatting must
     * already be done by the caller.
     */
    data class TTokenBean(
        val itemId: String,
        val itemPic: String,
        val itemTitle: String,
        val itemDiscountPrice: String,
        val itemPrice: String,
        val itemCommission: String,
        val itemCoupon: String
    )

    init {
        initDialog()
    }

    /**
     * This runs from init, so every lateinit view is bound before show(bean) can be called.
     */
    fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ttoken, null)

        itemImage = view.findViewById(R.id.imageView44)
        itemTitle = view.findViewById(R.id.textView84)
        itemCoupon = view.findViewById(R.id.textView85)
        itemDiscountPrice = view.findViewById(R.id.textView145)
        itemPrice = view.findViewById(R.id.textView146)
        btnSeeProd = view.findViewById(R.id.button6)
        btnSwap = view.findViewById(R.id.button8)
        btnShare = view.findViewById(R.id.button9)

        btnSeeProd.setOnClickListener { mBtnSeeProdListener?.onClick(it as TextView) }
        btnSwap.setOnClickListener { mBtnSwapListener?.onClick(it as TextView) }
        btnShare.setOnClickListener { mBtnShareListener?.onClick(it as TextView) }

        view.findViewById<ImageView>(R.id.btn_close_close).setOnClickListener {
            dismiss()

            // Clear the clipboard so the same token is not detected again
            CacheData.copyContent(context, "", false)
        }

        super.setContentView(view)
    }

    fun show(bean: TTokenBean) {
        val url = if (bean.itemPic.contains("http")) bean.itemPic else "http:${bean.itemPic}"
        // The image load is tied to the application context, not to the dialog's activity.
        Glide.with(TKApplication.getContext())
            .load(url)
            .into(itemImage)
        itemTitle.text = bean.itemTitle
        itemDiscountPrice.text = String.format("￥%s", bean.itemDiscountPrice)
        itemPrice.text = String.format("￥%s", bean.itemPrice)
        itemCoupon.text = String.format("%s元劵", bean.itemCoupon)
        btnShare.text = String.format("预计赚 ￥%s", bean.itemCommission)
        window!!.apply {
            val lp = attributes
            lp.alpha = 1.0f
            // Integer math: a 1080 px wide screen gives 1080 * 9 / 10 = 972 px.
            lp.width = context.resources.displayMetrics.widthPixels * 9 / 10
            setGravity(Gravity.CENTER)
            attributes = lp
        }
        // With cancel off, only the close icon or listener code can dismiss the dialog.
        setCancelable(false)
        super.show()
    }

    fun setOnSesProdClickListener(listener: IOnClickListener<TextView>) {
        mBtnSeeProdListener = listener
    }

    fun setOnSwapClickListener(listener: IOnClickListener<TextView>) {
        mBtnSwapListener = listener
    }

    fun setOnShareClickListener(listener: IOnClickListener<TextView>) {
        mBtnShareListener = listener
    }
}
