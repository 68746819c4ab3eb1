/*
 * Shows a product search result screen and keeps its list in step with the search box, the sort
 * tabs, the coupon-only switch and the platform chooser. Every change calls the presenter's
 * requestGoodsType with the current platform type, keyword, sort code, coupon flag and a load-more
 * flag. Results come back through onReceivedGoods, which fills two adapters with the same goods,
 * and a toggle decides which of the two lists is visible. The sort code, coupon flag and grid
 * choice live in the companion object, so a later instance of this screen starts from the last
 * choices and redraws them in onInitView.
 */
package com.torverix.yungougou.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.valravel.soft.tbk.view.BView
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.GoodsAdapter1
import com.torverix.yungougou.adapter.SearchGooodsAdapter
import com.torverix.yungougou.bean.GoodsBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.models.SearchAfterModel
import com.torverix.yungougou.models.interfaces.ISearchAfterModel
import com.torverix.yungougou.ui.GoodsDetailActivity
import com.torverix.yungougou.utils.DetailBean
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.view.RecycleViewDivider
import com.torverix.yungougou.views.interfaces.ISearchAfterView
import kotlinx.android.synthetic.main.activity_search_after.*

class SearchAfterView : BView<ISearchAfterModel>(), ISearchAfterView, View.OnClickListener {

    // Companion state is held in one object shared by every instance of this screen, so a change
    // made on one search screen carries over to the next one opened.
    companion object {
        var mOnlyCouponShow = false
        var mSort = 0
        var mGridNine = false

        /**
         * The keyword travels under the extra "q", which onInitView and onNewIntent read back;
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
         */
        fun newIntent(cxt: Context, keyword: String) = Intent(cxt, SearchAfterView::class.java)
                .apply {
                    putExtra("q", keyword)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

        fun launch(cxt: Context, keyword: String) {
            cxt.startActivity(newIntent(cxt, keyword))
        }
    }

    // The presenter is built with this screen as its view, so its results come back through
    // onReceivedGoods and onShowToast.
    private val presenter: ISearchAfterModel = SearchAfterModel(this)

    override fun getPresenter(): ISearchAfterModel = presenter

    override fun getContext(): Context = this

    override fun onShowToast(message: String) {
        ToastUtils.showLongToast(this, message)
    }

    // setText here also fires the TextWatcher attached in onInitView, which for a non-empty
    // keyword sends its own first-page request in addition to the one below.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        findViewById<EditText>(R.id.et_search).setText(intent!!.getStringExtra("q"))
        val goodsName: String = intent.getStringExtra("q")
        presenter.requestGoodsType(type,goodsName, mSort, mOnlyCouponShow, false)
    }

