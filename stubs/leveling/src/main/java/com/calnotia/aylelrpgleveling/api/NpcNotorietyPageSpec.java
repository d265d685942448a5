// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import java.util.ArrayList;
import java.util.List;

import com.calnotia.aylelrpgleveling.api.type.MobRarity;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * What an NPC's notoriety page shows: how points are earned, the points per rarity (MobRarity
 * order) and the unlocks reached at given notoriety levels.
 */
public record NpcNotorietyPageSpec(List<Line> earnLines, int[] rarityWeights, String unlocksTitleKey,
                                   List<Unlock> unlocks) {
    public static final String GREETING_KEY = "gui.aylelrpgleveling.notoriety.greeting";
    public static final String UNLOCKS_TITLE_KEY = "gui.aylelrpgleveling.notoriety.unlocks";

    /** A translated line. */
    public record Line(String key, Object[] args) {
        public static Line of(String key, Object... args) {
            return new Line(key, args == null ? new Object[0] : args);
        }

        public MutableComponent toComponent() {
            return Component.m_237110_(key, args);
        }
    }

    /** An unlock reached at notoriety {@code level}; {@code condition} may be null. */
    public record Unlock(Line label, Line condition, int level) {
    }

    /** Spec whose unlocks are one greeting dialogue per milestone level. */
    public static NpcNotorietyPageSpec withGreetingMilestones(List<Line> earn, int[] weights, int[] milestones) {
        List<Unlock> unlocks = new ArrayList<>();
        for (int level : milestones) unlocks.add(new Unlock(Line.of(GREETING_KEY, level), null, level));
        return new NpcNotorietyPageSpec(List.copyOf(earn), weights.clone(), UNLOCKS_TITLE_KEY, List.copyOf(unlocks));
    }

    /** Earn line for fusions; its argument is the points of a successful tier-1 fusion of the lowest rarity. */
    public static Line fusionEarnLine(String key) {
        return Line.of(key, CalnotiaRPGAPI.notorietyPointsForFusion(null, MobRarity.BASIQUE.name(), 1, true));
    }

    /** The companion's own points per item, one entry per MobRarity. */
    public static int[] commonRarityPoints() {
        MobRarity[] rarities = MobRarity.values();
        int[] out = new int[rarities.length];
        for (int i = 0; i < rarities.length; i++) out[i] = (int) CalnotiaRPGAPI.rarityPoints(rarities[i].name());
        return out;
    }
}
