/*
 * Rolls extra drops from the mod's rarity-styled items when a hostile mob dies, unless the pool
 * registrar is handling drops or the rarity config is disabled. A mob counts as hostile when its
 * category is MONSTER or it implements Enemy. Each mob UUID is recorded so repeated death events
 * roll only once, and a task queued through m_7654_ clears the record later. Each registered item
 * that has a rarity and is not blacklisted drops one copy at the rate configured for that rarity.
 */
package com.calnotia.aylelrpgdrops.handler;

import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.DropsRarityConfigLoader;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public class DropRateManager
{
    private static final Set<UUID> processedDeaths = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event)
    {
        if (DropsPoolRegistrar.isHandledByPool()) return;
        if (!DropsRarityConfigLoader.isEnabled()) return;

        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_9236_().m_5776_()) return;

        // Ignore les animaux et les mobs passifs (ni MONSTER par catégorie, ni Enemy par interface)
        boolean isHostileByCategory = mob.m_6095_().m_20674_() == MobCategory.MONSTER;
        boolean isHostileByInterface = mob instanceof Enemy;
        if (!isHostileByCategory && !isHostileByInterface) return;

        UUID mobId = mob.m_20148_();
        // add returns false when the UUID is already present, so a second death event for the same
        // mob makes no rolls.
        if (!processedDeaths.add(mobId)) return;

        // Removal is queued rather than done at once, so death events fired before the task runs
        // still find the UUID. When m_7654_ is null the UUID stays in the set.
        if (mob.m_9236_().m_7654_() != null)
            mob.m_9236_().m_7654_().execute(() -> processedDeaths.remove(mobId));

        for (RegistryObject<? extends Item> entry : ModItems.ITEMS.getEntries())
            tryDrop(mob, entry);
    }

    private static void tryDrop(Mob mob, RegistryObject<? extends Item> entry)
    {
        if (!entry.isPresent()) return;
        Item item = entry.get();

        if (!(item instanceof TooltipStyle.RarityStyledItem rarityItem)) return;

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        if (itemId == null) return;
        if (DropsRarityConfigLoader.isBlacklisted(itemId.toString())) return;

        // The rarity's enum name is the config key for the drop rate.
        double chance = DropsRarityConfigLoader.getMobDropRateForRarity(rarityItem.getRarity().name());
        if (chance <= 0.0) return;
        // Each item gets its own roll: with a chance of 0.05, a value of 0.3 skips the drop and a
        // value of 0.04 drops it.
        if (mob.m_217043_().m_188500_() > chance) return;

        mob.m_19983_(new ItemStack(item, 1));
    }
}
