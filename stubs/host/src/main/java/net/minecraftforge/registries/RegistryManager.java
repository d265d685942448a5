// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();

    /** Vanilla's registry order (BuiltInRegistries), in which FML fires RegisterEvent; other registries follow by name. */
    private static final List<String> VANILLA_ORDER = List.of("sound_event", "fluid", "mob_effect", "block", "enchantment",
            "entity_type", "item", "potion", "particle_type", "block_entity_type", "painting_variant", "menu",
            "recipe_type", "recipe_serializer", "attribute", "creative_mode_tab");

    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    /** The registry of that key: over vanilla's storage in BuiltInRegistries when it has one, else a new storage (modded registries). */
    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        // Creates a registry for any key it does not yet hold; Forge's RegistryManager gives null
        // for a key it has no registry for.
        return (ForgeRegistry<V>) registries.computeIfAbsent(key.m_135782_(), k -> new ForgeRegistry<>(storageFor(key)));
    }

    @SuppressWarnings("unchecked")
    private static <V> MappedRegistry<V> storageFor(ResourceKey<? extends Registry<V>> key) {
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && MappedRegistry.class.isAssignableFrom(field.getType())) {
                try {
                    MappedRegistry<?> vanilla = (MappedRegistry<?>) field.get(null);
                    if (vanilla.m_123023_().m_135782_().equals(key.m_135782_())) {
                        return (MappedRegistry<V>) vanilla;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new MappedRegistry<>(key);
    }

    /** The registries in RegisterEvent order. */
    public synchronized List<ForgeRegistry<?>> getRegistriesInOrder() {
        List<ForgeRegistry<?>> ordered = new ArrayList<>(registries.values());
        ordered.sort(Comparator.comparingInt((ForgeRegistry<?> r) -> rank(r.getRegistryName()))
                .thenComparing(r -> r.getRegistryName().toString()));
        return ordered;
    }

    private static int rank(ResourceLocation name) {
        int i = "minecraft".equals(name.m_135827_()) ? VANILLA_ORDER.indexOf(name.m_135815_()) : -1;
        return i < 0 ? VANILLA_ORDER.size() : i;
    }
}
