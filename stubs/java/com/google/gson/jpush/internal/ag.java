// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: writes a JSON tree
// element, handing on to real Gson's Streams.write.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Streams;

import java.io.IOException;

public final class ag {

    public static void a(com.google.gson.jpush.w element, com.google.gson.jpush.b.d writer) throws IOException {
        Streams.write(element.element, writer.writer);
    }
}
