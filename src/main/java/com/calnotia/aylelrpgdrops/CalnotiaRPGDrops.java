/*
 * Sets up the mod at load time and wires its world hooks. The constructor attaches each deferred
 * registry to the mod event bus, registers the network handler and writes the default item config
 * file, then adds a common-setup listener. During common setup, and only when the mod with id
 * aylelrpgleveling is loaded, that listener queues the optional compat registrations, each guarded
 * so that one failure only logs a warning. The nested ForgeEvents class sends server level ticks,
 * entity block placements and sapling growth events to AncientGiantGrowthData, which is looked up
 * per ServerLevel.
 */
package com.calnotia.aylelrpgdrops;

import com.calnotia.aylelrpgdrops.blocks.ModBlockEntities;
import com.calnotia.aylelrpgdrops.blocks.ModBlocks;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingBlockProtectionCompat;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.entity.ModEntities;
import com.calnotia.aylelrpgdrops.gui.ModMenuTypes;
import com.calnotia.aylelrpgdrops.gui.OngletsCreatifs;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.utility.DropRateChest;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("aylelrpgdrops")
public class CalnotiaRPGDrops {

    public static final String MODID = "aylelrpgdrops";
    public static final org.slf4j.Logger LOGGER = LogUtils.getLogger();

    /**
     * Entries added here exist only once this register is attached to the mod event bus in the
     * constructor.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(net.minecraftforge.registries.ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);

    /**
     * The supplier defers reading DropRateChest.CODEC until Forge fires the registry event.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> DROP_RATE_CHEST =
            LOOT_MODIFIERS.register("drop_rate_chest", () -> DropRateChest.CODEC);

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    /**
     * The boolean is the particle type's override-limiter flag, which is false here and true for
     * the three types below.
     */
    public static final RegistryObject<SimpleParticleType> PHOENIX_EMBER =
            PARTICLE_TYPES.register("phoenix_ember", () -> new SimpleParticleType(false));
            
    public static final RegistryObject<SimpleParticleType> TIDE_RIPPLE =
            PARTICLE_TYPES.register("tide_ripple", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> EARTH_PILLAR =
        PARTICLE_TYPES.register("earth_pillar", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> FROST_PRINT =
        PARTICLE_TYPES.register("frost_print", () -> new SimpleParticleType(true));

    /**
     * Deferred registers have to be attached during construction, before the registry events fire.
     * The default item config file is also written here, before any setup event runs.
     */
    public CalnotiaRPGDrops() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModItems.ITEMS.register(modEventBus);
        LOOT_MODIFIERS.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        EffectProgressArtefacts.MOB_EFFECTS.register(modEventBus);
        OngletsCreatifs.register(modEventBus);
        NetworkHandler.register();

        JsonConfigManager.createDefaultItemConfigFile();
        ModEntities.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);

        // The listener is added last and runs later in the lifecycle, after registration.
        modEventBus.addListener(CalnotiaRPGDrops::onCommonSetup);
    }

    /**
     * Hooks optionnels vers l'API d'Calnotia RPG Leveling, uniquement si le mod est chargé.
     * Chargés en différé (lambda) et sous Throwable : une version trop ancienne de
     * Leveling ne fait qu'émettre un avertissement.
     */
    private static void onCommonSetup(net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent event) {
        // Returns early so that the compat classes are never invoked when the optional mod is
        // absent.
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) return;
        // enqueueWork runs the lambda on the main thread once the parallel setup work has
        // finished.
        event.enqueueWork(() -> {
            // Each hook has its own try and catches Throwable, so linkage errors from an
            // incompatible API are caught too, and a failing hook does not skip the ones after it.
            try {
                LevelingArtefactCompat.register();
            } catch (Throwable tooOld) {
                LOGGER.warn("[CalnotiaRPGDrops] Calnotia RPG Leveling 1.20.0+ requis pour l'Âme de vie (XP de classe) et les réserves d'Aldric.");
            }
            try {
                LevelingBlockProtectionCompat.register();
            } catch (Throwable tooOld) {
                LOGGER.warn("[CalnotiaRPGDrops] Calnotia RPG Leveling 1.26.0+ requis pour protéger les verrous du Tunnel musical.");
            }
            try {
                LevelingCollectorMasterNotorietyCompat.registerPage();
            } catch (Throwable tooOld) {
                LOGGER.warn("[CalnotiaRPGDrops] Calnotia RPG Leveling 1.36.1+ requis pour la notoriété de Mee-Reesa.");
            }
            try {
                LevelingArtefactCompat.registerNestorNotorietyPage();
            } catch (Throwable tooOld) {
                LOGGER.warn("[CalnotiaRPGDrops] Calnotia RPG Leveling 1.36.1+ requis pour la page Affinité de Nestor.");
            }
            // Cartes Lettre de Mee-Reesa + minuteurs des élixirs (côté client).
            try {
                // The letter cards and the HUD timers share one try, so if registerLetterCards
                // throws, the timers are never registered.
                LevelingCollectorMasterNotorietyCompat.registerLetterCards();
                // Only the physical client registers the HUD timers, so a dedicated server never
                // calls into the Client nested class.
                if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) {
                    LevelingCollectorMasterNotorietyCompat.Client.registerHudTimers();
                }
            } catch (Throwable tooOld) {
                LOGGER.warn("[CalnotiaRPGDrops] Calnotia RPG Leveling 1.45.0+ requis pour la Lettre de Mee-Reesa et les minuteurs des élixirs.");
            }
        });
    }

    // ── Forge bus events ──────────────────────────────────────────────────────
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        /** Tick de croissance des géants anciens, en fin de tick de chaque niveau serveur. */
        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
            // Runs only in the END phase, so growth happens once per level per tick.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            // Client levels also fire this event, but only ServerLevel instances get growth data.
            // haveTime() is passed to tick unchanged.
            if (event.level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                com.calnotia.aylelrpgdrops.world.AncientGiantGrowthData.get(serverLevel)
                        .tick(serverLevel, event.haveTime());
            }
        }

        /**
         * Forwards every entity placement as it arrives, and any filtering is left to
         * AncientGiantGrowthData.
         */
        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onBlockPlaced(net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent event) {
            com.calnotia.aylelrpgdrops.world.AncientGiantGrowthData.onBlockPlaced(event);
        }

        /**
         * Forwards every sapling growth event unfiltered, in the same way as block placements.
         */
        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onSaplingGrowTree(net.minecraftforge.event.level.SaplingGrowTreeEvent event) {
            com.calnotia.aylelrpgdrops.world.AncientGiantGrowthData.onSaplingGrow(event);
        }
    }
}
