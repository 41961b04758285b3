// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a type adapter
// (a(reader) reads, a(writer, value) writes, a(value) makes the JSON tree through real Gson's JsonTreeWriter).
package com.google.gson.jpush;

import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;

public abstract class al<T> {

    public abstract T a(com.google.gson.jpush.b.a reader);

    public abstract void a(com.google.gson.jpush.b.d writer, T value) throws IOException;

    public final w a(T value) {
        JsonTreeWriter writer = new JsonTreeWriter();
        try {
            a(new com.google.gson.jpush.b.d(writer), value);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        return w.of(writer.get());
    }
}
