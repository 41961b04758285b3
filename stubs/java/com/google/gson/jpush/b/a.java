// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: hands on to real
// Gson's JsonReader (f peek, j nextNull, a/b begin/endArray, c/d begin/endObject, e hasNext), its
// IOExceptions turned into Gson's JsonIOException.
package com.google.gson.jpush.b;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class a {

    public final JsonReader reader;

    public a(JsonReader reader) {
        this.reader = reader;
    }

    public c f() {
        try {
            return c.values()[reader.peek().ordinal()];
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public void j() {
        try {
            reader.nextNull();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public void a() {
        try {
            reader.beginArray();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public void b() {
        try {
            reader.endArray();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public void c() {
        try {
            reader.beginObject();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public void d() {
        try {
            reader.endObject();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public boolean e() {
        try {
            return reader.hasNext();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
