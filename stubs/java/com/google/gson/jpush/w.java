// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a JSON tree
// element wrapping real Gson's JsonElement (final classes there, so wrapped); t array, z object, ac
// primitive, y null.
package com.google.gson.jpush;

import com.google.gson.JsonElement;

public abstract class w {

    public final JsonElement element;

    w(JsonElement element) {
        this.element = element;
    }

    public static w of(JsonElement element) {
        if (element.isJsonArray()) {
            return new t(element);
        } else if (element.isJsonObject()) {
            return new z(element);
        } else if (element.isJsonPrimitive()) {
            return new ac(element);
        }
        return new y(element);
    }

    /** getAsJsonPrimitive */
    public ac j() {
        return new ac(element.getAsJsonPrimitive());
    }
}
