/*
 * Shows a paged list of goods fetched from UrlBean.COUPON_TAB with type 3, with one tab per
 * category returned by the presenter. onInit sets up the header, the list and the
 * refresh/load-more listeners, then asks the presenter for categories. The presenter answers
 * through onInitFirstClasses, which builds the tabs and tablist in matching order and loads page
 * 1. The two loadData overloads share mPage and mAdapter, and the tab position selects which one
 * runs: position 0 sends no "q", and other positions send tablist[position] as "q".
 */
package com.torverix.yungougou.ui

import android.os.Build
import android.support.annotation.RequiresApi
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.GooodsPddAdapter
import com.torverix.yungougou.base.BaseActivity
import com.torverix.yungougou.bean.FirstClassBean
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.PDDPresenter
import com.torverix.yungougou.presenter.interfaces.IPDDPresenter
import com.torverix.yungougou.ui.interfaces.IPDDView
import com.torverix.yungougou.utils.DetailBean
import com.torverix.yungougou.utils.StatusBarUtil

import java.util.LinkedList

import org.json.JSONObject

class PDDActivity : BaseActivity(), IPDDView {
    override fun onGetResId() = R.layout.activity_pdd
    lateinit var mAdapter: GooodsPddAdapter
    lateinit var mList: RecyclerView
    override fun onInit() {
        // Translucent, light status bars need API 23, hence the check. Padding linearLayout3 by
        // the status bar height keeps the header below the status bar icons once the layout
        // extends under it.
        if (Build.VERSION.SDK_INT >= 23) {
            // 将StatusBar 设置为透明
            window.statusBarColor = resources.getColor(R.color.transparent)
            // 布局延伸到状态栏下，并使用浅色状态栏
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            findViewById<LinearLayout>(R.id.linearLayout3).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)

        }
        findViewById<LinearLayout>(R.id.title_search).setOnClickListener {
            SearchActivity.start(this, "3")
        }

        findViewById<LinearLayout>(R.id.back_ll).setOnClickListener {
            finish()
        }

