/*
 * Shows the user's team screen: the inviter's avatar, name, invite code and phone, plus member
 * counts over several periods. The presenter is built with this view and asked for team data once
 * in onInitView and again on every pull-to-refresh. It answers through onInitTeamInfo or
 * onInitMineInfo, and both callbacks clear the refresh spinner. Ten statistic panels share one
 * click listener that opens the fans list, and a text button opens the invitation screen.
 */
package com.torverix.yungougou.views

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.bean.TeamBean
import com.torverix.yungougou.models.TeamModel
import com.torverix.yungougou.models.interfaces.ITeamModel
import com.torverix.yungougou.ui.MyFansActivity
import com.torverix.yungougou.utils.GlideUtil
import com.torverix.yungougou.views.interfaces.ITeamView

class TeamViewh: BView<ITeamModel>(), ITeamView{

    /**
     * The presenter receives this view at construction, so its results come back through the
     * callbacks below.
     */
    private val presenter: ITeamModel = TeamModel(this)
    override fun getPresenter() = presenter

    // 查看我的粉丝
    val mOnClickListener = View.OnClickListener {
        startActivity(MyFansActivity.newIntent(this))
    }

    override fun getContext(): Context {
        return this
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.activity_team_h
    }

    override fun onInitView() {

        this.hideBottomUIMenu()

        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener {
            finish()
        }

        //点击查看粉丝
        findViewById<FrameLayout>(R.id.frameLayout1).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout2).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout3).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout4).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout5).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout6).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout7).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout8).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout9).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id.frameLayout10).setOnClickListener(mOnClickListener)

        // Initial load; later loads come only from the swipe gesture registered next.
        presenter.requestTeamInfo()

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            presenter.requestTeamInfo()
        }

        findViewById<TextView>(R.id.NowAdd_tv).setOnClickListener {
            InvitationView.start(this)
        }
    }

    /**
     * Stops the spinner first, then fills the inviter header and the ten counters from one
     * response.
     */
    override fun onInitTeamInfo(bean: TeamBean) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        GlideUtil.setRoundGlide(this, bean.inviter!!.headimgurl, findViewById(R.id.imageView29))
        findViewById<TextView>(R.id.textView117).text = bean.inviter.nickname
        // The code label has three cases: an inviter_id of 0 shows "none"; otherwise a non-empty
        // invite_code is shown, and a null or empty one falls back to tag, e.g. inviter_id 7 with
        // invite_code "" shows the tag.
        if(bean.inviter.inviter_id == 0){
            findViewById<TextView>(R.id.textView118).text = "(邀请码：无)"
        }else {
            if(bean.inviter.invite_code != null && !(bean.inviter.invite_code.equals(""))) {
                findViewById<TextView>(R.id.textView118).text = "(邀请码：${bean.inviter.invite_code})"
            }else{
                findViewById<TextView>(R.id.textView118).text = "(邀请码：${bean.inviter.tag})"
            }
        }
        findViewById<TextView>(R.id.textView119).text = bean.inviter.phone

        // Each counter gets the "人" unit, so a groupSum of 12 reads "12人". After the two totals,
        // the views pair inviter and group counts for today, yesterday, the month and last month.
        findViewById<TextView>(R.id.textView107).text = "${bean.groupSum}人"
        findViewById<TextView>(R.id.textView108).text = "${bean.member}人"
        findViewById<TextView>(R.id.textView109).text = "${bean.inviterToday}人"
        findViewById<TextView>(R.id.textView110).text = "${bean.groupToday}人"
        findViewById<TextView>(R.id.textView111).text = "${bean.inviterYesterday}人"
        findViewById<TextView>(R.id.textView112).text = "${bean.groupYesterday}人"
        findViewById<TextView>(R.id.textView113).text = "${bean.inviterMonth}人"
        findViewById<TextView>(R.id.textView114).text = "${bean.groupMonth}人"
        findViewById<TextView>(R.id.textView115).text = "${bean.inviterLastMonth}人"
        findViewById<TextView>(R.id.textView116).text = "${bean.groupLastMonth}人"
    }

    /**
     * Only stops the refresh spinner; none of this bean's fields are bound on this screen.
     */
    override fun onInitMineInfo(bean: MineInfoBean) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    companion object {
        /**
         * Builds an explicit intent for this screen from the caller's context.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, TeamViewh::class.java)
        }
    }
}
