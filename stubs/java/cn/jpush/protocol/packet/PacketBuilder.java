// Stand-in for JPush's internal packet builder (not served anywhere), for the vendored TypedRecord.
package cn.jpush.protocol.packet;

public final class PacketBuilder {

    private PacketHead head;
    private PacketBody body;

    public PacketBuilder setHead(PacketHead head) {
        this.head = head;
        return this;
    }

    public PacketBuilder setBody(PacketBody body) {
        this.body = body;
        return this;
    }

    public Packet build() {
        return new Packet(head, body);
    }
}
