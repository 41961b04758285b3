// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: hands on to real
// Gson's JsonWriter (f nullValue, d/e begin/endObject, a name, b/c begin/endArray).
package com.google.gson.jpush.b;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class d {

    public final JsonWriter writer;

    public d(JsonWriter writer) {
        this.writer = writer;
    }

    public void f() throws IOException {
        writer.nullValue();
    }

    public void d() throws IOException {
        writer.beginObject();
    }

    public void e() throws IOException {
        writer.endObject();
    }

    public void a(String name) throws IOException {
        writer.name(name);
    }

    public void b() throws IOException {
        writer.beginArray();
    }

    public void c() throws IOException {
        writer.endArray();
    }
}
