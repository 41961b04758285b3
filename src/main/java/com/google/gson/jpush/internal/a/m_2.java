/*
 * Converts between a map and a streamed token form, using one adapter for keys and one for values.
 * Reading builds the map from either of two layouts and throws af with z[1] plus the key when a
 * key repeats. Writing picks its layout from the factory's b_3 flag and, when that flag is set,
 * from the kinds of element the keys turn into. The constructor wraps both adapters with their
 * declared types in y, and d supplies the map that each read fills.
 */
package com.google.gson.jpush.internal.a;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class m_2<K, V> extends com.google.gson.jpush.al {

    /**
     * z[0] is the name written for a key whose element is a y instance; z[1] starts the message
     * thrown for a repeated key.
     */
    private static final String[] z;

    /**
     * Factory that built this adapter; only its b_3 flag is read, in the write method.
     */
    final l a;

    private final com.google.gson.jpush.al<K> b;

    private final com.google.gson.jpush.al<V> c_2;

    /**
     * Called once per non-null read to obtain the map that is filled and returned.
     */
    private final com.google.gson.jpush.internal.ae<? extends Map<K, V>> d;

    static {
        String[] strArr = new String[2];
        String[] encoded = {"", ""};
        // Each entry is decoded with a rotating five-value XOR key; the first char is always processed
        for (int n = 0; n < encoded.length; n++) {
            char[] charArray = encoded[n].toCharArray();
            int length = charArray.length;
            int i = 0;
            do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 94;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ key);
                i++;
            } while (length > i);
            strArr[n] = new String(charArray).intern();
        }
        z = strArr;
    }

    public m_2(l factory, com.google.gson.jpush.k context, Type keyType, com.google.gson.jpush.al keyAdapter, Type valueType,
            com.google.gson.jpush.al valueAdapter, com.google.gson.jpush.internal.ae constructor) {
        this.a = factory;
        this.b = new y<>(context, keyAdapter, keyType);
        this.c_2 = new y<>(context, valueAdapter, valueType);
        this.d = constructor;
    }

    @Override
    public final Object a(com.google.gson.jpush.b.a reader) {
        Object read;
        com.google.gson.jpush.b.c token = reader.f();
        // A c.i token is consumed with j() and null is returned, so no map is created.
        if (token == com.google.gson.jpush.b.c.i) {
            reader.j();
            read = null;
        } else {
            Map<K, V> map = this.d.a();
            // Token c.a selects the grouped layout: an outer a()/b() pair encloses the entries,
            // and each entry is wrapped in its own a()/b() around its key and then its value.
            if (token == com.google.gson.jpush.b.c.a) {
                reader.a();
                while (reader.e()) {
                    reader.a();
                    K key = this.b.a(reader);
                    // Map.put returns the previous value, so a non-null result means the key
                    // repeated; e.g. two entries both keyed 7 throw on the second, before its
                    // closing b().
                    if (map.put(key, this.c_2.a(reader)) == null) {
                        reader.b();
                    } else {
                        StringBuilder sb = new StringBuilder(z[1]);
                        throw new com.google.gson.jpush.af(sb.append(key).toString());
                    }
                }
                reader.b();
            } else {
                // Any other token is read as a c()/d() object, and u_2.a_4.a(reader) runs before
                // each key is read by the key adapter.
                reader.c();
                while (reader.e()) {
                    com.google.gson.jpush.internal.u_2.a_4.a(reader);
                    K key = this.b.a(reader);
                    if (map.put(key, this.c_2.a(reader)) != null) {
                        StringBuilder sb2 = new StringBuilder(z[1]);
                        throw new com.google.gson.jpush.af(sb2.append(key).toString());
                    }
                }
                reader.d();
            }
            return map;
        }
        return read;
    }

    @Override
    public final void a(com.google.gson.jpush.b.d writer, Object value) throws IOException {
        int i = 0;
        Map map = (Map) value;
        if (map == null) {
            writer.f();
        } else if (!this.a.b_3) {
            writer.d();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                writer.a(String.valueOf(entry.getKey()));
                this.c_2.a(writer, (V) entry.getValue());
            }
            writer.e();
        } else {
            // Both lists are filled in entry-set order, so index i in each refers to the same
            // entry.
            List keys = new ArrayList(map.size());
            List values = new ArrayList(map.size());
            int hasComplexKeys = 0;
            for (Map.Entry entry2 : (Set<Map.Entry>) map.entrySet()) {
                com.google.gson.jpush.w keyElement = this.b.a((K) entry2.getKey());
                keys.add(keyElement);
                values.add(entry2.getValue());
                // Accumulates with OR, so once any key element is a t or z instance the flag stays
                // 1; e.g. key elements of kinds [ac, t, ac] end with 1.
                hasComplexKeys = (!(keyElement instanceof com.google.gson.jpush.t) && !(keyElement instanceof com.google.gson.jpush.z) ? 0 : 1) | hasComplexKeys;
            }
            // The array layout is an outer b()/c() pair holding one b()/c() pair per entry, with
            // the key element written by ag.a and then the value.
            if (hasComplexKeys != 0) {
                writer.b();
                while (i < keys.size()) {
                    writer.b();
                    com.google.gson.jpush.internal.ag.a((com.google.gson.jpush.w) keys.get(i), writer);
                    this.c_2.a(writer, (V) values.get(i));
                    writer.c();
                    i++;
                }
                writer.c();
            } else {
                writer.d();
                for (int i2 = 0; i2 < keys.size(); i2++) {
                    com.google.gson.jpush.w element = (com.google.gson.jpush.w) keys.get(i2);
                    String name;
                    // For an ac element, the first of k(), a() or l() that is true picks the name:
                    // String.valueOf(b()), Boolean.toString(g()) or c(). If none is true, an
                    // AssertionError is thrown.
                    if (element instanceof com.google.gson.jpush.ac) {
                        com.google.gson.jpush.ac primitive = element.j();
                        if (primitive.k()) {
                            name = String.valueOf(primitive.b());
                        } else if (primitive.a()) {
                            name = Boolean.toString(primitive.g());
                        } else if (primitive.l()) {
                            name = primitive.c();
                        } else {
                            throw new AssertionError();
                        }
                    } else if (element instanceof com.google.gson.jpush.y) {
                        name = z[0];
                    } else {
                        throw new AssertionError();
                    }
                    writer.a(name);
                    this.c_2.a(writer, (V) values.get(i2));
                }
                writer.e();
            }
        }
    }
}
