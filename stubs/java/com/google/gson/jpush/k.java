// Stand-in for JPush's shaded Gson object (not served anywhere), for the vendored internal.a.m_2, which only
// passes it on to internal.a.y.
package com.google.gson.jpush;

public final class k {
}
