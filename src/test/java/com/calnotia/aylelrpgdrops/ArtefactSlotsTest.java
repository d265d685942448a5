/*
 * Tests the artefact slots end to end. Each test starts from Artefacts.fresh() and moves stacks
 * between inventory slot 0 and an artefact slot by sending PacketClientToServerArtefactSlotRequest
 * through NetworkHandler. It then checks two views of the result: the server-side slots from
 * Artefacts.slots, and the client's copy from the sync packet's snapshot, which is read only after
 * a client tick has run. The cases covered are equipping and emptying, swapping, locked and busy
 * slots, a full inventory, respawn cloning, a world restart, and numpad activation with its
 * throttle.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactSlotRequest;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Equip / empty from the grimoire page, activation by the numpad keys. */
class ArtefactSlotsTest {

    /**
     * Fetches the client copy anew on every call, so a value read before a tick and one read after
     * it can differ.
     */
    private static PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot() {
        return PacketServerToClientSyncArtefactSlots.getClientSnapshot();
    }

    @Test
    void grimoirePageEquipsAndEmptiesASlotAndTheClientFollows() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.MERMAID_SCALE, 2));
        assertSame(ModItems.MERMAID_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());
        assertEquals(2, Artefacts.slots(p).getStack(0).m_41613_());
        assertTrue(p.m_150109_().f_35974_.get(0).m_41619_());
        assertSame(ModItems.MERMAID_SCALE.get(), snapshot().stacks()[0].m_41720_());
        assertTrue(snapshot().open()[0]);

        // The second argument is the inventory target; INVENTORY_SLOT_EMPTY asks for artefact slot
        // 0 to be emptied back into the inventory, and the clientTick lets the resulting sync
        // reach the snapshot.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0,
                PacketClientToServerArtefactSlotRequest.INVENTORY_SLOT_EMPTY));
        StandInGame.clientTick();
        assertFalse(Artefacts.slots(p).hasStack(0));
        // count adds up every matching stack in the inventory, so 2 shows that the whole stack of
        // two came back and not a single item.
        assertEquals(2, Artefacts.count(p, ModItems.MERMAID_SCALE.get()));
        assertTrue(snapshot().stacks()[0].m_41619_());
    }

    @Test
    void equipSwapsWithTheSlotAndIgnoresNonArtefactsAndBadIndices() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.MERMAID_SCALE, 1));
        // Equipping into an occupied slot swaps: the naga scale goes in and the mermaid scale
        // lands in inventory slot 0, the slot equip took the new stack from.
        Artefacts.equip(0, Artefacts.stack(ModItems.NAGA_SCALE, 1));
        assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());
        assertSame(ModItems.MERMAID_SCALE.get(), p.m_150109_().f_35974_.get(0).m_41720_());

        // Oak seeds are refused as an artefact, so the slot keeps the naga scale and all 5 seeds
        // stay in inventory slot 0.
        Artefacts.equip(0, Artefacts.stack(ModItems.ANCIENT_OAK_SEED, 5));
        assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());
        assertEquals(5, p.m_150109_().f_35974_.get(0).m_41613_());
        // Artefact index 7 and inventory index 36 are both refused without changing the slot and
        // without any chat message; slot 7 is also never open per isSlotOpen below, and 36 is one
        // past the 0 to 35 range filled later in this class.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(7, 0));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0, 36));
        assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());
        assertTrue(p.standInMessages.isEmpty());
        // Slot -1 only asks for a fresh copy of the slots.
        int revision = snapshot().revision();
        // The revision grows by one for each sync the client handles, so revision + 1 proves
        // exactly one resync arrived while the slot content stayed the same.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(-1, -1));
        StandInGame.clientTick();
        assertEquals(revision + 1, snapshot().revision());
        assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());
    }

    @Test
    void lockedSlotsRefuseByNotorietyAndTheClientKnowsTheThresholds() {
        ServerPlayer p = Artefacts.fresh();
        // Slot 6 is locked for a fresh player: the request is refused with slot_locked, the scale
        // stays in inventory slot 0, and the snapshot shows the slot closed with a notoriety
        // requirement of 30.
        Artefacts.equip(6, Artefacts.stack(ModItems.MERMAID_SCALE, 1));
        assertFalse(Artefacts.slots(p).hasStack(6));
        assertSame(ModItems.MERMAID_SCALE.get(), p.m_150109_().f_35974_.get(0).m_41720_());
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.slot_locked"));
        assertFalse(snapshot().open()[6]);
        assertEquals(30, snapshot().requiredNotoriety()[6]);

        // Notoriety gate, and the player-level gate lifted when no level can be read.
        assertTrue(EffectArtefactSlots.isSlotOpen(1, 5, -1));
        assertFalse(EffectArtefactSlots.isSlotOpen(1, 4, -1));
        assertFalse(EffectArtefactSlots.isSlotOpen(1, 5, 9));
        assertTrue(EffectArtefactSlots.isSlotOpen(1, 5, 10));
        assertFalse(EffectArtefactSlots.isSlotOpen(7, 99, -1));
    }

    @Test
    void aRunningEffectKeepsItsSlotBusyAndAFullInventoryKeepsTheArtefact() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.ANGEL_FEATHER, 2));
        // The angel feather run keeps slot 0 busy, so both the empty request and the swap attempt
        // below are refused with slot_busy.
        Artefacts.press(0);
        assertTrue(EffectArtefactSlots.isSlotBusy(p, 0));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0, -1));
        Artefacts.equip(0, Artefacts.stack(ModItems.NAGA_SCALE, 1));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.slot_busy"));
        assertSame(ModItems.ANGEL_FEATHER.get(), Artefacts.slots(p).getStack(0).m_41720_());

        ServerPlayer q = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.NAGA_SCALE, 1));
        // All 36 inventory slots are filled with 16 oak seeds each, leaving no free slot, so the
        // empty request is refused with inventory_full and the scale stays equipped.
        for (int i = 0; i < 36; i++) q.m_150109_().f_35974_.set(i, Artefacts.stack(ModItems.ANCIENT_OAK_SEED, 16));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0, -1));
        assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(q).getStack(0).m_41720_());
        assertTrue(Artefacts.said(q, "message.aylelrpgdrops.artefact.inventory_full"));
    }

    @Test
    void slotsSurviveACloneAndAreResentOnLogin() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.LIFE_SOUL, 1));
        // A second player on the same server; its slot is filled by calling
        // EffectArtefactSlots.equip directly from inventory slot 3, with no packet involved.
        ServerPlayer dead = new ServerPlayer(p.f_8924_, StandInGame.overworld(), new GameProfile(UUID.randomUUID(), "Old"));
        dead.m_150109_().f_35974_.set(3, Artefacts.stack(ModItems.NIGHT_EYE, 1));
        EffectArtefactSlots.equip(dead, 0, 3);
        ServerPlayer respawned = new ServerPlayer(p.f_8924_, StandInGame.overworld(), dead.m_36316_());
        // Forge's Clone event with the death flag set must carry the dead player's slots over, so
        // the respawned player holds the night eye instead of an empty slot.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, dead, true));
        assertSame(ModItems.NIGHT_EYE.get(), Artefacts.slots(respawned).getStack(0).m_41720_());

        // Quitting and reopening the world: the slots are saved with the player and sent to the client at login.
        PacketServerToClientSyncArtefactSlots.clearClientSnapshot();
        // The snapshot was cleared first, so a non-null snapshot after the restart can only come
        // from the login sync, and the life soul must be read back from the saved player.
        StandInGame.restart();
        assertSame(ModItems.LIFE_SOUL.get(), Artefacts.slots(StandInGame.player()).getStack(0).m_41720_());
        assertNotNull(snapshot());
        assertSame(ModItems.LIFE_SOUL.get(), snapshot().stacks()[0].m_41720_());
    }

    @Test
    void numpadKeyActivatesTheSlotAndHeldArtefactsRefuseRightClick() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.NIGHT_EYE, 1));
        // Key code 321 is the numpad key for slot 0; the night eye starts its effect, and the
        // snapshot marks slot 0 as toggled.
        Artefacts.press(0);
        MobEffectInstance vision = p.m_21124_(MobEffects.f_19611_);
        assertNotNull(vision);
        assertTrue(vision.m_267577_());
        assertTrue(snapshot().toggled()[0]);

        // Throttle: a second press within 4 ticks is dropped, a later one toggles off.
        net.minecraft.client.KeyMapping.standInPress(321);
        // This raw press comes one tick after press(0), inside the 4-tick throttle, so the effect
        // survives; Artefacts.press waits 5 ticks first, so its press does toggle the effect off.
        StandInGame.tick(1);
        assertNotNull(p.m_21124_(MobEffects.f_19611_));
        Artefacts.press(0);
        assertNull(p.m_21124_(MobEffects.f_19611_));

        // A feather held in the hand and used directly fails with use_from_grimoire, and the stack
        // keeps its count of 1.
        p.m_21008_(InteractionHand.MAIN_HAND, Artefacts.stack(ModItems.ANGEL_FEATHER, 1));
        p.standInMessages.clear();
        var result = p.m_21205_().m_41682_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.FAIL, result.m_19089_());
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.use_from_grimoire"));
        assertEquals(1, p.m_21205_().m_41613_());
    }
}
