/*
 * Wraps one protobuf Packet as a flat record: a head with type, version, timestamp and an optional
 * UTF-8 name, plus a body whose message field is picked by the type. The byte-array constructor
 * parses a Packet and copies the head fields, the extension and the one body message that matches
 * the type into value. toProto reverses this, building a head and a body with that same message
 * set. Both directions use the same type-to-message table, so a type added to one switch must also
 * be added to the other for a record to survive a round trip. Text for toString and for the
 * unknown-type notices comes from a string table built once in the static initializer.
 */
package cn.jpush.cache.page;

import cn.jpush.cache.core.log.Logger;
import cn.jpush.protocol.packet.Packet;
import cn.jpush.protocol.packet.PacketBody;
import cn.jpush.protocol.packet.PacketBodyBuilder;
import cn.jpush.protocol.packet.PacketBuilder;
import cn.jpush.protocol.packet.PacketExtension;
import cn.jpush.protocol.packet.PacketHead;
import cn.jpush.protocol.packet.PacketHeadBuilder;
import cn.jpush.protocol.packet.Type10Message;
import cn.jpush.protocol.packet.Type11Message;
import cn.jpush.protocol.packet.Type12Message;
import cn.jpush.protocol.packet.Type13Message;
import cn.jpush.protocol.packet.Type14Message;
import cn.jpush.protocol.packet.Type15Message;
import cn.jpush.protocol.packet.Type16Message;
import cn.jpush.protocol.packet.Type18Message;
import cn.jpush.protocol.packet.Type19Message;
import cn.jpush.protocol.packet.Type1Message;
import cn.jpush.protocol.packet.Type23Message;
import cn.jpush.protocol.packet.Type2Message;
import cn.jpush.protocol.packet.Type31Message;
import cn.jpush.protocol.packet.Type32Message;
import cn.jpush.protocol.packet.Type33Message;
import cn.jpush.protocol.packet.Type34Message;
import cn.jpush.protocol.packet.Type35Message;
import cn.jpush.protocol.packet.Type36Message;
import cn.jpush.protocol.packet.Type3Message;
import cn.jpush.protocol.packet.Type4Message;
import cn.jpush.protocol.packet.Type5Message;
import cn.jpush.protocol.packet.Type6Message;
import cn.jpush.protocol.packet.Type7Message;
import cn.jpush.protocol.packet.Type8Message;
import cn.jpush.protocol.packet.Type9Message;
import com.google.protobuf.jpush.ByteString;
import com.google.protobuf.jpush.InvalidProtocolBufferException;

public final class TypedRecord {
    /**
     * Ten strings, filled by the static initializer in slot order 0 to 9; toString uses slots 0 to
     * 6, toProto slot 7 and the byte-array constructor slots 8 and 9.
     */
    private static final String[] stringTable;
    /**
     * Packet head type; it chooses which TypeN message the body holds, and a parsed value outside
     * the handled set (1-16, 18, 19, 23, 31-36) leaves value null.
     */
    int type;
    int version;
    long timestamp;
    String name;
    /**
     * Both constructors set this to -1, meaning no index; toString prints the index and label
     * parts only when it is 0 or more.
     */
    int index;
    /**
     * Printed only when index is non-negative and this is non-null.
     */
    String label;
    /**
     * The body message whose class matches type, e.g. a Type5Message when type is 5; toProto casts
     * it by type, so a mismatched object here throws ClassCastException on conversion.
     */
    Object value;
    /**
     * Body extension copied from a parsed packet; the field-based constructor leaves it null, and
     * toProto then builds a body without one.
     */
    PacketExtension extension;

