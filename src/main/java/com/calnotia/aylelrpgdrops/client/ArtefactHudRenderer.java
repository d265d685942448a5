/*
 * Draws the artefact slots that hold an item as a column at the right screen edge. The data comes
 * from the client slot snapshot, the client timer and cooldown mirrors, and the local player's
 * effects. render walks all seven slots and skips empty ones. For each filled slot it calls
 * drawSlotBox for the box and lineText for the cached label, then uses the same timer helpers to
 * choose the text colour and blink state. activeRemainingMillis and cooldownRemainingMillis are
 * each read several times per slot per frame, by the colour, label, border and veil logic.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectEternalRation;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD overlay drawing the filled artefact slots as a vertically centred column at the right screen
 * edge, each box with its key label and timer text to its left. The per-slot line strings are cached
 * and rebuilt only when their stamp changes. Reads
 * {@link PacketServerToClientSyncArtefactSlots#getClientSnapshot() the slot snapshot}.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArtefactHudRenderer {

    /**
     * Box side in pixels; drawSlotBox centres the 16-pixel icon area with (size - 16) / 2, which
     * gives a 2-pixel margin at 20.
     */
    private static final int BOX = 20;
    /**
     * Row pitch is one box plus a 2-pixel gap, and it also sizes the centred column: 3 filled
     * slots on a 240-high screen start at (240 - 66) / 2 = 87.
     */
    private static final int ROW_H = BOX + 2;
    /**
     * Gap to the screen's right edge, so boxX = screenWidth - 22 with the current sizes.
     */
    private static final int RIGHT_MARGIN = 2;

    private static final int TEXT_GAP = 4;   // px between the box's left edge and the text block
    private static final int C_BOX_BG = 0x88000000;     // slot background
    private static final int C_BOX_BORDER = 0xFF8B6914; // idle border
    private static final int C_ACTIVE = 0xFFD4AF37;     // border of an active slot
    private static final int C_VEIL = 0xAA000000;       // cooldown progress shade

    // Slot text colours.
    private static final int C_TEXT_KEY = 0xFFEDE0C0;    // idle / paused
    private static final int C_TEXT_ACTIVE = 0xFF55FFFF; // running or toggled on
    private static final int C_TEXT_COOL = 0xFFFFAA00;   // cooling down
    private static final int C_TEXT_WARN = 0xFFFF6A50;   // boots timer about to run out (blinking)

    // Per-slot line cache; a slot's text is rebuilt only when its stamp changes.
    private static final String[] LINE_TEXT = new String[PlayerArtefactSlots.SLOT_COUNT];
    /**
     * Stamp for the LINE_TEXT entry at the same index; indexes 0..6 match the seven slots render
     * walks.
     */
    private static final long[] LINE_STAMP = new long[PlayerArtefactSlots.SLOT_COUNT];

    private ArtefactHudRenderer() {
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays, so the column is drawn on top of them.
        event.registerAboveAll("artefact_slots", ArtefactHudRenderer::render);
    }

    private static void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player and a level, or while that options flag is set.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot =
                PacketServerToClientSyncArtefactSlots.getClientSnapshot();
        if (snapshot == null) return;
        // Filled slots are counted before drawing so the column height is known and the stack can
        // be centred.
        int filled = 0;
        for (net.minecraft.world.item.ItemStack s : snapshot.stacks()) if (!s.m_41619_()) filled++;
        if (filled == 0) return;

        Font font = mc.f_91062_;
        int boxX = screenWidth - BOX - RIGHT_MARGIN;
        int y = (screenHeight - filled * ROW_H) / 2;        // vertically centred stack of filled slots
        // Game time is passed down only for ration charge display.
        long gameTime = mc.f_91073_.m_46467_();
        // The slot count matches the snapshot arrays and both caches; y advances only for filled
        // slots, so empty slots leave no gap.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            net.minecraft.world.item.ItemStack stack = snapshot.stacks()[i];
            if (stack.m_41619_()) continue;
            drawSlotBox(g, font, snapshot, i, boxX, y, BOX, gameTime);
            String line = lineText(snapshot, i);
            long activeRemainingMs = activeRemainingMillis(snapshot, i);
            boolean pausedBoots = isPausedBoots(snapshot, i, activeRemainingMs);
            // Colour priority: paused boots read idle even though their timer is positive, then a
            // running timer or toggle, then a cooldown, else idle. The warning check below may
            // still override this.
            int color = pausedBoots ? C_TEXT_KEY
                    : activeRemainingMs > 0 || snapshot.toggled()[i] ? C_TEXT_ACTIVE
                    : cooldownRemainingMillis(stack) > 0 ? C_TEXT_COOL : C_TEXT_KEY;
            boolean hide;
            // A warning applies only while a timer runs; for example, boots with 8 s left under a
            // 10 s warning window switch to C_TEXT_WARN.
            if (activeRemainingMs > 0 && isWarning(stack, activeRemainingMs)) {
                color = C_TEXT_WARN;
                // Wall-clock blink: the text is hidden in every other 250 ms window, so it flashes
                // twice a second regardless of game ticks.
                hide = (System.currentTimeMillis() / 250L) % 2L == 0L;
            } else {
                hide = false;
            }
            if (!hide) {
                // Right-aligned to the box's left edge, so longer text grows leftward.
                g.m_280056_(font, line, boxX - TEXT_GAP - font.m_92895_(line), y + 6, color, true);
            }
            y += ROW_H;
        }
    }

    /** Slot box: background, item icon, cooldown veil, count badge and a 1px border. */
    public static void drawSlotBox(GuiGraphics g, Font font,
                                   PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot,
                                   int slot, int x, int y, int size, long gameTime) {
        net.minecraft.world.item.ItemStack stack = snapshot.stacks()[slot];
        // Background
        g.m_280509_(x, y, x + size, y + size, C_BOX_BG);
        // An empty stack gets only background and border.
        if (!stack.m_41619_()) {
            int ix = x + (size - 16) / 2;
            int iy = y + (size - 16) / 2;
            g.m_280480_(stack, ix, iy);
            float frac = cooldownFraction(stack);
            if (frac > 0) {
                // The veil covers the remaining-cooldown share of the 18-pixel interior from the
                // bottom. With frac 0.25, fillH = round(18 * 0.75) = 14, so the veil spans rows
                // y+15 to y+19, the lowest 4 pixels.
                int fillH = Math.round((size - 2) * (1f - frac));
                int veilTop = y + 1 + fillH;
                g.m_280509_(x + 1, veilTop, x + size - 1, y + size - 1, C_VEIL);
            }
            // Count drawn with a z offset so it stays above the rendered item.
            int count = displayedCount(stack, gameTime);
            // -1 from displayedCount means no badge; 0 is still drawn.
            if (count >= 0) {
                String n = numberText(count);
                // The pose is restored after the z offset, so the border drawn afterwards is at
                // normal depth.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
                // Right-aligned one pixel inside the box's right edge, 9 pixels above its bottom.
                g.m_280056_(font, n, x + size - 1 - font.m_92895_(n), y + size - 9, 0xFFFFFFFF, true);
                g.m_280168_().m_85849_();
            }
        }
        // 1-px border; accent colour when this slot is active.
        int border = isActive(snapshot, slot) ? C_ACTIVE : C_BOX_BORDER;
        // The four 1-pixel strips are drawn last, so the border sits over the icon and veil.
        g.m_280509_(x, y, x + size, y + 1, border);
        g.m_280509_(x, y + size - 1, x + size, y + size, border);
        g.m_280509_(x, y, x + 1, y + size, border);
        g.m_280509_(x + size - 1, y, x + size, y + size, border);
    }

    /**
     * The text beside a slot: the key label, followed by the running or cooldown clock, an "off" marker
     * for paused boots, or an "on" marker for a toggled slot without a timer.
     */
    private static String lineText(PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot, int slot) {
        net.minecraft.world.item.ItemStack stack = snapshot.stacks()[slot];
        long activeRemainingMs = activeRemainingMillis(snapshot, slot);
        // A running timer suppresses the cooldown clock, so only one clock is ever shown.
        long cooldownMs = activeRemainingMs > 0 ? 0L : cooldownRemainingMillis(stack);
        long shownCountMs = activeRemainingMs > 0 ? activeRemainingMs : cooldownMs;
        String k = ArtefactKeyBindingHandler.keyLabel(slot);
        boolean toggled = snapshot.toggled()[slot];
        // Changes with the shown second, the key label, the snapshot revision and the toggle state.
        long stamp = (shownCountMs / 1000L) * 31L + k.hashCode() * 7L + snapshot.revision() * 3L + (toggled ? 1L : 0L);
        // The null check forces the first build even when the computed stamp equals the array's
        // default 0; because the stamp uses whole seconds, a running clock rebuilds the text about
        // once a second.
        if (LINE_TEXT[slot] == null || LINE_STAMP[slot] != stamp) {
            LINE_STAMP[slot] = stamp;
            // Branch order is paused boots, then any clock, then the on marker, else the bare key
            // label. For example, an unpaused 65000 ms timer gives the label followed by " ·
            // 1:05".
            LINE_TEXT[slot] = isPausedBoots(snapshot, slot, activeRemainingMs)
                    ? k + " · " + formatClock(shownCountMs) + " · "
                    + net.minecraft.network.chat.Component.m_237115_("hud.aylelrpgdrops.artefact.off").getString()
                    : shownCountMs > 0
                    ? k + " · " + formatClock(shownCountMs)
                    : toggled ? k + " · "
                    + net.minecraft.network.chat.Component.m_237115_("hud.aylelrpgdrops.artefact.on").getString()
                    : k;
        }
        return LINE_TEXT[slot];
    }

    /** Whether the slot is casting, toggled on or running a timer; drives the accent border. */
    public static boolean isActive(PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot, int slot) {
        if (snapshot.casting()[slot] || snapshot.toggled()[slot]) return true;
        // A remaining boots timer alone does not make the slot active.
        if (EffectArtefactBoots.isTimedBoots(EffectArtefactSlots.of(snapshot.stacks()[slot]))) return false;
        // Flight, water and the two effect-based kinds count as active while time remains.
        return activeRemainingMillis(snapshot, slot) > 0;
    }

    /** Timed boots that still have time left but are not toggled on. */
    public static boolean isPausedBoots(PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot,
                                        int slot, long activeRemainingMs) {
        // The same test makes render use the idle colour and makes lineText append the off marker.
        return activeRemainingMs > 0 && !snapshot.toggled()[slot]
                && EffectArtefactBoots.isTimedBoots(EffectArtefactSlots.of(snapshot.stacks()[slot]));
    }

    /** Timed boots whose remaining time is within the rule's warning window. */
    private static boolean isWarning(net.minecraft.world.item.ItemStack stack, long activeRemainingMs) {
        EffectArtefactSlots.Artefact artefact = EffectArtefactSlots.of(stack);
        if (!EffectArtefactBoots.isTimedBoots(artefact)) return false;
        PacketServerToClientSyncArtefactSlots.ArtefactRule rule = EffectArtefactSlots.displayRule(artefact.id());
        // A missing rule or a non-positive window never warns; warningSeconds 10 warns from 10000
        // ms down.
        return rule != null && rule.warningSeconds() > 0
                && activeRemainingMs <= rule.warningSeconds() * 1000L;
    }

    /** Remaining time (ms) of whatever the slot is running, or 0 if nothing is. */
    public static long activeRemainingMillis(PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot, int slot) {
        EffectArtefactSlots.Artefact artefact = EffectArtefactSlots.of(snapshot.stacks()[slot]);
        // Stacks that are not artefacts have no timer.
        if (artefact == null) return 0;
        // Effect duration is in ticks, 50 ms each.
        if (artefact.kind() == EffectArtefactSlots.Kind.WISDOM_ELIXIR) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            net.minecraft.world.effect.MobEffectInstance wisdom = player == null ? null
                    : player.m_21124_(EffectProgressArtefacts.WISDOM.get());
            // Reads the local player's effect directly; 600 ticks left gives 30000 ms.
            return wisdom == null ? 0 : wisdom.m_19557_() * 50L;
        }
        if (artefact.kind() == EffectArtefactSlots.Kind.GLEANER_CANDY) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            net.minecraft.world.effect.MobEffectInstance gleaner = player == null ? null
                    : player.m_21124_(EffectProgressArtefacts.GLEANER.get());
            return gleaner == null ? 0 : gleaner.m_19557_() * 50L;
        }
        // Flight, water and timed boots read the client timer mirror keyed by artefact id.
        if (artefact.kind() == EffectArtefactSlots.Kind.FLIGHT
                || artefact.kind() == EffectArtefactSlots.Kind.WATER
                || EffectArtefactBoots.isTimedBoots(artefact)) {
            // An id the mirror does not report as active gives 0, whatever remaining time it
            // holds.
            return TimerSyncPacket.isClientEffectActive(artefact.id())
                    ? TimerSyncPacket.getClientRemainingEffectTime(artefact.id()) : 0;
        }
        // Every other kind has no running timer here.
        return 0;
    }

    /** Remaining cooldown (ms) of the slot's artefact from the client cooldown mirror. */
    public static long cooldownRemainingMillis(net.minecraft.world.item.ItemStack stack) {
        EffectArtefactSlots.Artefact a = EffectArtefactSlots.of(stack);
        return a == null ? 0 : PacketServerToClientSyncItemCooldown.getClientRemainingMillis(a.id());
    }

    /**
     * Remaining cooldown as a fraction of the full cooldown (0 = none, 1 = full); 1 when the total is
     * unknown.
     */
    public static float cooldownFraction(net.minecraft.world.item.ItemStack stack) {
        EffectArtefactSlots.Artefact a = EffectArtefactSlots.of(stack);
        if (a == null) return 0;
        long remain = PacketServerToClientSyncItemCooldown.getClientRemainingMillis(a.id());
        // Expired or missing cooldowns draw no veil.
        if (remain <= 0) return 0;
        PacketServerToClientSyncArtefactSlots.ArtefactRule rule = EffectArtefactSlots.displayRule(a.id());
        long total = rule == null ? 0 : rule.cooldownSeconds() * 1000L;
        // 15 s left of a 60 s cooldown gives 0.25; a remainder above the total is clamped to 1.
        return total <= 0 ? 1f : Math.min(1f, (float) remain / total);
    }

    /**
     * The count badge (≥0 to render, -1 = none). Ration slots show their charges via
     * {@link EffectEternalRation#computeDisplayCharges}; consumables show their item count, other items
     * only when stacked.
     */
    public static int displayedCount(net.minecraft.world.item.ItemStack stack, long gameTime) {
        EffectArtefactSlots.Artefact a = EffectArtefactSlots.of(stack);
        if (a == null) return -1;
        PacketServerToClientSyncArtefactSlots.ArtefactRule rule = EffectArtefactSlots.displayRule(a.id());
        // A ration needs its rule for max charges and recharge time; without a rule it falls
        // through to the count rules below.
        if (a.kind() == EffectArtefactSlots.Kind.RATION && rule != null) {
            return EffectEternalRation.computeDisplayCharges(stack, gameTime, rule.maxCharges(), rule.rechargeSeconds());
        }
        if (rule != null && rule.consumeOnUse()) {
            // Consumables show their count even when it is 1.
            return stack.m_41613_();
        }
        // Single non-consumable items get no badge.
        return stack.m_41613_() > 1 ? stack.m_41613_() : -1;
    }

    /** Count badge strings, cached for 0..999; other values are built on demand. */
    private static final String[] NUMBER_TEXTS = new String[1000];

    private static String numberText(int n) {
        // Negative values and values of 1000 or more get a fresh string on every call.
        if (n < 0 || n >= NUMBER_TEXTS.length) return Integer.toString(n);
        String t = NUMBER_TEXTS[n];
        // Each entry is filled on first use and reused afterwards.
        return t != null ? t : (NUMBER_TEXTS[n] = Integer.toString(n));
    }

    /** Whole-second clock: s, m:ss or h:mm:ss, rounded up so the last second reads "1" until expiry. */
    public static String formatClock(long millis) {
        // Ceiling division, with negatives clamped to 0: 1 ms gives "1", 65000 ms gives "1:05",
        // and 3723000 ms gives "1:02:03".
        long totalSec = Math.max(0, (millis + 999) / 1000);
        long h = totalSec / 3600, m = (totalSec % 3600) / 60, s = totalSec % 60;
        // Hours are uncapped; minutes and seconds are zero-padded only when a larger unit comes
        // before them.
        if (h > 0) return h + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
        if (m > 0) return m + ":" + String.format("%02d", s);
        return Long.toString(s);
    }

}
