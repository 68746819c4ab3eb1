/*
 * Shows the signed-in user's profile page: avatar, nickname, invite code, balance, level, earnings
 * figures and a digit-by-digit people counter, plus buttons that open related screens. Lifecycle
 * hooks, the pull-to-refresh listener and an EventBus "updata_user" message ask the presenter for
 * profile, team or people-count data. The presenter answers through the IFMineView callbacks,
 * which fill the views and stop the refresh spinner. Those callbacks also keep results in static
 * fields and in CacheData preferences, so the latest profile and earnings stay readable beyond
 * this instance. Clicks do nothing until the first profile response has set mMineInfo.
 */
package com.torverix.yungougou.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.landatix.baicai.dialogs.EditTokenDialog;
import com.valravel.soft.tbk.view.BFView;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.ChartBean;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.MineInfoBean;
import com.torverix.yungougou.bean.TeamBean;
import com.torverix.yungougou.bean.UpDataEventBus;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.presenter.FMinePresenter;
import com.torverix.yungougou.presenter.interfaces.IFMinePresenter;
import com.torverix.yungougou.ui.BindInvitActivity;
import com.torverix.yungougou.ui.EarlyPunchActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.IncomesActivityh;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.MessageActivity;
import com.torverix.yungougou.ui.MyCollectionActivity;
import com.torverix.yungougou.ui.RegisterActivity;
import com.torverix.yungougou.ui.ServiceActivity;
import com.torverix.yungougou.ui.SettingActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.ui.WithdrawalActivityh;
import com.torverix.yungougou.utils.AccountUtil;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.GlideUtil;
import com.torverix.yungougou.views.InvitationView;
import com.torverix.yungougou.views.SubmitOrderView;
import com.torverix.yungougou.views.TeamViewh;
import com.torverix.yungougou.views.interfaces.IFMineView;
import com.torverix.yungougou.views.orderViewh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link fragmentMineh#oldInstance()} factory method to
 * create an instance of this fragment.
 */
public class fragmentMineh extends BFView<IFMinePresenter> implements IFMineView, View.OnClickListener {
    /**
     * Latest profile response, set by onInitMineInfo; while it is null, onClick ignores every
     * button.
     */
    public static MineInfoBean mMineInfo;
    /**
     * Single shared instance handed out by oldInstance.
     */
    static fragmentMineh sHome;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView iv_head;
    /**
     * Earnings labels filled by onInitChartInfo; balance comes from onInitMineInfo.
     */
    TextView tv_nickname, tv_invite_code, tv_balance, tv_today_value,
            tv_this_month_value, tv_last_month_value, tv_yesterday_value;
    TextView textView22;
    View mView;
    String nickname;
    /**
     * Public static copies of the latest figures: balance from the profile response, the rest from
     * the chart response.
     */
    public static String  balance,money,income,LastMonthCommission;
     private LinearLayout qiandao_ll,lx_ll;
    EditTokenDialog mDlgEditToken;
    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static fragmentMineh oldInstance() {
        if (sHome == null) {
            synchronized (fragmentMineh.class) {
                if (sHome == null) {
                    sHome = new fragmentMineh();
                }
            }
        }
        return sHome;
    }


    /**
     * Each call builds a new FMinePresenter bound to this view, so every request below goes
     * through a fresh presenter.
     */
    @Override
    public IFMinePresenter getPresenter() {
        return new FMinePresenter(this);
    }

    private void opeTbShopping() {
        Map exParams = new HashMap();
        exParams.put("isv_code","appisvcode");
        AlibcMyCartsPage myCartsPage = new AlibcMyCartsPage();
    }


