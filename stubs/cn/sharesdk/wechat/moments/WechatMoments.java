// Stand-in for ShareSDK's WeChat-Moments platform (cn.sharesdk, not rebuilt): its name only.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
