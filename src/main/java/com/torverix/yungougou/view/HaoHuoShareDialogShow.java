package com.torverix.yungougou.view;

import android.content.Context;

/**
 * The share sheet of the circle tabs (WeChat, Moments, save); the same sheet as ShareDialogShow.
 */
public class HaoHuoShareDialogShow extends ShareDialogShow {

    public HaoHuoShareDialogShow(Context context) {
        super(context, 0);
    }
}
