/*
 * Shows income history for five selectable periods, today through last month. Setup, tab selection
 * and pull-to-refresh each ask the presenter for the current period key held in mType. The
 * presenter replies through onInitHistory, which stops the refresh spinner, shows the order money
 * and hands the bean and period to the content fragment. mType and mContent are lateinit, so
 * onInitView must set both before the first reply arrives.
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
import com.torverix.yungougou.fragment.incomes.Fragment_content_h
import com.torverix.yungougou.presenter.IncomesPresenter
import com.torverix.yungougou.presenter.interfaces.IIncomesPresenter
import com.torverix.yungougou.views.interfaces.IIncomesView

import kotlinx.android.synthetic.main.activity_incomess.*

class IncomesActivity : BView<IIncomesPresenter>(), IIncomesView {

    // Built with this activity as its view, so replies come back through onInitHistory.
    private val presenter: IIncomesPresenter = IncomesPresenter(this)
    lateinit var mType: String
    override fun getPresenter(): IIncomesPresenter {
        return presenter
    }

    companion object {
        fun newIntent(cxt: Context): Intent {
            return Intent(cxt, IncomesActivity::class.java)
        }
    }

    val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            replaceView()
            // The tag is the period key given in onInitView, for example "week" for the third tab,
            // and the request that follows uses this new key.
            mType = tab.tag.toString()
            presenter.requestHistory(mType)
        }
    }
    override fun onGetLayoutResId(): Int {
        return R.layout.activity_incomess
    }

    override fun onInitView() {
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
        // The listener is attached after the tabs exist, so selecting the first tab while adding
        // it does not reach onTabSelected; that is why the default key and first request are set
        // by hand below.
        tabLayout.addOnTabSelectedListener(mOnTabSelectedListener)
        mType = "today"
        replaceView()

        mySwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.requestHistory(mType)
            }
        })

        presenter.requestHistory(mType)
    }

    override fun onInitHistory(bean: IncomeHistoryBean) {
        mySwipeRefreshLayout.setRefreshing(false)
        // The money value is shown as its plain text, without rounding or fixed decimals.
        textView90.setText(bean.order?.money.toString())
        mContent.onInitHistory(bean, mType)
    }

    // Returns the activity itself as the context for the presenter.
    override fun getContext(): Context {
        return this
    }

    lateinit var mContent: Fragment_content_h
    fun replaceView() {
        val fm = supportFragmentManager
        mContent = Fragment_content_h.oldInstance()
        // Adds the fragment to the container only when it is not yet attached to a manager.
        if (!mContent.isAdded) {
            val transaction = fm.beginTransaction()
            transaction.add(R.id.container, mContent).commit()
        }
    }

}
