// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPlayerClassXPLossOnDeathEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

/**
 * The companion mod's entry point. Its game listeners: a dying player loses part of the class XP
 * earned into the current level (unless CalnotiaPlayerClassXPLossOnDeathEvent is cancelled); a
 * player who kills a mob earns class XP (max health, raised by the XP bonus providers); a dying
 * hostile mob may drop an item from the drop pool, reserved to its killer.
 */
@Mod(CalnotiaRPGLeveling.MOD_ID)
public class CalnotiaRPGLeveling {
    public static final String MOD_ID = "aylelrpgleveling";
    private static final double DEATH_XP_LOSS_FRACTION = 0.1;
    private static final double POOL_DROP_CHANCE = 0.1;
    private static boolean registered;

    public CalnotiaRPGLeveling() {
        ensureRegistered();
    }

    /** Registers the channel and listeners once (by the mod constructor or the API's first use). */
    public static synchronized void ensureRegistered() {
        if (registered) return;
        registered = true;
        LevelingNetwork.register();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, CalnotiaRPGLeveling::onLivingDeath);
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            long loss = Math.round(CalnotiaRPGAPI.getPlayerClassXpIntoLevel(player) * DEATH_XP_LOSS_FRACTION);
            if (loss <= 0L) return;
            if (MinecraftForge.EVENT_BUS.post(new CalnotiaPlayerClassXPLossOnDeathEvent(player, loss))) return;
            CalnotiaRPGAPI.addPlayerClassXp(player, -loss);
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) return;
        ServerPlayer killer = event.getSource().m_7639_() instanceof ServerPlayer sp ? sp : null;
        if (killer != null) {
            long base = Math.max(1L, Math.round(mob.m_21233_()));
            CalnotiaRPGAPI.addPlayerClassXp(killer, Math.round(base * (1.0 + CalnotiaRPGAPI.getPlayerXpBonusFraction(killer))));
        }
        boolean hostile = mob.m_6095_().m_20674_() == MobCategory.MONSTER || mob instanceof Enemy;
        if (!hostile || mob.m_217043_().m_188500_() >= POOL_DROP_CHANCE) return;
        Item item = CalnotiaRPGAPI.rollDropPool(mob.m_217043_());
        if (item == null) return;
        ItemEntity drop = mob.m_19983_(new ItemStack(item));
        if (drop != null && killer != null) drop.getPersistentData().m_128362_(CalnotiaRPGAPI.LOOT_OWNER_TAG, killer.m_20148_());
    }
}