    // Decodes the string table.
    static {
        // Slots are filled strictly in order; each pass of the state machine below writes exactly
        // one slot, so all ten are set before the loop exits.
        String[] results = new String[10];
        int nextArrayIndex = 0;
        String currentSegment = "";
        // -1 selects the default branch first, which stores slot 0 and moves to state 0; states 0
        // to 7 each store the next slot and advance, and state 8 stores slot 9 and leaves the
        // loop.
        int stringState = -1;
        decode:
        while (true) {
            // Each pass decodes the current segment in place on a fresh char array.
            char[] charArray = currentSegment.toCharArray();
            int charArrayLength = charArray.length;
            int charArrayPosition = 0;
            while (charArrayPosition < charArrayLength) {
                int number = charArrayPosition;
                char baseChar = charArray[number];
                int radix;
                // The XOR key cycles through five values by position: position 7 gives 7 % 5 = 2,
                // so that char is XORed with 23, and position 10 wraps back to key 6.
                switch (number % 5) {
                    case 0: {
                        radix = 6;
                        break;
                    }
                    case 1: {
                        radix = 71;
                        break;
                    }
                    case 2: {
                        radix = 23;
                        break;
                    }
                    case 3: {
                        radix = 7;
                        break;
                    }
                    default: {
                        radix = 8;
                    }
                }
                charArrayPosition = number + 1;
                charArray[number] = (char) (radix ^ baseChar);
            }
            // intern() makes equal decoded strings share one instance.
            String string2 = new String(charArray).intern();
            switch (stringState) {
                case 0: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 2;
                    currentSegment = "";
                    stringState = 1;
                    break;
                }
                case 1: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 3;
                    currentSegment = "";
                    stringState = 2;
                    break;
                }
                case 2: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 4;
                    currentSegment = "";
                    stringState = 3;
                    break;
                }
                case 3: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 5;
                    currentSegment = "";
                    stringState = 4;
                    break;
                }
                case 4: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 6;
                    currentSegment = "";
                    stringState = 5;
                    break;
                }
                case 5: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 7;
                    currentSegment = "";
                    stringState = 6;
                    break;
                }
                case 6: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 8;
                    currentSegment = "";
                    stringState = 7;
                    break;
                }
                case 7: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 9;
                    currentSegment = "";
                    stringState = 8;
                    break;
                }
                case 8: {
                    results[nextArrayIndex] = string2;
                    // Slot 9 is the last one; the labeled break ends decoding.
                    break decode;
                }
                default: {
                    results[nextArrayIndex] = string2;
                    nextArrayIndex = 1;
                    currentSegment = "";
                    stringState = 0;
                }
            }
        }
        stringTable = results;
    }

    /**
     * Parses a serialized Packet; malformed bytes throw InvalidProtocolBufferException before any
     * record field is assigned.
     */
    public TypedRecord(byte[] n) throws InvalidProtocolBufferException {
        Packet loadProto = Packet.parseFrom(n);
        PacketHead tmpRadio = loadProto.getHead();
        PacketBody jpush = loadProto.getBody();
        // A packet carries no index, so a parsed record starts with none.
        this.index = -1;
        this.type = tmpRadio.getType();
        this.version = tmpRadio.getVersion();
        this.timestamp = tmpRadio.getTimestamp();
        // The name is decoded from its ByteString as UTF-8.
        if (tmpRadio.getName() != null) {
            this.name = tmpRadio.getName().toStringUtf8();
        }
        // Copied before the type switch, so a record of unknown type still keeps its extension.
        this.extension = jpush.getExtension();
        // Each handled type returns right after storing its body message; only types with no case
        // reach the notice below. For example type 17 matches nothing, prints the notice with 17
        // appended and leaves value null.
        switch (this.type) {
            case 1: {
                this.value = jpush.getType1Message();
                return;
            }
            case 2: {
                this.value = jpush.getType2Message();
                return;
            }
            case 3: {
                this.value = jpush.getType3Message();
                return;
            }
            case 4: {
                this.value = jpush.getType4Message();
                return;
            }
            case 5: {
                this.value = jpush.getType5Message();
                return;
            }
            case 6: {
                this.value = jpush.getType6Message();
                return;
            }
            case 7: {
                this.value = jpush.getType7Message();
                return;
            }
            case 8: {
                this.value = jpush.getType8Message();
                return;
            }
            case 9: {
                this.value = jpush.getType9Message();
                return;
            }
            case 10: {
                this.value = jpush.getType10Message();
                return;
            }
            case 11: {
                this.value = jpush.getType11Message();
                return;
            }
            case 12: {
                this.value = jpush.getType12Message();
                return;
            }
            case 13: {
                this.value = jpush.getType13Message();
                return;
            }
            case 14: {
                this.value = jpush.getType14Message();
                return;
            }
            case 15: {
                this.value = jpush.getType15Message();
                return;
            }
            case 16: {
                this.value = jpush.getType16Message();
                return;
            }
            case 18: {
                this.value = jpush.getType18Message();
                return;
            }
            case 19: {
                this.value = jpush.getType19Message();
                return;
            }
            case 23: {
                this.value = jpush.getType23Message();
                return;
            }
            case 31: {
                this.value = jpush.getType31Message();
                return;
            }
            case 32: {
                this.value = jpush.getType32Message();
                return;
            }
            case 33: {
                this.value = jpush.getType33Message();
                return;
            }
            case 34: {
                this.value = jpush.getType34Message();
                return;
            }
            case 35: {
                this.value = jpush.getType35Message();
                return;
            }
            case 36: {
                this.value = jpush.getType36Message();
                return;
            }
        }
        // The notice is slot 8 plus the numeric type, prefixed again with slot 9 before it goes to
        // standard output.
        String typeString = new StringBuilder(stringTable[8]).append(this.type).toString();
        System.out.println(new StringBuilder(stringTable[9]).append(typeString).toString());
        this.value = null;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public final String toString() {
        // The label part appears only when an index is present and the label is set; a label with
        // index -1 is dropped.
        String valueTypeString = this.index >= 0 && this.label != null ? new StringBuilder(stringTable[3]).append(this.label).toString() : "";
        String indexString = "";
        if (this.index >= 0) {
            indexString = new StringBuilder(stringTable[1]).append(this.index).toString();
        }
        // A null value adds nothing, rather than the text null.
        String obj = this.value == null ? "" : new StringBuilder(stringTable[4]).append(this.value.toString()).toString();
        // Parts always appear in this order: type, version, timestamp, name, then the optional
        // index, label and value parts; a null name prints as null.
        return new StringBuilder(stringTable[5]).append(this.type).append(stringTable[2]).append(this.version).append(stringTable[0]).append(this.timestamp).append(stringTable[6]).append(this.name).append(indexString).append(valueTypeString).append(obj).toString();
    }

    /**
     * Builds a new Packet from the current fields without changing this record, so it can be
     * called repeatedly.
     */
    public final Packet toProto() {
        PacketHeadBuilder recordBuilder = PacketHead.newBuilder().setType(this.type).setVersion(this.version).setTimestamp(this.timestamp);
        // Blank names (null, empty or whitespace only) leave the head name unset instead of
        // writing an empty value.
        if (this.name != null && !"".equalsIgnoreCase(this.name.trim())) {
            recordBuilder.setName(ByteString.copyFromUtf8(this.name));
        }
        PacketBuilder recordWrapperBuilder = Packet.newBuilder().setHead(recordBuilder.build());

        int type = this.type;
        Object value = this.value;
        PacketExtension extension = this.extension;
        PacketBodyBuilder builder = PacketBody.newBuilder();
        if (extension != null) {
            builder.setExtension(extension);
        }
        // With a null value the body carries only the extension, if there is one.
        if (value != null) {
            // The cast follows type: value must be the matching TypeN message, or the cast throws
            // ClassCastException.
            switch (type) {
                case 1: {
                    builder.setType1Message((Type1Message) value);
                    break;
                }
                case 2: {
                    builder.setType2Message((Type2Message) value);
                    break;
                }
                case 3: {
                    builder.setType3Message((Type3Message) value);
                    break;
                }
                case 4: {
                    builder.setType4Message((Type4Message) value);
                    break;
                }
                case 5: {
                    builder.setType5Message((Type5Message) value);
                    break;
                }
                case 6: {
                    builder.setType6Message((Type6Message) value);
                    break;
                }
                case 7: {
                    builder.setType7Message((Type7Message) value);
                    break;
                }
                case 8: {
                    builder.setType8Message((Type8Message) value);
                    break;
                }
                case 9: {
                    builder.setType9Message((Type9Message) value);
                    break;
                }
                case 10: {
                    builder.setType10Message((Type10Message) value);
                    break;
                }
                case 11: {
                    builder.setType11Message((Type11Message) value);
                    break;
                }
                case 12: {
                    builder.setType12Message((Type12Message) value);
                    break;
                }
                case 13: {
                    builder.setType13Message((Type13Message) value);
                    break;
                }
                case 14: {
                    builder.setType14Message((Type14Message) value);
                    break;
                }
                case 15: {
                    builder.setType15Message((Type15Message) value);
                    break;
                }
                case 16: {
                    builder.setType16Message((Type16Message) value);
                    break;
                }
                case 18: {
                    builder.setType18Message((Type18Message) value);
                    break;
                }
                case 19: {
                    builder.setType19Message((Type19Message) value);
                    break;
                }
                case 23: {
                    builder.setType23Message((Type23Message) value);
                    break;
                }
                case 31: {
                    builder.setType31Message((Type31Message) value);
                    break;
                }
                case 32: {
                    builder.setType32Message((Type32Message) value);
                    break;
                }
                case 33: {
                    builder.setType33Message((Type33Message) value);
                    break;
                }
                case 34: {
                    builder.setType34Message((Type34Message) value);
                    break;
                }
                case 35: {
                    builder.setType35Message((Type35Message) value);
                    break;
                }
                case 36: {
                    builder.setType36Message((Type36Message) value);
                    break;
                }
                // A non-null value with an unhandled type is logged with slot 7 and left out of
                // the body; the packet is still built and returned.
                default:
                    Logger.log(new StringBuilder(stringTable[7]).append(type).toString());
                    break;
            }
        }
        return recordWrapperBuilder.setBody(builder.build()).build();

    }

    /**
     * Builds a record from fields alone: version is fixed at 1, extension stays null and no index
     * is set.
     */
    public TypedRecord(int type, int n, long timestamp, String name, Object value) {
        this.index = -1;
        this.type = type;
        this.version = 1;
        this.timestamp = timestamp;
        this.name = name;
        this.value = value;
    }
}
