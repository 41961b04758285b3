// Stand-in for ShareSDK's Wechat platform (no registry serves it): only its name, for ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
