package com.torverix.yungougou.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification permission state.
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
