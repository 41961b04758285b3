// Stand-in for JPush's shaded Gson map adapter factory (not served anywhere), for the vendored m_2: whether
// complex map keys are written as arrays (b_3).
package com.google.gson.jpush.internal.a;

public final class l {

    final boolean b_3;

    public l(boolean complexMapKeySerialization) {
        b_3 = complexMapKeySerialization;
    }
}
