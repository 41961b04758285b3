// Stand-in for the JsBridge library (no registry serves it): receives the page's answer to a message the app sent.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
