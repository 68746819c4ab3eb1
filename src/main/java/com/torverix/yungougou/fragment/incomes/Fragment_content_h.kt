/*
 * A fragment that shows a user's income history and opens order lists from it. When onInitHistory
 * is called with an IncomeHistoryBean, it copies figures from the bean's order and commission
 * sections into TextViews and computes two rounded sums and a grand total. onInitView registers
 * this fragment as the click listener for eight LinearLayouts. onClick then starts the orderViewh
 * screen with extras that identify the tapped row and the period held in IncomesActivityh.time.
 * The companion creates one shared instance on demand through oldInstance.
 */
package com.torverix.yungougou.fragment.incomes

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valravel.soft.tbk.view.BFView
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.IncomeHistoryBean
import com.torverix.yungougou.presenter.ContentPresenter
import com.torverix.yungougou.presenter.interfaces.IContentPresenter
import com.torverix.yungougou.ui.IncomesActivityh
import com.torverix.yungougou.views.interfaces.IContentView
import com.torverix.yungougou.views.orderViewh
import java.text.DecimalFormat

class Fragment_content_h : BFView<IContentPresenter>(),IContentView, View.OnClickListener {

    override fun getPresenter(): IContentPresenter {
        return  presenter
    }
    /**
     * Created with the fragment, with this fragment passed as the IContentView, so the presenter
     * can report back through this class's view callbacks.
     */
    private val presenter:IContentPresenter = ContentPresenter(this)

    override fun onInitHistory(bean: IncomeHistoryBean, date_type: String) {
        with(bean) {
            order?.let {
                requireView().findViewById<TextView>(R.id.textView4).text = it.commissionOrder1
                requireView().findViewById<TextView>(R.id.textView5).text =
                    it.commissionOrderPin1
                requireView().findViewById<TextView>(R.id.textView6).text =
                    it.commissionOrderJing1
                // The "0" pattern shows whole numbers, so order fields 1.2, 2.4 and 3.1 add to
                // about 6.7 and display as "7".
                val df = DecimalFormat("0")
                var zongPre = it.commissionGroup2!!.toDouble() + it.commissionGroupJing2!!.toDouble() + it.commissionGroupPin2!!.toDouble()
                requireView().findViewById<TextView>(R.id.textView101).text = df.format(zongPre)
                requireView().findViewById<TextView>(R.id.textView13).text =
                    it.commissionGroup1
                requireView().findViewById<TextView>(R.id.textView14).text =
                    it.commissionGroupPin1
                requireView().findViewById<TextView>(R.id.textView15).text =
                    it.commissionGroupJing1
            }

            commission?.let {

                requireView().findViewById<TextView>(R.id.textView1).text = it.commission1
                requireView().findViewById<TextView>(R.id.textView2).text = it.commissionPin1
                requireView().findViewById<TextView>(R.id.textView3).text = it.commissionJing1
                // Money sums use two decimals, so 0.1 + 0.2 + 0.3 adds to 0.6000000000000001 and
                // displays as "0.60".
                val df = DecimalFormat("0.00")
                var zongPre = it.groupCommission2!!.toDouble() + it.groupCommissionJing2!!.toDouble() +
                        it.groupCommissionPin2!!.toDouble()
                requireView().findViewById<TextView>(R.id.textView102).text = df.format(zongPre)
                requireView().findViewById<TextView>(R.id.textView16).text =
                    it.groupCommission1
                requireView().findViewById<TextView>(R.id.textView17).text =
                    it.groupCommissionPin1
                requireView().findViewById<TextView>(R.id.textView18).text =
                    it.groupCommissionJing1
                // The grand total adds nine fields: the three personal figures, the three group
                // figures ending in 1, and the three ending in 2. If each is "1.00", the total is
                // 9.0.
                var total = it.commission1!!.toDouble() + it.groupCommission1!!.toDouble() +
                        it.groupCommission2!!.toDouble() + it.commissionJing1!!.toDouble() +
                        it.groupCommissionJing1!!.toDouble() + it.groupCommissionJing2!!.toDouble() +
                        it.commissionPin1!!.toDouble() + it.groupCommissionPin1!!.toDouble() +
                        it.groupCommissionPin2!!.toDouble()
                // The fixed prefix is put before the formatted total, so the example above reads
                // "收益（元）9.00".
                requireView().findViewById<TextView>(R.id.total_money_tv).setText("收益（元）"+df.format(total))

            }
        }
    }

    override fun onInitView(view: View) {

        requireView().findViewById<LinearLayout>(R.id.mytb_ll).setOnClickListener(this)/* 我的淘宝*/
        requireView().findViewById<LinearLayout>(R.id.myjd_ll).setOnClickListener(this)/* 我的京东*/
        requireView().findViewById<LinearLayout>(R.id.mypdd_ll).setOnClickListener(this)/* 我的拼多多*/
        requireView().findViewById<LinearLayout>(R.id.grouptb_ll).setOnClickListener(this)/* 团队淘宝*/
        requireView().findViewById<LinearLayout>(R.id.groupjd_ll).setOnClickListener(this)/* 团队京东*/
        requireView().findViewById<LinearLayout>(R.id.grouppdd_ll).setOnClickListener(this)/* 团队拼多多*/
        // These two rows have no label comment. In onClick, both open the order list with sendType
        // 4 and type "1".
        requireView().findViewById<LinearLayout>(R.id.butieordern_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.butieorder_ll).setOnClickListener(this)
    }

    override fun onGetLayoutResId(): Int  =R.layout.fragment_fragment_content_h

    companion object {
        lateinit var bean: IncomeHistoryBean
        /**
         * Holds the instance that oldInstance hands out. It stays null until the first call.
         */
        private var sHome: Fragment_content_h? = null

        /**
         * The outer null check skips the lock once the instance exists. The check inside the lock
         * makes sure that, when two threads race on the first call, only one of them constructs
         * the fragment.
         */
        fun oldInstance(): Fragment_content_h {
            if (sHome == null) {
                synchronized(Fragment_content_h::class.java) {
                    if (sHome == null) {
                        sHome = Fragment_content_h()
                    }
                }
            }
            return sHome!!
        }
    }

    /**
     * Each row sets sendType by group: 1 for the my* rows, 3 for the group* rows and 4 for the two
     * butie* rows. The type extra is "1" for the tb rows, "2" for the jd rows and "3" for the pdd
     * rows. The time extra is read from IncomesActivityh.time when the tap happens, not when the
     * view was set up. The fragment must be attached, because context is forced with !!.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mytb_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 1)
                intent.putExtra("type", "1")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            R.id.myjd_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 1)
                intent.putExtra("type", "2")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            R.id.mypdd_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 1)
                intent.putExtra("type", "3")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            R.id.grouptb_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 3)
                intent.putExtra("type", "1")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            R.id.groupjd_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 3)
                intent.putExtra("type", "2")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            R.id.grouppdd_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 3)
                intent.putExtra("type", "3")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            // This branch and the next put identical extras on the intent, so both rows open the
            // same list.
            R.id.butieordern_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 4)
                intent.putExtra("type", "1")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }
            R.id.butieorder_ll -> {
                val intent = orderViewh.newIntent(context!!, 0)
                intent.putExtra("sendType", 4)
                intent.putExtra("type", "1")
                intent.putExtra("time",IncomesActivityh.time)
                startActivity(intent)
            }

        }
    }
}
