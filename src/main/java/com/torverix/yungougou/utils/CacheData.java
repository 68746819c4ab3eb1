package com.torverix.yungougou.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.math.BigDecimal;

/**
 * The app's stored state (token, user and binding flags, rates, ...) in one SharedPreferences
 * file, plus the clipboard helpers.
 */
public class CacheData {

    private static final String CACHE_NAME = "yungougou_cache";

    public static SharedPreferences getLoadCache(Context context) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored login token, "" when logged out.
     */
    public static String getToken(Context context) {
        return getLoadCache(context).getString("token", "");
    }

    public static boolean isLogin(Context context) {
        return !getToken(context).isEmpty();
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getLoadCache(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The value stored by putValue under key, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Context context, String key, Class<T> type) {
        SharedPreferences cache = getLoadCache(context);
        if (!cache.contains(key)) {
            return null;
        }
        Object value = cache.getAll().get(key);
        if (type == String.class && value != null) {
            return (T) value.toString();
        }
        return type.isInstance(value) ? (T) value : null;
    }

    public static void copyContent(Context context, String content) {
        copyContent(context, content, true);
    }

    /**
     * Puts content on the clipboard; showToast tells the user it was copied.
     */
    public static void copyContent(Context context, String content, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
        if (showToast) {
            ToastUtils.showShortToast(context, "复制成功");
        }
    }

    /**
     * The text on the clipboard, "" when it holds none.
     */
    public static String getKeyboardContent(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /**
     * Drops trailing zeros of a decimal: "12.50" gives "12.5", "12.00" gives "12". Text that is
     * no number comes back as it is.
     */
    public static String deleteZeor(String number) {
        if (number == null) {
            return null;
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static boolean checkHasInstalledApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
