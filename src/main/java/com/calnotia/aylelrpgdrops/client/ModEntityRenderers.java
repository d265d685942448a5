/*
 * Client mod-bus wiring that attaches the artefact elytra layer to every player skin renderer and
 * binds each mod entity type to a renderer factory. Most collector pets use a vanilla mob
 * renderer. The horse pet uses HorseRendererName, while the projectile, four of the pets and both
 * master entities use the mod's own renderer classes. Each registration pairs a registry object
 * with a constructor reference that the event invokes later with a render context.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.client.renderer.ArtefactElytraOnBackLayer;
import com.calnotia.aylelrpgdrops.client.renderer.ArtefactMasterRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.ChristmasTreeCollectorRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.CollectorMasterRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.GaiaFragmentRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.LivingGiftCollectorRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.PenguinCollectorRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.PhoenixCollectorRenderer;
import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.client.renderer.entity.AllayRenderer;
import net.minecraft.client.renderer.entity.AxolotlRenderer;
import net.minecraft.client.renderer.entity.BatRenderer;
import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.client.renderer.entity.FoxRenderer;
import net.minecraft.client.renderer.entity.MushroomCowRenderer;
import net.minecraft.client.renderer.entity.OcelotRenderer;
import net.minecraft.client.renderer.entity.PandaRenderer;
import net.minecraft.client.renderer.entity.ParrotRenderer;
import net.minecraft.client.renderer.entity.PigRenderer;
import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.client.renderer.entity.TurtleRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only, and subscribed to the mod bus, where both renderer events fire.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEntityRenderers {

    /** Adds the artefact elytra layer to the player renderer of every skin. */
    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin has its own PlayerRenderer, so the layer is added once per skin.
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // A skin name with no renderer is skipped.
            if (renderer != null) {
                // The layer receives its parent renderer and the event's entity model set.
                renderer.m_115326_(new ArtefactElytraOnBackLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Entity types are read through get(), so their registry entries must exist when this
        // event fires.
        event.registerEntityRenderer(ModEntities.GAIA_FRAGMENT_PROJECTILE.get(), GaiaFragmentRenderer::new);

        // Vanilla renderers are generic over their vanilla entity class, so each pet type must be
        // compatible with the renderer it is paired with.
        event.registerEntityRenderer(ModEntities.POULY_COLLECTOR_PET.get(), ChickenRenderer::new);
        event.registerEntityRenderer(ModEntities.PANDA_COLLECTOR_PET.get(), PandaRenderer::new);
        event.registerEntityRenderer(ModEntities.MOOSHROOM_COLLECTOR_PET.get(), MushroomCowRenderer::new);
        event.registerEntityRenderer(ModEntities.OCELOT_COLLECTOR_PET.get(), OcelotRenderer::new);
        event.registerEntityRenderer(ModEntities.BAT_COLLECTOR_PET.get(), BatRenderer::new);

        event.registerEntityRenderer(ModEntities.ALLAY_COLLECTOR_PET.get(), AllayRenderer::new);
        event.registerEntityRenderer(ModEntities.TURTLE_COLLECTOR_PET.get(), TurtleRenderer::new);
        event.registerEntityRenderer(ModEntities.SHEEP_COLLECTOR_PET.get(), SheepRenderer::new);
        event.registerEntityRenderer(ModEntities.PARROT_COLLECTOR_PET.get(), ParrotRenderer::new);
        event.registerEntityRenderer(ModEntities.FOX_COLLECTOR_PET.get(), FoxRenderer::new);

        event.registerEntityRenderer(ModEntities.PIG_COLLECTOR_PET.get(), PigRenderer::new);
        // The horse pet uses HorseRendererName from this package, not a vanilla renderer.
        event.registerEntityRenderer(ModEntities.HORSE_COLLECTOR_PET.get(), HorseRendererName::new);

        event.registerEntityRenderer(ModEntities.AXOLOTL_COLLECTOR_PET.get(), AxolotlRenderer::new);
        event.registerEntityRenderer(ModEntities.ZOMBIE_COLLECTOR_PET.get(), ZombieRenderer::new);

        // These four pets use the mod's own renderer classes.
        event.registerEntityRenderer(ModEntities.PHOENIX_COLLECTOR_PET.get(), PhoenixCollectorRenderer::new);
        event.registerEntityRenderer(ModEntities.LIVING_GIFT_COLLECTOR_PET.get(), LivingGiftCollectorRenderer::new);
        event.registerEntityRenderer(ModEntities.PENGUIN_COLLECTOR_PET.get(), PenguinCollectorRenderer::new);
        event.registerEntityRenderer(ModEntities.CHRISTMAS_TREE_COLLECTOR_PET.get(), ChristmasTreeCollectorRenderer::new);

        // Both master entities use dedicated renderers.
        event.registerEntityRenderer(ModEntities.COLLECTOR_MASTER.get(), CollectorMasterRenderer::new);
        event.registerEntityRenderer(ModEntities.ARTEFACT_MASTER.get(), ArtefactMasterRenderer::new);
    }
}
