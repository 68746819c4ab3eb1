package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.torverix.yungougou.R;

/**
 * Tells the user the early-rise punch succeeded; an empty message shows the default line.
 */
public class EarlySuccessDialog extends Dialog {

    public EarlySuccessDialog(Context context, String message) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_early_result);
        ((TextView) findViewById(R.id.tv_early_title)).setText("打卡成功");
        ((TextView) findViewById(R.id.tv_early_msg)).setText(TextUtils.isEmpty(message) ? "恭喜你，今日早起打卡成功！" : message);
        findViewById(R.id.tv_early_ok).setOnClickListener(v -> dismiss());
    }
}
