// Stand-in for ShareSDK's WeChat callback activity (cn.sharesdk, not rebuilt): a plain Activity;
// the app's WXEntryActivity does its own handling with the WeChat SDK.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
