package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 我的客服: the WeChat id and QR code of the user's service group, handed over by the mine page or,
 * when opened without them (home page), read from the user's statistics (MINE_INFO_V3).
 */
public class ServiceActivity extends BaseActivity {
    private TextView tv_wechat;
    private ImageView iv_qrcode;
    private String mWechat;

    public static Intent newIntent(Context context, String wechat, String qrcode) {
        return new Intent(context, ServiceActivity.class).putExtra("wechat", wechat).putExtra("qrcode", qrcode);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_service;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_service_back).setOnClickListener(v -> finish());
        tv_wechat = findViewById(R.id.tv_service_wechat);
        iv_qrcode = findViewById(R.id.iv_service_qrcode);
        findViewById(R.id.tv_service_copy).setOnClickListener(v -> {
            if (EmptyUtils.isEmpty(mWechat)) {
                ToastUtils.showShortToast(this, "暂无客服微信");
            } else {
                CacheData.copyContent(this, mWechat);
            }
        });
        String wechat = getIntent().getStringExtra("wechat");
        if (wechat != null) {
            show(wechat, getIntent().getStringExtra("qrcode"));
        } else if (CacheData.isLogin(this)) {
            requestGroup();
        } else {
            show("", null);
        }
    }

    private void show(String wechat, String qrcode) {
        mWechat = wechat;
        tv_wechat.setText(EmptyUtils.isEmpty(wechat) ? "暂无客服微信" : "客服微信: " + wechat);
        if (!EmptyUtils.isEmpty(qrcode)) {
            Glide.with(this).load(qrcode).into(iv_qrcode);
        }
    }

    private void requestGroup() {
        String url = UrlBean.INSTANCE.getMINE_INFO_V3() + "?token=" + CacheData.getToken(this);
        HttpRequestModel.getInstance().onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject user = new JSONObject(object.getJSONObject("data").getJSONObject("user").optString("data"));
                        JSONObject group = user.optJSONObject("group");
                        show(group == null ? "" : group.optString("wechat"), group == null ? null : group.optString("qrcode"));
                    } else {
                        ToastUtils.showShortToast(ServiceActivity.this, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(ServiceActivity.this, getString(R.string.net_request_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
