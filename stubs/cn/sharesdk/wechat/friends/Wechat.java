// Stand-in for ShareSDK's WeChat-chat platform (cn.sharesdk, not rebuilt): its name only.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
