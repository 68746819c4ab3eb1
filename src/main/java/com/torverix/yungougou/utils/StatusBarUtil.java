package com.torverix.yungougou.utils;

import android.content.Context;

/**
 * Status bar measures.
 */
public class StatusBarUtil {

    /**
     * The status bar height in px (24 dp when the system does not say).
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return Math.round(24 * context.getResources().getDisplayMetrics().density);
    }
}
