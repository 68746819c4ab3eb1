/*
 * Binds a phone number to the account: the user enters a phone number, an SMS code and a password,
 * requests the code, then submits the binding. tv_send_code calls getSms, which on success starts
 * a Timer. The timer's ticks are passed through handler to the main thread to run a 60-second
 * countdown on the button text. The button sends again only once that text is back to its default.
 * tv_login validates the fields and calls registerPhone, which stores the bound phone in the local
 * cache and may open the inviter-binding screen before closing.
 */
package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.PhoneAndEmile;
import com.torverix.yungougou.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 绑定手机号页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_password, et_code;
    private TextView tv_send_code, tv_login, tv_no_bind;
    private ImageView iv_password_check;

    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    //密码是否隐藏 1隐藏 0显示
    private int is_password = 0;
    /**
     * Countdown state. second starts at 60 and is reset to 60 when the countdown ends, so each new
     * code request starts from a full minute.
     */
    private Timer timer;
    private TimerTask timerTask;
    private int second = 60;
    //为1时关闭前跳转首页
    private int flag = 0;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @Override
    protected int onGetResId() {
        // Reuses the forget-password layout; inView hides the back arrow and changes the title and
        // button text for binding.
        return R.layout.activity_forget_password;
    }

    private void inView() {
        findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        TextView tv_title = findViewById(R.id.tv_title);
        try {
            tv_title.setText("绑定手机号");
        } catch (Exception e) {

        }
        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_login.setText("绑定");
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        tv_no_bind = findViewById(R.id.tv_no_bind);
        tv_no_bind.setOnClickListener(this);

        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        et_code = findViewById(R.id.et_code);

        iv_password_check = findViewById(R.id.iv_password_check);
        iv_password_check.setOnClickListener(this);
        // The screen starts with the password masked, which matches is_password = 1.
        is_password = 1;
        iv_password_check.setImageResource(R.drawable.password_hide);
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles between masked and plain password text, keeping is_password and the icon in
            // step.
            case R.id.iv_password_check:
                if (is_password == 0) {
                    is_password = 1;
                    iv_password_check.setImageResource(R.drawable.password_hide);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    is_password = 0;
                    iv_password_check.setImageResource(R.drawable.password_show);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.tv_no_bind:
                // When the screen was opened with flag 1, skipping goes back to MainActivity and
                // clears the activities above it, instead of only closing this screen.
                if (flag == 1) {
                    startActivity(new Intent(RegisterActivity.this,
                            MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                finish();
                break;
            case R.id.tv_login:
                // Checks run in order and stop at the first failure: empty phone, malformed phone,
                // empty code, then empty password.
                if (EmptyUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入手机号");
                } else if (!PhoneAndEmile.judgePhoneNums(et_phone.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入正确手机号");
                } else if (EmptyUtils.isEmpty(et_code.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入验证码");
                } else if (EmptyUtils.isEmpty(et_password.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入密码");
                } else {
                    registerPhone();
                }
                break;
            case R.id.tv_send_code:
                if (EmptyUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入手机号");
                } else if (!PhoneAndEmile.judgePhoneNums(et_phone.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入正确手机号");
                } else if (tv_send_code.getText().toString().equals("获取验证码")) {
                    getSms();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void getSms() {
        showDialog();
        // The phone number is percent-encoded into the query string.
        String url = UrlBean.INSTANCE.getSEND_CODE() + "?phone=" + encodeQueryValue(et_phone.getText().toString());
        httpRequestModel.onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                Log.d("GetSms", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        ToastUtils.showShortToast(RegisterActivity.this, "发送成功");
                        // The first tick comes after one second, then one every second. The
                        // TimerTask runs off the main thread, so it only posts message 1 to
                        // handler and does not touch the view itself.
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        };
                        timer.schedule(timerTask, 1000, 1000);
                    } else {
                        ToastUtils.showShortToast(RegisterActivity.this, jsonObject.getString("message"));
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


    private void registerPhone() {
        showDialog();
        HttpParams params = new HttpParams();
        // Phone, code and password are sent as POST form parameters.
        params.put("phone", et_phone.getText().toString());
        params.put("code", et_code.getText().toString());
        params.put("password", et_password.getText().toString());
        httpRequestModel.onPostHttpOkGo(this, UrlBean.INSTANCE.getBIND_PHONE(), params, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                dimissDialog();
                Log.d("BoundPhone", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        // On success the cache records bind_phone = 1 and the phone number. When
                        // bind_inviter in the cache is not 1, the inviter-binding screen is
                        // opened. This screen closes in both cases.
                        SharedPreferences.Editor editor = CacheData.getLoadCache(RegisterActivity.this).edit();
                        editor.putInt("bind_phone", 1);
                        editor.putString("phone", et_phone.getText().toString());
                        editor.apply();
                        if(CacheData.getLoadCache(RegisterActivity.this).getInt("bind_inviter",0)!=1){
                            BindInvitActivity.start(RegisterActivity.this);
                        }
                        finish();
                    } else {
                        ToastUtils.showShortToast(RegisterActivity.this, jsonObject.getString("message"));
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

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The handler is created during construction on the main thread and uses its looper, so each
     * tick updates tv_send_code on the UI thread. For example, the first tick turns 60 into 59 and
     * shows "59秒后重新获取"; the sixtieth tick reaches 0.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                second--;
                tv_send_code.setText(getTimeFromInt(second));
            }
            return false;
        }
    });

    /**
     * The parameter shadows the field, so the reset writes this.second. At zero or below it
     * cancels the timer, sets the field back to 60 and returns the default label, which makes
     * sending possible again.
     */
    public String getTimeFromInt(long second) {
        if (second <= 0) {
            if (timer != null) {
                timer.cancel();
            }
            this.second = 60;
            return "获取验证码";
        } else {
            return second + "秒后重新获取";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and drops queued tick messages so no update reaches the destroyed views.
        // It then cancels requests tagged with this activity and posts the Integer 1001 to
        // EventBus subscribers.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().post(1001);
    }

    @Override
    protected void onInit() {
        createDialog();
        // The flag extra defaults to 0 and is only used later, when tv_no_bind is tapped.
        flag = getIntent().getIntExtra("flag", 0);
        inView();
    }
}
