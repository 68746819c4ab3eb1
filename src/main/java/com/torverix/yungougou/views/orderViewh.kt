/*
 * Drives a screen that lists orders filtered by four pieces of state: a source code in type ("1",
 * "2" or "3", matched by the three mutually exclusive selector views tv_taobao, tv_jindong and
 * tv_pinduoduo), a sendType picked in the "more" popup, a time range picked in the calendar popup,
 * and the status picked through the tab row. Every filter change writes these fields, shows the
 * progress dialog and asks presenter for a history page, or for a search page when editText4 holds
 * text. Results come back through onInitOrders or onError, which close the dialog and the refresh
 * spinners and rewrite mCollection, the list the adapter was built with. status lives in the
 * companion object, so it is shared by every instance of the screen and outlives each one.
 * onInitView sends its first request before mCollection and mAdapter are assigned, so the
 * presenter's answer has to arrive after that call returns.
 */
package com.torverix.yungougou.views

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

import com.valravel.soft.tbk.view.BViewh
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.OrderAdapter
import com.torverix.yungougou.bean.OrderBean
import com.torverix.yungougou.dialogs.DialogTeam
import com.torverix.yungougou.dialogs.XProgressDialog
import com.torverix.yungougou.models.OrderModelh
import com.torverix.yungougou.models.interfaces.IOrderModelh
import com.torverix.yungougou.views.interfaces.IOrderViewh

/**
 * Serves as both the view for OrderModelh and its Context: getContext hands back this same object.
 */
class orderViewh : BViewh<IOrderModelh>(), IOrderViewh {

    override fun getContext(): Context {
        return this;
    }
    /**
     * Backing list handed to OrderAdapter in onInitView; onInitOrders and onError mutate it in
     * place and then call notifyDataSetChanged instead of assigning a new list.
     */
    lateinit var mCollection: ArrayList<OrderBean>
    lateinit var mAdapter: OrderAdapter

    /**
     * Built at construction with this instance passed in; getPresenter exposes it to BViewh.
     */
    private val presenter: IOrderModelh = OrderModelh(this)
    override fun getPresenter() = presenter
    lateinit var mPopupMoreWindow: PopupWindow
    lateinit var mPopupCalenderWindow: PopupWindow
    /**
     * Time-range code 1 to 5 from the calendar popup; -1 means none chosen, which is also the
     * default when the intent carries no "time" extra.
     */
    var time = -1
    /**
     * Send-type code; onInitView reads it from the intent with a default of 1, and the more popup
     * sets it to 1, 3 or 4.
     */
    var sendType = -1
    lateinit var mDialogTeam: DialogTeam
    /**
     * Source code sent with every request: "1" goes with tv_taobao, "3" with tv_pinduoduo and "2"
     * with tv_jindong. An unknown "type" extra is kept as is, but tv_taobao is shown as selected.
     */
    var type = "1"
    /**
     * Passed to requestHistoryOrder; every filter change sets it back to true, a tab selection
     * sets it to false, and onInitOrders sets it to false once a first load returns rows.
     */
    var firstOrder = true


