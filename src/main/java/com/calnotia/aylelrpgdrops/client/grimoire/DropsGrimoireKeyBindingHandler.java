package com.calnotia.aylelrpgdrops.client.grimoire;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Standalone keybind handler — fallback when aylelrpgleveling is NOT loaded.
 * <p>
 * When leveling is absent the mapping is registered here and the
 * {@link InputEvent.Key} handler opens the standalone grimoire screen.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT)
public class DropsGrimoireKeyBindingHandler {

    /** Default key is B. */
    public static final KeyMapping OPEN_DROPS_GRIMOIRE = new KeyMapping(
            "key.aylelrpgdrops.grimoire",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.aylelrpgdrops"
    );

    /** Whether we own the key registration and should handle the key press. */
    private static boolean standaloneKeyActive = false;

    // ── Register keybinding ───────────────────────────────────────────────────

    @Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT,
                            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class RegisterKeys {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Not registered here when leveling is loaded.
            if (ModList.get().isLoaded("aylelrpgleveling")) return;

            event.register(OPEN_DROPS_GRIMOIRE);
            standaloneKeyActive = true;
        }
    }

    // ── Input event ───────────────────────────────────────────────────────────

    /**
     * Only active when leveling is absent and we own the key.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (!standaloneKeyActive) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        if (OPEN_DROPS_GRIMOIRE.m_90859_()) {
            mc.m_91152_(new DropsStandaloneGrimoireScreen());
        }
    }
}
