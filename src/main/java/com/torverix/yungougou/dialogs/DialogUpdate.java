package com.torverix.yungougou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torverix.yungougou.R;

/**
 * Offers a new version. Confirm tells the listener BTN_CONFIRM, which starts the download, and
 * turns the dialog into a progress bar fed by setProgress; cancel closes it and tells BTN_CANCEL.
 */
public class DialogUpdate extends Dialog {

    public enum EBtnName {
        BTN_CONFIRM, BTN_CANCEL
    }

    public interface IOnBtnClickListener {
        void onClick(EBtnName eBtnName);
    }

    private TextView tvTitle, tvContent, tvConfirm, tvProgress;
    private ProgressBar pbProgress;
    private IOnBtnClickListener mListener;

    public DialogUpdate(Context context) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_update);
        setCancelable(false);
        tvTitle = findViewById(R.id.tv_update_title);
        tvContent = findViewById(R.id.tv_update_content);
        tvConfirm = findViewById(R.id.tv_update_confirm);
        tvProgress = findViewById(R.id.tv_update_progress);
        pbProgress = findViewById(R.id.pb_update);
        tvConfirm.setOnClickListener(v -> {
            tvConfirm.setEnabled(false);
            tvConfirm.setText("下载中...");
            pbProgress.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
            if (mListener != null) mListener.onClick(EBtnName.BTN_CONFIRM);
        });
        findViewById(R.id.tv_update_cancel).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) mListener.onClick(EBtnName.BTN_CANCEL);
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOnClickListener(IOnBtnClickListener listener) {
        mListener = listener;
    }

    /**
     * progress is 0..100. The download may report from a worker thread, so the views are updated
     * on the main thread.
     */
    public void setProgress(int progress) {
        tvProgress.post(() -> {
            pbProgress.setProgress(progress);
            tvProgress.setText(progress + "%");
        });
    }
}
