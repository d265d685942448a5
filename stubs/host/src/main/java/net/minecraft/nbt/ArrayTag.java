// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

/** One class for the byte, int and long array tags; holds the live primitive array, told apart by its type id. */
public final class ArrayTag implements Tag {
    private final byte id;
    private final Object data;

    public ArrayTag(byte[] data) {
        this(TAG_BYTE_ARRAY, data);
    }

    public ArrayTag(int[] data) {
        this(TAG_INT_ARRAY, data);
    }

    public ArrayTag(long[] data) {
        this(TAG_LONG_ARRAY, data);
    }

    private ArrayTag(int id, Object data) {
        this.id = (byte) id;
        this.data = Objects.requireNonNull(data);
    }

    public int[] m_128648_() {
        return (int[]) data;
    }

    public long[] m_128851_() {
        return (long[]) data;
    }

    private long get(int i) {
        return ((Number) Array.get(data, i)).longValue();
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public ArrayTag m_6426_() {
        if (data instanceof byte[] b) return new ArrayTag(b.clone());
        if (data instanceof int[] a) return new ArrayTag(a.clone());
        return new ArrayTag(((long[]) data).clone());
    }

    /**
     * Minecraft appends a B suffix to each byte and an L to each long, as in [B;1B,2B]; this stub
     * writes bare numbers for all three kinds.
     */
    @Override
    public String m_7916_() {
        String prefix = id == TAG_BYTE_ARRAY ? "[B;" : id == TAG_INT_ARRAY ? "[I;" : "[L;";
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < Array.getLength(data); i++) sb.append(i == 0 ? "" : ",").append(get(i));
        return sb.append(']').toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        int n = Array.getLength(data);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            if (id == TAG_BYTE_ARRAY) out.writeByte((int) get(i));
            else if (id == TAG_INT_ARRAY) out.writeInt((int) get(i));
            else out.writeLong(get(i));
        }
    }

    @Override
    public String toString() {
        return m_7916_();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && Objects.deepEquals(t.data, data);
    }

    @Override
    public int hashCode() {
        if (data instanceof byte[] b) return Arrays.hashCode(b);
        if (data instanceof int[] a) return Arrays.hashCode(a);
        return Arrays.hashCode((long[]) data);
    }
}
