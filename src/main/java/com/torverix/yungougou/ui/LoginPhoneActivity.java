/*
 * Signs in with a phone number and password. inView masks the password by default and wires a
 * show/hide toggle. onClick checks the input in order (empty phone, invalid phone, empty password)
 * before phoneLogin posts to the same login endpoint as the WeChat screen, with type "phone". On
 * success the token and account fields go to the shared cache, the user is routed to registration,
 * inviter binding or the main screen, and both this screen and any LoginActivity held in its
 * static field are finished.
 */
package com.torverix.yungougou.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone,et_password;
    private ImageView iv_password_check;
    View mBack;
    /**
     * 1 means the password is masked and 0 means it is shown; inView sets 1 so the field starts
     * hidden.
     */
    private int is_password=0;
    private HttpRequestModel httpRequestModel=HttpRequestModel.getInstance();

    private void inView() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        et_phone=findViewById(R.id.et_phone);
        et_password=findViewById(R.id.et_password);
        // A hardware Enter key is consumed (true), so it neither submits nor inserts a line break;
        // IME actions arrive with a null event and get default handling.
        et_password.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                return true;
            }
            return false;
        });
        iv_password_check=findViewById(R.id.iv_password_check);
        iv_password_check.setOnClickListener(this);
        is_password=1;
        iv_password_check.setImageResource(R.drawable.password_hide);
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // A second back control that also just finishes the screen.
        mBack = findViewById(R.id.imageView12);
        mBack.setOnClickListener(view -> finish());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.iv_password_check:
                // From 0 it goes to 1, masking the text with the hide icon; from any other value
                // it goes to 0, showing plain text with the show icon.
                if (is_password == 0) { // 隐藏密码
                    is_password = 1;
                    iv_password_check
                            .setImageResource(R.drawable.password_hide);
                    // 显示为密码
                    et_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                } else { // 显示密码
                    is_password = 0;
                    iv_password_check
                            .setImageResource(R.drawable.password_show);
                    // 显示为纯文本
                    et_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                }
                break;
            case R.id.tv_login:
                // The checks run in order and only the first failing one shows a message; for
                // example, an empty phone never reaches the format check.
                if(EmptyUtils.isEmpty(et_phone.getText().toString())){
                    ToastUtils.showShortToast(this,"请输入手机号");
                }else if (!PhoneAndEmile.judgePhoneNums(et_phone.getText().toString())){
                        ToastUtils.showShortToast(this,"请输入正确手机号");
                }else if(EmptyUtils.isEmpty(et_password.getText().toString())){
                    ToastUtils.showShortToast(this,"请输入密码");
                }else {
                    phoneLogin();
                }
                break;
        }
    }

    /**
     * showDialog runs before the request, and both the success and error callbacks dismiss it.
     */
    private void phoneLogin(){
        HttpParams httpParams=new HttpParams();
        httpParams.put("phone",et_phone.getText().toString());
        httpParams.put("password",et_password.getText().toString());
        httpParams.put("type","phone");
        showDialog();
        httpRequestModel.onPostHttpOkGo(this, UrlBean.INSTANCE.getLOGIN(), httpParams, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                dimissDialog();
                try {
                    JSONObject object=new JSONObject(body);
                    // Success is only a code equal to Code.CODE_OK; otherwise the server's message
                    // is shown and the user stays on this screen.
                    if(object.getInt("code")==Code.CODE_OK.getValue()){
                        // Unlike the WeChat flow, the top-level "phone" field is not cached here;
                        // the phone is written only when the nested user object has one.
                        JSONObject obj=new JSONObject(object.getString("data"));
                        SharedPreferences.Editor editor=CacheData.getLoadCache(LoginPhoneActivity.this).edit();
                        editor.putString("token",obj.optString("access_token"));
                        editor.putString("tag",obj.optString("tag"));
                        editor.putString("group_tag",obj.optString("group_tag"));
                        editor.putString("systemDeduct",obj.optString("systemDeduct"));
                        editor.putString("commissionRate",obj.optString("commissionRate"));
                        editor.putString("nextCommissionRate",obj.optString("nextCommissionRate"));
                        JSONObject ob=new JSONObject(obj.getString("user"));
                        if(EmptyUtils.isEmpty(ob.optString("phone"))){
                            editor.putInt("bind_phone",0);
                            editor.putInt("bind_inviter",0);
                            editor.apply();
                            startActivity(new Intent(LoginPhoneActivity.this,RegisterActivity.class).putExtra("flag",1));
                        }else {
                            editor.putInt("bind_phone",1);
                            editor.putString("phone",ob.optString("phone"));
                            // optInt returns 0 when "is_default" is missing. The inviter-binding
                            // screen opens only when there is no inviter_id and is_default is not
                            // 1; an is_default of 1 counts as bound and goes to the main screen.
                            if(EmptyUtils.isEmpty(ob.optString("inviter_id"))&&ob.optInt("is_default")!=1){
                                editor.putInt("bind_inviter",0);
                                editor.apply();
                                startActivity(new Intent(LoginPhoneActivity.this,BindInvitActivity.class).putExtra("flag",1));
                            }else {
                                editor.putInt("bind_inviter",1);
                                editor.putString("inviter",ob.optString("inviter_id"));
                                editor.apply();
                                startActivity(new Intent(LoginPhoneActivity.this, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            }

                        }
                        // Also closes the WeChat login screen so that back navigation does not
                        // return to it.
                        if(LoginActivity.loginActivity!=null){
                            LoginActivity.loginActivity.finish();
                        }
                        finish();
                    }else {
                        ToastUtils.showShortToast(LoginPhoneActivity.this,object.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String body) {
                dimissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkGo requests tagged with this activity so their callbacks do not run
        // after destruction.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void setStatusBarColor(int color) {

    }

    @Override
    protected void onInit() {
        createDialog();
        inView();
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_phone_login;
    }
}
