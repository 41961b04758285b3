// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a JSON null element.
package com.google.gson.jpush;

import com.google.gson.JsonElement;

public final class y extends w {

    y(JsonElement element) {
        super(element);
    }
}