    @Override
    public void onResume() {
        super.onResume();
        // requireNonNull throws if the fragment has no context at this point.
        if (AccountUtil.INSTANCE.hasToken(Objects.requireNonNull(getContext()))) {
            mSwipeRefreshLayout.setRefreshing(true);
            getPresenter().requestMineInfo();
            getPresenter().requestTeamInfo();
        }

        if (AccountUtil.INSTANCE.hasToken(getActivity())) {
            // Missing flags read as 0, so a user with no cached flags is sent to the register
            // screen.
            int bind_phone = CacheData.getLoadCache(getActivity()).getInt("bind_phone", 0);
            int bind_inviter = CacheData.getLoadCache(getActivity()).getInt("bind_inviter", 0);
            // Phone binding is checked before the inviter; the inviter screen opens only when the
            // phone flag is already 1.
            if (bind_phone != 1) {
                startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("flag", 1));
            } else if (bind_inviter != 1) {
                BindInvitActivity.start(getActivity());
            }
        }
    }

    /**
     * Delivered on the main thread, so the views and spinner can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FragmentCircleEvent(UpDataEventBus event) {
        // Only the "updata_user" message refreshes the page; other messages are ignored.
        if (event.getMessage().equals("updata_user")) {
            mSwipeRefreshLayout.setRefreshing(true);
            getPresenter().requestMineInfo();
            getPresenter().requestTeamInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onInitView so the bus stops holding this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(fragmentMineh.this);
    }
    /**
     * Nickname of the user's inviter, set by onInitTeamInfo and passed on to the settings screen;
     * null until team data arrives.
     */
    String inviter;
    @Override
    public void onInitView(View view) {
        EventBus.getDefault().register(this);
        mView = view;
        // Order matters: onInitPeopleNum writes the last digit into index 0, so tv_sma2 holds the
        // units digit and tv_must the eighth digit from the right.
        textViews = new ArrayList<>();
        TextView tv_sma2 = view.findViewById(R.id.tv_sma2);
        TextView tv_sma1 = view.findViewById(R.id.tv_sma1);
        TextView tv_handle = view.findViewById(R.id.tv_handle);
        TextView tv_gewan = view.findViewById(R.id.tv_gewan);
        TextView tv_gehand = view.findViewById(R.id.tv_gehand);
        TextView tv_hundred = view.findViewById(R.id.tv_hundred);
        TextView tv_million = view.findViewById(R.id.tv_million);
        TextView tv_must = view.findViewById(R.id.tv_must);
        textViews.add(tv_sma2);
        textViews.add(tv_sma1);
        textViews.add(tv_handle);
        textViews.add(tv_gewan);
        textViews.add(tv_gehand);
        textViews.add(tv_hundred);
        textViews.add(tv_million);
        textViews.add(tv_must);
        view.findViewById(R.id.share_me).setOnClickListener(this);
        imageView1 = view.findViewById(R.id.iv);
        imageView1.setOnClickListener(this);
        textView22 = view.findViewById(R.id.textView22);
        iv_head = view.findViewById(R.id.iv_head);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        tv_invite_code = view.findViewById(R.id.textView24);
        tv_balance = view.findViewById(R.id.textView27);
        tv_today_value = view.findViewById(R.id.textView97);
        tv_this_month_value = view.findViewById(R.id.textView99);
        tv_last_month_value = view.findViewById(R.id.textView100);
        tv_yesterday_value = view.findViewById(R.id.textView98);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        // The listener field is already set because field initializers run at construction, before
        // this method.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        qiandao_ll =view.findViewById(R.id.qiandao_ll);
        qiandao_ll.setOnClickListener(this);
        lx_ll =view.findViewById(R.id.lx_ll);
        lx_ll.setOnClickListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark);
        view.findViewById(R.id.textView25).setOnClickListener(this);
        view.findViewById(R.id.tv_settings).setOnClickListener(this);
        view.findViewById(R.id.tv_msg).setOnClickListener(this);
        view.findViewById(R.id.rl_novice).setOnClickListener(this);
        view.findViewById(R.id.rl2).setOnClickListener(this);
        view.findViewById(R.id.rl3).setOnClickListener(this);
        view.findViewById(R.id.rl4).setOnClickListener(this);
        view.findViewById(R.id.textView30).setOnClickListener(this);//提现
        view.findViewById(R.id.frameLayout).setOnClickListener(this);//收益
        view.findViewById(R.id.ll_indent_me).setOnClickListener(this);//我的订单
        view.findViewById(R.id.ll05).setOnClickListener(this);//待返现订单
        view.findViewById(R.id.ll06).setOnClickListener(this);//我的奖励
        view.findViewById(R.id.ll_my_team).setOnClickListener(this);//我的团队
        view.findViewById(R.id.rl1).setOnClickListener(this);//拉新提成
        view.findViewById(R.id.rl_custom_token).setOnClickListener(this);//个性邀请码
        view.findViewById(R.id.ll_findOrder).setOnClickListener(this);//找回订单
        // The spinner is off here, unlike onResume, so the first load runs without the refresh
        // indicator.
        mSwipeRefreshLayout.setRefreshing(false);
        getPresenter().requestMineInfo();
        getPresenter().requestTeamInfo();
        // The people count is requested only here, not on resume, refresh or the bus event.
        getPresenter().requestPeopleNum();
    }


    /**
     * Fills the profile block from the response and caches invite data and the operator flag for
     * later reads.
     */
    @Override
    public void onInitMineInfo(@NotNull MineInfoBean bean) {
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            mMineInfo = bean;
            GlideUtil.setRoundGlide(TKApplication.getContext(), bean.getHeadimgurl(), iv_head);
            tv_nickname.setText(bean.getNickname());
            // A non-zero inviter id shows the invite code, or the hash id when the code is null or
            // empty; a zero id shows "无" and hides the copy button.
            if (bean.getInviter_id() != 0) {
                if (bean.getInvite_code() != null && !bean.getInvite_code().equals(""))
                    tv_invite_code.setText(bean.getInvite_code());
                else
                    tv_invite_code.setText(bean.getHashid());
            } else {
                tv_invite_code.setText("无");
                mView.findViewById(R.id.textView25).setVisibility(View.GONE);
            }
            // Both values are written even when null, replacing whatever was cached before.
            SharedPreferences.Editor editor = CacheData.getLoadCache(getActivity()).edit();
            editor.putString("Invite_code", bean.getInvite_code());
            editor.putString("Hashid", bean.getHashid());
            editor.apply();
            tv_balance.setText(bean.getCredit1());
            textView22.setText(bean.getLevel().getName());
            nickname = bean.getNickname();
            balance = bean.getCredit2();
            // Any level name containing "运营商" sets the flag to true, so the first test is already
            // covered by the second.
            if (bean.getLevel().getName().contains("超级运营商") || bean.getLevel().getName().contains("运营商")) {
                CacheData.getLoadCache(getContext()).edit().putBoolean("yun_ying_shang", true).apply();
            } else {
                CacheData.getLoadCache(getContext()).edit().putBoolean("yun_ying_shang", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the earnings labels; empty or missing values show as "0.00" instead of blank text.
     */
    @Override
    public void onInitChartInfo(@NotNull ChartBean bean) {
        try {
            // The raw money value is cached before any check, so a null value is stored as is.
            CacheData.putValue(getContext(),"mine_field_money",bean.getMoney());
            mSwipeRefreshLayout.setRefreshing(false);
            String today = bean.getToday();
            if (today == null || today.isEmpty()) {
                today = "0.00";
            }
            tv_today_value.setText(today);

            String yesterday = bean.getYesterday();
            if (yesterday == null || yesterday.isEmpty()) {
                yesterday = "0.00";
            }
            tv_yesterday_value.setText(yesterday);
            float month = 0;
            try {
                // A null or unparsable value leaves month at 0.
                if (bean.getMonth() != null) month = Float.parseFloat(bean.getMonth());
            } catch (Exception e) {

            }
            // Values at or below 0.01 show "0.00"; others are reparsed and rounded to two places,
            // for example "12.5" shows as "12.50".
            tv_this_month_value.setText(month > 0.01 ? String.format("%.2f", Float.parseFloat(bean.getMonth())) : "0.00");
            // Unlike the month value, last month is shown exactly as received when it is not
            // empty.
            tv_last_month_value.setText(bean.getLastMonthCommission() == null || TextUtils.isEmpty(bean.getLastMonthCommission()) ? "0.00" : bean.getLastMonthCommission());
            money=bean.getMoney();
            income=bean.getIncome();
            LastMonthCommission = bean.getLastMonthCommission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the spinner once a request finishes, whatever its outcome.
     */
    @Override
    public void onLoadFinish() {
        mSwipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Opens the login screen and finishes the host activity, so the user cannot navigate back to
     * this page.
     */
    @Override
    public void onNeedLogin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public int onGetLayoutResId() {
        return R.layout.fragment_mine_h;
    }

    /**
     * A pull refreshes only the profile; team info and the people count are not requested again.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> getPresenter().requestMineInfo();
    private List<TextView> textViews;

    private ImageView imageView1;

    /**
     * Maps each clicked view id to a screen or action; ids without a case do nothing.
     */
    @Override
    public void onClick(View view) {
        if (mMineInfo == null) {
            return;
        }
        String url;
        switch (view.getId()) {
            case R.id.share_me:
            case R.id.rl1:
                //邀请好友
                InvitationView.Companion.start(getActivity());
                break;
            case R.id.frameLayout:
            case R.id.ll06:
                //跳转至收益记录
                startActivity(IncomesActivityh.Companion.newIntent(getActivity()));
                break;
            case R.id.qiandao_ll:
                //跳转至早打卡
                 startActivity(EarlyPunchActivity.Companion.newIntent(getActivity()));
                 break;
            case R.id.lx_ll:
                //招募大V
                startActivity(GoodsWebViewActivity.newIntent(getActivity(),String.format(UrlBean.INSTANCE.getDARE_DETAIL(),CacheData.getToken(getActivity())),"拉新代理"));
                break;
            case R.id.ll_my_team:
                  //我的团队的跳转
                startActivity(TeamViewh.Companion.newIntent(getContext()));
                break;
            case R.id.ll_indent_me:
                //我的订单
                Intent intent = orderViewh.Companion.newIntent(getContext(),0);
                intent.putExtra("sendType",1);
                startActivity(intent);
                break;
            case R.id.ll05:
                //待反馈的订单
                Intent intent2 = orderViewh.Companion.newIntent(getContext(),0);
                intent2.putExtra("sendType",3);
                startActivity(intent2);
                break;

            case R.id.ll_findOrder:
            case R.id.ll07:
                //反馈订单
                startActivity(SubmitOrderView.Companion.newIntent(getActivity()));
                break;
            case R.id.tv_settings:
                //跳转到设置
                startActivity(SettingActivity.newIntent(getContext()).putExtra("invit", tv_invite_code.getText().toString()).putExtra("inviter_name", inviter));

                break;
            case R.id.tv_msg:
                //消息界面
                startActivity(MessageActivity.newIntent(getContext()));
                break;
            case R.id.rl_novice:
                //新手教程
                url = UrlBean.INSTANCE.getNEW_USER_TUTRIAL();
                startActivity(GoodsWebViewActivity.newIntent(getContext(), url, "新手教程"));
                break;
            case R.id.rl2:
                //跳转至我的收藏
                startActivity(MyCollectionActivity.newIntent(getContext()));
                break;
            case R.id.rl3:
                //跳转常见问题/FAQ
                url = UrlBean.INSTANCE.getCOMMON_QUESTION();
                startActivity(GoodsWebViewActivity.newIntent(getContext(), url, "常见问题"));
                break;
            case R.id.rl4:
                //我的客服
                try{
                    // A null group in the profile throws inside the try, so the click then only
                    // prints the error.
                    startActivity(ServiceActivity.newIntent(getContext(),
                            mMineInfo.getGroup().getWechat(),
                            mMineInfo.getGroup().getQrcode()));
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.textView25:
                //复制邀请码
                CacheData.copyContent(getContext(), tv_invite_code.getText().toString());
                break;
            case R.id.textView30:
                //直接去提现
               startActivity(WithdrawalActivityh.Companion.newIntent(getContext()));
               break;
            case R.id.rl_custom_token:
                // The dialog is built once and reused; its listener is replaced on every click.
                if (mDlgEditToken == null) {
                    mDlgEditToken = new EditTokenDialog(Objects.requireNonNull(getContext()));
                }
                //弹出个性化邀请码
                mDlgEditToken.setOnClickListener(text -> {
                    String code = text.getText().toString();
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("code", code);
                    params.put("token", CacheData.getToken(getContext()));
                    // Sends the typed code with the stored token to the custom invite code
                    // endpoint.
                    HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCUSTOM_INVITE_CODE(),
                            params, new IReceivedListener<String>() {
                                @Override
                                public void onSucceed(String respond) {
                                    try {
                                        JSONObject object = new JSONObject(respond);
                                        int state = object.optInt("code");
                                        String msg = object.optString("message");
                                        // Only a success code closes the dialog and clears the
                                        // input; the server message is shown as a toast either
                                        // way.
                                        if (state == Code.CODE_OK.getValue()) {
                                            mDlgEditToken.dismiss();
                                            text.setText("");
                                        }
                                        ToastPlus.Companion.show(Objects.requireNonNull(getContext()), msg, Gravity.CENTER, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // A failed request gives no feedback and leaves the dialog open.
                                @Override
                                public void onFailed() {

                                }
                            }, false, false);
                });
                mDlgEditToken.show();
                break;

        }
    }

    /**
     * Stops the spinner and keeps the inviter's nickname for the settings screen.
     */
    @Override
    public void onInitTeamInfo(@NotNull TeamBean bean) {
        mSwipeRefreshLayout.setRefreshing(false);
        inviter = bean.getInviter().getNickname();
    }

    /**
     * Writes the count one digit per view, starting from the units digit.
     */
    @Override
    public void onInitPeopleNum(int num) {
        String s = String.valueOf(num);
        //从个位开始依次填入各个数字控件
        int index = s.length() - 1;
        for (int i = s.length() - 1; i >= 0; i--) {
            Character character = s.charAt(i);
            // index - i maps the last character to view 0; for 305, index is 2, so '5' goes to
            // view 0, '0' to view 1 and '3' to view 2.
            textViews.get(index - i).setText(character.toString());
        }
    }
}
