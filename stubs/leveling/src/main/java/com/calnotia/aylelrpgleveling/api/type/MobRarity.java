// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api.type;

/** Rarity tiers, lowest first. */
public enum MobRarity {
    BASIQUE, COMMUN, COMMUN_RARE, RARE, LEGENDAIRE, MYTHIQUE, DIVIN;

    /** The tier with this name, or null. */
    public static MobRarity byName(String name) {
        for (MobRarity r : values()) if (r.name().equals(name)) return r;
        return null;
    }
}
