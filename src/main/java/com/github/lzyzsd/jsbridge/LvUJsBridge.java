/*
 * Declares a bridge that sends string data, optionally with a response callback.
 */
package com.github.lzyzsd.jsbridge;

public interface LvUJsBridge {

    public abstract void send(String data);

    public abstract void send(String data, CallBackFunction responseCallback);

}