        mAdapter = GooodsPddAdapter(context)
        mList = findViewById(R.id.recyclerView)
        // View's nested-scrolling setter exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            mList.isNestedScrollingEnabled = false
        }
        mList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        mList.setAdapter(mAdapter)
        mAdapter.setOnClickListener(object : IOnClickListener<GoodsBean> {
            override fun onClick(any: GoodsBean) {
                // The detail screen gets the item's image, id and type, with nonTb set to true.
                // item_id!! throws if the item has no id.
                val bean = DetailBean()
                bean.img = any.img
                bean.itemId = any.item_id!!
                bean.type = any.type
                bean.nonTb = true
                GoodsDetailActivity.newIntent(this@PDDActivity.context, bean).run {
                    startActivity(this)
                }
            }
        })
        // Both callbacks read the selected tab at the moment of the gesture. tablist[position]
        // names that tab because tabs and tablist are filled in the same order.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Tab 0 pages on without a "q" parameter. Other tabs page on with their name as "q".
                if (findViewById<TabLayout>(R.id.tabLayout).getSelectedTabPosition() == 0) {
                    loadData(true)
                } else {
                    loadData(true, tablist[findViewById<TabLayout>(R.id.tabLayout).getSelectedTabPosition()])
                }

            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Refresh reloads page 1: tab 0 without a "q" parameter, other tabs with their name.
                if (findViewById<TabLayout>(R.id.tabLayout).getSelectedTabPosition() != 0) {
                    loadData(false, tablist[findViewById<TabLayout>(R.id.tabLayout).getSelectedTabPosition()])
                } else {
                    loadData(false)
                }

            }
        })
        // No tabs and no goods exist until the presenter calls onInitFirstClasses.
        presenter.requestClasses()
    }

    val presenter: IPDDPresenter = PDDPresenter(this)

    var mTaobao: Int = 0
    var mPage: Int = 1
    override fun getContext() = this
    /**
     * Tab titles indexed by tab position, with "全部" at index 0 and category names after it.
     */
    var tablist = ArrayList<String>()
    override fun onInitFirstClasses(collection: MutableList<FirstClassBean>) {
        // The "全部" tab is tagged with its title string, and each category tab is tagged with its
        // FirstClassBean.
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("全部").setTag("全部"))
        tablist.add("全部")
        collection.forEach {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(it.name).setTag(it))
        }
        // This second pass appends names in the same order as the tabs above, so tablist.size
        // equals the tab count.
        collection.forEach {
            tablist.add(it.name.toString())
        }
        // The listener is registered after the tabs exist, so the automatic selection of the first
        // added tab does not trigger a load. The initial load is the explicit call at the end of
        // this method.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onTabSelected(tab: TabLayout.Tab?) {
                try {
                    if (tab != null) {
                        // Selecting a tab reloads page 1 with the tab's name as "q"; "全部" loads
                        // all goods, without "q". Index errors, such as tablist[1] with no classes,
                        // are caught and printed.
                        if (tab.position == 0) loadData(false) else loadData(false, tablist[tab.position])
                        Log.e("qqqqqqqqqqqq111", tablist[1])
                        Log.e("qqqqqqqqqqqq222", tablist.size.toString())

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        // An empty collection throws here, as does a null taobao on the first class, so loadData
        // below is then never reached.
        mTaobao = collection[0].taobao!!
        loadData(false)

    }


    /**
     * mPage is shared by both overloads. A load-more increments it (and a failed one takes it back),
     * and anything else resets it to 1. For example, a reset followed by two load-mores requests
     * page 3.
     */
    fun loadData(more: Boolean, name: String) {
        if (more) {
            mPage++
        } else {
            mPage = 1
        }
        // LinkedHashMap keeps this key order in the query. For example, a load-more on tab "X"
        // after page 2 sends search=type:3, searchJoin=and, orderBy=id, sortedBy=desc, page=3,
        // type=3 and q=X.
        LinkedHashMap<String, String>().apply {
            put("search", "type:" + 3)
            put("searchJoin", "and")
            put("orderBy", "id")
            put("sortedBy", "desc")
            put("page", "" + mPage)
            put("type", "" + 3)
            put("q", name)
        }.run {
            // The request is asynchronous. Its result arrives in onSucceed or onFailed, and only
            // then are the refresh indicators stopped.
            HttpRequest.BeginGet(UrlBean.COUPON_TAB, this, object : IReceivedListener<String> {
                override fun onSucceed(result: String) {
                    Log.e(">>>>>>>>>>>>>>>>>>>", UrlBean.COUPON_TAB)
                    try {
                        // Both indicators are finished before parsing, so a malformed response
                        // still stops the spinners.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        val obj = JSONObject(result)
                        // A missing "data" object or array yields null, and the next dereference
                        // throws. The catch then prints the error and leaves the list unchanged.
                        val data = obj.optJSONObject("data")
                        val items = data.optJSONArray("data")
                        LinkedList<GoodsBean>().apply {
                            repeat(items.length()) {
                                // Each array element is read back as a JSON string and parsed into
                                // a GoodsBean by its own Gson instance.
                                add(Gson().fromJson(items.optString(it), GoodsBean::class.java))
                            }
                        }.run {
                            // A load-more page is appended. A fresh page clears the list and then
                            // fills it, so switching tabs replaces the old goods.
                            if (more) {
                                mAdapter.addAll(this)
                            } else {
                                mAdapter.clear()
                                mAdapter.addAll(this)
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailed() {
                    // The indicators are finished, and a failed load-more gives its page back.
                    if (more) mPage--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // The failure message is shown centered, whichever kind of load failed.
                    ToastPlus.show(context, getString(R.string.net_request_failed), Gravity.CENTER, false)
                }
            })
        }
    }

    /**
     * Sends the same request and handles the result the same way as the overload above, except
     * that no "q" key is sent, so every type-3 good is listed.
     */
    fun loadData(more: Boolean) {
        if (more) {
            mPage++
        } else {
            mPage = 1
        }
        LinkedHashMap<String, String>().apply {
            put("search", "type:" + 3)
            put("searchJoin", "and")
            put("orderBy", "id")
            put("sortedBy", "desc")
            put("page", "" + mPage)
            put("type", "" + 3)
        }.run {
            // The same asynchronous GET as above, and it also updates mPage and mAdapter.
            HttpRequest.BeginGet(UrlBean.COUPON_TAB, this, object : IReceivedListener<String> {
                override fun onSucceed(result: String) {
                    try {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // A missing "data" object or array throws inside this try, so the list
                        // keeps its previous contents.
                        val obj = JSONObject(result)
                        val data = obj.optJSONObject("data")
                        val items = data.optJSONArray("data")
                        LinkedList<GoodsBean>().apply {
                            repeat(items.length()) {
                                add(Gson().fromJson(items.optString(it), GoodsBean::class.java))
                            }
                        }.run {
                            // A load-more page is appended, while a refresh or first load replaces
                            // the list.
                            if (more) {
                                mAdapter.addAll(this)
                            } else {
                                mAdapter.clear()
                                mAdapter.addAll(this)
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailed() {
                    // The indicators are finished, and a failed load-more gives its page back.
                    if (more) mPage--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // The indicators are already finished at this point, so the user can retry
                    // with another pull.
                    ToastPlus.show(context, getString(R.string.net_request_failed), Gravity.CENTER, false)
                }
            })
        }
    }
}
