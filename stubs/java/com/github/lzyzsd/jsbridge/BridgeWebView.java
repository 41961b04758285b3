// Stand-in for the JsBridge library's BridgeWebView as this app customised it (no registry serves it): a
// WebView that implements the app's LvUJsBridge. registJsBridge() exposes window.LvUJsBridge to the page;
// send(data, callback) calls the page's window.onLvUJsBridgeMessage(data, callbackId), and the page answers
// with LvUJsBridge.callBack(callbackId, data), which reaches the callback on the main thread.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView implements LvUJsBridge {

    private final Map<String, CallBackFunction> mCallbacks = new HashMap<String, CallBackFunction>();
    private int mNextCallbackId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registJsBridge() {
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callBack(final String callbackId, final String data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        CallBackFunction callback = mCallbacks.remove(callbackId);
                        if (callback != null) {
                            callback.onCallBack(data);
                        }
                    }
                });
            }
        }, "LvUJsBridge");
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        String callbackId = "";
        if (responseCallback != null) {
            callbackId = "cb_" + (++mNextCallbackId);
            mCallbacks.put(callbackId, responseCallback);
        }
        loadUrl("javascript:window.onLvUJsBridgeMessage && window.onLvUJsBridgeMessage(" + JSONObject.quote(data) + ","
                + JSONObject.quote(callbackId) + ")");
    }
}