    override fun onInitView() {
        // type defaults to "1" when the launching intent carries no "type" extra; the label set
        // below matches the three values the popup also uses.
        if (intent.getStringExtra("type")!=null){
            type = intent.getStringExtra("type")
        }else{
            type = "1"
        }
        when(type){
            "1" ->findViewById<TextView>(R.id.ChoseTJP_tv).setText("淘宝")
            "2" ->findViewById<TextView>(R.id.ChoseTJP_tv).setText("京东")
            "3" ->findViewById<TextView>(R.id.ChoseTJP_tv).setText("拼多多")
        }
        //key值
        findViewById<EditText>(R.id.et_search).setText(intent.getStringExtra("q"))

        //返回
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        //关键词
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            // The initial keyword was set before this watcher was attached, so only later edits
            // reach here; clearing the box sends no request, which leaves the old results on
            // screen.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    presenter.requestGoodsType(type,s.toString(), mSort, mOnlyCouponShow, false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        //一层布局
        lv_list.setLayoutManager(LinearLayoutManager(this))
        //九层布局
        hr_list.setLayoutManager(GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false))
        //分割线
        hr_list.addItemDecoration(
                RecycleViewDivider(this, 2, DensityUtil.dp2px(5f), Color.parseColor("#f5f5f5")))
        // Both adapters receive the same data; only the list that mGridNine makes visible is seen,
        // and the other stays filled so switching layout needs no new request.
        mAdapter = SearchGooodsAdapter(this)
        mHrAdapter = GoodsAdapter1(this)
        lv_list.setAdapter(mAdapter)
        hr_list.setAdapter(mHrAdapter)
        // Pull-to-refresh asks for the first page (loadMore false), so onReceivedGoods clears the
        // list before adding.
        lv_list.setRefreshListener {
            val key = findViewById<EditText>(R.id.et_search).text.toString()
            presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false)
        }
        hr_list.setRefreshListener {
            val key = findViewById<EditText>(R.id.et_search).text.toString()
            presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false)
        }
        // onMoreShow asks with loadMore true, so onReceivedGoods appends the results instead of
        // replacing them.
        mAdapter.setMore(R.layout.view_more_progress, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                val key = findViewById<EditText>(R.id.et_search).text.toString()
                presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, true)
            }

            override fun onMoreClick() {

            }
        })
        mHrAdapter.setMore(R.layout.view_more_progress, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                val key = findViewById<EditText>(R.id.et_search).text.toString()
                presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, true)
            }

            override fun onMoreClick() {

            }
        })
        //详情
        mAdapter.setOnClickListener(object : IOnClickListener<GoodsBean> {
            // Builds the detail request from the tapped item; nonTb is set for any type other than
            // 1, so a type-2 item gets nonTb true.
            override fun onClick(any: GoodsBean) {
                val mDetailBean = DetailBean()
                mDetailBean.type = any.getType()
                mDetailBean.img = any.getImg()
                mDetailBean.itemId = any.getItem_id().toString()
                if(any.getType()!=1){
                    mDetailBean.nonTb = true
                }
                startActivity(GoodsDetailActivity.newIntent(getBaseContext(), mDetailBean))

            }
        })
        mHrAdapter.setOnClickListener(object : IOnClickListener<GoodsBean> {
            override fun onClick(any: GoodsBean) {
                val mDetailBean = DetailBean()
                mDetailBean.type = any.getType()
                mDetailBean.img = any.getImg()
                mDetailBean.itemId = any.getItem_id().toString()
                if(any.getType()!=1){
                    mDetailBean.nonTb = true
                }
                startActivity(GoodsDetailActivity.newIntent(getBaseContext(), mDetailBean))

            }
        })
        // The switch, sort tab and layout show the choices left by the last screen.
        if (mOnlyCouponShow) iv_switch.setBackgroundResource(R.mipmap.h4_set_button_open)
        // Sort codes map to tabs as 1 to the first tab, 6 to the second, 2 to the third, and 4 or
        // 5 to the fourth; the starting value 0 matches none, so no tab is recoloured.
        when (mSort) {
            1 -> setSelected(R.id.tv_tab1)
            6 -> setSelected(R.id.tv_tab2)
            2 -> setSelected(R.id.tv_tab3)
            4, 5 -> setSelected(R.id.tv_tab4)
        }
        // Restores the price direction so the next price-tab tap flips from it: a saved 4 gives
        // true, and a tap then yields 5.
        mPriceAsc = mSort == 4
        // Each tap flips the coupon flag and its icon, then reloads the first page under the new
        // flag.
        iv_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mOnlyCouponShow) {
                    iv_switch.setBackgroundResource(R.mipmap.h4_set_button_turnof)
                    mOnlyCouponShow = false
                } else {
                    iv_switch.setBackgroundResource(R.mipmap.h4_set_button_open)
                    mOnlyCouponShow = true
                }
                val key = findViewById<EditText>(R.id.et_search).text.toString()
                presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false);
            }
        })
        // mSort is set before onClick because setSelected reads mSort to choose the price icon.
        ll_tab1.setOnClickListener {
            mSort = 1
            val key = findViewById<EditText>(R.id.et_search).text.toString()
            presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false)
            onClick(ll_tab1)
        }
        ll_tab2.setOnClickListener {
            mSort = 6
            val key = findViewById<EditText>(R.id.et_search).text.toString()
            presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false)

            onClick(ll_tab2)
        }
        ll_tab3.setOnClickListener {
            mSort = 2
            val key = findViewById<EditText>(R.id.et_search).text.toString()
            presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false)
            onClick(ll_tab3)
        }
        // The price tab alternates its code on each tap: starting from false, the first tap gives
        // true and code 4, and the second gives false and code 5.
        ll_tab4.setOnClickListener {
            mPriceAsc = !mPriceAsc
            mSort = if (mPriceAsc) {
                4
            } else {
                5
            }
            val key = findViewById<EditText>(R.id.et_search).text.toString()
            presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false);

            onClick(ll_tab4)
        }
        // The saved grid choice is reapplied; when it is false, the visibility set in the layout
        // file stays as it is.
        if (mGridNine) {
            lv_list.visibility = View.GONE
            hr_list.visibility = View.VISIBLE
        }
        // The two lists swap visibility and the flag flips afterwards, so the flag always names
        // the layout now on screen.
        iv_tab6.setOnClickListener {
            if (mGridNine) {
                hr_list.visibility = View.GONE
                lv_list.visibility = View.VISIBLE
            } else {
                lv_list.visibility = View.GONE
                hr_list.visibility = View.VISIBLE
            }
            mGridNine = !mGridNine

        }


        // Only this first request strips every "20%" from the key; the text in the box keeps it,
        // and later requests read the box unchanged.
        var key = findViewById<EditText>(R.id.et_search).text.toString().replace("20%","")
        presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false);
        findViewById<TextView>(R.id.ChoseTJP_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showPopWindow(getView())
            }
        })


    }

    lateinit var mAdapter: SearchGooodsAdapter
    lateinit var mHrAdapter: GoodsAdapter1

    // A first-page result replaces both lists and a load-more result is appended. When fewer than
    // two goods arrive, for example one, a null entry is added after it to each adapter.
    override fun onReceivedGoods(collection: List<GoodsBean>, loadMore: Boolean) {
        if (!loadMore) {
            mAdapter.clear();
            mHrAdapter.clear();
        }
        mAdapter.addAll(collection);
        mHrAdapter.addAll(collection)
        if (collection.size < 2) {
            mAdapter.add(null);
            mHrAdapter.add(null);
        }
    }

    // Tracks the price tab's direction between taps; it decides whether the fourth tab sends 4 or
    // 5.
    var mPriceAsc = false

    override fun onGetLayoutResId() = R.layout.activity_search_after


    // Called directly from the tab handlers after mSort is updated; it only moves the highlight
    // and sends no request.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_tab1 -> {
                setSelected(R.id.tv_tab1)
            }
            R.id.ll_tab2 -> {
                setSelected(R.id.tv_tab2)
            }
            R.id.ll_tab3 -> {
                setSelected(R.id.tv_tab3)
            }
            R.id.ll_tab4 -> {
                setSelected(R.id.tv_tab4)
            }
        }
    }

    // All four tabs turn grey before the chosen one is coloured, so exactly one stays highlighted.
    // The price icon depends on mSort alone, whatever tab is passed: 4 and 5 get their own arrows
    // and any other code gets the neutral icon.
    fun setSelected(resId: Int) {
        findViewById<TextView>(R.id.tv_tab1).setTextColor(resources.getColor(R.color.colorGrayText))
        findViewById<TextView>(R.id.tv_tab2).setTextColor(resources.getColor(R.color.colorGrayText))
        findViewById<TextView>(R.id.tv_tab3).setTextColor(resources.getColor(R.color.colorGrayText))
        findViewById<TextView>(R.id.tv_tab4).setTextColor(resources.getColor(R.color.colorGrayText))
        (findViewById<TextView>(resId)).setTextColor(resources.getColor(R.color.tab_selected_color))
        if (mSort == 4) {//升序
            val drawable = resources.getDrawable(R.mipmap.jiage_down)
            // setCompoundDrawables draws with the bounds already on the drawable, so the bounds
            // are set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tv_tab4.setCompoundDrawables(null, null, drawable, null)
        } else if (mSort == 5) {//降序
            val drawable = resources.getDrawable(R.mipmap.jiage_up)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tv_tab4.setCompoundDrawables(null, null, drawable, null)
        } else {//默认
            val drawable = resources.getDrawable(R.mipmap.jiage_hui)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tv_tab4.setCompoundDrawables(null, null, drawable, null)
        }
    }
    // Assigned in showPopWindow before the popup is shown, so the option handlers built in getView
    // find it set when a user taps them.
    lateinit var popupWindow: PopupWindow
    // Platform type sent with every request; it is set from the intent in onInitView and changed
    // by the popup options.
    var type ="1"
    // A fresh content view is inflated on each call. Each option copies its own text into the
    // chooser label, sets type to its code, reloads the first page with the current key, sort and
    // coupon flag, and then closes the popup.
    private fun getView() : View{
        val view = LayoutInflater.from(this).inflate(R.layout.search_popu, null)
        val taobao_tv=view.findViewById<TextView>(R.id.taobao_tv)
        val jingdong_tv=view.findViewById<TextView>(R.id.jingdong_tv)
        val pdd_tv=view.findViewById<TextView>(R.id.pdd_tv)
        taobao_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.ChoseTJP_tv).setText(taobao_tv.text.toString())
                val key = findViewById<EditText>(R.id.et_search).text.toString()
                type = "1"
                presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false);

                if(popupWindow!=null){
                    popupWindow?.dismiss()
                }
            }
        })
        jingdong_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.ChoseTJP_tv).setText(jingdong_tv.text.toString())
                val key = findViewById<EditText>(R.id.et_search).text.toString()
                type = "2"

                presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false);
                if(popupWindow!=null){
                    popupWindow?.dismiss()
                }
            }
        })
        pdd_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.ChoseTJP_tv).setText(pdd_tv.text.toString())
                val key = findViewById<EditText>(R.id.et_search).text.toString()
                type = "3"

                presenter.requestGoodsType(type,key, mSort, mOnlyCouponShow, false);
                if(popupWindow!=null){
                    popupWindow?.dismiss()
                }
            }
        })
        return view
    }

    // A new PopupWindow is created on each call. Making it focusable and touchable outside, with a
    // background set, lets a tap outside close it.
    private fun showPopWindow(view: View) {
        try {
            //设置contentView
            popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            //设置可获取焦点
            popupWindow.isFocusable = true
            //外部点击了让popupwindow消失
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(ColorDrawable(0xffffff))
            //设置阴影背景
            BackgroundAlpha(0.5f)
            //测量
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            //获取弹窗的宽度
            var w = popupWindow.contentView.measuredWidth //获取测量后弹窗的宽度
            //计算弹窗显示的位置
            var posW = view.width/2  - w/2

            // 单位/ pix
            popupWindow.setAnimationStyle(R.style.style_pop_animation)
            // The popup opens below the chooser label, shifted sideways by posW and 3 pixels down;
            // for example, widths of 300 and 120 give an offset of 90.
            popupWindow.showAsDropDown(findViewById<TextView>(R.id.ChoseTJP_tv), posW, 3)

            //关闭时恢复背景透明度
            popupWindow!!.setOnDismissListener {
                // The window is dimmed to 0.5 when the popup opens, and this listener restores
                // full opacity however the popup is closed.
                BackgroundAlpha(1.0f)

            }

        } catch (e: Exception) {
            // Any failure while building or showing the popup is printed and swallowed, so the
            // screen keeps running without it.
            e.printStackTrace()
        }

    }

    //设置透明背景颜色
    fun BackgroundAlpha(bgAlpha: Float) {
        // The attributes are written back to the window because only setting them applies the new
        // alpha; 1.0 is fully opaque and 0.5 dims the whole screen.
        var lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }
}
