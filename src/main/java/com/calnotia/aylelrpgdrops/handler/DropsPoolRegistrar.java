/*
 * At each server start, reloads the drop rarity config and offers this mod's rarity-styled items
 * to the leveling mod's drop pool through reflection, so that mod stays optional at compile time.
 * Christmas loot also gets a live weight supplier, but only when the API exposes the weight-factor
 * method. poolRegistrationDone is reset on every start and becomes true only when at least one
 * item was accepted. Other code reads it through isHandledByPool.
 */
package com.calnotia.aylelrpgdrops.handler;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.DropsRarityConfigLoader;

import java.lang.reflect.Method;
import java.util.function.DoubleSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public class DropsPoolRegistrar {

    private static final String LEVELING_MOD_ID = "aylelrpgleveling";
    private static final String API_CLASS = "com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI";

    /**
     * Volatile, so a value written during server start is visible to reads made from other
     * threads.
     */
    private static volatile boolean poolRegistrationDone = false;

    public static boolean isHandledByPool() {
        return poolRegistrationDone;
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Reset first so that a skipped or failed registration never leaves the flag true from an
        // earlier server start in the same process.
        poolRegistrationDone = false;
        // The config loads before both early returns, so its settings are current even when the
        // pool is not used.
        DropsRarityConfigLoader.load();

        if (!ModList.get().isLoaded(LEVELING_MOD_ID)) {
            return;
        }
        if (!DropsRarityConfigLoader.isEnabled()) {
            return;
        }

        int registered = 0;
        try {
            // Looked up by name; a missing class or method throws and is handled by the catch
            // below.
            Class<?> apiClass = Class.forName(API_CLASS);
            Method register = apiClass.getMethod("registerDroppableItem", Item.class);
            // Null when the API has no weight-factor method; only Christmas loot depends on it.
            Method setWeightFactor = findWeightFactorMethod(apiClass);

            for (RegistryObject<? extends Item> entry : ModItems.ITEMS.getEntries()) {
                if (!entry.isPresent()) continue;
                Item item = entry.get();
                // Only items implementing TooltipStyle.RarityStyledItem are offered to the pool;
                // every other entry in ModItems.ITEMS is skipped.
                if (!(item instanceof TooltipStyle.RarityStyledItem)) continue;

                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                if (id == null) continue;
                String itemId = id.toString();

                if (DropsRarityConfigLoader.isPermanentlyBlacklisted(itemId)) continue;

                // Christmas loot needs a weight factor, so it is skipped when the API lacks one
                boolean isChristmasLoot = DropsRarityConfigLoader.isChristmasLootItem(itemId);
                if (isChristmasLoot && setWeightFactor == null) continue;

                Object result = register.invoke(null, item);
                // Counts only calls returning Boolean.TRUE. Any other result, including null or a
                // non-Boolean, counts as not registered.
                if (Boolean.TRUE.equals(result)) registered++;

                if (isChristmasLoot) {
                    // Passed as a method reference, so the pool reads the current Christmas weight
                    // whenever it asks, rather than a value fixed at startup.
                    setWeightFactor.invoke(null, item, (DoubleSupplier) DropsRarityConfigLoader::getChristmasLootWeightNow);
                }
            }
        } catch (Throwable t) {
            // Any failure, even one partway through the loop, lands here with the flag still
            // false, although items before it may already be in the pool.
            CalnotiaRPGDrops.LOGGER.warn("[CalnotiaRPGDrops] Inscription au pool de drop impossible — les tirages locaux restent actifs.");
            return;
        }

        // For example, if every register call returned false, registered is 0 and the flag stays
        // false.
        poolRegistrationDone = registered > 0;
        CalnotiaRPGDrops.LOGGER.debug("[CalnotiaRPGDrops] Inscription au pool : {} item(s) inscrit(s).", registered);
    }

    private static Method findWeightFactorMethod(Class<?> apiClass) {
        try {
            // Only a missing method is tolerated; any other exception propagates to the caller's
            // catch.
            return apiClass.getMethod("setDropWeightFactor", Item.class, DoubleSupplier.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
