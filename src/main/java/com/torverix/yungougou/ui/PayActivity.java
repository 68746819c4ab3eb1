/*
 * Lets the user pick one of four membership plans and pay for it with WeChat Pay. onInit reads the
 * four price strings and a level id from the launching intent, builds the views and registers with
 * EventBus. onClick records the picked plan in type and moves the check icon to it. The pay button
 * calls getWechatInfo, which asks the server for signed order fields and hands them to the WeChat
 * SDK. The payment result comes back later as an EventBusBean named "WechatPay" and is handled by
 * PayEvent; onDestroy cancels pending requests and unregisters.
 */
package com.torverix.yungougou.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 套餐选择页,选择套餐后发起微信支付,支付结果通过EventBus的"WechatPay"事件返回
 */

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 当前选中的支付类型 1月 2季度 3年 4永久
     */
    private int type = 0;
    /**
     * Price labels, filled once in inView from the intent extras; the same strings are copied into
     * final_money when a plan is picked.
     */
    private TextView tv_month_money, tv_quarter_money, tv_year_money, tv_forever_money;
    /**
     * Radio-style check icons: each plan click sets exactly one of them to pay_check and the other
     * three to pay_uncheck.
     */
    private ImageView iv_month, iv_quater, iv_year, iv_forever;
    private String month, quarter, year, forever;
    private String final_money = "";

    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();

    /**
     * Level id taken from the "id" extra and sent as level_id in the pay request.
     */
    private String strId;

    @Override
    protected int onGetResId() {
        return R.layout.activity_wechat_pay;
    }

    /**
     * Must run after onInit has read the price extras, because it copies them straight into the
     * labels.
     */
    private void inView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_month).setOnClickListener(this);
        findViewById(R.id.rl_quarter).setOnClickListener(this);
        findViewById(R.id.rl_year).setOnClickListener(this);
        findViewById(R.id.rl_forever).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        tv_month_money = (TextView) findViewById(R.id.tv_month_money);
        tv_month_money.setText(month);
        tv_quarter_money = (TextView) findViewById(R.id.tv_quarter_money);
        tv_quarter_money.setText(quarter);
        tv_year_money = (TextView) findViewById(R.id.tv_year_money);
        tv_year_money.setText(year);
        tv_forever_money = (TextView) findViewById(R.id.tv_forever_money);
        tv_forever_money.setText(forever);

        iv_month = (ImageView) findViewById(R.id.iv_month);
        iv_quater = (ImageView) findViewById(R.id.iv_quater);
        iv_year = (ImageView) findViewById(R.id.iv_year);
        iv_forever = (ImageView) findViewById(R.id.iv_forever);
    }

    @Override
    public void onClick(View view) {
        // Each plan row sets type to a value from 1 to 4 and records that plan's price. The pay
        // button is refused while type is still 0, so no request goes out before a plan is chosen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_month:
                type = 1;
                iv_month.setImageResource(R.drawable.pay_check);
                iv_quater.setImageResource(R.drawable.pay_uncheck);
                iv_year.setImageResource(R.drawable.pay_uncheck);
                iv_forever.setImageResource(R.drawable.pay_uncheck);
                final_money = month;
                break;
            case R.id.rl_quarter:
                type = 2;
                iv_month.setImageResource(R.drawable.pay_uncheck);
                iv_quater.setImageResource(R.drawable.pay_check);
                iv_year.setImageResource(R.drawable.pay_uncheck);
                iv_forever.setImageResource(R.drawable.pay_uncheck);
                final_money = quarter;
                break;
            case R.id.rl_year:
                type = 3;
                iv_month.setImageResource(R.drawable.pay_uncheck);
                iv_quater.setImageResource(R.drawable.pay_uncheck);
                iv_year.setImageResource(R.drawable.pay_check);
                iv_forever.setImageResource(R.drawable.pay_uncheck);
                final_money = year;
                break;
            case R.id.rl_forever:
                type = 4;
                iv_month.setImageResource(R.drawable.pay_uncheck);
                iv_quater.setImageResource(R.drawable.pay_uncheck);
                iv_year.setImageResource(R.drawable.pay_uncheck);
                iv_forever.setImageResource(R.drawable.pay_check);
                final_money = forever;
                break;
            case R.id.tv_pay:
                if (type == 0) {
                    ToastUtils.showShortToast(this, "请选择你的充值金额");
                } else {
                    getWechatInfo();
                }
                break;
            default:
                break;
        }
    }

    private void getWechatInfo() {
        showDialog();
        // Builds a GET URL with the cached token, the plan type, the level id and pay_type=level.
        // For example, type 3 with id 7 ends in &type=3&level_id=7&pay_type=level. The dialog
        // shown above is dismissed on both success and error.
        String url = UrlBean.INSTANCE.getWECHAT_PAY() + "?token=" + encodeQueryValue(CacheData.getLoadCache(this).getString("token", "")) + "&type=" + type + "&level_id=" + encodeQueryValue(strId) + "&pay_type=level";
        httpRequestModel.onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                Log.d("WechatInfo", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 1001 leads to payment; any other code shows the server message.
                    // Parse errors, including a missing key in data, are caught and only printed,
                    // so the user then sees no payment screen.
                    if (jsonObject.getInt("code") == 1001) {
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));

                        // Each PayReq field is copied from the key of the same name in data,
                        // except that package goes to packageValue. sendReq only opens WeChat; the
                        // result arrives later through PayEvent.
                        PayReq request = new PayReq();
                        request.appId = dataObject.getString("appid");
                        request.partnerId = dataObject.getString("partnerid");
                        request.prepayId = dataObject.getString("prepayid");
                        request.nonceStr = dataObject.getString("noncestr");
                        request.timeStamp = dataObject.getString("timestamp");
                        request.packageValue = dataObject.getString("package");
                        request.sign = dataObject.getString("sign");
                        request.extData = "app data";
                        TKApplication.api.sendReq(request);
                    } else {
                        ToastUtils.showShortToast(PayActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                dimissDialog();
            }

        });
    }

    /**
     * Percent-encodes a query value as UTF-8. A null value becomes the text "null" through
     * String.valueOf. UTF-8 is always supported, so the wrapped exception is not expected to be
     * thrown.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity so their callbacks do not run against a
        // destroyed screen, then unregisters to match the register call in onInit.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onInit() {
        month = getIntent().getStringExtra("month");
        quarter = getIntent().getStringExtra("quarter");
        year = getIntent().getStringExtra("year");
        forever = getIntent().getStringExtra("forever");


        strId=getIntent().getStringExtra("id");
        createDialog();
        inView();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PayEvent(EventBusBean eventBusBean) {
        // Events meant for other screens are ignored. Flag 0 means success: it posts an "UpTopPay"
        // event for other subscribers and closes this screen. Flag -1 shows a failure toast, and
        // any other flag is reported as a user cancel.
        if (eventBusBean.getView_name().equals("WechatPay")) {
            if (eventBusBean.getFlag() == 0) {
                EventBusBean eventBusBean1 = new EventBusBean();
                eventBusBean1.setView_name("UpTopPay");
                EventBus.getDefault().post(eventBusBean1);
                finish();
            } else if (eventBusBean.getFlag() == -1) {
                ToastUtils.showShortToast(PayActivity.this, "支付失败");
            } else {
                ToastUtils.showShortToast(PayActivity.this, "用户取消");
            }
        }
    }
}
