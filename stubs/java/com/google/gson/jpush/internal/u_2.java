// Stand-in for JPush's shaded Gson (not served anywhere), for the vendored internal.a.m_2: a(reader) reads
// the next object name as a value, handing on to real Gson's JsonReaderInternalAccess.
package com.google.gson.jpush.internal;

import com.google.gson.JsonIOException;
import com.google.gson.internal.JsonReaderInternalAccess;

import java.io.IOException;

public class u_2 {

    public static final u_2 a_4 = new u_2();

    public void a(com.google.gson.jpush.b.a reader) {
        try {
            JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader.reader);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
