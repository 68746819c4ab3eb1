/*
 * Signs the user in through WeChat authorization and then through the app's own login endpoint.
 * Once the agreement checkbox is ticked, an auth request goes out through the shared WeChat API
 * object, and the result comes back as an EventBus event named "Login". The authorization code is
 * exchanged for an access token and ids, then for nickname, avatar and sex, and these are kept in
 * instance fields until wechatLogin posts them. The server reply's token and account fields are
 * written to the shared cache, the user is routed by phone and inviter binding, and a login_state
 * event is broadcast. A bottom dialog offers phone login or password reset instead.
 */
package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.EventBusModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.LoginMoreDialogShow;
import com.torverix.yungougou.wxapi.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 微信登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared singleton that issues the two WeChat GET requests, the token exchange and the
     * user-info fetch.
     */
    private HttpRequestModel httpRequestModel=HttpRequestModel.getInstance();

    /**
     * Identity fields filled in order by getWxInfo (unionid, openid) and getWxMineInfo (nickname,
     * avatar, sex), then read together by wechatLogin; openid starts empty and sex is -1 until the
     * user-info reply supplies it.
     */
    private String unionid;
    private String openid="";
    private String nikeName;
    private String imageUrl;
    private int sex=-1;
    /**
     * Static handle assigned in onInit so LoginPhoneActivity can finish this screen after its own
     * successful login.
     */
    public static LoginActivity loginActivity;

    /**
     * NEW_TASK lets callers holding only a non-activity Context, such as the application, start
     * this screen.
     */
    public static Intent newIntent(Context context){
        Intent intent=new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void launch(Context context){
            context.startActivity(newIntent(context));
    }

    /**
     * Agreement state: 1 means accepted, which is the default and matches the checked image set in
     * inView; 0 means not accepted.
     */
    private int xieyi = 1;
    private ImageView iv_xieyi;

    private void inView() {
        findViewById(R.id.ll_more).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_xeyi).setOnClickListener(this);
        // The close button finishes directly instead of going through onClick.
        findViewById(R.id.btn_close).setOnClickListener((v) -> finish());
        iv_xieyi = findViewById(R.id.iv_xieyi);
        iv_xieyi.setOnClickListener(this);
        iv_xieyi.setImageResource(R.drawable.login_check);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xieyi:
                // Toggles the checkbox: 0 becomes 1 with the checked image, and any other value
                // becomes 0 with the unchecked image.
                if (xieyi == 0){
                    xieyi = 1;
                    iv_xieyi.setImageResource(R.drawable.login_check);
                }else {
                    xieyi = 0;
                    iv_xieyi.setImageResource(R.drawable.login_uncheck);
                }
                break;
            case R.id.ll_more:
                moreDialog();
                break;
            case R.id.tv_login:
                // Login is refused while the agreement is unchecked; the return also skips the
                // WeChat install check.
                if (xieyi == 0) {
                    ToastUtils.showShortToast(LoginActivity.this, "请先同意用户协议!");
                    return;
                }
                if (!TKApplication.api.isWXAppInstalled()) {
                    ToastUtils.showShortToast(this, "你还没有安装微信，请安装合适版本的微信");
                } else {
                    // The snsapi_userinfo scope is requested so the later /sns/userinfo call can
                    // read profile data; the reply is not returned here but arrives later in
                    // LoginEvent.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    TKApplication.api.sendReq(req);
                }
                break;
            case R.id.tv_xeyi:
                // Opens the agreement page, passing its title under "name" and 2 under "flag".
                startActivity(new Intent(this,PartnerFaqActivity.class)
                        .putExtra("name","注册协议")
                        .putExtra("flag",2));
                break;
        }
    }

    private LoginMoreDialogShow loginMoreDialogShow;
    /**
     * A fresh dialog is built on every open; setCancelable(false) means only its three buttons
     * close it, and each of them dismisses it before navigating.
     */
    private void moreDialog(){
        loginMoreDialogShow=new LoginMoreDialogShow(this);
        loginMoreDialogShow.setCancelable(false);
        loginMoreDialogShow.setCancelDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMoreDialogShow.dismiss();
            }
        });
        loginMoreDialogShow.setPasswordDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMoreDialogShow.dismiss();
                startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
            }
        });
        loginMoreDialogShow.setPhoneDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMoreDialogShow.dismiss();
                startActivity(new Intent(LoginActivity.this,LoginPhoneActivity.class));
            }
        });

        // Makes the dialog full width, anchors it to the bottom edge and keeps it fully opaque.
        Window dialogWindow = loginMoreDialogShow.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 1.0f; // 设置背景透明度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        loginMoreDialogShow.show();
    }


    /**
     * Runs on the main thread so it can show toasts and start requests. Only events whose view
     * name is "Login" are handled: flag 1 means the message carries the authorization code, and
     * any other flag means the message is error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginEvent(EventBusBean eventBusBean)  {
            if (eventBusBean.getView_name().equals("Login")) {
                if (eventBusBean.getFlag() == 1) {
                        getWxInfo(eventBusBean.getMessage());
                } else {
                    ToastUtils.showShortToast(LoginActivity.this, "登录失败:" + eventBusBean.getMessage());
                }
            }
    }


    /**
     * The base URL comes from the "yungougou.server" system property, or the WeChat API host when
     * that property is unset. The URL carries the app id, secret, code and authorization_code
     * grant type. If any expected key is missing, getString throws, and the catch hides the dialog
     * and shows the failure toast.
     */
    private void getWxInfo(String code){
        httpRequestModel.onWechatGetHttpOkGo(this, System.getProperty("yungougou.server", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid="+
                Constants.APP_ID+"&secret="+Constants.SECRET+"&code="+code+"&grant_type=authorization_code",
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject object=new JSONObject(body);
                            unionid=object.getString("unionid");
                            openid=object.getString("openid");
                            // The unionid is cached as "wx_id" before the chained call, so it is
                            // kept even if the profile step later fails.
                            SharedPreferences.Editor editor=CacheData.getLoadCache(LoginActivity.this).edit();
                            editor.putString("wx_id",unionid);
                            editor.apply();
                            getWxMineInfo(object.getString("access_token"),object.getString("openid"));
                        }catch (Exception e){
                            e.printStackTrace();
                            dimissDialog();
                            ToastUtils.showShortToast(LoginActivity.this,"登录失败");
                        }
                    }

                    @Override
                    public void onError(String body) {
                        dimissDialog();
                        ToastUtils.showShortToast(LoginActivity.this,"登录失败");
                    }
                });
    }

    /**
     * Second step of the chain: it uses the access token and openid from getWxInfo and continues
     * to wechatLogin only if the profile parses fully.
     */
    private void getWxMineInfo(String access_token,String openid){
        httpRequestModel.onWechatGetHttpOkGo(this, System.getProperty("yungougou.server", "https://api.weixin.qq.com") + "/sns/userinfo?access_token="+access_token+"&openid="+openid,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        Log.d("WxMineInfo",body);
                        try {
                            JSONObject object=new JSONObject(body);
                            nikeName=object.getString("nickname");
                            imageUrl=object.getString("headimgurl");
                            // An empty avatar is replaced with a fixed default image address, so
                            // wx_img and the posted headimgurl are never empty.
                            if(TextUtils.isEmpty(imageUrl)){
                                imageUrl="http://hbimg.b0.upaiyun.com/69ad7a731f43d4b8729f1a2fbe65c43801ca0f033250-EV1vMf_fw658";
                            }
                            // getInt throws when "sex" is absent, which sends the whole login into
                            // the failure branch.
                            sex=object.getInt("sex");
                            SharedPreferences.Editor editor=CacheData.getLoadCache(LoginActivity.this).edit();
                            editor.putString("wx_name",nikeName);
                            editor.putString("wx_img",imageUrl);
                            editor.apply();
                            wechatLogin();
                        }catch (Exception e){
                            dimissDialog();
                            e.printStackTrace();
                            ToastUtils.showShortToast(LoginActivity.this,"登录失败");
                        }
                    }

                    @Override
                    public void onError(String body) {
                        dimissDialog();
                        ToastUtils.showShortToast(LoginActivity.this,"登录失败");
                    }
                });
    }

    private void wechatLogin(){
        // LinkedHashMap keeps the posted parameters in insertion order; "type" set to "wechat"
        // tells the shared login endpoint which kind of login this is.
        Map params = new LinkedHashMap<>();
        params.put("unionid",unionid);
        params.put("openid",openid);
        params.put("headimgurl",imageUrl);
        params.put("nickname",nikeName);
        params.put("type","wechat");
        HttpRequest.INSTANCE.BeginPost(UrlBean.INSTANCE.getLOGIN(), params, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    // Only a code equal to Code.CODE_OK counts as success; any other code
                    // broadcasts login_state with flag 0 and shows the server's message.
                    if(object.getInt("code")==Code.CODE_OK.getValue()){
                        // org.json getString returns a nested object's text, so re-parsing "data"
                        // works whether the server sends it as an object or as JSON text.
                        JSONObject obj=new JSONObject(object.getString("data"));
                        SharedPreferences.Editor editor=CacheData.getLoadCache(LoginActivity.this).edit();
                        editor.putString("token",obj.optString("access_token"));
                        editor.putString("tag",obj.optString("tag"));
                        editor.putString("systemDeduct",obj.optString("systemDeduct"));
                        editor.putString("commissionRate",obj.optString("commissionRate"));
                        editor.putString("nextCommissionRate",obj.optString("nextCommissionRate"));
                        editor.putString("group_tag",obj.optString("group_tag"));
                        editor.putString("phone",obj.optString("phone"));
                        JSONObject ob=new JSONObject(obj.getString("user"));
                        // A user with no phone gets bind_phone and bind_inviter set to 0 and is
                        // sent to RegisterActivity with flag 1; a phone plus an inviter_id stores
                        // both and opens MainActivity.
                        if(EmptyUtils.isEmpty(ob.optString("phone"))){
                            editor.putInt("bind_phone",0);
                            editor.putInt("bind_inviter",0);
                            editor.apply();
                            startActivity(new Intent(LoginActivity.this,RegisterActivity.class).putExtra("flag",1));
                        }else {
                            editor.putInt("bind_phone",1);
                            editor.putString("phone",ob.optString("phone"));
                            if(EmptyUtils.isEmpty(ob.optString("inviter_id"))){
                                editor.putInt("bind_inviter",0);
                                editor.apply();
                            }else {
                                editor.putInt("bind_inviter",1);
                                editor.putString("inviter",ob.optString("inviter_id"));
                                editor.apply();
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                                // removes the screens stacked above it.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            }

                        }
                        finish();
                        // Flag 1 on "login_state" tells subscribers the login succeeded; it is
                        // posted only on the CODE_OK path.
                        EventBus.getDefault().post(new EventBusModel(null, 1, null, "login_state", null));
                    }else {
                        EventBus.getDefault().post(new EventBusModel(null, 0, null, "login_state", null));
                        ToastUtils.showShortToast(LoginActivity.this,object.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showShortToast(LoginActivity.this,"数据异常");
                }
            }

            @Override
            public void onFailed() {
                dimissDialog();
                ToastUtils.showLongToast(getBaseContext(), getString(R.string.net_request_failed));
            }
        }, false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister matches the register in onInit, and cancelTag drops pending OkGo requests
        // so their callbacks do not touch a destroyed screen.
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void setStatusBarColor(int color) {

    }

    @Override
    protected void onInit() {
        // Registration with EventBus comes last, so auth results are delivered only after the
        // dialog and views exist.
        loginActivity=this;
        createDialog();
        inView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_login_home;
    }
}
