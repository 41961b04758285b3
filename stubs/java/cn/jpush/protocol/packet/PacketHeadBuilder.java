// Stand-in for JPush's internal packet head builder (not served anywhere), for the vendored TypedRecord.
package cn.jpush.protocol.packet;

import com.google.protobuf.jpush.ByteString;

public final class PacketHeadBuilder {

    private int type;
    private int version;
    private long timestamp;
    private ByteString name;

    public PacketHeadBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public PacketHeadBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    public PacketHeadBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public PacketHeadBuilder setName(ByteString name) {
        this.name = name;
        return this;
    }

    public PacketHead build() {
        return new PacketHead(type, version, timestamp, name);
    }
}
