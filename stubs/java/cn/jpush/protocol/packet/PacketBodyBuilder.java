// Stand-in for JPush's internal packet body builder (not served anywhere), for the vendored TypedRecord.
package cn.jpush.protocol.packet;

public final class PacketBodyBuilder {

    static final int TYPE_COUNT = 37;

    private PacketExtension extension;
    private final Object[] messages = new Object[TYPE_COUNT];

    public PacketBodyBuilder setExtension(PacketExtension extension) {
        this.extension = extension;
        return this;
    }

    public PacketBodyBuilder setType1Message(Type1Message message) {
        messages[1] = message;
        return this;
    }

    public PacketBodyBuilder setType2Message(Type2Message message) {
        messages[2] = message;
        return this;
    }

    public PacketBodyBuilder setType3Message(Type3Message message) {
        messages[3] = message;
        return this;
    }

    public PacketBodyBuilder setType4Message(Type4Message message) {
        messages[4] = message;
        return this;
    }

    public PacketBodyBuilder setType5Message(Type5Message message) {
        messages[5] = message;
        return this;
    }

    public PacketBodyBuilder setType6Message(Type6Message message) {
        messages[6] = message;
        return this;
    }

    public PacketBodyBuilder setType7Message(Type7Message message) {
        messages[7] = message;
        return this;
    }

    public PacketBodyBuilder setType8Message(Type8Message message) {
        messages[8] = message;
        return this;
    }

    public PacketBodyBuilder setType9Message(Type9Message message) {
        messages[9] = message;
        return this;
    }

    public PacketBodyBuilder setType10Message(Type10Message message) {
        messages[10] = message;
        return this;
    }

    public PacketBodyBuilder setType11Message(Type11Message message) {
        messages[11] = message;
        return this;
    }

    public PacketBodyBuilder setType12Message(Type12Message message) {
        messages[12] = message;
        return this;
    }

    public PacketBodyBuilder setType13Message(Type13Message message) {
        messages[13] = message;
        return this;
    }

    public PacketBodyBuilder setType14Message(Type14Message message) {
        messages[14] = message;
        return this;
    }

    public PacketBodyBuilder setType15Message(Type15Message message) {
        messages[15] = message;
        return this;
    }

    public PacketBodyBuilder setType16Message(Type16Message message) {
        messages[16] = message;
        return this;
    }

    public PacketBodyBuilder setType18Message(Type18Message message) {
        messages[18] = message;
        return this;
    }

    public PacketBodyBuilder setType19Message(Type19Message message) {
        messages[19] = message;
        return this;
    }

    public PacketBodyBuilder setType23Message(Type23Message message) {
        messages[23] = message;
        return this;
    }

    public PacketBodyBuilder setType31Message(Type31Message message) {
        messages[31] = message;
        return this;
    }

    public PacketBodyBuilder setType32Message(Type32Message message) {
        messages[32] = message;
        return this;
    }

    public PacketBodyBuilder setType33Message(Type33Message message) {
        messages[33] = message;
        return this;
    }

    public PacketBodyBuilder setType34Message(Type34Message message) {
        messages[34] = message;
        return this;
    }

    public PacketBodyBuilder setType35Message(Type35Message message) {
        messages[35] = message;
        return this;
    }

    public PacketBodyBuilder setType36Message(Type36Message message) {
        messages[36] = message;
        return this;
    }

    public PacketBody build() {
        return new PacketBody(extension, messages.clone());
    }
}
