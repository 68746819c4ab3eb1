/*
 * Shows a dialog pinned to the bottom of the screen where the user picks one of four option rows
 * and confirms, which sends a numeric request through AddFightModel and then closes the dialog.
 * onCreate styles the window, binds the views, shows the cached balance and registers this dialog
 * as click listener for the rows and the cancel view. onClick keeps exactly one row selected, and
 * the confirm button reads that selection to choose the value it sends. The dialog also serves as
 * the model's view, showing any message passed to onShowToast as a toast.
 */
package com.torverix.yungougou.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.ChallengeBean
import com.torverix.yungougou.models.AddFightModel
import com.torverix.yungougou.models.interfaces.IAddFightModel
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.IAddFightView

/**
 * All view fields stay null until onCreate binds them, so onClick and the confirm listener depend
 * on onCreate having run first; otherwise their !! accesses would throw.
 */
class ShareDialog(private val mContext: Context) : Dialog(mContext), View.OnClickListener, IAddFightView {
    private val mlist: MutableList<Int> = ArrayList()
    private var ll_bt1: LinearLayout? = null
    private var ll_bt2: LinearLayout? = null
    private var ll_bt3: LinearLayout? = null
    private var ll_bt4: LinearLayout? = null
    private var early1: TextView? = null
    private var early2: TextView? = null
    private var early3: TextView? = null
    private var early4: TextView? = null
    private var early5: TextView? = null
    private var early6: TextView? = null
    private var early7: TextView? = null
    private var early8: TextView? = null
    private var early9: TextView? = null
    private var early10: TextView? = null
    private var early11: TextView? = null
    private var early12: TextView? = null

    /**
     * Created in onCreate with this dialog as its IAddFightView; the ?. calls below skip the
     * request while it is still null.
     */
    private var model: IAddFightModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because Android throws an AndroidRuntimeException
        // when a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.drawable.loc_background)
        window!!.setWindowAnimations(R.style.dialogstyle)
        window!!.decorView.setPadding(0, 0, 0, 0)
        // Full width with wrapped height, together with bottom gravity, lays the dialog out as a
        // strip across the bottom of the screen.
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.FILL_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.BOTTOM)
        setContentView(R.layout.early_dialog_layout)

        model = AddFightModel(this)
        var tv_cancel = findViewById<View>(R.id.tv_cancel_early)
        ll_bt1 = findViewById<View>(R.id.ll_bt1) as LinearLayout?
        ll_bt2 = findViewById<View>(R.id.ll_bt2) as LinearLayout?
        ll_bt3 = findViewById<View>(R.id.ll_bt3) as LinearLayout?
        ll_bt4 = findViewById<View>(R.id.ll_bt4) as LinearLayout?
        ll_bt1!!.setOnClickListener(this)
        ll_bt2!!.setOnClickListener(this)
        ll_bt3!!.setOnClickListener(this)
        ll_bt4!!.setOnClickListener(this)
        early1 = findViewById<View>(R.id.early1) as TextView?
        early2 = findViewById<View>(R.id.early2) as TextView?
        early3 = findViewById<View>(R.id.early3) as TextView?
        early4 = findViewById<View>(R.id.early4) as TextView?
        early5 = findViewById<View>(R.id.early5) as TextView?
        early6 = findViewById<View>(R.id.early6) as TextView?
        early7 = findViewById<View>(R.id.early7) as TextView?
        early8 = findViewById<View>(R.id.early8) as TextView?
        early9 = findViewById<View>(R.id.early9) as TextView?
        early10 = findViewById<View>(R.id.early10) as TextView?
        early11 = findViewById<View>(R.id.early11) as TextView?
        early12 = findViewById<View>(R.id.early12) as TextView?

        var mine_money = findViewById<View>(R.id.mine_money) as TextView
        // The cached string fills the %s, so a cached value of "12.50" shows as the balance text
        // ending in 12.50元; a null value is printed as "null".
        val money = CacheData.getValue(this.context, "mine_field_money", String::class.java)
        mine_money.text = String.format("云购购可用余额：%s元", money)

        tv_cancel.setOnClickListener(this)
        // This starting state matches the ll_bt1 branch of onClick, so the first option is
        // preselected when the dialog opens.
        early1!!.isSelected = true
        early2!!.isSelected = true
        early3!!.isSelected = true
        ll_bt1!!.isSelected = true

        var tv_button_early = findViewById<TextView>(R.id.tv_button_early)
        tv_button_early.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The rows are checked in order and the first selected one wins, mapping ll_bt1 to
                // 1, ll_bt2 to 2, ll_bt3 to 5 and ll_bt4 to 10. For example, after a tap on ll_bt3
                // this sends requestAddFight(5). If no row is selected, nothing is sent.
                if (ll_bt1!!.isSelected) {
                    model?.requestAddFight(1)
                } else if (ll_bt2!!.isSelected) {
                    model?.requestAddFight(2)
                } else if (ll_bt3!!.isSelected) {
                    model?.requestAddFight(5)
                } else if (ll_bt4!!.isSelected) {
                    model?.requestAddFight(10)
                }

                // Runs after any request call, whether or not a row was selected, so the dialog
                // always closes on confirm.
                dismiss()
            }
        })

    }

    // Fills mlist with the values 0..5
    init {
        for (i in 0..5) {
            mlist.add(i)
        }
    }

    /**
     * Dispatches on view id. The cancel view only closes the dialog, while each row marks its own
     * three TextViews as selected, sets its own selected flag and clears the other three rows'
     * flags.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel_early ->
                dismiss()

            R.id.ll_bt1 -> {
                early1!!.isSelected = true
                early2!!.isSelected = true
                early3!!.isSelected = true
                ll_bt1!!.isSelected = true
                ll_bt2!!.isSelected = false
                ll_bt3!!.isSelected = false
                ll_bt4!!.isSelected = false
            }
            R.id.ll_bt2 -> {
                early4!!.isSelected = true
                early5!!.isSelected = true
                early6!!.isSelected = true
                ll_bt1!!.isSelected = false
                ll_bt2!!.isSelected = true
                ll_bt3!!.isSelected = false
                ll_bt4!!.isSelected = false
            }

            R.id.ll_bt3 -> {
                early7!!.isSelected = true
                early8!!.isSelected = true
                early9!!.isSelected = true
                ll_bt1!!.isSelected = false
                ll_bt2!!.isSelected = false
                ll_bt3!!.isSelected = true
                ll_bt4!!.isSelected = false
            }
            R.id.ll_bt4 -> {
                early10!!.isSelected = true
                early11!!.isSelected = true
                early12!!.isSelected = true
                ll_bt1!!.isSelected = false
                ll_bt2!!.isSelected = false
                ll_bt3!!.isSelected = false
                ll_bt4!!.isSelected = true
            }
            else -> {

            }
        }
    }

    /**
     * Shows the message centered on screen through ToastPlus, using the dialog's context.
     */
    override fun onShowToast(message: String) {
        ToastPlus.show(this.context, message, Gravity.CENTER, false)
    }

    override fun onCallback(bean: ChallengeBean) {

    }
}
