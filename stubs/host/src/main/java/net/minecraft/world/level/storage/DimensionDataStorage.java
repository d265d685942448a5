// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data by name. m_78151_ (save) writes every dirty data as {"data": ..., "DataVersion": 3465} into the
 * saved-tag map and, when the storage has a data folder, into &lt;folder&gt;/&lt;name&gt;.dat. A name with no live
 * object is loaded back from those tags through the load function given to computeIfAbsent / get.
 */
public class DimensionDataStorage {
    public static final int DATA_VERSION = 3465;

    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> saved;
    private final File dataFolder;

    /** A storage reading and writing the given saved tags (e.g. those of a previous run) and, if not null, a folder. */
    public DimensionDataStorage(Map<String, CompoundTag> saved, File dataFolder) {
        this.saved = saved;
        this.dataFolder = dataFolder;
    }

    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        T created = create.get();
        m_164855_(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData live = cache.get(name);
        if (live == null) {
            CompoundTag tag = readTag(name);
            if (tag != null) {
                live = load.apply(tag.m_128469_("data").m_6426_());
                cache.put(name, live);
            }
        }
        return (T) live;
    }

    public synchronized void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes each dirty data to its saved tag (and file) and clears its dirty flag. */
    public synchronized void m_78151_() {
        cache.forEach((name, data) -> {
            if (data != null && data.m_77764_()) {
                CompoundTag tag = new CompoundTag();
                tag.m_128365_("data", data.m_7176_(new CompoundTag()));
                tag.m_128405_("DataVersion", DATA_VERSION);
                saved.put(name, tag);
                if (dataFolder != null) {
                    try {
                        dataFolder.mkdirs();
                        NbtIo.m_128944_(tag, new File(dataFolder, name + ".dat"));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                data.m_77760_(false);
            }
        });
    }

    private CompoundTag readTag(String name) {
        CompoundTag tag = saved.get(name);
        if (tag == null && dataFolder != null) {
            File file = new File(dataFolder, name + ".dat");
            if (file.isFile()) {
                try {
                    tag = NbtIo.m_128937_(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                saved.put(name, tag);
            }
        }
        return tag;
    }

    /** Forgets the live objects, so the next lookup loads each name again from its saved tag. */
    public synchronized void standInReload() {
        cache.clear();
    }
}
