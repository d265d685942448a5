// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;

/** One instance per damage type key (the data-driven registry of the game is not loaded). */
public class DamageType {
    private static final Map<ResourceKey<DamageType>, DamageType> BY_KEY = new ConcurrentHashMap<>();
    private final ResourceKey<DamageType> key;
    private final String msgId;

    private DamageType(ResourceKey<DamageType> key) {
        this.key = key;
        this.msgId = key.m_135782_().m_135815_();
    }

    public static DamageType of(ResourceKey<DamageType> key) {
        return BY_KEY.computeIfAbsent(key, DamageType::new);
    }

    public ResourceKey<DamageType> key() {
        return key;
    }

    public String f_268677_() {
        return msgId;
    }

    @Override
    public String toString() {
        return "DamageType[" + key.m_135782_() + "]";
    }
}
