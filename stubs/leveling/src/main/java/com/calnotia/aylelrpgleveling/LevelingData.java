// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The companion's per-player store (class XP and notoriety points per NPC type), saved with the overworld. */
public class LevelingData extends SavedData {
    private static final String DATA_NAME = "aylelrpgleveling_players";

    /** One player's record. */
    public static final class Record {
        public String name = "";
        public long classXp;
        public final Map<String, Long> notoriety = new LinkedHashMap<>();
    }

    private final Map<UUID, Record> records = new HashMap<>();

    public static LevelingData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(LevelingData::load, LevelingData::new, DATA_NAME);
    }

    public Map<UUID, Record> records() {
        return records;
    }

    public Record record(UUID id, String name) {
        Record r = records.computeIfAbsent(id, k -> new Record());
        if (name != null && !name.isEmpty() && !name.equals(r.name)) {
            r.name = name;
            m_77762_();
        }
        return r;
    }

    public long notoriety(UUID id, String npcType) {
        Record r = records.get(id);
        return r == null ? 0L : r.notoriety.getOrDefault(npcType, 0L);
    }

    public static LevelingData load(CompoundTag tag) {
        LevelingData data = new LevelingData();
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            if (!c.m_128403_("id")) continue;
            Record r = new Record();
            r.name = c.m_128461_("name");
            r.classXp = c.m_128454_("class_xp");
            CompoundTag n = c.m_128469_("notoriety");
            for (String key : n.m_128431_()) r.notoriety.put(key, n.m_128454_(key));
            data.records.put(c.m_128342_("id"), r);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Record> e : records.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", e.getKey());
            c.m_128359_("name", e.getValue().name);
            c.m_128356_("class_xp", e.getValue().classXp);
            CompoundTag n = new CompoundTag();
            e.getValue().notoriety.forEach(n::m_128356_);
            c.m_128365_("notoriety", n);
            list.add(c);
        }
        tag.m_128365_("players", list);
        return tag;
    }
}
