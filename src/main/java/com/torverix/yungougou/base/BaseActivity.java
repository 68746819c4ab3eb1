package com.torverix.yungougou.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.torverix.yungougou.runtimepermissions.PermissionsManager;
import com.torverix.yungougou.utils.DialogCreator;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Base of the app's screens: sets the layout from onGetResId(), then calls onGetInstance() and
 * onInit(). Holds one loading dialog (createDialog/showDialog/dimissDialog).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected DecimalFormat decimalFormat;
    private Dialog mLoadingDialog;

    protected abstract int onGetResId();

    protected abstract void onInit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        justPanBottoMenu();
        setContentView(onGetResId());
        setStatusBarColor(Color.WHITE);
        onGetInstance();
        onInit();
    }

    /**
     * Runs after setContentView and before onInit: subclasses look up their views here.
     */
    protected void onGetInstance() {
    }

    public Context getContext() {
        return this;
    }

    /**
     * Keeps the layout in place and pans it when the soft keyboard opens.
     */
    protected void justPanBottoMenu() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= 23 && color == Color.WHITE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Hides the navigation bar (immersive, it comes back on a swipe).
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Two decimals, half up, in decimalFormat.
     */
    protected void NumTwo() {
        decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    protected void createDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogCreator.createLoadingDialog(this, "加载中...");
        }
    }

    protected void showDialog() {
        createDialog();
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dimissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        dimissDialog();
        super.onDestroy();
    }
}
