// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public class ForgeHooksClient {
    /**
     * The client-side registration events on the mod buses, in vanilla's order: key mappings (into the
     * options), particle providers (into the particle engine), GUI overlays (into the HUD), entity renderers
     * (built by the dispatcher) and then the player renderers' layers.
     */
    public static void standInRegisterClient(Minecraft mc, Consumer<Event> modBus) {
        modBus.accept(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.accept(new RegisterParticleProvidersEvent(mc.f_91061_));
        Map<ResourceLocation, IGuiOverlay> overlays = new HashMap<>();
        List<ResourceLocation> order = new ArrayList<>();
        modBus.accept(new RegisterGuiOverlaysEvent(overlays, order));
        ForgeGui.standInSetOverlays(RegisterGuiOverlaysEvent.ordered(overlays, order));
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        modBus.accept(new EntityRenderersEvent.RegisterRenderers(providers));
        mc.m_91290_().standInBuild(providers);
        modBus.accept(new EntityRenderersEvent.AddLayers(mc.m_91290_().getSkinMap(), mc.m_167973_()));
    }

    /** Items carry no client extensions on the stand-in: the default armor model is used. */
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
        return defaultModel;
    }

    public static void onKeyInput() {
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
    }

    public static boolean onScreenMouseClickedPre(Screen screen, int button) {
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, button));
    }

    public static void onScreenMouseClickedPost(Screen screen, int button) {
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, button));
    }

    /** Vanilla's tooltip colours, then whatever the RenderTooltipEvent.Color subscribers set. */
    public static RenderTooltipEvent.Color onRenderTooltipColor(ItemStack stack, GuiGraphics graphics, int x, int y, Font font) {
        RenderTooltipEvent.Color event = new RenderTooltipEvent.Color(stack, 0x505000FF, 0x5028007F);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
