// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a JSON object element.
package com.google.gson.jpush;

import com.google.gson.JsonElement;

public final class z extends w {

    z(JsonElement element) {
        super(element);
    }
}
