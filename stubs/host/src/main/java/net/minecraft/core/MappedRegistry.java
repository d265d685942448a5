// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry storage shared by BuiltInRegistries and Forge's registries. Vanilla constants register themselves
 * when their holder class (Items, Blocks, SoundEvents ...) is initialised; the first lookup loads those classes.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String[] bootstrapClasses;
    private boolean bootstrapped;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String... bootstrapClasses) {
        this.key = key;
        this.bootstrapClasses = bootstrapClasses;
    }

    /**
     * Holder classes load lazily on the first call here; Minecraft fills its built-in registries
     * in an explicit bootstrap at startup.
     */
    private synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : bootstrapClasses) {
            try {
                Class.forName(name, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // the holder class is not part of this stand-in
            }
        }
    }

    /**
     * Only a repeated id is refused; Minecraft's registry also refuses any registration once
     * frozen, which this one never is.
     */
    public synchronized T register(ResourceLocation id, T value) {
        bootstrap();
        if (byLocation.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byLocation.put(id, value);
        byValue.put(value, id);
        toId.put(value, byId.size());
        byId.add(value);
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        bootstrap();
        return id == null ? null : byLocation.get(id);
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        bootstrap();
        return byValue.get(value);
    }

    @Override
    public synchronized boolean m_7804_(ResourceLocation id) {
        bootstrap();
        return byLocation.containsKey(id);
    }

    public synchronized boolean containsValue(T value) {
        bootstrap();
        return byValue.containsKey(value);
    }

    @Override
    public synchronized Set<ResourceLocation> m_6566_() {
        bootstrap();
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byLocation.keySet()));
    }

    @Override
    public synchronized int m_7447_(T value) {
        bootstrap();
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public synchronized T m_7942_(int id) {
        bootstrap();
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public synchronized Iterator<T> iterator() {
        bootstrap();
        return List.copyOf(byId).iterator();
    }
}
