// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One class for the six number tags (byte, short, int, long, float, double), told apart by their type id. */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number data;

    private NumericTag(int id, Number data) {
        this.id = (byte) id;
        this.data = data;
    }

    public static NumericTag valueOf(byte data) {
        return new NumericTag(TAG_BYTE, data);
    }

    public static NumericTag valueOf(short data) {
        return new NumericTag(TAG_SHORT, data);
    }

    public static NumericTag valueOf(int data) {
        return new NumericTag(TAG_INT, data);
    }

    public static NumericTag valueOf(long data) {
        return new NumericTag(TAG_LONG, data);
    }

    public static NumericTag valueOf(float data) {
        return new NumericTag(TAG_FLOAT, data);
    }

    public static NumericTag valueOf(double data) {
        return new NumericTag(TAG_DOUBLE, data);
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        String suffix = switch (id) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
        return data + suffix;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(data.byteValue());
            case TAG_SHORT -> out.writeShort(data.shortValue());
            case TAG_INT -> out.writeInt(data.intValue());
            case TAG_LONG -> out.writeLong(data.longValue());
            case TAG_FLOAT -> out.writeFloat(data.floatValue());
            default -> out.writeDouble(data.doubleValue());
        }
    }

    public long m_7046_() {
        // For a double tag this truncates toward zero, while Minecraft's double tag floors, so
        // -1.5 gives -1 here and -2 there.
        return data.longValue();
    }

    public int m_7047_() {
        // The int, short and byte getters truncate toward zero for float and double tags, giving
        // -1 for -1.5, while Minecraft floors them and gives -2.
        return data.intValue();
    }

    public short m_7053_() {
        return data.shortValue();
    }

    public byte m_7063_() {
        return data.byteValue();
    }

    public double m_7061_() {
        return data.doubleValue();
    }

    public float m_7057_() {
        return data.floatValue();
    }

    @Override
    public String toString() {
        return m_7916_();
    }

    /** Same type and same value; float/double compare with ==, as the primitive fields did. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NumericTag t) || t.id != id) return false;
        return id == TAG_FLOAT || id == TAG_DOUBLE
                ? t.data.doubleValue() == data.doubleValue()
                : t.data.longValue() == data.longValue();
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
