package com.torverix.yungougou.utils;

/**
 * Phone number check.
 */
public class PhoneAndEmile {

    /**
     * True for an 11-digit mainland mobile number (1, then 3-9, then 9 digits).
     */
    public static boolean judgePhoneNums(String phone) {
        return phone != null && phone.trim().matches("1[3-9]\\d{9}");
    }
}
