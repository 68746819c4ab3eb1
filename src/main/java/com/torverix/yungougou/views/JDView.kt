package com.torverix.yungougou.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.SearchGooodsAdapter
import com.torverix.yungougou.bean.FirstClassBean
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.models.JDModel
import com.torverix.yungougou.models.interfaces.IJDModel
import com.torverix.yungougou.ui.GoodsDetailActivity
import com.torverix.yungougou.ui.SearchActivity
import com.torverix.yungougou.utils.DetailBean
import com.torverix.yungougou.views.interfaces.IJDView

/**
 * 京东频道: tab "全部" and one per top-level JD category (JDModel), with the goods of the chosen
 * tab below, paged by pull-up; a row opens the goods page.
 */
class JDView : BView<IJDModel>(), IJDView {

    companion object {
        fun start(cxt: Context) {
            val intent = Intent(cxt, JDView::class.java)
            if (cxt !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            cxt.startActivity(intent)
        }
    }

    private val presenter: IJDModel = JDModel(this)

    override fun getPresenter(): IJDModel = presenter

    override fun getContext(): Context = this

    override fun onGetContext(): Context = this

    override fun onGetLayoutResId() = R.layout.activity_jd

    lateinit var mAdapter: SearchGooodsAdapter
    lateinit var mTabs: TabLayout
    lateinit var mRefresh: SmartRefreshLayout

    /** Category of the selected tab; null for "全部". */
    var mCat: FirstClassBean? = null

    override fun onInitView() {
        findViewById<View>(R.id.iv_jd_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_jd_search).setOnClickListener { SearchActivity.start(this, "2") }
        mTabs = findViewById(R.id.tl_jd)
        mRefresh = findViewById(R.id.srl_jd)
        mAdapter = SearchGooodsAdapter(this)
        mAdapter.setOnClickListener(object : IOnClickListener<GoodsBean> {
            override fun onClick(any: GoodsBean) {
                val bean = DetailBean()
                bean.itemId = any.item_id!!
                bean.type = any.type
                bean.img = any.pic_url
                bean.nonTb = true
                startActivity(GoodsDetailActivity.newIntent(this@JDView, bean))
            }
        })
        val list = findViewById<RecyclerView>(R.id.rv_jd)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                load(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                load(false)
            }
        })
        presenter.requestClasses()
        load(false)
    }

    fun load(more: Boolean) {
        val cat = mCat
        if (cat == null) {
            presenter.requestCollection(more, 2)
        } else {
            presenter.requestCollection(cat.taobao ?: 0, more)
        }
    }

    override fun onInitFirstClasses(collection: MutableList<FirstClassBean>) {
        mTabs.addTab(mTabs.newTab().setText("全部"))
        collection.forEach {
            mTabs.addTab(mTabs.newTab().setText(it.name).setTag(it))
        }
        // Added after the tabs, so building them requests nothing; "全部" is loaded already.
        mTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mCat = tab?.tag as FirstClassBean?
                load(false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun onInitGoodsCollection(collection: MutableList<GoodsBean>, more: Boolean) {
        mRefresh.finishRefresh()
        mRefresh.finishLoadMore()
        if (!more) {
            mAdapter.clear()
        }
        mAdapter.addAll(collection)
        if (more && collection.isEmpty()) {
            mRefresh.setNoMoreData(true)
        } else if (!more) {
            mRefresh.setNoMoreData(false)
        }
    }
}
