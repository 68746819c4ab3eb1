package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torverix.yungougou.R;

/**
 * Confirm dialog with a title, a message, cancel and confirm. Cancel tells the listener false and
 * closes the dialog; confirm tells it true and leaves closing to the listener.
 */
public class CommomDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context, int theme, String content, OnCloseListener listener) {
        super(context, theme);
        setContentView(R.layout.dialog_commom);
        ((TextView) findViewById(R.id.tv_commom_content)).setText(content);
        findViewById(R.id.tv_commom_cancel).setOnClickListener(v -> {
            if (listener != null) listener.onClick(this, false);
            dismiss();
        });
        findViewById(R.id.tv_commom_confirm).setOnClickListener(v -> {
            if (listener != null) listener.onClick(this, true);
        });
    }

    /**
     * Returns this dialog, so the call can be chained before show().
     */
    public CommomDialog setTitle(String title) {
        ((TextView) findViewById(R.id.tv_commom_title)).setText(title);
        return this;
    }
}
