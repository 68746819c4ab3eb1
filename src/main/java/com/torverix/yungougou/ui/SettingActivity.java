/*
 * Shows the account settings screen and handles its three actions: going back, clearing caches and
 * logging out. onInit builds the loading dialog and then fills the labels from the stored
 * preferences and from the launching Intent's extras. Clearing runs Glide's disk-cache wipe
 * alongside CacheUtil.clearAllCache. Logout asks for confirmation, calls the logout URL with the
 * stored token, and on success wipes the login flags and returns to MainActivity. onDestroy stops
 * a still-running clear thread and cancels OkGo requests tagged with this activity.
 */
package com.torverix.yungougou.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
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
import com.torverix.yungougou.utils.CacheUtil;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.CommomDialog;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private TextView tv_tuijianren, tv_cache_size, tv_inviter, tv_phone, tv_time;
    /**
     * Holds the background thread started by clearImageDiskCache, so onDestroy can interrupt it if
     * it is still running.
     */
    private Thread clearThread;

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    private void inView() {
        findViewById(R.id.rl_left).setOnClickListener(this);
        findViewById(R.id.rl_cache).setOnClickListener(this);
        findViewById(R.id.tv_out_app).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title_name);
        tv_title.setText("设置");
        tv_tuijianren = findViewById(R.id.tv_tuijianren);
        tv_cache_size = findViewById(R.id.tv_cache_size);
        tv_inviter = findViewById(R.id.tv_inviter);
        tv_phone = findViewById(R.id.tv_phone);
        tv_time = findViewById(R.id.tv_time);
        // A stored bind_phone of 0, or no value at all, shows the unbound label; any other value
        // shows the stored phone.
        if (CacheData.getLoadCache(this).getInt("bind_phone", 0) == 0) {
            tv_phone.setText("未绑定");
        } else {
            tv_phone.setText(CacheData.getLoadCache(this).getString("phone", ""));
        }
        tv_inviter.setText(getIntent().getStringExtra("invit"));
        tv_time.setText(getIntent().getStringExtra("createAt"));
        // The inviter extra is read twice. A null or empty value falls back to the unbound label.
        tv_tuijianren.setText(EmptyUtils.isEmpty(getIntent().getStringExtra("inviter_name")) ? "未绑定" : getIntent().getStringExtra("inviter_name"));
        // getTotalCacheSize may throw. The exception is only logged, so the label keeps its layout
        // text.
        try {
            tv_cache_size.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                finish();
                break;
            case R.id.rl_cache:
                clearImageDiskCache();
                CacheUtil.clearAllCache(this, new CacheUtil.ShowClearResultListener() {
                    @Override
                    public void Clear(boolean isFinish) {
                        if (isFinish) {
                            ToastUtils.showShortToast(SettingActivity.this, "Clear Finish");
                            // The label is set to a fixed zero value instead of being measured
                            // again after the clear.
                            tv_cache_size.setText("0.0M");
                        }
                    }
                });
                break;
            case R.id.tv_out_app:
                CommomDialog commomDialog = new CommomDialog(this, R.style.ShowDialog, "确定退出登录 ?", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            outApp();
                        }
                    }
                }).setTitle("提示");
                commomDialog.show();
                break;
        }
    }

    private void clearImageDiskCache() {
        try {
            // Glide's clearDiskCache must not run on the main thread, so a click (which arrives on
            // the main thread) moves it to a new thread. Any other caller runs it directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                clearThread = new Thread() {
                    @Override
                    public void run() {
                        Glide.get(SettingActivity.this).clearDiskCache();
                    }
                };

                clearThread.start();
            } else {
                Glide.get(this).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clearThread != null && clearThread.isAlive()) {
            clearThread.interrupt();
        }
        // Cancels any OkGo requests registered under this activity as their tag, so their
        // callbacks do not reach a finished screen.
        OkGo.getInstance().cancelTag(this);

    }


    @Override
    protected void onInit() {
        // Creates the dialog before the views are bound, so it exists before any click can reach
        // outApp's showDialog.
        createDialog();
        inView();
    }

    private void outApp() {
        showDialog();
        // The token goes in the query string. If none is stored, an empty token is sent.
        httpRequestModel.onGetHttpOkGo(this, UrlBean.INSTANCE.getOUT_APP() + "?token=" + CacheData.getLoadCache(this).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a code equal to CODE_OK clears the session. Any other code shows the
                    // server's message and keeps the user logged in.
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        SharedPreferences.Editor editor = CacheData.getLoadCache(SettingActivity.this).edit();
                        editor.putString("token", "");
                        editor.putString("tag", "");
                        editor.putInt("set_tag", 0);
                        editor.putInt("bind_phone", 0);
                        editor.putInt("bind_inviter", 0);
                        editor.apply();
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes
                        // the activities above it, so going back cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(SettingActivity.this, jsonObject.getString("message"));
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

    @Override
    protected int onGetResId() {
        return R.layout.activity_setting;
    }
}
