package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torverix.yungougou.R;

/**
 * More ways to log in: phone login, forgotten password, cancel. Each does nothing until its
 * listener is set.
 */
public class LoginMoreDialogShow extends Dialog {

    public LoginMoreDialogShow(Context context) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_login_more);
    }

    public void setPhoneDialog(View.OnClickListener listener) {
        findViewById(R.id.tv_login_phone).setOnClickListener(listener);
    }

    public void setPasswordDialog(View.OnClickListener listener) {
        findViewById(R.id.tv_login_password).setOnClickListener(listener);
    }

    public void setCancelDialog(View.OnClickListener listener) {
        findViewById(R.id.tv_login_cancel).setOnClickListener(listener);
    }
}
