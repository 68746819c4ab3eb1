package com.torverix.yungougou.utils

import android.content.Context

object AccountUtil {

    //佣金计算公式： final_price*收益比例 = 默认买方利益
    fun getCommission(cxt: Context, finalPrice: String, commissionRate: String): String? {
        try {
            val preferences = CacheData.getLoadCache(cxt)
            // A missing key falls back to "0.00". A stored null throws here, and the catch below
            // turns that into a null result.
            val systemDeduct = (preferences.getString("systemDeduct", "0.00") ?: throw NullPointerException()).toFloat()//系统抽成 %
            val rate = (preferences.getString("commissionRate", "0.00") ?: throw NullPointerException()).toFloat()
            // Thousands separators are stripped before parsing, so "1,299.50" becomes 1299.5.
            val price = finalPrice.replace(",", "").toFloat()
            // The item's commissionRate argument gives its commission, of which the user gets the
            // cached "commissionRate". The result always has two decimals.
            return String.format("%.2f", (1 - systemDeduct / 100.0f) * (price * commissionRate.toFloat() / 100.0f) * rate / 100.0f)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached on any parse or lookup failure, so callers must handle null.
        return null
    }

    fun hasToken(cxt: Context): Boolean {
        // True only when a token exists and is non-empty.
        return CacheData.getToken(cxt) != null && CacheData.getToken(cxt).isNotEmpty()
    }

    fun getCommissionRate(cxt: Context): String? {
        val preferences = CacheData.getLoadCache(cxt)
        // Returns "0.00" when no rate has been cached yet.
        return preferences.getString("commissionRate", "0.00")
    }
}
