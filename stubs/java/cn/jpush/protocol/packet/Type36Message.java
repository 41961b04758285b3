// Stand-in for JPush's internal packet body message of type 36 (not served anywhere), for the vendored
// TypedRecord; its fields are unknown, so a packet only records that it carries one.
package cn.jpush.protocol.packet;

public final class Type36Message {
}
