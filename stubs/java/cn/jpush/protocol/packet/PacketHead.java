// Stand-in for JPush's internal packet head (not served anywhere), for the vendored TypedRecord: type,
// version, timestamp and an optional name. In bytes: int, int, long, has-name, name as UTF.
package cn.jpush.protocol.packet;

import com.google.protobuf.jpush.ByteString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketHead {

    final int type;
    final int version;
    final long timestamp;
    final ByteString name;

    PacketHead(int type, int version, long timestamp, ByteString name) {
        this.type = type;
        this.version = version;
        this.timestamp = timestamp;
        this.name = name;
    }

    public static PacketHeadBuilder newBuilder() {
        return new PacketHeadBuilder();
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** 没有名字时为 null */
    public ByteString getName() {
        return name;
    }

    void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeInt(version);
        out.writeLong(timestamp);
        out.writeBoolean(name != null);
        if (name != null) {
            out.writeUTF(name.toStringUtf8());
        }
    }

    static PacketHead readFrom(DataInputStream in) throws IOException {
        int type = in.readInt();
        int version = in.readInt();
        long timestamp = in.readLong();
        ByteString name = in.readBoolean() ? ByteString.copyFromUtf8(in.readUTF()) : null;
        return new PacketHead(type, version, timestamp, name);
    }
}
