// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a JSON primitive,
// handing on to real Gson's JsonPrimitive (k isNumber, b getAsNumber, a isBoolean, g getAsBoolean,
// l isString, c getAsString).
package com.google.gson.jpush;

import com.google.gson.JsonElement;

public final class ac extends w {

    ac(JsonElement element) {
        super(element);
    }

    public boolean k() {
        return element.getAsJsonPrimitive().isNumber();
    }

    public Number b() {
        return element.getAsNumber();
    }

    public boolean a() {
        return element.getAsJsonPrimitive().isBoolean();
    }

    public boolean g() {
        return element.getAsBoolean();
    }

    public boolean l() {
        return element.getAsJsonPrimitive().isString();
    }

    public String c() {
        return element.getAsString();
    }
}
