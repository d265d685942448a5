// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the tag data that data packs would load: which values each tag holds. Vanilla holders (Blocks,
 * Fluids, Items ...) add their members here; BlockState.is(tag) etc. ask contains().
 */
public final class TagContents {
    private static final Map<TagKey<?>, Set<Object>> VALUES = new HashMap<>();

    private TagContents() {
    }

    @SafeVarargs
    public static synchronized <T> void add(TagKey<T> tag, T... values) {
        Set<Object> set = VALUES.computeIfAbsent(tag, k -> new LinkedHashSet<>());
        Collections.addAll(set, values);
    }

    public static synchronized boolean contains(TagKey<?> tag, Object value) {
        Set<Object> set = VALUES.get(tag);
        return set != null && set.contains(value);
    }
}