    override fun onInitView() {
        mDialog = XProgressDialog(this, R.style.Dialog_Fullscreen)
        findViewById<View>(R.id.tv_taobao).isSelected = true
        // Read before the popups are built so their radio buttons can be pre-checked to match.
        sendType = intent.getIntExtra("sendType", 1)
        time = intent.getIntExtra("time", -1)
        if (sendType == 3) {
            (findViewById<TextView>(R.id.textView101)).text = "团队订单"
        }
        val calendarView = LayoutInflater.from(this).inflate(R.layout.popup_order_calender, null)
        val moreView = LayoutInflater.from(this).inflate(R.layout.pup_my_order, null)
        // Only sendType 1, 3 and 4 have a radio button; any other value leaves none checked.
        if (sendType == 3 ) {
            moreView.findViewById<RadioButton>(R.id.tv_order3).isChecked = true
        } else if (sendType == 4) {
            moreView.findViewById<RadioButton>(R.id.tv_order4).isChecked = true
        } else if (sendType == 1) {
            moreView.findViewById<RadioButton>(R.id.tv_order1).isChecked = true
        } else {
        }

        // Values outside 1 to 5, including the default -1, leave every calendar option unchecked.
        when (time) {
            1 -> {
                calendarView.findViewById<RadioButton>(R.id.tv_cal1).isChecked = true
            }
            2 -> {
                calendarView.findViewById<RadioButton>(R.id.tv_cal2).isChecked = true
            }
            3 -> {
                calendarView.findViewById<RadioButton>(R.id.tv_cal3).isChecked = true
            }
            4 -> {
                calendarView.findViewById<RadioButton>(R.id.tv_cal4).isChecked = true
            }
            5 -> {
                calendarView.findViewById<RadioButton>(R.id.tv_cal5).isChecked = true
            }
            else -> {
            }
        }



        // Measured now so showPopupMoreWindow can read a measuredWidth before this view has ever
        // been laid out.
        moreView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Focusable popups sized to their content. Each dismissal calls setBgAlpha(1f), undoing
        // the 0.5 dim applied when the popup is shown.
        mPopupMoreWindow = PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopupCalenderWindow = PopupWindow(calendarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)


        mPopupMoreWindow.setOnDismissListener(PopupWindow.OnDismissListener { setBgAlpha(1f) })
        mPopupCalenderWindow.setOnDismissListener(PopupWindow.OnDismissListener { setBgAlpha(1f) })

        // Starting tab index from newIntent. Index 0 is the first tab and maps to status -1, while
        // 1 to 3 are used as status directly, the same mapping mOnTabSelectedListener uses.
        mSelectedPos = intent.getIntExtra(EXTRA_SELECTED_INDEX, 0)
        if (mSelectedPos == 0) {
            status = -1
        } else {
            status = mSelectedPos
        }
        // A "type" extra picks the source and resets status to -1 for the first request.
        // mSelectedPos is left as it is, so the tab selected further down can still change status.
        if (intent.getStringExtra("type") != null) {
            val intenttype = intent.getStringExtra("type")
            when (intenttype) {
                "3" -> {
                    status = -1
                    type = "3"
                    firstOrder = true
                    findViewById<View>(R.id.tv_taobao).isSelected = false
                    findViewById<View>(R.id.tv_pinduoduo).isSelected = true
                    findViewById<View>(R.id.tv_jindong).isSelected = false
                }
                "2" -> {
                    status = -1
                    type = "2"
                    firstOrder = true
                    findViewById<View>(R.id.tv_taobao).isSelected = false
                    findViewById<View>(R.id.tv_pinduoduo).isSelected = false
                    findViewById<View>(R.id.tv_jindong).isSelected = true
                }
                else -> {
                    status = -1
                    type = intenttype
                    firstOrder = true
                    findViewById<View>(R.id.tv_taobao).isSelected = true
                    findViewById<View>(R.id.tv_pinduoduo).isSelected = false
                    findViewById<View>(R.id.tv_jindong).isSelected = false
                }
            }
        }
        // First request: page one of the history (more = false) with the state gathered above.
        showProgressDialog()
        presenter.requestHistoryOrder(firstOrder, type,sendType,  status, time, false)
        (findViewById<SmartRefreshLayout>(R.id.refreshLayout)).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Pull-to-refresh reloads page one, through the search path when editText4 has text
            // and the history path otherwise. Only the search branch shows the progress dialog;
            // the history branch relies on the refresh spinner, which onInitOrders and onError
            // both finish.
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                if ((findViewById<EditText>(R.id.editText4)).text.toString().isNotEmpty()) {
                    val text = (findViewById<EditText>(R.id.editText4)).text.toString().trim()
                    showProgressDialog()
                    presenter.requestSearchOrder(type , sendType, time,text, status, false)
                } else {
                    presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)
                }
            }

            // Same choice as onRefresh, but with more = true so the presenter returns the next
            // page and onInitOrders appends it.
            override fun onLoadMore(refreshlayout: RefreshLayout?) {
                if ((findViewById<EditText>(R.id.editText4)).text.toString().isNotEmpty()) {
                    val text = (findViewById<EditText>(R.id.editText4)).text.toString().trim()
                    showProgressDialog()
                    presenter.requestSearchOrder(type ,sendType,  time,text, status, true)
                } else {
                    presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, true)
                }
            }

        })

        // The adapter keeps this instance, so later code clears and refills the list rather than
        // replacing it.
        mCollection = ArrayList<OrderBean>()
        mAdapter = OrderAdapter(this, mCollection)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // Each calendar option sets time and then puts the other filters back to their starting
        // point: search text cleared, tab 0, status -1, source "1" with tv_taobao selected, and
        // firstOrder true. sendType is kept. Clearing editText4 comes first because the refresh
        // and tab handlers choose search or history by whether it has text.
        calendarView.findViewById<View>(R.id.tv_cal1).setOnClickListener {
             (findViewById<EditText>(R.id.editText4)).setText("")

            time = 1
            // Tab 0 is selected just below. If it is already current, TabLayout reports a
            // reselection, which mOnTabSelectedListener ignores, so only the request at the end of
            // this block is sent.
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupCalenderWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)

        }
        // Same reset as tv_cal1, with time = 2.
        calendarView.findViewById<View>(R.id.tv_cal2).setOnClickListener {
            (findViewById<EditText>(R.id.editText4)).setText("")
            time = 2
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupCalenderWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)

        }
        // Same reset as tv_cal1, with time = 3.
        calendarView.findViewById<View>(R.id.tv_cal3).setOnClickListener {
            (findViewById<EditText>(R.id.editText4)).setText("")
            time = 3
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupCalenderWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)

        }
        // Same reset as tv_cal1, with time = 4.
        calendarView.findViewById<View>(R.id.tv_cal4).setOnClickListener {
            (findViewById<EditText>(R.id.editText4)).setText("")
            time = 4
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupCalenderWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)
        }
        // Same reset as tv_cal1, with time = 5.
        calendarView.findViewById<View>(R.id.tv_cal5).setOnClickListener {
             (findViewById<EditText>(R.id.editText4)).setText("")
            time = 5
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupCalenderWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type, sendType, status, time, false)

        }

        // Send-type options apply the same reset as the calendar options, but change sendType and
        // keep time.
        moreView.findViewById<View>(R.id.tv_order1).setOnClickListener {
            (findViewById<EditText>(R.id.editText4)).setText("")
            sendType = 1
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupMoreWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type, sendType, status, time, false)

        }

        // Same reset as tv_order1, with sendType = 3.
        moreView.findViewById<View>(R.id.tv_order3).setOnClickListener {
             (findViewById<EditText>(R.id.editText4)).setText("")
            sendType = 3
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupMoreWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type, sendType, status, time, false)

        }
        // Same reset as tv_order1, with sendType = 4.
        moreView.findViewById<View>(R.id.tv_order4).setOnClickListener {
            (findViewById<EditText>(R.id.editText4)).setText("")
            sendType = 4
            mSelectedPos = 0
            status = -1
            type = "1"
            firstOrder = true
            (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
            mPopupMoreWindow!!.dismiss()
            findViewById<View>(R.id.tv_taobao).isSelected = true
            findViewById<View>(R.id.tv_pinduoduo).isSelected = false
            findViewById<View>(R.id.tv_jindong).isSelected = false
            showProgressDialog()
            presenter.requestHistoryOrder(firstOrder, type, sendType, status, time, false)

        }




        findViewById<ImageView>(R.id.imageView22).setOnClickListener { finish() }

        // imageView24 toggles the calendar popup and imageView23 toggles the more popup; both
        // popups drop down from imageView23.
        findViewById<ImageView>(R.id.imageView24).setOnClickListener {

            showPopupCalenderWindow()
        }
        findViewById<ImageView>(R.id.imageView23).setOnClickListener {
            showPopupMoreWindow()
        }

        (findViewById<EditText>(R.id.editText4)).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                // Enter starts a search with the trimmed text. With an empty field the key is
                // still consumed, but no request is made. Other keys return false so the EditText
                // handles them itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val text = (findViewById<EditText>(R.id.editText4)).text.toString()
                    if (TextUtils.isEmpty(text)) {
                        return true
                    }
                    val trim = text.trim();
                    showProgressDialog()
                    presenter.requestSearchOrder(type ,sendType,  time,trim, status, false)
                    return true
                }

                return false
            }
        })

        // Tags 0 to 3 are read back in mOnTabSelectedListener to set status. The first tab added
        // becomes selected before the listener is attached, so that initial selection sends no
        // request.
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("全部").setTag(0))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("已付款").setTag(1))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("已结算").setTag(2))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("已失效").setTag(3))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(mOnTabSelectedListener)
        // For a nonzero mSelectedPos this runs onTabSelected, which sends another request with
        // that tab's status. For 0 it is a reselection and does nothing.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(mSelectedPos)!!.select()

        // When the companion flag isYunYingShang is false, a DialogTeam is prepared here. It
        // cannot be cancelled, closes through its OK button and is centered at nine tenths of the
        // screen width, for example 972 px on a 1080 px screen.
        if (!isYunYingShang) {
            mDialogTeam = DialogTeam(this)
            mDialogTeam.setCancelable(false)
            mDialogTeam.setOkClickListener(View.OnClickListener {
                mDialogTeam.dismiss()
            })
            val dialogWindow = mDialogTeam.getWindow()
            val params = dialogWindow!!.getAttributes()
            params.alpha = 1f
            params.width = resources.displayMetrics.widthPixels * 9 / 10
            dialogWindow!!.setGravity(Gravity.CENTER)
            dialogWindow!!.setAttributes(params)
        }

        // Source selectors: tapping the one already selected does nothing. Otherwise the three
        // views are switched, the search text, tab and status are reset, and a new first history
        // load is requested with time and sendType kept.
        findViewById<View>(R.id.tv_taobao).setOnClickListener {
            if (findViewById<View>(R.id.tv_taobao).isSelected) {

            } else {
                findViewById<View>(R.id.tv_taobao).isSelected = true
                findViewById<View>(R.id.tv_pinduoduo).isSelected = false
                findViewById<View>(R.id.tv_jindong).isSelected = false
                (findViewById<EditText>(R.id.editText4)).setText("")
                mSelectedPos = 0
                status = -1
                type = "1"
                firstOrder = true
                (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
                showProgressDialog()
                presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)

            }
        }
        // Same as tv_taobao, for source code "3".
        findViewById<View>(R.id.tv_pinduoduo).setOnClickListener {
            if (findViewById<View>(R.id.tv_pinduoduo).isSelected) {

            } else {
                findViewById<View>(R.id.tv_taobao).isSelected = false
                findViewById<View>(R.id.tv_pinduoduo).isSelected = true
                findViewById<View>(R.id.tv_jindong).isSelected = false
                (findViewById<EditText>(R.id.editText4)).setText("")
                mSelectedPos = 0
                status = -1
                type = "3"
                firstOrder = true
                (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
                showProgressDialog()
                presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)

            }
        }
        // Same as tv_taobao, for source code "2".
        findViewById<View>(R.id.tv_jindong).setOnClickListener {
            if (findViewById<View>(R.id.tv_jindong).isSelected) {

            } else {
                findViewById<View>(R.id.tv_taobao).isSelected = false
                findViewById<View>(R.id.tv_pinduoduo).isSelected = false
                findViewById<View>(R.id.tv_jindong).isSelected = true
                (findViewById<EditText>(R.id.editText4)).setText("")
                mSelectedPos = 0
                status = -1
                type = "2"
                firstOrder = true
                (findViewById<TabLayout>(R.id.tabLayout)).getTabAt(mSelectedPos)!!.select()
                showProgressDialog()
                presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)

            }
        }
    }

    /**
     * Index of the selected tab, 0 to 3; it starts from EXTRA_SELECTED_INDEX and
     * mOnTabSelectedListener updates it.
     */
    var mSelectedPos: Int = 0

    /**
     * Ends the dialog and both spinners, then merges the page into mCollection: rows are appended
     * when more is true and replace the list otherwise. The firstOrder argument decides how an
     * empty page is shown. On a first load, zero rows clear the list, show the placeholder and
     * hide the tabs and linearLayout2. On a later load with more = false, zero rows show the
     * placeholder but keep the tabs visible.
     */
    override fun onInitOrders(orders: List<OrderBean>, more: Boolean, firstOrder: Boolean) {

        dismissProgressDialog()
        (findViewById<SmartRefreshLayout>(R.id.refreshLayout)).finishLoadMore()
        (findViewById<SmartRefreshLayout>(R.id.refreshLayout)).finishRefresh()
        if(firstOrder){
            if(orders.size > 0){
                // Only a non-empty first load ends first-load mode. After an empty one
                // this.firstOrder stays true, so the next history request is again a first load.
                this.firstOrder = false
                if (more) {
                    mCollection.addAll(orders)
                } else {
                    mCollection.clear()
                    mCollection.addAll(orders)
                }
                findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                mAdapter?.notifyDataSetChanged()
                notEmpty(true)
            }else{
                mCollection?.clear()
                mAdapter?.notifyDataSetChanged()
                notEmpty(false)
                findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
            }
        }else {
            if (more) {
                mCollection.addAll(orders)
                // An empty appended page still hides the placeholder, because the rows already in
                // the list stay on screen.
                notEmpty(true)
            } else {

                if (orders.size > 0) {
                    mCollection.clear()
                    mCollection.addAll(orders)
                    notEmpty(true)
                } else {
                    mCollection?.clear()
                    mAdapter?.notifyDataSetChanged()
                    notEmpty(false);
                }
            }

            // Outside first-load mode the tabs and filter row are shown whatever came back.
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * An error is handled like an empty first load: dialog and spinners ended, list cleared,
     * placeholder shown, tabs and filter row hidden.
     */
    override fun onError(result: String) {
        dismissProgressDialog()
        (findViewById<SmartRefreshLayout>(R.id.refreshLayout)).finishLoadMore()
        (findViewById<SmartRefreshLayout>(R.id.refreshLayout)).finishRefresh()
        mCollection?.clear()
        mAdapter?.notifyDataSetChanged()
        notEmpty(false);
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.activity_order_h
    }

    /**
     * Maps the tab tag to status (0 gives -1; 1 to 3 are used unchanged), leaves first-load mode
     * and requests page one with the new status, searching when editText4 has text. Reselecting or
     * leaving a tab sends nothing.
     */
    val mOnTabSelectedListener = object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Tags are the Int values set when the four tabs were added, so the cast holds for
            // them.
            mSelectedPos = tab?.tag as Int
            when (mSelectedPos) {
                0 -> {
                    status = -1
                }
                1 -> {
                    status = 1
                }
                2 -> {
                    status = 2
                }
                3 -> {
                    status = 3
                }
            }
            firstOrder = false
            showProgressDialog()
            if ((findViewById<EditText>(R.id.editText4)).text.toString().isNotEmpty()) {
                val text = (findViewById<EditText>(R.id.editText4)).text.toString().trim()

                presenter.requestSearchOrder(type ,sendType,  time,text, status, false)
            } else {
                presenter.requestHistoryOrder(firstOrder, type,sendType, status, time, false)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }


    /**
     * Reapplies the touch settings and a transparent background on each call; the background
     * drawable lets the popup close on outside touches. A call while it is showing closes it, so
     * the icon works as a toggle.
     */
    fun showPopupMoreWindow() {
        // 设置PopupWindow是否能响应外部点击事件
        mPopupMoreWindow.setTouchable(true)
        mPopupMoreWindow.setOutsideTouchable(true)
        val drawable = ColorDrawable(
            ContextCompat.getColor(
                this, R.color.transparent
            )
        )
        mPopupMoreWindow.setBackgroundDrawable(drawable)

        if (mPopupMoreWindow.isShowing) {
            mPopupMoreWindow.dismiss()
        } else {
            // Halves window opacity; the dismiss listener set in onInitView restores it to 1.
            setBgAlpha(0.5f)

            // Drops below imageView23 with xoff equal to screen width minus content width minus
            // 20. On a 1080 px screen, a 300 px wide popup gets xoff 760.
            mPopupMoreWindow.showAsDropDown(
                findViewById<ImageView>(R.id.imageView23),
                displayMetrics.widthPixels - mPopupMoreWindow.contentView.measuredWidth - 20, 0
            )
        }
    }

    /**
     * 显示PopupWindow
     */
    fun showPopupCalenderWindow() {
        // 设置PopupWindow是否能响应外部点击事件
        mPopupCalenderWindow.setTouchable(true)
        mPopupCalenderWindow.setOutsideTouchable(true)
        val drawable = ColorDrawable(
            ContextCompat.getColor(
                this, R.color.transparent
            )
        )
        mPopupCalenderWindow.setBackgroundDrawable(drawable)

        // Same toggle as showPopupMoreWindow, for the calendar popup.
        if (mPopupCalenderWindow.isShowing) {
            mPopupCalenderWindow.dismiss()
        } else {
            setBgAlpha(0.5f)

            // Also anchored on imageView23, with the same offset formula applied to calendarView's
            // measured width.
            mPopupCalenderWindow.showAsDropDown(
                findViewById<ImageView>(R.id.imageView23),
                displayMetrics.widthPixels - mPopupCalenderWindow.contentView.measuredWidth - 20, 0
            )
        }
    }

    /**
     * 关闭PopupWindow
     */
    fun dismissPopupMoreWindow() {
        // Dismisses only when showing, so the alpha-restoring listener runs only for a popup that
        // was open.
        if (mPopupMoreWindow.isShowing) {
            mPopupMoreWindow.dismiss()
        }
    }

    fun dismissPopupCalenderWindow() {
        if (mPopupCalenderWindow.isShowing) {
            mPopupCalenderWindow.dismiss()
        }
    }

    /**
     * Reads fresh metrics from the default display on each access; the popup x offsets are
     * computed from them.
     */
    val displayMetrics: DisplayMetrics
        get() {
            val metric = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metric)
            return metric
        }

    /**
     * @param bgAlpha 透明度  弹出popupWindow背景半透明
     */
    fun setBgAlpha(bgAlpha: Float) {
        // getAttributes returns the window's own LayoutParams object, so the alpha set on lp is in
        // the object passed to setAttributes, which applies it. FLAG_DIM_BEHIND is added on every
        // call, including when restoring 1f.
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setAttributes(window.attributes)
    }
    /**
     * true hides the empty-list placeholder (imageView4 and textView10); false shows it.
     */
    fun notEmpty(condition: Boolean) {
        if (condition) {
            (findViewById<ImageView>(R.id.imageView4)).setVisibility(View.GONE)
            (findViewById<TextView>(R.id.textView10)).setVisibility(View.GONE)
        } else {
            (findViewById<ImageView>(R.id.imageView4)).setVisibility(View.VISIBLE)
            (findViewById<TextView>(R.id.textView10)).setVisibility(View.VISIBLE)
        }
    }
    /**
     * Assigned first thing in onInitView. showProgressDialog and dismissProgressDialog read it, so
     * neither may run before then.
     */
    lateinit var mDialog: XProgressDialog
    fun showProgressDialog() {
        // Guards make repeated show or dismiss calls no-ops; every request shows the dialog and
        // onInitOrders or onError hides it.
        if (!mDialog.isShowing()) {
            mDialog.show()
        }
    }

    fun dismissProgressDialog() {

        if (mDialog.isShowing()) {
            mDialog.dismiss()
        }
    }

    companion object {

        /**
         * Companion fields belong to the process, not to one screen. isYunYingShang decides in
         * onInitView whether DialogTeam is set up.
         */
        var isYunYingShang = false
        var EXTRA_SELECTED_INDEX = "EXTRA_SELECTED_INDEX"
            private set
        /**
         * Builds an intent carrying the starting tab index under EXTRA_SELECTED_INDEX; onInitView
         * reads it with 0 as the default.
         */
        fun newIntent(context: Context, selectPos: Int): Intent {
            var intent = Intent(context, orderViewh::class.java)
            intent.putExtra(EXTRA_SELECTED_INDEX, selectPos)
            return intent
        }

        /**
         * Status sent with every request: -1 for all orders, otherwise the tab index 1 to 3.
         * Because it is shared, the value left by one screen stays in place until the next
         * onInitView overwrites it.
         */
        var status: Int = -1

    }
}
