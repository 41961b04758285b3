// Stand-in for JPush's internal packet (not served anywhere), for the vendored TypedRecord: a head and a
// body, written by toByteArray and read back by parseFrom.
package cn.jpush.protocol.packet;

import com.google.protobuf.jpush.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the head and then the body, and parseFrom reads them back in that order; any other
 * IOException while reading, such as too few bytes, becomes InvalidProtocolBufferException.
 */
public final class Packet {

    private final PacketHead head;
    private final PacketBody body;

    Packet(PacketHead head, PacketBody body) {
        this.head = head;
        this.body = body;
    }

    public static PacketBuilder newBuilder() {
        return new PacketBuilder();
    }

    public static Packet parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            return new Packet(PacketHead.readFrom(in), PacketBody.readFrom(in));
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException("truncated packet: " + e);
        }
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            head.writeTo(out);
            body.writeTo(out);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public PacketHead getHead() {
        return head;
    }

    public PacketBody getBody() {
        return body;
    }
}
