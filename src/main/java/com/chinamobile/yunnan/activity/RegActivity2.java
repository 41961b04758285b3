package com.chinamobile.yunnan.activity;

import com.welretra.comm.activity.RegActivity;

/**
 * 注册 (LoginActivity 带 login=1 打开), 与 RegActivity 是同一个页面
 */
public class RegActivity2 extends RegActivity {
}
