// Stand-in for JPush's shaded protobuf ByteString (not served anywhere), for the vendored TypedRecord:
// immutable bytes made from and read back as UTF-8 text.
package com.google.protobuf.jpush;

import java.nio.charset.StandardCharsets;

public final class ByteString {

    private final byte[] mBytes;

    private ByteString(byte[] bytes) {
        mBytes = bytes;
    }

    public static ByteString copyFromUtf8(String text) {
        return new ByteString(text.getBytes(StandardCharsets.UTF_8));
    }

    public String toStringUtf8() {
        return new String(mBytes, StandardCharsets.UTF_8);
    }
}
