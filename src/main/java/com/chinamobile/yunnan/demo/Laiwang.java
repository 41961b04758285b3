package com.chinamobile.yunnan.demo;

import cn.sharesdk.framework.Platform;

/**
 * 来往分享平台 (ShareSDK 的自定义平台), 店铺页销毁时注销
 */
public class Laiwang extends Platform {
}
