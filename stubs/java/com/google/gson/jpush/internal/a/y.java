// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored m_2: wraps the adapter of a map's
// keys or values and hands reading and writing on to it.
package com.google.gson.jpush.internal.a;

import java.io.IOException;
import java.lang.reflect.Type;

final class y<T> extends com.google.gson.jpush.al<T> {

    private final com.google.gson.jpush.al<T> delegate;

    y(com.google.gson.jpush.k context, com.google.gson.jpush.al<T> delegate, Type type) {
        this.delegate = delegate;
    }

    @Override
    public T a(com.google.gson.jpush.b.a reader) {
        return delegate.a(reader);
    }

    @Override
    public void a(com.google.gson.jpush.b.d writer, T value) throws IOException {
        delegate.a(writer, value);
    }
}
