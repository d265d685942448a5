// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Forge's view of a registry; the entries live in the vanilla MappedRegistry (BuiltInRegistries) it wraps. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> storage;

    ForgeRegistry(MappedRegistry<V> storage) {
        this.storage = storage;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() {
        return (ResourceKey<Registry<V>>) storage.m_123023_();
    }

    @Override
    public ResourceLocation getRegistryName() {
        return storage.m_123023_().m_135782_();
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value for " + key + " in " + getRegistryName());
        }
        // This throws for any value already present, while Forge only warns when the same object
        // comes again under the same name.
        if (storage.containsValue(value)) {
            throw new IllegalStateException("Value registered twice (" + storage.m_7981_(value) + ", " + key + ") in " + getRegistryName());
        }
        storage.register(key, value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return storage.m_7804_(key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return storage.m_7745_(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return storage.m_7981_(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return storage.m_6566_();
    }

    @Override
    public Collection<V> getValues() {
        // This is a copy, unlike Forge's live view of its values.
        List<V> values = new ArrayList<>();
        storage.forEach(values::add);
        return Collections.unmodifiableList(values);
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + getRegistryName() + "]";
    }
}
