package com.torverix.yungougou.ui;

import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.PhoneAndEmile;
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码页: phone, SMS code (SEND_CODE) and a new password, sent to FORGET_PASSWORD. Shares its
 * layout with RegisterActivity (bind phone).
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_password, et_code;
    private TextView tv_send_code;
    private ImageView iv_password_check;
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private boolean passwordHidden = true;
    private Timer timer;
    private int second = 60;

    @Override
    protected int onGetResId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onInit() {
        createDialog();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_no_bind).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        TextView tv_login = findViewById(R.id.tv_login);
        tv_login.setText("重置密码");
        tv_login.setOnClickListener(this);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        iv_password_check = findViewById(R.id.iv_password_check);
        iv_password_check.setOnClickListener(this);
        iv_password_check.setImageResource(R.drawable.password_hide);
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        String phone = et_phone.getText().toString();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_password_check:
                passwordHidden = !passwordHidden;
                iv_password_check.setImageResource(passwordHidden ? R.drawable.password_hide : R.drawable.password_show);
                et_password.setTransformationMethod(passwordHidden
                        ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                break;
            case R.id.tv_send_code:
                if (EmptyUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(this, "请输入手机号");
                } else if (!PhoneAndEmile.judgePhoneNums(phone)) {
                    ToastUtils.showShortToast(this, "请输入正确手机号");
                } else if (timer == null) {
                    sendSms(phone);
                }
                break;
            case R.id.tv_login:
                if (EmptyUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(this, "请输入手机号");
                } else if (!PhoneAndEmile.judgePhoneNums(phone)) {
                    ToastUtils.showShortToast(this, "请输入正确手机号");
                } else if (EmptyUtils.isEmpty(et_code.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入验证码");
                } else if (EmptyUtils.isEmpty(et_password.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入新密码");
                } else {
                    resetPassword(phone);
                }
                break;
        }
    }

    private void sendSms(String phone) {
        showDialog();
        String url = UrlBean.INSTANCE.getSEND_CODE() + "?phone=" + phone;
        httpRequestModel.onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        ToastUtils.showShortToast(ForgetPasswordActivity.this, "发送成功");
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        }, 1000, 1000);
                    } else {
                        ToastUtils.showShortToast(ForgetPasswordActivity.this, jsonObject.optString("message"));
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

    private void resetPassword(String phone) {
        showDialog();
        HttpParams params = new HttpParams();
        params.put("phone", phone);
        params.put("code", et_code.getText().toString());
        params.put("password", et_password.getText().toString());
        httpRequestModel.onPostHttpOkGo(this, UrlBean.INSTANCE.getFORGET_PASSWORD(), params, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        ToastUtils.showShortToast(ForgetPasswordActivity.this, "密码已重置，请登录");
                        finish();
                    } else {
                        ToastUtils.showShortToast(ForgetPasswordActivity.this, jsonObject.optString("message"));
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

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            second--;
            if (second <= 0) {
                timer.cancel();
                timer = null;
                second = 60;
                tv_send_code.setText("获取验证码");
            } else {
                tv_send_code.setText(second + "秒后重新获取");
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }
}
