/*
 * Holds static strings for a WeChat app id and secret and a JD SDK app key and secret, readable
 * from anywhere in the app.
 */
package com.torverix.yungougou.wxapi;

public class Constants {
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String SECRET = "YOUR_WECHAT_APP_SECRET";
    public static String JDSDK_APPKEY ="YOUR_JDSDK_APPKEY";
    public static String JDSDK_SECRET = "YOUR_JDSDK_SECRET";
}
