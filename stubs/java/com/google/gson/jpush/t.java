// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a JSON array element.
package com.google.gson.jpush;

import com.google.gson.JsonElement;

public final class t extends w {

    t(JsonElement element) {
        super(element);
    }
}
