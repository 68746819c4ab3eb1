package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torverix.yungougou.R;

/**
 * Share sheet: WeChat, Moments, save picture and cancel. The save entry shows only once a save
 * listener is set; cancel closes the sheet unless a cancel listener is set. flag is kept for the
 * callers' signature.
 */
public class ShareDialogShow extends Dialog {

    private View.OnClickListener mCancelListener;

    public ShareDialogShow(Context context, int flag) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_share_sheet);
        findViewById(R.id.tv_share_save).setVisibility(View.GONE);
        findViewById(R.id.tv_share_cancel).setOnClickListener(v -> {
            if (mCancelListener != null) mCancelListener.onClick(v);
            else dismiss();
        });
    }

    public void setWechatDialog(View.OnClickListener listener) {
        findViewById(R.id.tv_share_wechat).setOnClickListener(listener);
    }

    public void setWechatFriendDialog(View.OnClickListener listener) {
        findViewById(R.id.tv_share_moments).setOnClickListener(listener);
    }

    public void setSaveDialog(View.OnClickListener listener) {
        View save = findViewById(R.id.tv_share_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(listener);
    }

    public void setCancel(View.OnClickListener listener) {
        mCancelListener = listener;
    }
}
