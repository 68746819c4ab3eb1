package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.torverix.yungougou.R;

/**
 * Tells the user the early-rise punch failed; an empty message shows the default line.
 */
public class EarlyFalseDialog extends Dialog {

    public EarlyFalseDialog(Context context, String message) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_early_result);
        ((TextView) findViewById(R.id.tv_early_title)).setText("打卡失败");
        ((TextView) findViewById(R.id.tv_early_msg)).setText(TextUtils.isEmpty(message) ? "不在打卡时间内或尚未参加挑战" : message);
        findViewById(R.id.tv_early_ok).setOnClickListener(v -> dismiss());
    }
}
