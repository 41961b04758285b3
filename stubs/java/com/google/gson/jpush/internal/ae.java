// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: makes a new
// instance (real Gson's ObjectConstructor).
package com.google.gson.jpush.internal;

public interface ae<T> {

    T a();
}
