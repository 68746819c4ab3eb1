/*
 * Hosts a three-tab pager of child fragments with a barrage view above it, which shows broadcast
 * entries fetched with the cached token. onGetInstance binds the views, and onInit builds the
 * fragment list and tab titles, which the adapter pairs by position. onResume posts the countDown
 * runnable on a single shared Handler, and onPause and onDestroy remove it. countDown calls
 * loadData while items is empty; otherwise it replays items and reschedules itself. A successful
 * response fills items and schedules countDown again, and results with request code 666 go to the
 * fragment of the selected tab.
 */
package com.torverix.yungougou.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.JBPagerAdapter
import com.torverix.yungougou.base.BaseFragment
import com.torverix.yungougou.bean.BroatcastmBean
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.view.BarrageView
import com.torverix.yungougou.views.interfaces.ICircleView
import org.json.JSONObject

class CircleFragment : BaseFragment(), ICircleView {

    /**
     * A no-argument Handler uses the Looper of the constructing thread; countDown is the only
     * runnable posted on it, so removeCallbacks(countDown) clears everything it queued.
     */
    private var mBarrageHandler: Handler = Handler()

    /**
     * Shared by loadData, which appends entries, and countDown, which replays them; its size sets
     * the replay delay, so 3 items wait 6000 ms.
     */
    val items = ArrayList<BroatcastmBean>()

    // Replays the barrage every 2s per item; loads the data first if there is none yet
    private val countDown = object : Runnable {
        override fun run() {
            if (items.size == 0) {
                loadData()
            } else {
                mBarrageView.setSentenceList(items)
                mBarrageView.startBarrageView()
                if (items.size > 0) {
                    // With 5 items the next replay comes after 5 * 2000 = 10000 ms, one two-second
                    // slot per entry.
                    mBarrageHandler.postDelayed(this, (items.size * 2000).toLong())
                }
            }
        }
    }

    override fun onGetInstance(view: View?) {
        mTabLayout = view!!.findViewById(R.id.tabLayout)
        mViewPager = view.findViewById(R.id.viewPager)
        mBarrageView = view.findViewById(R.id.barrageView)
    }

    override fun onGetContext(): Context {
        // Throws when the fragment is not attached, so onFailed checks isAdded before calling
        // this.
        return context!!
    }

    override fun onGetViewResId(): Int {
        return R.layout.fragment_circle2
    }

    lateinit var mBarrageView: BarrageView

    override fun onInit(view: View?) {

        // Fragments and titles must keep the same order and length, because the adapter pairs them
        // by index and the result callbacks index fragments by the selected tab position.
        fragments = ArrayList()
        val list = ArrayList<String>()
        fragments.add(FragmentChildCircle.newInstance(1))
        fragments.add(FragmentFQNew())
        fragments.add(FragmentNewUserMustSend())

        list.add("商品推荐")
        list.add("营销素材")
        list.add("新手必发")


        mViewPager.adapter = JBPagerAdapter(childFragmentManager, getContext(), fragments, list)
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBarrageHandler.removeCallbacks(countDown)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume items is empty, so the delay is 0 and countDown runs at once and
        // starts loadData; later resumes wait items.size * 2000 ms before replaying.
        mBarrageHandler.postDelayed(countDown, (items.size * 2000).toLong())
    }

    override fun onPause() {
        super.onPause()
        mBarrageHandler.removeCallbacks(countDown)
    }

    fun loadData() {
        // Without a saved token nothing is requested and countDown is not posted again, so the
        // barrage stays empty until the next onResume.
        val token = CacheData.getLoadCache(context!!).getString("token", "")

        if (!TextUtils.isEmpty(token)) {
            val params = LinkedHashMap<String, String>()
            params["token"] = token
            HttpRequest.BeginCrazyBuyDetailGet(UrlBean.BROADCASTM, params, object : IReceivedListener<String> {
                override fun onSucceed(result: String) {
                    try {
                        val jsonObject = JSONObject(result)
                        val jsonArray = jsonObject.optJSONArray("data")
                        // A response without "code", or with an OK code but no "data" array,
                        // throws here or at length() and ends in the catch below with no items
                        // added.
                        val code = jsonObject.getInt("code")

                        if (code == Code.CODE_OK.value) {
                            val size = jsonArray.length()
                            for (index in 0 until size) {
                                val item = jsonArray.optString(index)
                                // Each array element is parsed on its own into a BroatcastmBean
                                // and appended to items, after any entries already there.
                                val bBean = Gson().fromJson(item, BroatcastmBean::class.java)
                                items.add(bBean)
                            }
                            mBarrageView.setSentenceList(items)
                            mBarrageView.startBarrageView()
                            // An empty result schedules nothing, so loading is retried only on the
                            // next onResume; an answer that lands while paused or destroyed leaves
                            // the replay to onResume.
                            if (items.size > 0 && isResumed) {
                                mBarrageHandler.postDelayed(countDown, (items.size * 2000).toLong())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailed() {
                    // The response can arrive after the fragment has detached, and getString and
                    // onGetContext both need an attached fragment.
                    if (isAdded) ToastPlus.show(onGetContext(), getString(R.string.net_request_failed), Gravity.CENTER, false)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 666 reach a child fragment, the one whose tab is selected
        // at that moment.
        if (requestCode == 666) {
            fragments[mTabLayout.selectedTabPosition].onActivityResult(requestCode, resultCode, data)
        }
    }

    lateinit var mTabLayout: TabLayout
    lateinit var mViewPager: ViewPager

    lateinit var fragments: ArrayList<Fragment>

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 666) {
            fragments[mTabLayout.selectedTabPosition].onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var sHome: CircleFragment? = null

        /**
         * Double-checked creation: the first call creates the fragment under the lock, and every
         * later call returns that same instance.
         */
        fun oldInstance(): CircleFragment {
            if (sHome == null) {
                synchronized(CircleFragment::class.java) {
                    if (sHome == null) {
                        sHome = CircleFragment()
                    }
                }
            }
            return sHome!!
        }
    }
}
