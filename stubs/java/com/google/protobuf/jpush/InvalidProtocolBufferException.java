// Stand-in for JPush's shaded protobuf InvalidProtocolBufferException (not served anywhere), for the
// vendored TypedRecord: bytes that are not a packet.
package com.google.protobuf.jpush;

import java.io.IOException;

public class InvalidProtocolBufferException extends IOException {

    public InvalidProtocolBufferException(String message) {
        super(message);
    }
}
