package com.torverix.yungougou.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.ui.TKApplication;

/**
 * A non-cancelable spinner with a message. showDialog shows it or changes the message of the one
 * already showing; dismissDialog hides it.
 */
public class LoadingProgress {

    private Context mContext;
    private Dialog mDialog;

    public LoadingProgress(Context context) {
        // A dialog needs an activity's window; callers may hand over a base context instead.
        mContext = context instanceof Activity || TKApplication.getActivity() == null ? context : TKApplication.getActivity();
    }

    public void showDialog(String message) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.ShowDialog);
            mDialog.setContentView(R.layout.dialog_loading);
            mDialog.setCancelable(false);
        }
        ((TextView) mDialog.findViewById(R.id.tv_loading_msg)).setText(message);
        if (!mDialog.isShowing()) mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }
}
