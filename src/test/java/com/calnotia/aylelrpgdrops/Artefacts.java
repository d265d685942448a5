/*
 * Provides helper steps shared by the artefact tests, each acting on the player from
 * StandInGame.player(). fresh() resets that player before a scenario: it closes screens and
 * removes inventory, artefact slots, effects and every Calnotia-prefixed stored value, then syncs
 * the slots and lets five ticks pass. equip and press reach the server the way the client does,
 * through the slot request packet and a numpad key. said and keys read the translation keys of the
 * chat messages the player has received.
 */
package com.calnotia.aylelrpgdrops;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.capability.PlayerGrimoireMarkData;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectFlightFeather;
import com.calnotia.aylelrpgdrops.effectsitems.EffectWaterScales;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.handler.PlayerGrimoireMarkDataCapabilityHandler;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactSlotRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** Shared steps of the artefact tests: a clean player, equipping through the grimoire packet, numpad presses. */
final class Artefacts {

    private Artefacts() {
    }

    /** The player with empty inventory and slots, no artefact state, full health, at spawn, no screen. */
    static ServerPlayer fresh() {
        ServerPlayer p = StandInGame.player();
        Minecraft mc = StandInGame.client();
        // A screen or container menu left open by an earlier test is closed first, so it cannot
        // take the clicks or keys of the next one.
        if (mc.f_91080_ != null) mc.m_91152_(null);
        if (p.f_36096_ != p.f_36095_) p.m_6915_();
        p.m_143403_(GameType.SURVIVAL);
        // Flight and water-scale effects are switched off through their own helpers before the
        // inventory and slots are emptied.
        EffectFlightFeather.disableTemporaryFlight(p, true);
        EffectWaterScales.disableWaterScaleEffect(p);
        p.m_150109_().m_6211_();
        PlayerArtefactSlots slots = slots(p);
        // Every one of the SLOT_COUNT artefact slots is set to the empty stack.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) slots.setStack(i, ItemStack.f_41583_);
        CompoundTag data = p.getPersistentData();
        // The keys are copied to a new list before removal so that removing does not disturb the
        // iteration; this applies to both the top-level tag and the persisted tag below.
        for (String key : new ArrayList<>(data.m_128431_())) if (key.startsWith("Calnotia")) data.m_128473_(key);
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        for (String key : new ArrayList<>(persisted.m_128431_())) if (key.startsWith("Calnotia")) persisted.m_128473_(key);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        PlayerGrimoireMarkData mark = PlayerGrimoireMarkDataCapabilityHandler.get(p);
        mark.clearMark();
        mark.setRecallCooldownEndTick(0L);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        BlockPos spawn = p.m_9236_().m_220360_();
        p.m_6034_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D);
        // Boots state is refreshed and the emptied slots are pushed to the client; the five ticks
        // also clear the 4-tick activation throttle left by an earlier press.
        EffectArtefactBoots.refresh(p);
        PlayerArtefactSlotsCapabilityHandler.syncToClient(p);
        StandInGame.tick(5);
        // Messages from the reset itself are dropped so that said() only sees what the test
        // triggers.
        p.standInMessages.clear();
        return p;
    }

    static PlayerArtefactSlots slots(ServerPlayer p) {
        return PlayerArtefactSlotsCapabilityHandler.get(p);
    }

    static ItemStack stack(Supplier<? extends Item> item, int count) {
        return new ItemStack(item.get(), count);
    }

    /**
     * Puts the stack in inventory slot 0 and asks, as the grimoire page does, to equip it into the artefact slot; the
     * client handles the answer at its next tick.
     */
    static void equip(int artefactSlot, ItemStack stack) {
        // Overwrites inventory slot 0, discarding whatever it held; the request's second argument
        // 0 names that same inventory slot.
        StandInGame.player().m_150109_().f_35974_.set(0, stack);
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(artefactSlot, 0));
        StandInGame.clientTick();
    }

    /** Numpad key of the slot pressed on the client (past the 4-tick activation throttle), then one tick. */
    static void press(int artefactSlot) {
        StandInGame.tick(5);
        // Key codes run from 321 for slot 0 upward, so slot 6 is 327; the 5 ticks before the press
        // clear the throttle, and the 1 tick after it lets the press be handled.
        KeyMapping.standInPress(321 + artefactSlot);
        StandInGame.tick(1);
    }

    static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Only the main inventory list is counted; matching stacks are summed, so two stacks of 1
        // give 2.
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    static List<String> keys(ServerPlayer p) {
        List<String> keys = new ArrayList<>();
        for (Component c : p.standInMessages) {
            // Only translatable messages add a key; literal text is skipped.
            if (c.m_214077_() instanceof TranslatableContents t) keys.add(t.m_237508_());
        }
        return keys;
    }

    static boolean said(ServerPlayer p, String key) {
        return keys(p).contains(key);
    }
}
