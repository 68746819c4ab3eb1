/*
 * Shows a two-pane category browser and a search box. On init the activity fetches the category
 * tree once with the cached token. It turns each top-level category into a left-pane entry holding
 * zero or one right-pane group of child items, then wires both RecyclerViews. Clicking a left
 * entry swaps the right adapter's data or shows the no-data panel. Submitting the keyboard search
 * action opens the search view with the typed keyword, and OkGo requests tagged with this activity
 * are cancelled on destroy.
 */
package com.torverix.yungougou.ui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.RecyclerSuperCatLeftAdapter
import com.torverix.yungougou.adapter.RecyclerSuperCatRightAdapter
import com.torverix.yungougou.base.BaseActivity
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.bean.SuperCatLeftBean
import com.torverix.yungougou.bean.SuperCatRightBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.EmptyUtils
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.SearchAfterView

import org.json.JSONArray
import org.json.JSONObject

class SuperCatActivity : BaseActivity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, including one that is not an
         * activity.
         */
        fun launch(cxt: Context) {
            cxt.startActivity(Intent(cxt, SuperCatActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Both layout managers are created only inside a successful response, so they stay null until
     * the category request returns with code OK.
     */
    var manager: LinearLayoutManager? = null
    var manager1: LinearLayoutManager? = null
    var recyclerSuperCatLeftAdapter: RecyclerSuperCatLeftAdapter? = null
    var recyclerSuperCatRightAdapter: RecyclerSuperCatRightAdapter? = null
    /**
     * Parsed categories in server order; each entry's own list holds either nothing or a single
     * group wrapping all of that category's children.
     */
    var list: MutableList<SuperCatLeftBean>? = null
    var rv_left: RecyclerView? = null
    /**
     * Assigned only when at least one category was parsed; the click handler relies on the right
     * adapter being non-null before touching this.
     */
    var rv_right: RecyclerView? = null
    var ll_nodata: LinearLayout? = null

    private var tv_nodata: TextView? = null
    private var et_search: EditText? = null


    override fun onGetResId() = R.layout.activity_super_cat


    /**
     * list must exist before getCat because the callback appends to it, and inView must run first
     * so ll_nodata and et_search are bound before anything dereferences them.
     */
    override fun onInit() {
        list = mutableListOf()
        inView()
        getCat()
    }

    private fun inView() {
        findViewById<View>(R.id.activity_back).setOnClickListener { finish() }

        et_search = findViewById(R.id.et_search)

        ll_nodata = findViewById<LinearLayout>(R.id.ll_nodata)
        ll_nodata!!.setBackgroundResource(R.color.color_white)
        tv_nodata = findViewById(R.id.tv_nodata)
        // This text appears whenever the selected category has no children.
        tv_nodata!!.setText("该分类没有数据!")

        watchSearch()
    }


    private fun getCat() {
        HttpRequest.BeginGet(UrlBean.CAT_TAB, mapOf("token" to CacheData.getToken(baseContext)), object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.getInt("code")
                    if (Code.CODE_OK.value == code) {
                        val data = jsonObject.getString("data")
                        // The outer "data" value is itself a JSON string whose own "data" field
                        // holds the category array, so it is parsed twice.
                        val jsonArray = JSONArray(JSONObject(data).getString("data"))

                        for (i in 0 until jsonArray.length()) {
                            val optJSONObject = jsonArray.optJSONObject(i)
                            val bean = SuperCatLeftBean()
                            bean.name = optJSONObject.getString("name")
                            bean.id = optJSONObject.getString("id")
                            val listR = ArrayList<SuperCatRightBean>()
                            // children is read as a string and re-parsed; a missing key throws and
                            // aborts the whole parse through the catch below.
                            val children = optJSONObject.getString("children")
                            val jsonArray1 = JSONArray(children)
                            // Example: a category with three children gets one group with three
                            // goods, while a category with an empty children array gets an empty
                            // list, which later selects the no-data panel.
                            if (jsonArray1.length() > 0) {
                                val superCatRightBean = SuperCatRightBean()
                                superCatRightBean.name = "全部"
                                val listG = ArrayList<GoodsBean>()
                                for (i1 in 0 until jsonArray1.length()) {
                                    val optJSONObject1 = jsonArray1.optJSONObject(i1)
                                    val goodsBean = GoodsBean()
                                    goodsBean.img = optJSONObject1.getString("logo")
                                    goodsBean.id = optJSONObject1.getString("id")
                                    goodsBean.title = optJSONObject1.getString("name")
                                    listG.add(goodsBean)
                                }

                                superCatRightBean.list = listG
                                listR.add(superCatRightBean)
                            }
                            bean.list = listR


                            list!!.add(bean)

                        }
                        // Views and adapters are bound only after the loop finishes, so a parse
                        // error partway through leaves both panes without adapters even if some
                        // categories were added.
                        rv_left = findViewById(R.id.rv_left)
                        manager = LinearLayoutManager(this@SuperCatActivity, LinearLayoutManager.VERTICAL, false)
                        rv_left!!.setLayoutManager(manager)
                        recyclerSuperCatLeftAdapter = RecyclerSuperCatLeftAdapter(this@SuperCatActivity, list, 0)
                        rv_left!!.setAdapter(recyclerSuperCatLeftAdapter)

                        recyclerSuperCatLeftAdapter!!.setOnItemClickListener(object : RecyclerSuperCatLeftAdapter.OnItemClickListener {
                            override fun onClick(position: Int) {
                                recyclerSuperCatLeftAdapter!!.setNotify(position)
                                //获取该分类数据
                                if (recyclerSuperCatRightAdapter != null) {
                                    // An empty group list hides the right list and shows the
                                    // no-data panel instead of clearing the adapter.
                                    if (list!![position].list!!.size == 0) {
                                        ll_nodata!!.setVisibility(View.VISIBLE)
                                        rv_right!!.setVisibility(View.GONE)
                                    } else {
                                        ll_nodata!!.setVisibility(View.GONE)
                                        rv_right!!.setVisibility(View.VISIBLE)
                                        recyclerSuperCatRightAdapter!!.setNotify(list!![position].list)
                                    }
                                }
                            }

                            override fun onLongClick(position: Int) {
                            }
                        })


                        // The right pane starts with the first category's groups, and its
                        // visibility follows the same empty-or-not rule as a click.
                        if (list!!.size > 0) {
                            rv_right = findViewById(R.id.rv_right)
                            manager1 = LinearLayoutManager(this@SuperCatActivity, LinearLayoutManager.VERTICAL, false)
                            rv_right!!.setLayoutManager(manager1)
                            recyclerSuperCatRightAdapter = RecyclerSuperCatRightAdapter(this@SuperCatActivity, list!![0].list)
                            rv_right!!.setAdapter(recyclerSuperCatRightAdapter)

                            if (list!![0].list!!.size == 0) {
                                ll_nodata!!.setVisibility(View.VISIBLE)
                                rv_right!!.setVisibility(View.GONE)
                            } else {
                                ll_nodata!!.setVisibility(View.GONE)
                                rv_right!!.setVisibility(View.VISIBLE)
                            }
                        }

                    } else {
                        // A non-OK code shows the server's message and builds no lists.
                        ToastUtils.showShortToast(this@SuperCatActivity, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailed() {
                // Uses the application context so the toast does not depend on this activity.
                ToastPlus.show(application, getString(R.string.net_request_failed), Gravity.CENTER, false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending OkGo requests tagged with this activity so their callbacks do not touch
        // views after destruction.
        OkGo.getInstance().cancelTag(this)
    }

    /**
     * 软键盘搜索按钮点击
     */
    fun watchSearch() {
        // Only the IME search action is handled; it consumes the event whether or not a search is
        // launched.
        et_search!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 如果是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank input shows a prompt and returns true, so the keyboard action is
                    // treated as handled and nothing launches.
                    if (EmptyUtils.isEmpty(et_search!!.getText().toString())) {
                        ToastUtils.showShortToast(this@SuperCatActivity, "请输入搜索内容")
                        return true
                    }
                    val keyword = et_search!!.getText().toString()
                    SearchAfterView.launch(TKApplication.getContext(), keyword)
                    return true
                }
                // Returning false for other actions leaves them to the default editor handling.
                return false
            }
        })
    }


}
