/*
 * Shows withdrawal records with the activity_withdrawal_deatail_h layout and a
 * WithdrawalDetailAdapterh, and falls back to a no-data panel for an empty result.
 * requestWithdrawalHistory is issued during setup and on each pull-to-refresh. Its
 * onInitWithdrawalHistory callback refills the activity's LinkedList in place and then notifies
 * the adapter.
 */
package com.torverix.yungougou.views

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.jude.easyrecyclerview.EasyRecyclerView
import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.WithdrawalDetailBean
import com.torverix.yungougou.presenter.WithdrawalDetailPresenter
import com.torverix.yungougou.views.interfaces.IWithdrawalDetailPresenter
import com.torverix.yungougou.views.interfaces.IWithdrawalDetailView

import java.util.LinkedList

class WithdrawalDetailActivityh: BView<IWithdrawalDetailPresenter>(), IWithdrawalDetailView{

    private val presenter: IWithdrawalDetailPresenter = WithdrawalDetailPresenter(this)
    override fun getPresenter() = presenter

    /**
     * Handed to the adapter at construction; the callback mutates this same instance, so the
     * adapter's reference stays current.
     */
    val collection = LinkedList<WithdrawalDetailBean>()

    override fun getContext(): Context {
        return this
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.activity_withdrawal_deatail_h
    }

    override fun onInitView() {

        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener {
            finish()
        }

        findViewById<EasyRecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(this))
        // Set before the first request so the later cast to WithdrawalDetailAdapterh in the
        // callback has an adapter to find.
        findViewById<EasyRecyclerView>(R.id.recyclerView).setAdapter(WithdrawalDetailAdapterh(this, this.collection))

        findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener {
            presenter.requestWithdrawalHistory()
        }

        presenter.requestWithdrawalHistory()
    }

    override fun onInitWithdrawalHistory(items: List<WithdrawalDetailBean>) {

        // Zero items swaps the list for the no-data panel; one or more items restore the list.
        if (items.size == 0) {
            findViewById<LinearLayout>(R.id.ll_nodata_h).visibility = View.VISIBLE
            findViewById<EasyRecyclerView>(R.id.recyclerView).visibility = View.GONE;
        } else {
            findViewById<EasyRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE;
            findViewById<LinearLayout>(R.id.ll_nodata_h).visibility = View.GONE;
        }

        // Clear then addAll replaces the rows: with three old records and two new ones, the list
        // ends with two.
        collection.clear()
        collection.addAll(items)
        (findViewById<EasyRecyclerView>(R.id.recyclerView).adapter as WithdrawalDetailAdapterh).notifyDataSetChanged()

    }

    companion object {
        fun newIntent(cxt: Context): Intent {
            return Intent(cxt, WithdrawalDetailActivityh::class.java)
        }
    }
}
