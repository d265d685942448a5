/*
 * Declares seven client key mappings, one per artefact slot, and registers them on the mod bus. On
 * each key input, every queued press becomes an activation packet carrying the slot index 0..6.
 * The static block builds the mappings at class load, so RegisterKeys hands those same instances
 * to the event. keyLabel reads them for the HUD and caches each label until the bound key, its
 * modifier or the language changes.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerActivateArtefactSlot;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The outer class listens on the game event bus for key input; the nested RegisterKeys listens on
 * the mod bus for registration.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT)
public final class ArtefactKeyBindingHandler {

    // Default binds: GLFW key codes of numpad 1-7.
    private static final int[] DEFAULT_KEYS = {
            321, 322, 323, 324,
            325, 326, 327
    };

    /**
     * Index i is the slot number sent to the server; the array length also bounds the input loop
     * and keyLabel.
     */
    public static final KeyMapping[] SLOT_KEYS = new KeyMapping[PlayerArtefactSlots.SLOT_COUNT];

    static {
        for (int i = 0; i < SLOT_KEYS.length; i++) {
            // Translation keys are numbered from 1, while slot indices start at 0.
            SLOT_KEYS[i] = new KeyMapping(
                    "key.aylelrpgdrops.artefact_slot_" + (i + 1),
                    InputConstants.Type.KEYSYM,
                    DEFAULT_KEYS[i],
                    "key.categories.aylelrpgdrops"
            );
        }
    }

    private ArtefactKeyBindingHandler() {
    }

    @Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class RegisterKeys {
        private RegisterKeys() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            for (KeyMapping key : SLOT_KEYS) {
                event.register(key);
            }
        }
    }

    /**
     * Sends an activation packet for every queued click of a slot key, while the player is in game
     * with no screen open.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // While a screen is open or there is no player, nothing is consumed, so queued clicks wait
        // for a later input event.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        for (int i = 0; i < SLOT_KEYS.length; i++) {
            // Drains the queue, so several fast presses each send their own packet.
            while (SLOT_KEYS[i].m_90859_()) {
                NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerActivateArtefactSlot(i));
            }
        }
    }

    // Label cache per slot, keyed by the bound key instance, its modifier and the active language;
    // a change to any of them rebuilds the label.
    private static final String[] CACHED_LABELS = new String[PlayerArtefactSlots.SLOT_COUNT];
    private static final InputConstants.Key[] CACHED_KEYS =
            new InputConstants.Key[PlayerArtefactSlots.SLOT_COUNT];
    private static final KeyModifier[] CACHED_MODIFIERS = new KeyModifier[PlayerArtefactSlots.SLOT_COUNT];
    private static final Language[] CACHED_LANGUAGES = new Language[PlayerArtefactSlots.SLOT_COUNT];

    /**
     * Readable label of a slot's current bind, or "" for an invalid slot. Used by the HUD every frame,
     * hence the cache.
     */
    public static String keyLabel(int slot) {
        if (slot < 0 || slot >= SLOT_KEYS.length) return "";
        InputConstants.Key current = SLOT_KEYS[slot].getKey();
        KeyModifier modifier = SLOT_KEYS[slot].getKeyModifier();
        Language language = Language.m_128107_();
        if (CACHED_LABELS[slot] == null || CACHED_KEYS[slot] != current
                || CACHED_MODIFIERS[slot] != modifier || CACHED_LANGUAGES[slot] != language) {
            CACHED_KEYS[slot] = current;
            CACHED_MODIFIERS[slot] = modifier;
            CACHED_LANGUAGES[slot] = language;
            CACHED_LABELS[slot] = SLOT_KEYS[slot].m_90863_().getString();
        }
        return CACHED_LABELS[slot];
    }
}
