// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: the token kinds
// of real Gson's JsonToken, in its order (a = BEGIN_ARRAY … i = NULL, j = END_DOCUMENT).
package com.google.gson.jpush.b;

public enum c {
    a, b, c, d, e, f, g, h, i, j
}
