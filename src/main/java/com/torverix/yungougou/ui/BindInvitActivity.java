package com.torverix.yungougou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.UpDataEventBus;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 绑定邀请人页: the user enters an invite code, sees whose it is (GET_INVITER_INFO) and binds it
 * (BIND_INVITER). With the "flag" extra 1 (straight after logging in) leaving goes to the home page.
 */
public class BindInvitActivity extends BaseActivity implements View.OnClickListener {
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private EditText et_invite_code;
    private View ll_inviter;
    private ImageView iv_inviter_head;
    private TextView tv_inviter_name;
    private int flag = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, BindInvitActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_bind_invit;
    }

    @Override
    protected void onInit() {
        createDialog();
        flag = getIntent().getIntExtra("flag", 0);
        findViewById(R.id.iv_bind_back).setOnClickListener(this);
        findViewById(R.id.tv_bind_query).setOnClickListener(this);
        findViewById(R.id.tv_bind_submit).setOnClickListener(this);
        et_invite_code = findViewById(R.id.et_invite_code);
        ll_inviter = findViewById(R.id.ll_bind_inviter);
        iv_inviter_head = findViewById(R.id.iv_bind_inviter_head);
        tv_inviter_name = findViewById(R.id.tv_bind_inviter_name);
    }

    @Override
    public void onClick(View view) {
        String code = et_invite_code.getText().toString().trim();
        switch (view.getId()) {
            case R.id.iv_bind_back:
                close();
                break;
            case R.id.tv_bind_query:
                if (EmptyUtils.isEmpty(code)) {
                    ToastUtils.showShortToast(this, "请输入邀请码");
                } else {
                    queryInviter(code);
                }
                break;
            case R.id.tv_bind_submit:
                if (EmptyUtils.isEmpty(code)) {
                    ToastUtils.showShortToast(this, "请输入邀请码");
                } else {
                    bindInviter(code);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (flag == 1) {
            startActivity(new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }

    /**
     * Shows the nickname and head image of the code's owner, so the user can check before binding.
     */
    private void queryInviter(String code) {
        showDialog();
        String url = UrlBean.INSTANCE.getGET_INVITER_INFO() + "?token=" + encode(CacheData.getToken(this))
                + "&invite_code=" + encode(code);
        httpRequestModel.onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        tv_inviter_name.setText(data.optString("nickname"));
                        Glide.with(BindInvitActivity.this).load(data.optString("headimgurl")).into(iv_inviter_head);
                        ll_inviter.setVisibility(View.VISIBLE);
                    } else {
                        ll_inviter.setVisibility(View.GONE);
                        ToastUtils.showShortToast(BindInvitActivity.this, jsonObject.optString("message"));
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

    private void bindInviter(String code) {
        showDialog();
        HttpParams httpParams = new HttpParams();
        httpParams.put("token", CacheData.getToken(this));
        httpParams.put("invite_code", code);
        httpRequestModel.onPostHttpOkGo(this, UrlBean.INSTANCE.getBIND_INVITER(), httpParams, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        CacheData.getLoadCache(BindInvitActivity.this).edit()
                                .putInt("bind_inviter", 1)
                                .putString("inviter", data == null ? "" : data.optString("inviter_id"))
                                .apply();
                        ToastUtils.showShortToast(BindInvitActivity.this, "绑定成功");
                        EventBus.getDefault().post(new UpDataEventBus("updata_user"));
                        close();
                    } else {
                        ToastUtils.showShortToast(BindInvitActivity.this, jsonObject.optString("message"));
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

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
