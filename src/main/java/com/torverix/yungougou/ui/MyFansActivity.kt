/*
 * Shows the user's fans in a paged list along with a team count, and lets the user filter the list
 * by the text typed in the phone field. onInitView wires the back button, pull-to-refresh, the
 * Enter-key search and the load-more footer to presenter.requestFanInfo(loadMore, filter). The
 * presenter answers through onInitFanInfo, which fills mAdapter. A refresh or Enter press asks for
 * a fresh list, while the footer asks for the next page.
 */
package com.torverix.yungougou.ui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.MyFansAdapter
import com.torverix.yungougou.bean.FanBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.models.FanModel
import com.torverix.yungougou.models.interfaces.IFanModel
import com.torverix.yungougou.views.interfaces.IFanView

class MyFansActivity : BView<IFanModel>(), IFanView {

    override fun getPresenter() = presenter

    override fun getContext() = this

    /**
     * Built at construction with this activity as its view, and getPresenter hands the same
     * instance back.
     */
    private val presenter: IFanModel = FanModel(this)

    override fun onInitView() {

        findViewById<View>(R.id.imageView30).setOnClickListener {
            finish()
        }

        // The adapter is emptied before the reload, which sends an empty filter whatever is typed
        // in et_phone.
        findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener {
            mAdapter.clear()
            presenter.requestFanInfo(false, "")
        }
        // Only the release of Enter sends the typed text as a fresh, non-paged query. Returning
        // false lets the EditText handle the key as well, and any exception is swallowed.
        findViewById<EditText>(R.id.et_phone).setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                try {
                    if (event != null){
                        if (event.keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_UP) {
                            presenter.requestFanInfo(false, findViewById<EditText>(R.id.et_phone).text.toString())
                        }
                    }
                }catch (e : Exception){

                }
                return false
            }
        })
        presenter.requestFanInfo(false, "")
        mAdapter = MyFansAdapter(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        findViewById<EasyRecyclerView>(R.id.recyclerView).setAdapter(mAdapter)

        mAdapter.setOnClickListener(object : IOnClickListener<FanBean> {
            override fun onClick(any: FanBean) {
                MyFansItemActivity.start(this@MyFansActivity, any)
            }
        })
        mAdapter.setMore(R.layout.view_more_progress, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                // The next page is requested only when more than one item is already shown, with
                // the current filter text; with zero or one item the footer is stopped.
                if (mAdapter.count > 1) {
                    presenter.requestFanInfo(true, findViewById<EditText>(R.id.et_phone).text.toString())
                } else {
                    mAdapter.stopMore()
                }
            }

            override fun onMoreClick() {

            }
        })
    }

    lateinit var mAdapter: MyFansAdapter
    /**
     * A load-more page is appended, or an empty one stops the footer. A fresh result replaces the
     * list, or, when empty, clears it and stops the footer. The team count is shown in every case.
     */
    override fun onInitFanInfo(bean: List<FanBean>, teamCount: Int, loadMore: Boolean) {
        if (loadMore) {
            if (bean.size > 0) {
                mAdapter.addAll(bean)
            } else {
                mAdapter.stopMore()
            }
        } else {
            if (bean.size > 0) {
                mAdapter.clear()
                mAdapter.addAll(bean)
            } else {
                mAdapter.clear()
                mAdapter.stopMore()
            }
        }
        findViewById<TextView>(R.id.tv_fans_num).text = "团队人数: " + teamCount
    }

    override fun onGetLayoutResId() = R.layout.activity_my_fans

    companion object {
        fun newIntent(context: Context): Intent {

            return Intent(context, MyFansActivity::class.java)
        }
    }
}
