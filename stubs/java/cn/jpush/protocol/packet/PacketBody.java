// Stand-in for JPush's internal packet body (not served anywhere), for the vendored TypedRecord: an optional
// extension and at most one message per type number. In bytes: has-extension, then each message's type
// number, then -1.
package cn.jpush.protocol.packet;

import com.google.protobuf.jpush.InvalidProtocolBufferException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps only which message types are present, not their contents. writeTo writes a has-extension
 * flag, then the type numbers, then -1. readFrom makes each message as a new empty instance of its
 * Type<n>Message class, so any fields set before writing are lost. A protobuf message's bytes
 * would carry its field values.
 */
public final class PacketBody {

    final PacketExtension extension;
    /** 下标是消息的类型号 */
    final Object[] messages;

    PacketBody(PacketExtension extension, Object[] messages) {
        this.extension = extension;
        this.messages = messages;
    }

    public static PacketBodyBuilder newBuilder() {
        return new PacketBodyBuilder();
    }

    public PacketExtension getExtension() {
        return extension;
    }

    public Type1Message getType1Message() {
        return (Type1Message) messages[1];
    }

    public Type2Message getType2Message() {
        return (Type2Message) messages[2];
    }

    public Type3Message getType3Message() {
        return (Type3Message) messages[3];
    }

    public Type4Message getType4Message() {
        return (Type4Message) messages[4];
    }

    public Type5Message getType5Message() {
        return (Type5Message) messages[5];
    }

    public Type6Message getType6Message() {
        return (Type6Message) messages[6];
    }

    public Type7Message getType7Message() {
        return (Type7Message) messages[7];
    }

    public Type8Message getType8Message() {
        return (Type8Message) messages[8];
    }

    public Type9Message getType9Message() {
        return (Type9Message) messages[9];
    }

    public Type10Message getType10Message() {
        return (Type10Message) messages[10];
    }

    public Type11Message getType11Message() {
        return (Type11Message) messages[11];
    }

    public Type12Message getType12Message() {
        return (Type12Message) messages[12];
    }

    public Type13Message getType13Message() {
        return (Type13Message) messages[13];
    }

    public Type14Message getType14Message() {
        return (Type14Message) messages[14];
    }

    public Type15Message getType15Message() {
        return (Type15Message) messages[15];
    }

    public Type16Message getType16Message() {
        return (Type16Message) messages[16];
    }

    public Type18Message getType18Message() {
        return (Type18Message) messages[18];
    }

    public Type19Message getType19Message() {
        return (Type19Message) messages[19];
    }

    public Type23Message getType23Message() {
        return (Type23Message) messages[23];
    }

    public Type31Message getType31Message() {
        return (Type31Message) messages[31];
    }

    public Type32Message getType32Message() {
        return (Type32Message) messages[32];
    }

    public Type33Message getType33Message() {
        return (Type33Message) messages[33];
    }

    public Type34Message getType34Message() {
        return (Type34Message) messages[34];
    }

    public Type35Message getType35Message() {
        return (Type35Message) messages[35];
    }

    public Type36Message getType36Message() {
        return (Type36Message) messages[36];
    }

    void writeTo(DataOutputStream out) throws IOException {
        out.writeBoolean(extension != null);
        for (int type = 0; type < messages.length; type++) {
            if (messages[type] != null) {
                out.writeInt(type);
            }
        }
        out.writeInt(-1);
    }

    static PacketBody readFrom(DataInputStream in) throws IOException {
        PacketExtension extension = in.readBoolean() ? new PacketExtension() : null;
        Object[] messages = new Object[PacketBodyBuilder.TYPE_COUNT];
        for (int type = in.readInt(); type != -1; type = in.readInt()) {
            try {
                messages[type] = Class.forName(PacketBody.class.getPackage().getName() + ".Type" + type + "Message")
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new InvalidProtocolBufferException("unknown message type " + type);
            }
        }
        return new PacketBody(extension, messages);
    }
}
