// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void m_128344_(String key, byte value) {
        tags.put(key, NumericTag.valueOf(value));
    }

    public void m_128376_(String key, short value) {
        tags.put(key, NumericTag.valueOf(value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, NumericTag.valueOf(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, NumericTag.valueOf(value));
    }

    public void m_128350_(String key, float value) {
        tags.put(key, NumericTag.valueOf(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, NumericTag.valueOf(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, NumericTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void m_128385_(String key, int[] value) {
        tags.put(key, new ArrayTag(value));
    }

    public void m_128388_(String key, long[] value) {
        tags.put(key, new ArrayTag(value));
    }

    public void m_128362_(String key, UUID value) {
        tags.put(key, new ArrayTag(UUIDUtil.m_235881_(value)));
    }

    public UUID m_128342_(String key) {
        Tag t = tags.get(key);
        // A missing key fails here with this IllegalArgumentException, whereas the game's getUUID
        // hands the absent tag to NbtUtils.loadUUID, which fails on it with a
        // NullPointerException.
        if (!(t instanceof ArrayTag a && a.m_7060_() == TAG_INT_ARRAY) || a.m_128648_().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4");
        }
        return UUIDUtil.m_235885_(a.m_128648_());
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.m_7060_() == TAG_INT_ARRAY && a.m_128648_().length == 4;
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.m_7060_();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        if (id == type) return true;
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte m_128445_(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.m_7063_();
    }

    public short m_128448_(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.m_7053_();
    }

    public int m_128451_(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.m_7047_();
    }

    public long m_128454_(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0L : n.m_7046_();
    }

    public float m_128457_(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0F : n.m_7057_();
    }

    public double m_128459_(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0D : n.m_7061_();
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    private ArrayTag array(String key, int type) {
        return tags.get(key) instanceof ArrayTag a && a.m_7060_() == type ? a : null;
    }

    public int[] m_128465_(String key) {
        ArrayTag a = array(key, TAG_INT_ARRAY);
        return a == null ? new int[0] : a.m_128648_();
    }

    public long[] m_128467_(String key) {
        ArrayTag a = array(key, TAG_LONG_ARRAY);
        return a == null ? new long[0] : a.m_128851_();
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public String m_7916_() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : new java.util.TreeSet<>(tags.keySet())) {
            if (sb.length() > 1) sb.append(',');
            boolean plain = key.matches("[A-Za-z0-9._+-]+");
            sb.append(plain ? key : StringTag.quote(key)).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public String toString() {
        return m_7916_();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
