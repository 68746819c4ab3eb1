/*
 * Activity that lists gold-coin goods in a RecyclerView inside a SmartRefreshLayout and serves as
 * the view for a GoldCoinModel created with itself. onInitView wires pull-to-refresh to
 * executeGet(false) and load-more to executeGet(true), installs the adapter and starts the first
 * load. The model answers through executeGetCompleted with goods or through onShowToast with a
 * message. Tapping an item opens GoodsDetailActivity with that item's type and item_id.
 */
package com.torverix.yungougou.views

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.valravel.soft.tbk.view.BView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.GoldCoinAdapter
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.models.GoldCoinModel
import com.torverix.yungougou.models.interfaces.IGoldCoinModel
import com.torverix.yungougou.ui.GoodsDetailActivity
import com.torverix.yungougou.utils.DetailBean
import com.torverix.yungougou.views.interfaces.IGoldCoinView

class GoldCoinView : BView<IGoldCoinModel>(), IGoldCoinView {

    private val presenter: IGoldCoinModel = GoldCoinModel(this)
    override fun getPresenter(): IGoldCoinModel {
        return presenter
    }

    /**
     * The activity itself is the Context handed to the adapter and to the detail intent.
     */
    override fun getContext(): Context {
        return this
    }

    override fun onShowToast(message: String) {
        ToastPlus.show(this, message, Gravity.CENTER, false)
    }

    /**
     * A refresh (more=false) replaces the list and a load-more appends to it; both spinners are
     * finished so whichever gesture started the request stops animating.
     */
    override fun executeGetCompleted(more: Boolean, collection: List<GoodsBean>) {
        if (!more) {
            mAdapter.clear()
        }
        mAdapter.addAll(collection)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    override fun setNavigationBarColor(colorId: Int) {
    }

    override fun onInitView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                presenter.executeGet(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                presenter.executeGet(true)
            }

        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // mAdapter is lateinit and must be assigned here, before the executeGet call below,
        // because executeGetCompleted writes into it.
        mAdapter = GoldCoinAdapter(context)
        mAdapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val bean = mAdapter.getItem(position)
                val detail = DetailBean()
                detail.type = bean.type
                // Only type and item_id are passed to the detail screen.
                detail.itemId = bean.item_id.toString()
                startActivity(GoodsDetailActivity.newIntent(context, detail))
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // The initial page-1 load comes last so the listener and adapter are in place when the
        // result arrives.
        presenter.executeGet(false)
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.activity_gold_coin
    }

    lateinit var mAdapter: GoldCoinAdapter

    companion object {
        fun start(cxt: Context) {
            val intent = Intent(cxt, GoldCoinView::class.java)
            // SINGLE_TOP reuses this activity when it is already on top of the stack rather than
            // opening a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            cxt.startActivity(intent)
        }
    }
}
