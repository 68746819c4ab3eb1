package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Membership dialog; the code only declares a field of this type.
 */
public class Vipdialog extends Dialog {

    public Vipdialog(Context context) {
        super(context);
    }
}
