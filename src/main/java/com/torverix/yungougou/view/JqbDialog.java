package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torverix.yungougou.R;

/**
 * Offers what to do with text found on the clipboard: search it, convert it to a token, or
 * cancel. Each button does nothing until its listener is set.
 */
public class JqbDialog extends Dialog {

    public JqbDialog(Context context, String content) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_jqb);
        ((TextView) findViewById(R.id.tv_jqb_content)).setText(content);
    }

    public void settTbDialog(View.OnClickListener listener) {
        findViewById(R.id.tv_jqb_search).setOnClickListener(listener);
    }

    public void setSwapLink(View.OnClickListener listener) {
        findViewById(R.id.tv_jqb_swap).setOnClickListener(listener);
    }

    public void setCancel(View.OnClickListener listener) {
        findViewById(R.id.tv_jqb_cancel).setOnClickListener(listener);
    }
}
