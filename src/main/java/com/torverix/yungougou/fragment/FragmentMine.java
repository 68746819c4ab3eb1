/*
 * Shows the signed-in user's account page: profile, earnings figures, a digit-by-digit people
 * count, and a grid of shortcuts to other screens. onInitView finds the views, wires listeners and
 * asks the presenter for mine info, team info and the people count. The presenter answers through
 * the IFMineView callbacks, which fill the views and store results in fields that onClick later
 * reads. onInitView must run before any callback, since every callback writes into views it looks
 * up. Chart figures are also kept in public static fields, and the operator-level flag is written
 * to the load cache.
 */
package com.torverix.yungougou.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravel.soft.tbk.view.BFView;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.ChartBean;
import com.torverix.yungougou.bean.MineInfoBean;
import com.torverix.yungougou.bean.TeamBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.presenter.FMinePresenter;
import com.torverix.yungougou.presenter.interfaces.IFMinePresenter;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.IncomesActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.MessageActivity;
import com.torverix.yungougou.ui.MyCollectionActivity;
import com.torverix.yungougou.ui.MyInvitationActivity;
import com.torverix.yungougou.ui.ServiceActivity;
import com.torverix.yungougou.ui.SettingActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.ui.WithdrawalActivity;
import com.torverix.yungougou.utils.AccountUtil;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.GlideUtil;
import com.torverix.yungougou.views.orderViewh;
import com.torverix.yungougou.views.SubmitOrderView;
import com.torverix.yungougou.views.TeamViewh;
import com.torverix.yungougou.views.interfaces.IFMineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FragmentMine extends BFView<IFMinePresenter> implements IFMineView, View.OnClickListener {
    static FragmentMine sHome;
    /**
     * Lazily builds one shared instance, with a second null check inside the class lock so two
     * threads entering together create only one.
     */
    public static FragmentMine oldInstance () {
        if (sHome == null) {
            synchronized (FragmentMine.class) {
                if (sHome == null) {
                    sHome = new FragmentMine ();
                }
            }
        }
        return sHome;
    }
    /**
     * Public static so other screens can read the latest values without a reference to this
     * fragment; money and LastMonthCommission are refreshed on every chart callback.
     */
    public static String balance;
    public static String money;
    public static String LastMonthCommission;
    @Override
    public IFMinePresenter getPresenter() {
        // Each call returns a new FMinePresenter bound to this view, so the requests in
        // onInitView, onResume and pull-to-refresh each go through a separate presenter object.
        return new FMinePresenter (this);
    }

    TextView textView22;
    /**
     * Stays null until the first onInitMineInfo; onClick ignores every tap while it is null.
     */
    MineInfoBean mMineInfo;
    /**
     * Replaced by each onInitChartInfo and readable from outside through the class.
     */
    public static ChartBean mChartBean;
    ImageView iv_head;
    TextView tv_nickname;
    TextView tv_invite_code;
    TextView tv_balance;
    TextView tv_today_value;
    TextView tv_this_month_value;
    TextView tv_last_month_value;
    TextView tv_yesterday_value;
    SwipeRefreshLayout mSwipeRefreshLayout;
    
    @Override
    public void onInitView(View mView) {
        this.mView = mView;
        // Must be filled before onInitPeopleNum runs; list order decides which view gets which
        // digit, index 0 taking the ones digit.
        textViews = new ArrayList<> ();
        TextView tv_sma2 = mView.findViewById (R.id.tv_sma2);
        TextView tv_sma1 = mView.findViewById (R.id.tv_sma1);
        TextView tv_handle = mView.findViewById (R.id.tv_handle);
        TextView tv_gewan = mView.findViewById (R.id.tv_gewan);
        TextView tv_gehand = mView.findViewById (R.id.tv_gehand);
        TextView tv_hundred = mView.findViewById (R.id.tv_hundred);
        TextView tv_million = mView.findViewById (R.id.tv_million);
        TextView tv_must = mView.findViewById (R.id.tv_must);
        textViews.add (tv_sma2);
        textViews.add (tv_sma1);
        textViews.add (tv_handle);
        textViews.add (tv_gewan);
        textViews.add (tv_gehand);
        textViews.add (tv_hundred);
        textViews.add (tv_million);
        textViews.add (tv_must);
        textView22 = mView.findViewById (R.id.textView22);
        iv_head = mView.findViewById (R.id.iv_head);
        tv_nickname = mView.findViewById (R.id.tv_nickname);
        tv_nickname = mView.findViewById (R.id.tv_nickname);
        // Several fields are looked up by generic layout ids, so the field name, not the id, tells
        // what each view shows.
        tv_invite_code = mView.findViewById (R.id.textView24);
        tv_balance = mView.findViewById (R.id.textView27);
        tv_today_value = mView.findViewById (R.id.textView97);
        tv_this_month_value = mView.findViewById (R.id.textView99);
        tv_last_month_value = mView.findViewById (R.id.textView100);
        tv_yesterday_value = mView.findViewById (R.id.textView98);
        mSwipeRefreshLayout = mView.findViewById (R.id.refresh_layout);
        // Pull-to-refresh reloads only mine info, not team info or the people count.
        mSwipeRefreshLayout.setOnRefreshListener (mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources (R.color.colorAccent, R.color.colorPrimaryDark);
        mView.findViewById (R.id.textView25).setOnClickListener (this);
        mView.findViewById (R.id.tv_settings).setOnClickListener (this);
        mView.findViewById (R.id.tv_msg).setOnClickListener (this);
        mView.findViewById (R.id.rl1).setOnClickListener (this);
        mView.findViewById (R.id.rl2).setOnClickListener (this);
        mView.findViewById (R.id.rl3).setOnClickListener (this);
        mView.findViewById (R.id.rl4).setOnClickListener (this);
        mView.findViewById (R.id.textView30).setOnClickListener (this);
        mView.findViewById (R.id.frameLayout).setOnClickListener (this);
        mView.findViewById (R.id.fl3).setOnClickListener (this);
        mView.findViewById (R.id.ll_my_team).setOnClickListener (this);
        mView.findViewById (R.id.ll01).setOnClickListener (this);
        mView.findViewById (R.id.ll02).setOnClickListener (this);
        mView.findViewById (R.id.ll03).setOnClickListener (this);
        mView.findViewById (R.id.ll04).setOnClickListener (this);
        mView.findViewById (R.id.ll05).setOnClickListener (this);
        mView.findViewById (R.id.ll06).setOnClickListener (this);
        mView.findViewById (R.id.ll07).setOnClickListener (this);
        mView.findViewById (R.id.rl12).setOnClickListener (this);//新手教程
        mView.findViewById (R.id.rl5).setOnClickListener (this);//常见问题
        // The first load starts without the spinner and without checking for a token; onResume is
        // what shows the spinner, and only when a token exists.
        mSwipeRefreshLayout.setRefreshing (false);
        getPresenter ().requestMineInfo ();
        getPresenter ().requestTeamInfo ();
        getPresenter().requestPeopleNum ();
    }
    @Override
    public void onResume() {
        super.onResume ();
        // Without a stored token nothing is requested here; requireNonNull throws if the fragment
        // is not attached to a context.
        if (AccountUtil.INSTANCE.hasToken(Objects.requireNonNull (getContext ()))) {
            // The spinner stays on until the presenter calls onLoadFinish.
            mSwipeRefreshLayout.setRefreshing (true);
            getPresenter ().requestMineInfo ();
            getPresenter ().requestTeamInfo ();
            getPresenter().requestPeopleNum();
        }
    }
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> getPresenter ().requestMineInfo ();
    View mView;
    @Override
    public void onInitMineInfo(@NotNull MineInfoBean mineInfo) {
        mMineInfo = mineInfo;
        GlideUtil.setRoundGlide (TKApplication.getContext (), mineInfo.getHeadimgurl (), iv_head);
        tv_nickname.setText (mineInfo.getNickname ());
        // A missing key reads as 0, which takes the branch below that hides the code.
        int bindInviter = CacheData.getLoadCache (getContext ()).getInt ("bind_inviter", 0);
        tv_invite_code.setText (mineInfo.getHashid ());
        // Any value other than 1 replaces the code just set with "无" and hides the copy button, so
        // textView25 copies that placeholder only if it was never hidden.
        if (bindInviter != 1) {
            tv_invite_code.setText ("无");
            mView.findViewById (R.id.textView25).setVisibility (View.GONE);
        }
        tv_balance.setText (mineInfo.getCredit1 ());
        textView22.setText (mineInfo.getLevel ().getName ());
        // Kept in a field for later use; the nickname view is already set from the same value.
        nickname = mineInfo.getNickname ();
        // Any level name containing "运营商" stores true, every other name stores false, so the
        // cached flag always follows the latest mine info.
        if (mineInfo.getLevel().getName().contains ("超级运营商") || mineInfo.getLevel().getName().contains ("运营商")) {
            CacheData.getLoadCache (getContext ()).edit ().putBoolean ("yun_ying_shang",true).apply ();
        } else {
            CacheData.getLoadCache (getContext ()).edit ().putBoolean ("yun_ying_shang", false).apply ();
        }
    }
    @Override
    public void onInitChartInfo(@NotNull ChartBean chartBean) {
        mChartBean = chartBean;
        tv_today_value.setText (chartBean.getToday ());
        tv_yesterday_value.setText (chartBean.getYesterday ());
        // Float.parseFloat throws on a null or non-numeric month string, so the chart views after
        // this line are not filled in that case.
        float month = Float.parseFloat (chartBean.getMonth ());
        // Values above 0.01 show with two decimals, for example "12.5" becomes "12.50"; "0.005" or
        // a negative value shows as "0".
        tv_this_month_value.setText (month > 0.01 ? String.format ("%.2f", Float.parseFloat (chartBean.getMonth ())) : "0");
        // Last month's commission is shown as received, while this month's goes through the float
        // formatting above.
        tv_last_month_value.setText (chartBean.getLastMonthCommission ());
        money = chartBean.getMoney ();
        LastMonthCommission = chartBean.getLastMonthCommission ();
    }

    @Override
    public void onLoadFinish() {
        // Called once a request finishes, so it clears the spinner started in onResume or by a
        // pull.
        mSwipeRefreshLayout.setRefreshing (false);
    }

    @Override
    public void onNeedLogin() {
        // Opens the login screen and finishes the host activity, so back does not return to this
        // page.
        startActivity (new Intent (getContext (), LoginActivity.class));
        getActivity ().finish ();
    }
    /**
     * Set by onInitTeamInfo; stays null until team info arrives, and then the settings screen
     * receives a null inviter name.
     */
    String inviter;
    String nickname;
    @Override
    public void onClick(View v) {
        // Taps before the first mine info arrives are dropped, since several cases read mMineInfo.
        if (mMineInfo == null)
            return;
        int id = v.getId ();
        switch (id) {
            case R.id.ll_my_team:
                startActivity(TeamViewh.Companion.newIntent(getContext()));
                break;
            case R.id.tv_settings:
                // Passes the user's hashid and the inviter nickname from the team callback to the
                // settings screen.
                startActivity (SettingActivity.newIntent (getContext ()).putExtra ("invit", mMineInfo.getHashid ()).putExtra ("inviter_name", inviter));
                break;
            case R.id.tv_msg:
                startActivity (MessageActivity.newIntent (getContext ()));
                break;
            case R.id.textView30:
                startActivity (WithdrawalActivity.Companion.newIntent (getContext ()));
                break;
            case R.id.textView25:
                // Copies whatever the invite view shows, which is the hashid when bind_inviter is
                // 1.
                CacheData.copyContent(getContext (), tv_invite_code.getText ().toString ());
                break;
            case R.id.rl1:
                startActivity (MyInvitationActivity.newIntent (getContext ()).putExtra ("invit", mMineInfo.getHashid ()));
                break;
            case R.id.rl12://新手教程
                startActivity (GoodsWebViewActivity.newIntent (getActivity (), UrlBean.INSTANCE.getH5HOST () + "/#/pages/course/index", "新手教程"));
                break;
            case R.id.rl2:
                startActivity (MyCollectionActivity.newIntent (getContext ()));
                break;
            case R.id.rl3:
                startActivity (GoodsWebViewActivity.newIntent (getActivity (),UrlBean.INSTANCE.getH5HOST () + "/#/pages/course/index", "新手教程"));
                break;
            case R.id.rl4://微信客服
                // Any exception while reading the group's wechat and qrcode or while starting the
                // service screen is printed, and the tap then does nothing.
                try {
                    startActivity (ServiceActivity.newIntent (getContext (), mMineInfo.getGroup ().getWechat (), mMineInfo.getGroup ().getQrcode ()));
                } catch (Exception e) {
                    e.printStackTrace ();
                }
                break;
            case R.id.rl5:
                startActivity (GoodsWebViewActivity.newIntent (getContext (),UrlBean.INSTANCE.getH5HOST () + "/#/pages/ques/index", "常见问题"));
                break;
            case R.id.frameLayout:
                startActivity(IncomesActivity.Companion.newIntent(getActivity()));
                break;
            case R.id.ll01:
                // The second argument picks the order tab, 0 to 3 across ll01 to ll04, each with
                // sendType 1; ll05 and fl3 both open tab 0, with sendType 3 and 1.
                Intent intent1 = orderViewh.Companion.newIntent(getContext(), 0);
                intent1.putExtra("sendType", 1);
                startActivity(intent1);
                break;
            case R.id.ll02:
                Intent intent = orderViewh.Companion.newIntent(getContext(), 1);
                intent.putExtra("sendType", 1);
                startActivity(intent);
                break;
            case R.id.ll03:
                Intent intent2 = orderViewh.Companion.newIntent(getContext(), 2);
                intent2.putExtra("sendType", 1);
                startActivity(intent2);
                break;
            case R.id.ll04:
                Intent intent3 = orderViewh.Companion.newIntent(getContext(), 3);
                intent3.putExtra("sendType", 1);
                startActivity(intent3);
                break;
            case R.id.ll05:
                Intent intent4 = orderViewh.Companion.newIntent(getContext(), 0);
                intent4.putExtra("sendType", 3);
                startActivity(intent4);
                break;
            case R.id.ll06:
                startActivity(IncomesActivity.Companion.newIntent(getActivity()));
                break;
            case R.id.ll07:
                startActivity(SubmitOrderView.Companion.newIntent(getActivity()));
                break;
            case R.id.fl3:
                Intent intent5 = orderViewh.Companion.newIntent(getContext(), 0);
                intent5.putExtra("sendType", 1);
                startActivity(intent5);
                break;
        }
    }

    @Override
    public void onInitTeamInfo(@NotNull TeamBean teamInfo) {
        // Only the inviter's nickname is kept from the team data.
        inviter = teamInfo.getInviter ().getNickname ();
    }

    private List<TextView> textViews;
    @Override
    public void onInitPeopleNum(int pepoNum) {
        // Digits are read from the decimal string; for 305, length is 2 and the loop sets view 0
        // to "5", view 1 to "0" and view 2 to "3".
        String string = String.valueOf (pepoNum);
        int length = string.length () - 1;
        // digits are written from the last one backwards into the views
        for (int i = length; i >= 0; i--) {
            Character charAt = string.charAt (i);
            // length - i counts up from 0 as i counts down, and views past the number's digit
            // count keep their earlier text.
            textViews.get (length - i).setText (charAt.toString ());
        }
    }
    @Override
    public int onGetLayoutResId() {
        // All ids passed to findViewById in onInitView are looked up in this layout.
        return R.layout.fragment_mine;
    }
}
