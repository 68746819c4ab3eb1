package com.torverix.yungougou.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.torverix.yungougou.R;

/**
 * A spinner with "加载中..." shown while a request runs; the theme decides whether it floats or
 * covers the screen.
 */
public class XProgressDialog extends Dialog {

    public XProgressDialog(Context context) {
        this(context, R.style.ShowDialog);
    }

    public XProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
    }
}
