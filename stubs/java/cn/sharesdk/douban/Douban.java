// Stand-in for ShareSDK's Douban platform (no registry serves it): only its name, for ShareSDK.getPlatform.
package cn.sharesdk.douban;

public class Douban {

    public static final String NAME = "Douban";
}
