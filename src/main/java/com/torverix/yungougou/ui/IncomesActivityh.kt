/*
 * Shows income history for five periods, with a blocking progress dialog around each load. Setup,
 * tab changes and pull-to-refresh all follow the same path: show the dialog if hidden, then ask
 * the presenter for the period in mType. onInitHistory closes the dialog and spinner, prints the
 * money to two decimals and passes the data to the content fragment. Tab selection also writes a
 * period number into the companion's time. That field is shared by every instance, and its value
 * outlasts the activity. mDialog is created at the start of onInitView, before any listener or
 * request can use it.
 */
package com.torverix.yungougou.ui

import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View

import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.IncomeHistoryBean
import com.torverix.yungougou.dialogs.XProgressDialog
import com.torverix.yungougou.fragment.incomes.Fragment_content_h
import com.torverix.yungougou.presenter.IncomesPresenter
import com.torverix.yungougou.presenter.interfaces.IIncomesPresenter
import com.torverix.yungougou.views.interfaces.IIncomesView

import java.math.BigDecimal
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activitiy_incomess_h.*

class IncomesActivityh : BView<IIncomesPresenter>(), IIncomesView {

    private val presenter: IIncomesPresenter = IncomesPresenter(this)
    lateinit var mType: String
    // Created in onInitView; every show and dismiss call depends on that having run first.
    lateinit var mDialog: XProgressDialog
    override fun getPresenter(): IIncomesPresenter {
        return presenter
    }

    companion object {
        // Number of the selected period tab, starting at 1 for "today"
        var time = 1
        fun newIntent(cxt: Context): Intent {
            return Intent(cxt, IncomesActivityh::class.java)
        }
    }

    val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            replaceView()
            mType = tab.tag.toString()
            // The isShowing check keeps overlapping triggers, such as a refresh during a tab
            // change, from showing the dialog twice.
            if (!mDialog.isShowing()) {
                mDialog.show()
            }
            presenter.requestHistory(mType)

            // Maps the tab tag to its number, for example "month" becomes 4; any other tag leaves
            // time unchanged.
            when (mType) {
                "today" -> {
                    time = 1
                }
                "yesterday" -> {
                    time = 2
                }
                "week" -> {
                    time = 3
                }
                "month" -> {
                    time = 4
                }
                "lastMonth" -> {
                    time = 5
                }
            }
        }
    }
    override fun onGetLayoutResId(): Int {
        return R.layout.activitiy_incomess_h
    }

    override fun onInitView() {

        mDialog = XProgressDialog(this, R.style.Dialog_Fullscreen)
        iv_title_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        tabLayout.addTab(tabLayout.newTab().setText("今日").setTag("today"))
        tabLayout.addTab(tabLayout.newTab().setText("昨日").setTag("yesterday"))
        tabLayout.addTab(tabLayout.newTab().setText("近七天").setTag("week"))
        tabLayout.addTab(tabLayout.newTab().setText("本月").setTag("month"))
        tabLayout.addTab(tabLayout.newTab().setText("上月").setTag("lastMonth"))
        // The listener is attached only after the tabs are added, so the automatic selection of
        // the first tab never reaches onTabSelected. mType, the fragment and the first request are
        // therefore set up by hand below.
        tabLayout.addOnTabSelectedListener(mOnTabSelectedListener)
        mType = "today"
        replaceView()

        mySwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!mDialog.isShowing()) {
                    mDialog.show()
                }
                presenter.requestHistory(mType)
            }
        })
        if (!mDialog.isShowing()) {
            mDialog.show()
        }
        presenter.requestHistory(mType)
    }

    override fun onInitHistory(bean: IncomeHistoryBean) {
        // Dismisses only when showing, since a reply may come after the dialog is already gone.
        if (mDialog.isShowing()) {
            mDialog.dismiss()
        }
        mySwipeRefreshLayout.setRefreshing(false)
        // The value is already cut to two decimals, so the format's own rounding never changes it;
        // it only pads, for example 3.1 to "3.10".
        val df = DecimalFormat("0.00")
        // Parsed from its text form (an absent order or money counts as 0), then truncated rather
        // than rounded, with two decimals always printed: 12.349 becomes "12.34" and 5 becomes "5.00".
        textView90.setText(df.format(BigDecimal(bean.order?.money ?: "0").setScale(2, BigDecimal.ROUND_DOWN)))
        mContent.onInitHistory(bean, mType)
    }

    override fun getContext(): Context {
        return this
    }

    lateinit var mContent: Fragment_content_h
    fun replaceView() {
        val fm = supportFragmentManager
        // mContent is reassigned on every call. The fragment is added to the container only when
        // it is not yet attached.
        mContent = Fragment_content_h.oldInstance()
        if (!mContent.isAdded) {
            val transaction = fm.beginTransaction()
            transaction.add(R.id.container, mContent).commit()
        }
    }

}
