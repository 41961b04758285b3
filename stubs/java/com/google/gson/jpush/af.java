// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: malformed JSON
// (real Gson's JsonSyntaxException is final, so this extends its JsonParseException).
package com.google.gson.jpush;

import com.google.gson.JsonParseException;

public class af extends JsonParseException {

    public af(String message) {
        super(message);
    }
}
