/*
 * Renders the artefacts tab of the grimoire and handles its mouse input. The left panel draws a
 * crown of seven slot boxes, one in the centre and six on a ring, joined by links that light up as
 * slots open. The right panel draws a text sheet for the selected slot followed by a notoriety
 * footer. The overlay draws item tooltips or a paged dropdown for the slot that was clicked, and a
 * pick in that dropdown sends a slot request to the server. Every drawing method reads the latest
 * synced slot snapshot, and renderLeft must run before the overlay and mouse handling, because it
 * records the box positions they hit-test against.
 */
package com.calnotia.aylelrpgdrops.client.grimoire;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.client.ArtefactHudRenderer;
import com.calnotia.aylelrpgdrops.client.ArtefactKeyBindingHandler;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactSlotRequest;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Grimoire tab for artefacts: a crown of 7 slot boxes on the left (clicking an
 * open box lists the artefacts in the inventory to put in it), the selected
 * slot's effect sheet and the notoriety progress on the right.
 */
@OnlyIn(Dist.CLIENT)
public class ArtefactsGrimoireRenderer {

    /**
     * The only instance, since the constructor is private. Selection, dropdown and caches live on
     * it and carry over between openings until onOpened resets them.
     */
    public static final ArtefactsGrimoireRenderer INSTANCE = new ArtefactsGrimoireRenderer();

    public static final ResourceLocation TAB_ICON =
            ResourceLocation.fromNamespaceAndPath("aylelrpgdrops",
                    "textures/item/michael_feather.png");
    public static final int TAB_ICON_SIZE = 64;

    private static final int C_TITLE = 0xFF4A2800;
    private static final int C_RP = 0xFF6B5535;
    private static final int C_MUTED = 0xFF8B7050;
    private static final int C_SEP_LIGHT = 0xFFC4A35A;
    private static final int C_BORDER = 0xFF8B6914;
    private static final int C_LOCKED = 0xFFAA0000;
    private static final int C_SELECTED = 0xFFFFF2B0;
    private static final int C_XP_BG = 0xFFD9C9A0;
    private static final int C_XP_FILL = 0xFFB8860B;

    // ability state colours
    private static final int C_ACTIVE = 0xFF1A7A8A;
    private static final int C_COOLDOWN = 0xFFB06000;
    private static final int C_READY = 0xFF2E6B1E;

    // box frames, locked stone boxes and the crown links
    private static final int C_FRAME_DARK = 0xFF2A1606;
    private static final int C_FRAME_GOLD = 0xFFC9A030;
    private static final int C_FRAME_INNER = 0xFF5A3A14;
    private static final int C_FRAME_BRIGHT = 0xFFFFE070;
    private static final int C_STONE_DARK = 0xFF3A3630;
    private static final int C_STONE_EDGE = 0xFF8A857A;
    private static final int C_STONE_INNER = 0xFF5E5A52;
    private static final int C_STONE_BG = 0xFF3A3732;
    private static final int C_PADLOCK = 0xFF9A958A;
    private static final int C_ITEM_VEIL = 0x88000000;       // dims the item of a locked box
    private static final int C_LINK_OFF = 0xC89A8C70;        // link not reached yet
    private static final int C_LINK_FILL_EDGE = 0xAAB8902A;  // filling link (band)
    private static final int C_LINK_FILL_CORE = 0xFFE8C860;  // filling link (core)
    private static final int C_LINK_SPARK = 0xFFFFF4C0;      // front of a filling link
    private static final int C_LINK_HALO = 0x5AFFD870;       // glow once the crown is complete
    private static final int C_RING_FAINT = 0x6EB59D72;      // outer ring while incomplete
    private static final int C_RING_GOLD = 0xC8C9A030;

    // custom dropdown
    private static final int C_DD_BG = 0xFF2A1F12;
    private static final int C_DD_HOVER = 0xFF4A3820;
    private static final int C_DD_TEXT = 0xFFEDE0C0;
    /**
     * The dropdown is 165 wide. Text starts DD_PADDING + 2 = 6 in, so a label capped at
     * DD_LABEL_MAX 155 ends at 161 and stays inside the border.
     */
    private static final int DD_W = 165;
    private static final int DD_ENTRY_H = 14;
    private static final int DD_PADDING = 4;
    private static final int DD_LABEL_MAX = 155;
    /**
     * Above 10 entries the list is paged, see pageSize and visibleEntryCount.
     */
    private static final int DD_MAX_ROWS = 10;

    /**
     * BOX is the side of a slot box. RADIUS is the distance from the crown centre to the centre of
     * each ring box.
     */
    private static final int BOX = 26;      // slot box in the left-panel coordinate space
    private static final int RADIUS = 66;   // ring radius around the centre box
    /** scale of the label under each box */
    private static final float LABEL_SCALE = 0.75f;

    /** Screen transform, used to map mouse clicks into panel coordinates. */
    private float screenDrawX = 0, screenDrawY = 0, screenScale = 1;

    /** Box top-left corners in the left-panel space, valid after {@link #renderLeft}. */
    private final int[] boxX = new int[PlayerArtefactSlots.SLOT_COUNT];
    /**
     * Indexed by slot 0..6 and rewritten on every renderLeft, so hit tests follow the latest
     * layout.
     */
    private final int[] boxY = new int[PlayerArtefactSlots.SLOT_COUNT];
    /**
     * False until renderLeft has placed every box at least once, and reset by onOpened. slotAt is
     * only trusted after this is true.
     */
    private boolean boxesKnown = false;

    // Inputs of drawCrownLinks, set only around the managed draw call in renderLeft.
    private GuiGraphics linksGraphics;
    /**
     * Non-null only during the draw call in renderLeft, so drawCrownLinks returns at once if it
     * runs at any other time.
     */
    private PacketServerToClientSyncArtefactSlots.ClientSnapshot linksSnapshot;
    private int linksCenterX, linksCenterY;
    /**
     * One Runnable built once with the instance and handed to the draw call every frame.
     */
    private final Runnable linksDrawer = this::drawCrownLinks;

    /**
     * Slot whose sheet the right panel shows. It defaults to the centre box and changes on any box
     * click, locked or open.
     */
    private int selectedSlot = 0;

    // --- custom dropdown ---
    private boolean dropdownOpen = false;
    /**
     * Slot the open dropdown acts on, captured when it opens so a later selection change cannot
     * redirect the request.
     */
    private int dropdownSlot = -1;
    /**
     * Zero-based page of the dropdown, reset to 0 each time it opens and wrapped by the next-page
     * entry.
     */
    private int dropdownPage = 0;
    /**
     * Top-left of the dropdown in the same panel coordinates as boxX/boxY, set by openDropdown.
     */
    private int dropdownX = 0, dropdownY = 0; // in left-panel space
    /**
     * Built by openDropdown. It never holds the next-page row, which entryAt makes on demand.
     */
    private final List<Entry> entries = new ArrayList<>();

    /**
     * inventorySlot indexes the player's main inventory list for EQUIP entries and is -1 for every
     * other kind.
     */
    private record Entry(int inventorySlot, String label, int color, ItemStack stack, Kind kind) {}

    /**
     * EQUIP and EMPTY_SLOT send a request. NOTHING is a placeholder that ignores clicks and hover.
     * NEXT_PAGE only turns the page.
     */
    private enum Kind { EQUIP, EMPTY_SLOT, NOTHING, NEXT_PAGE }

    /**
     * A row of the right-panel sheet. A null text marks a separator or, with colour BAR_MARKER,
     * the notoriety bar. gapBefore is extra vertical space added before the row.
     */
    private record Line(FormattedCharSequence text, int color, int gapBefore) {}

    private ArtefactsGrimoireRenderer() {}

    // --- cached strings (left panel) ---
    private String cachedTitle = null;
    /**
     * Wrapped to the panel width the first time it is built, so a later width change keeps the old
     * wrapping until onOpened clears it.
     */
    private List<FormattedCharSequence> cachedHint = null;
    private final String[] cachedBoxLabel = new String[PlayerArtefactSlots.SLOT_COUNT];
    private final int[] cachedBoxLabelColor = new int[PlayerArtefactSlots.SLOT_COUNT];
    /**
     * Snapshot revision the box labels were built for. -1 forces a rebuild on the next frame.
     */
    private int cachedLabelsRevision = -1;

    // --- cached strings (right panel) ---
    private List<Line> cachedFiche = null;
    /**
     * Key the sheet was built for, see the stamp in renderRight. Long.MIN_VALUE forces a rebuild.
     */
    private long cachedFicheStamp = Long.MIN_VALUE;

    /** Panel geometry captured during renderLeft, used by the overlay for the dropdown. */
    private int lastLeftX = 0, lastLeftW = 0;

    /**
     * Called when the tab opens. It closes the dropdown, drops every cached string so language or
     * key changes show up, and forgets box positions until the next renderLeft.
     */
    public void onOpened() {
        boxesKnown = false;
        dropdownOpen = false;
        entries.clear();
        cachedTitle = null;
        cachedHint = null;
        cachedSlotTitle = null;
        cachedLabelsRevision = -1;
        cachedFiche = null;
        cachedFicheStamp = Long.MIN_VALUE;
        // Sends a slot request whose slot and inventory indices are both -1. The dropdown's own
        // requests always name a slot.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(-1, -1));
    }

    /**
     * Stores the transform the screen draws the panel with, so mouseClicked can undo it. For
     * example drawX 40 and scale 2 turn mouse x 100 into panel x 30.
     */
    public void setScreenTransform(float drawX, float drawY, float scale) {
        this.screenDrawX = drawX;
        this.screenDrawY = drawY;
        this.screenScale = scale;
    }

    /**
     * This tab adds no buttons to the grimoire.
     */
    public List<DropsGrimoireRenderer.ButtonSpec> getButtonSpecs() {
        return List.of();
    }

    // =====================================================================
    // LEFT PANEL — the crown of slot boxes, doubling as the keybind legend
    // =====================================================================

    public void renderLeft(GuiGraphics g, int lx, int winY, int leftW, int winH) {
        // Draws the title, rule and wrapped hint first, so they show even before any snapshot
        // exists. Then it lays out the crown and records every box position for the overlay and
        // click handling.
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        // Centre of the usable width bw = leftW - 20, which starts at lx. With leftW 220, bw is
        // 200 and cx is lx + 100.
        int cx = lx - 10 + leftW / 2;
        int bw = leftW - 20;
        int y = winY + 10;

        // Saved so openDropdown can keep the dropdown inside this panel.
        lastLeftX = lx;
        lastLeftW = bw;

        // The title and hint are built once and reused until onOpened clears cachedTitle.
        if (cachedTitle == null) {
            cachedTitle = Component.m_237115_("aylelrpgdrops.grimoire.artefacts.title").getString();
            cachedHint = font.m_92923_(Component.m_237115_("aylelrpgdrops.grimoire.artefacts.hint"), bw);
        }
        g.m_280056_(font, cachedTitle, cx - font.m_92895_(cachedTitle) / 2, y, C_TITLE, false);
        y += 14;
        g.m_280509_(lx, y, lx + bw, y + 1, C_SEP_LIGHT);
        y += 8;
        for (FormattedCharSequence line : cachedHint) {
            g.m_280649_(font, line, lx, y, C_RP, false);
            y += 10;
        }

        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot =
                PacketServerToClientSyncArtefactSlots.getClientSnapshot();
        // With no snapshot or a null f_91073_ the crown is skipped entirely, and boxesKnown keeps
        // its previous value.
        if (snapshot == null || mc.f_91073_ == null) return;

        // Rebuilds the label strings only when the snapshot revision has changed.
        refreshBoxLabels(snapshot);

        // The outer ring's top point sits RING_RADIUS 84 above the centre. The centre is 22 + 66
        // below y, so the ring's top lands 4 pixels below the last hint line.
        int ringTop = y + CROWN_TOP_GAP;
        int ccx = cx;
        int ccy = ringTop + RADIUS;
        long gameTime = mc.f_91073_.m_46467_();

        // The link/ring layer is drawn first, under the boxes; the drawer reads
        // its inputs from these fields while the managed draw runs.
        linksGraphics = g;
        // These fields are the only inputs drawCrownLinks has, so they must be set before the draw
        // call below.
        linksSnapshot = snapshot;
        linksCenterX = ccx;
        linksCenterY = ccy;
        g.m_286007_(linksDrawer);
        // Cleared straight after, so no reference to this frame's graphics or snapshot outlives
        // the call.
        linksGraphics = null;
        linksSnapshot = null;

        // Boxes are drawn after the links so they cover any link pixel near them.
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            int bx = ccx + crownBoxOffsetX(slot);
            int by = ccy + crownBoxOffsetY(slot);
            boxX[slot] = bx;
            boxY[slot] = by;

            // The highlight extends 3 pixels past the box and is drawn first, so the box frame
            // paints over its inner part and leaves a rim.
            if (slot == selectedSlot) g.m_280509_(bx - 3, by - 3, bx + BOX + 3, by + BOX + 3, C_SELECTED);

            // open decides the style: open boxes show their live content, locked ones a stone
            // face.
            if (snapshot.open()[slot]) {
                drawOpenBox(g, font, snapshot, slot, bx, by, gameTime);
            } else {
                drawLockedBox(g, snapshot, slot, bx, by);
            }

            // The label is centred under the box. Its x of minus half the text width is measured
            // in the scaled space anchored 2 pixels below the box's bottom centre, so at
            // LABEL_SCALE 0.75 the text stays centred at the smaller size.
            String label = cachedBoxLabel[slot];
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(bx + BOX / 2f, by + BOX + 2, 0);
            g.m_280168_().m_85841_(LABEL_SCALE, LABEL_SCALE, 1f);
            g.m_280056_(font, label, -font.m_92895_(label) / 2, 0, cachedBoxLabelColor[slot], false);
            g.m_280168_().m_85849_();
        }

        // Set only after all seven positions are written, so a partial layout is never hit-tested.
        boxesKnown = true;
    }

    /** An open box: a dark frame (with gold ticks on the four sides of the
     * centre box), the HUD slot content, then a double gold edge that brightens
     * while the effect is active, with bright corner studs. */
    private static void drawOpenBox(GuiGraphics g, Font font,
                                    PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot,
                                    int slot, int bx, int by, long gameTime) {
        // The dark frame is one pixel larger than the box on every side and sits under the slot
        // content drawn next.
        g.m_280509_(bx - 1, by - 1, bx + BOX + 1, by + BOX + 1, C_FRAME_DARK);
        // Only the centre box gets ticks: 2 pixels wide at offset 12..14, the middle of the
        // 26-pixel side, reaching 4 pixels out from the box.
        if (slot == 0) {
            int mid = 12;
            g.m_280509_(bx + mid, by - 4, bx + mid + 2, by - 1, C_FRAME_GOLD);                 // top
            g.m_280509_(bx + mid, by + BOX + 1, bx + mid + 2, by + BOX + 4, C_FRAME_GOLD);     // bottom
            g.m_280509_(bx - 4, by + mid, bx - 1, by + mid + 2, C_FRAME_GOLD);                 // left
            g.m_280509_(bx + BOX + 1, by + mid, bx + BOX + 4, by + mid + 2, C_FRAME_GOLD);     // right
        }
        // Drawn before the gold rings so the rings frame the slot content instead of being covered
        // by it.
        ArtefactHudRenderer.drawSlotBox(g, font, snapshot, slot, bx, by, BOX, gameTime);
        boolean active = ArtefactHudRenderer.isActive(snapshot, slot);
        // Both rings shift one shade brighter while isActive holds, so an active slot reads
        // brighter at a glance.
        drawFrameRing(g, bx, by, 0, active ? C_FRAME_BRIGHT : C_FRAME_GOLD);
        drawFrameRing(g, bx, by, 1, active ? C_FRAME_GOLD : C_FRAME_INNER);
        int L = BOX;
        // The four 2×2 corner studs sit just outside the box, on the dark frame.
        g.m_280509_(bx - 2, by - 2, bx, by, C_FRAME_BRIGHT);
        g.m_280509_(bx + L, by - 2, bx + L + 2, by, C_FRAME_BRIGHT);
        g.m_280509_(bx - 2, by + L, bx, by + L + 2, C_FRAME_BRIGHT);
        g.m_280509_(bx + L, by + L, bx + L + 2, by + L + 2, C_FRAME_BRIGHT);
    }

    /** A locked box: a stone frame holding either the carried item, veiled,
     * or a small padlock in its centre. */
    private static void drawLockedBox(GuiGraphics g, PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot,
                                      int slot, int bx, int by) {
        // carved stone ring: dark shadow edge, worked face, recessed field
        g.m_280509_(bx - 1, by - 1, bx + BOX + 1, by + BOX + 1, C_STONE_DARK);
        // The stone layers are nested rectangles, each one pixel further in, painted from the
        // outside inward so each covers the middle of the one before.
        g.m_280509_(bx, by, bx + BOX, by + BOX, C_STONE_EDGE);
        g.m_280509_(bx + 1, by + 1, bx + BOX - 1, by + BOX - 1, C_STONE_INNER);
        g.m_280509_(bx + 2, by + 2, bx + BOX - 2, by + BOX - 2, C_STONE_BG);
        // A locked slot can still hold an item, and that item is shown dimmed rather than hidden.
        ItemStack stack = snapshot.stacks()[slot];
        if (!stack.m_41619_()) {
            // Offset 5 centres a 16-pixel item in the 26-pixel box.
            g.m_280480_(stack, bx + 5, by + 5);
            // The veil is drawn after the item so it darkens it.
            g.m_280509_(bx + 2, by + 2, bx + BOX - 2, by + BOX - 2, C_ITEM_VEIL);
            // Returns so the padlock is drawn only on empty locked boxes.
            return;
        }
        // padlock centred in the empty locked box
        int lx = bx + BOX / 2 - 3;
        // lx = bx + 10 and ly = by + 11 put the 7×5 body at bx+10..17, by+12..17, near the box
        // centre, with the shackle rising 2 pixels above ly.
        int ly = by + BOX / 2 - 2;
        g.m_280509_(lx + 1, ly - 2, lx + 6, ly - 1, C_STONE_EDGE); // shackle top
        g.m_280509_(lx + 1, ly - 2, lx + 2, ly + 1, C_STONE_EDGE); // shackle left leg
        g.m_280509_(lx + 5, ly - 2, lx + 6, ly + 1, C_STONE_EDGE); // shackle right leg
        // The body is drawn after the shackle legs and covers their lower pixel, so the legs seem
        // to enter the body.
        g.m_280509_(lx, ly + 1, lx + 7, ly + 6, C_PADLOCK);        // body
        g.m_280509_(lx + 3, ly + 3, lx + 4, ly + 5, C_STONE_BG);   // keyhole
    }

    /** Draw one ring of the double foil frame at the given inset from the box. */
    private static void drawFrameRing(GuiGraphics g, int bx, int by, int inset, int color) {
        // Inset 0 traces the box edge and inset 1 the ring just inside it. For inset 1, x0 = bx +
        // 1 and x1 = bx + 25, and four one-pixel strips run along those bounds.
        int x0 = bx + inset, y0 = by + inset;
        int x1 = bx + BOX - inset, y1 = by + BOX - inset;
        g.m_280509_(x0, y0, x1, y0 + 1, color);
        g.m_280509_(x0, y1 - 1, x1, y1, color);
        g.m_280509_(x0, y0, x0 + 1, y1, color);
        g.m_280509_(x1 - 1, y0, x1, y1, color);
    }

    // ---- links between the boxes of the crown ----

    private static final int LINK_COUNT = 7;

    /** Point offsets of each link, built once, kept 3px clear of the boxes and
     *  off their labels. Link 0 runs straight up from the centre box to slot 1;
     *  link {@code i} follows the ring from slot {@code i} to the next slot, the
     *  last one closing back to slot 1. */
    private static final int[][] LINK_DX = new int[LINK_COUNT][];
    /**
     * Points are stored as offsets from the crown centre, so the same tables serve any panel
     * position. LINK_DX and LINK_DY always have the same length per link.
     */
    private static final int[][] LINK_DY = new int[LINK_COUNT][];

    /** Outer ring, one point every 4 degrees (faint while slots are locked,
     *  gold once every slot is open). */
    private static final int RING_RADIUS = 84;
    /**
     * Filled once in the static block and never changed afterwards.
     */
    private static final int[] RING_DX;
    private static final int[] RING_DY;

    /** Gap between the hint text and the top of the crown ring. */
    private static final int CROWN_TOP_GAP = 22;

    /**
     * Tests one offset from the crown centre against all seven boxes, using each box plus a
     * 3-pixel margin and a 45×11 strip under it for the label. For example, the point (0, -45) is
     * rejected because it lies in slot 1's label strip, which spans y -52..-42.
     */
    private static boolean isCrownPointFree(int px, int py) {
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            int bx = crownBoxOffsetX(slot);
            int by = crownBoxOffsetY(slot);

            // 3px gap around each box so no line crosses a slot border.
            if (px >= bx - 3 && px < bx + BOX + 3
                    && py >= by - 3 && py < by + BOX + 3) return false;

            // keep clear of the label strip under each box
            int labelCenter = bx + BOX / 2;
            // The strip covers y from 1 to 11 below the box bottom and 22 pixels either side of
            // the box centre.
            if (Math.abs(px - labelCenter) <= 22
                    && py >= by + BOX + 1 && py <= by + BOX + 11) return false;
        }
        return true;
    }

    /**
     * Offset of a slot box's top-left corner from the crown centre: slot 0 sits
     * in the centre, slots 1..6 around the ring every 60°, starting at the top.
     */
    private static int crownBoxOffsetX(int slot) {
        // The centre box's corner is half a box up and left of the centre, so the box is centred
        // on it.
        if (slot == 0) return -BOX / 2;
        // Slot 1 sits at -90°, which is straight up in screen space where y grows downward. For
        // slot 1, cos(-90°) is 0, so x = -13. For slot 2 at -30°, round(66 × 0.866) = 57, so x =
        // 44.
        return (int) Math.round(RADIUS * Math.cos(Math.toRadians(-90 + (slot - 1) * 60))) - BOX / 2;
    }

    /**
     * For slot 1, y = round(66 × -1) - 13 = -79. For slot 4 at 90°, y = 66 - 13 = 53, the bottom
     * of the ring.
     */
    private static int crownBoxOffsetY(int slot) {
        if (slot == 0) return -BOX / 2;
        return (int) Math.round(RADIUS * Math.sin(Math.toRadians(-90 + (slot - 1) * 60))) - BOX / 2;
    }

    static {
        // Runs after the static final fields above it have been initialised. It samples each
        // link's path once and keeps only the points isCrownPointFree accepts.
        for (int link = 0; link < LINK_COUNT; link++) {
            // 1440 ints is more than needed: the straight link stores at most 66 points and an arc
            // at most 121, each point taking two ints.
            int[] buffer = new int[1440];
            int n = 0;
            if (link == 0) {
                // straight up from the centre box to slot 1
                for (int dy = -1; dy >= -RADIUS; dy--) {
                    // Only dy from -17 to -41 passes: -1..-16 falls inside the centre box margin,
                    // and -42..-66 falls in slot 1's label strip and box margin. That leaves 25
                    // points.
                    if (isCrownPointFree(0, dy)) {
                        buffer[n++] = 0;
                        buffer[n++] = dy;
                    }
                }
            } else {
                // 60° arc in half-degree steps, skipping repeated pixels
                double from = -90 + (link - 1) * 60;
                // Seeded with impossible values so the first sample is always compared as new.
                int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
                // 121 samples, 0.5° apart, span the full 60° from one slot's angle to the next.
                for (int step = 0; step <= 120; step++) {
                    double angle = Math.toRadians(from + step * 0.5);
                    int px = (int) Math.round(RADIUS * Math.cos(angle));
                    int py = (int) Math.round(RADIUS * Math.sin(angle));
                    // Consecutive samples that round to the same pixel are dropped, so each pixel
                    // appears once and the fill fraction maps evenly onto distinct pixels.
                    if ((px != lastX || py != lastY) && isCrownPointFree(px, py)) {
                        lastX = px;
                        lastY = py;
                        buffer[n++] = px;
                        buffer[n++] = py;
                    }
                }
            }
            // Trims the buffer to the points actually kept, splitting the x/y pairs into two
            // parallel arrays.
            LINK_DX[link] = new int[n / 2];
            LINK_DY[link] = new int[n / 2];
            for (int i = 0; i < n / 2; i++) {
                LINK_DX[link][i] = buffer[2 * i];
                LINK_DY[link][i] = buffer[2 * i + 1];
            }
        }

        // 360 / 4 = 90 samples, so these arrays can hold every point even if none is rejected.
        int[] rx = new int[90];
        int[] ry = new int[90];
        int n = 0;
        for (int deg = 0; deg < 360; deg += 4) {
            int px = (int) Math.round(RING_RADIUS * Math.cos(Math.toRadians(deg)));
            int py = (int) Math.round(RING_RADIUS * Math.sin(Math.toRadians(deg)));
            if (isCrownPointFree(px, py)) {
                rx[n] = px;
                ry[n] = py;
                n++;
            }
        }
        // Trimmed to the n points that passed the free test.
        RING_DX = Arrays.copyOf(rx, n);
        RING_DY = Arrays.copyOf(ry, n);
    }

    /**
     * Paints the outer ring and the links: a link is lit once both its boxes
     * are open, and the link toward the first locked slot fills with the
     * notoriety progress toward it.
     */
    private void drawCrownLinks() {
        // Reads the inputs renderLeft set for this call. It returns early when they are null,
        // which is always the case outside that call.
        GuiGraphics g = linksGraphics;
        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot = linksSnapshot;
        // Only the single-pixel ring dots follow this early return, so nothing is drawn at all
        // without inputs.
        if (g == null || snapshot == null) return;
        int cx = linksCenterX, cy = linksCenterY;
        boolean[] open = snapshot.open();

        // Under construction the ring is barely traced; complete, it turns gold.
        boolean complete = true;
        // nextSlot is the lowest locked slot and stays -1 when every slot is open, the same rule
        // buildFiche uses for its "next" line.
        int nextSlot = -1;
        for (int slot = 0; slot < open.length; slot++) {
            if (!open[slot]) {
                complete = false;
                if (nextSlot < 0) nextSlot = slot;
            }
        }
        // Ring colour depends only on whether every slot is open.
        int ringColor = complete ? C_RING_GOLD : C_RING_FAINT;
        for (int i = 0; i < RING_DX.length; i++) {
            int x = cx + RING_DX[i], y = cy + RING_DY[i];
            g.m_280509_(x, y, x + 1, y + 1, ringColor);
        }

        // Each link is drawn in full, with halo, band, cores and spark, before the next one, so
        // later links paint over earlier ones where they meet.
        for (int link = 0; link < LINK_COUNT; link++) {
            // Link 0 joins slot 0 to slot 1. Link i joins slot i to slot i+1, and the last link,
            // 6, closes slot 6 back to slot 1.
            int from = link == 0 ? 0 : link;
            int to = link == LINK_COUNT - 1 ? 1 : link + 1;
            // The closing link lights only when the whole crown is open. The others need both of
            // their slots open.
            boolean lit = link == LINK_COUNT - 1
                    ? complete
                    : (open[from] && open[to]);
            // Only the one link that ends at the first locked slot and starts from an open slot
            // fills. If slot 0 is locked, no link ends there and none fills. The closing link
            // never fills.
            boolean progressing = !lit && link < LINK_COUNT - 1
                    && to == nextSlot && open[from];
            // Only the filling link pays for the progress calculation. Every other link uses 0.
            float progress = progressing ? linkProgress(snapshot, from, to) : 0f;

            int[] dxs = LINK_DX[link];
            int[] dys = LINK_DY[link];
            int n = dxs.length;
            // The number of leading points painted as filled. With 25 points and progress 0.5,
            // Math.round(12.5f) gives 13.
            int filled = Math.round(n * progress);

            // The halo is drawn first so the band and core sit on top of it.
            if (lit && complete) {
                // completed crown: a halo under every link
                for (int i = 0; i < n; i++) {
                    int x = cx + dxs[i], y = cy + dys[i];
                    g.m_280509_(x - 2, y - 2, x + 3, y + 3, C_LINK_HALO);
                }
            }
            // solid band when lit, filled band up to the progress, dotted otherwise
            for (int i = 0; i < n; i++) {
                // A lit link gets a 3×3 band per point, a partly filled link gets the band only on
                // its first filled points, and the rest shows a single dot on every third point.
                int x = cx + dxs[i], y = cy + dys[i];
                if (lit) {
                    g.m_280509_(x - 1, y - 1, x + 2, y + 2, C_BORDER);
                } else if (i < filled) {
                    g.m_280509_(x - 1, y - 1, x + 2, y + 2, C_LINK_FILL_EDGE);
                } else if (i % 3 == 0) {
                    // Every third point keeps an unreached link faint but visible.
                    g.m_280509_(x, y, x + 1, y + 1, C_LINK_OFF);
                }
            }
            // A second pass, so cores never end up under a neighbouring point's band.
            for (int i = 0; i < n; i++) { // bright cores on top of the bands
                int x = cx + dxs[i], y = cy + dys[i];
                if (lit) {
                    g.m_280509_(x, y, x + 1, y + 1, C_FRAME_BRIGHT);
                } else if (i < filled) {
                    g.m_280509_(x, y, x + 1, y + 1, C_LINK_FILL_CORE);
                }
            }
            // The spark marks the first unfilled point, and is skipped when the link is empty or
            // full, where filled would point at the start or past the end of the array.
            if (progressing && filled > 0 && filled < n) {
                int x = cx + dxs[filled], y = cy + dys[filled];
                g.m_280509_(x - 2, y, x + 3, y + 1, C_LINK_SPARK);
                g.m_280509_(x, y - 2, x + 1, y + 3, C_LINK_SPARK);
            }
        }
    }

    /** 0..1 of the way from slot {@code from}'s notoriety requirement to slot
     *  {@code to}'s, counting the progress inside the current level. */
    private static float linkProgress(PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot,
                                      int from, int to) {
        // Progress is measured in notoriety levels between the two slots' requirements, with the
        // fraction of the current level added on top.
        int startLevel = snapshot.requiredNotoriety()[from];
        int targetLevel = snapshot.requiredNotoriety()[to];
        int level = snapshot.notorietyLevel();
        // Reaching the target level counts as full even if the link is not lit yet, for example
        // while the slot still waits for a player level.
        if (level >= targetLevel) return 1f;
        // A target that does not exceed the start leaves no span, and this also avoids dividing by
        // zero below.
        if (targetLevel <= startLevel) return 0f; // no span to fill
        // Points needed to cross the current level. A zero or negative span makes the in-level
        // fraction 0.
        long span = snapshot.nextLevelPoints() - snapshot.levelStartPoints();
        // Clamped to 0..1 so points outside the level bounds cannot push the fraction out of
        // range.
        double inLevel = span <= 0L ? 0d
                : Math.max(0d, Math.min(1d, (snapshot.notorietyPoints() - snapshot.levelStartPoints()) / (double) span));
        // Example: the start needs 5, the target needs 8, the level is 6 and the player is halfway
        // through it, so (6 + 0.5 - 5) / 3 = 0.5.
        double done = (level + inLevel - startLevel) / (double) (targetLevel - startLevel);
        return (float) Math.max(0d, Math.min(1d, done));
    }

    /**
     * Picks each box's label: the key label for an open slot, the notoriety requirement while the
     * level is below it, and otherwise the player-level requirement. It skips all work when the
     * revision is unchanged.
     */
    private void refreshBoxLabels(PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot) {
        // The labels depend only on snapshot fields, so an unchanged revision means nothing to
        // rebuild.
        if (cachedLabelsRevision == snapshot.revision()) return;
        cachedLabelsRevision = snapshot.revision();
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            if (snapshot.open()[slot]) {
                cachedBoxLabel[slot] = ArtefactKeyBindingHandler.keyLabel(slot);
                cachedBoxLabelColor[slot] = C_MUTED;
            } else if (snapshot.notorietyLevel() < snapshot.requiredNotoriety()[slot]) {
                cachedBoxLabel[slot] = Component.m_237110_(
                        "aylelrpgdrops.grimoire.artefacts.need_notoriety",
                        snapshot.requiredNotoriety()[slot]).getString();
                cachedBoxLabelColor[slot] = C_LOCKED;
            } else {
                // notoriety rank is met but the player level is not, so the
                // words must match what the slot is actually waiting for
                cachedBoxLabel[slot] = Component.m_237110_(
                        "aylelrpgdrops.grimoire.artefacts.need_level",
                        snapshot.requiredPlayerLevel()[slot]).getString();
                cachedBoxLabelColor[slot] = C_LOCKED;
            }
        }
    }

    // =====================================================================
    // RIGHT PANEL — the selected box's effect sheet
    // =====================================================================

    public void renderRight(GuiGraphics g, int rx, int winY, int rightW, int winH) {
        // Draws the slot title and rule, then the cached sheet. Each row advances y by 10 for
        // text, 6 for a separator or 9 for the bar, plus its gapBefore.
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        // Same centring as renderLeft: the middle of the bw-wide strip that starts at rx.
        int rcx = rx - 10 + rightW / 2;
        int bw = rightW - 20;
        int y = winY + 10;

        // The title is rebuilt only when the selected slot changes or onOpened cleared it. The
        // shown number is slot + 1.
        if (cachedSlotTitle == null || cachedSlotTitleSlot != selectedSlot) {
            cachedSlotTitle = Component.m_237110_(
                    "aylelrpgdrops.grimoire.artefacts.slot_title", selectedSlot + 1).getString();
            cachedSlotTitleSlot = selectedSlot;
        }
        g.m_280056_(font, cachedSlotTitle, rcx - font.m_92895_(cachedSlotTitle) / 2, y, C_TITLE, false);
        y += 14;
        g.m_280509_(rx, y, rx + bw, y + 1, C_SEP_LIGHT);
        y += 8;

        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot =
                PacketServerToClientSyncArtefactSlots.getClientSnapshot();
        // With no snapshot or a null f_91073_ only the title and rule are drawn.
        if (snapshot == null || mc.f_91073_ == null) return;

        // rebuilt every second (for the timers), on slot change, sync or width change
        long second = System.currentTimeMillis() / 1000L;
        // The key changes with the wall-clock second, so timers tick once per second. It also
        // changes with the selected slot (0..6, below 8), the snapshot revision and the width. A
        // change in any of them rebuilds the sheet.
        long stamp = ((second * 8L + selectedSlot) * 100003L + snapshot.revision() * 7L + bw);
        // mouseClicked also sets cachedFiche to null, so a click rebuilds the sheet at once.
        if (cachedFiche == null || cachedFicheStamp != stamp) {
            cachedFiche = buildFiche(font, snapshot, bw, mc.f_91073_.m_46467_());
            cachedFicheStamp = stamp;
        }

        // Wrapping and translation happen only in buildFiche. This loop only places the rows it
        // produced.
        for (Line line : cachedFiche) {
            y += line.gapBefore();
            if (line.text() == null) {
                // The bar row holds no data of its own and reads the current snapshot when drawn,
                // so it can be newer than the cached text around it.
                if (line.color() == BAR_MARKER) {
                    drawNotorietyBar(g, rx, y, bw, snapshot);
                    y += 9;
                } else {
                    g.m_280509_(rx, y, rx + bw, y + 1, C_SEP_LIGHT);
                    y += 6;
                }
            } else {
                g.m_280649_(font, line.text(), rx, y, line.color(), false);
                y += 10;
            }
        }
    }

    /** A text-less line with this colour stands for the notoriety bar; other text-less lines are separators. */
    private static final int BAR_MARKER = 1;

    /**
     * cachedSlotTitleSlot records which slot the cached title names. -1 forces the first build.
     */
    private String cachedSlotTitle = null;
    private int cachedSlotTitleSlot = -1;

    /**
     * Fills a 5-pixel bar with the fraction of the current level done, inside a one-pixel border.
     * Example: the level starts at 1000, the next level needs 2000, the player has 1250 and w is
     * 200, so the fill is 50 pixels wide.
     */
    private void drawNotorietyBar(GuiGraphics g, int x, int y, int w,
                                  PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot) {
        long span = snapshot.nextLevelPoints() - snapshot.levelStartPoints();
        long done = snapshot.notorietyPoints() - snapshot.levelStartPoints();
        // A zero or negative span shows an empty bar, and the fraction is clamped so out-of-range
        // points cannot overdraw.
        float progress = span <= 0L ? 0f : Math.max(0f, Math.min(1f, (float) done / (float) span));
        g.m_280509_(x, y, x + w, y + 5, C_XP_BG);
        if (progress > 0f) {
            // The fill is skipped at 0 so no zero-width rectangle is drawn.
            g.m_280509_(x, y, x + (int) (w * progress), y + 5, C_XP_FILL);
        }
        // The border is four one-pixel strips drawn just outside the bar.
        g.m_280509_(x - 1, y - 1, x + w + 1, y, C_BORDER);
        g.m_280509_(x - 1, y + 5, x + w + 1, y + 6, C_BORDER);
        g.m_280509_(x - 1, y - 1, x, y + 6, C_BORDER);
        g.m_280509_(x + w, y - 1, x + w + 1, y + 6, C_BORDER);
    }

    /**
     * Builds the sheet rows in one of three forms, for a locked, empty or filled slot. It always
     * ends with the same notoriety footer.
     */
    private List<Line> buildFiche(Font font, PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot,
                                  int bw, long gameTime) {
        List<Line> lines = new ArrayList<>();
        int slot = selectedSlot;
        ItemStack stack = snapshot.stacks()[slot];
        // May be null. That null is what sends an open slot to the "empty" branch, even when its
        // stack is not empty.
        EffectArtefactSlots.Artefact artefact = EffectArtefactSlots.of(stack);
        String key = ArtefactKeyBindingHandler.keyLabel(slot);

        // Locked is checked first, so a locked slot holding an item still shows the lock text and
        // not the item.
        if (!snapshot.open()[slot]) {
            heading(lines, font, Component.m_237115_("aylelrpgdrops.grimoire.artefacts.locked")
                    .m_130940_(ChatFormatting.DARK_RED), bw, 0);
            paragraph(lines, font, Component.m_237110_(
                    "aylelrpgdrops.grimoire.artefacts.locked.notoriety",
                    snapshot.requiredNotoriety()[slot], snapshot.notorietyLevel()), C_RP, bw, 0);
            // The player-level line appears only when that requirement is above zero.
            if (snapshot.requiredPlayerLevel()[slot] > 0) {
                // the slot also needs a player level
                paragraph(lines, font, Component.m_237110_(
                        "aylelrpgdrops.grimoire.artefacts.locked.level",
                        snapshot.requiredPlayerLevel()[slot]), C_RP, bw, 0);
            }
            paragraph(lines, font,
                    Component.m_237115_("aylelrpgdrops.grimoire.artefacts.locked.how"), C_RP, bw, 4);
        } else if (artefact == null) {
            // An empty open slot names its key and explains how to fill it.
            heading(lines, font, Component.m_237115_("aylelrpgdrops.grimoire.artefacts.empty"), bw, 0);
            paragraph(lines, font, Component.m_237110_("aylelrpgdrops.grimoire.artefacts.key", key), C_RP, bw, 0);
            paragraph(lines, font, Component.m_237115_("aylelrpgdrops.grimoire.artefacts.empty.how"), C_RP, bw, 4);
        } else {
            // The heading is the stack's display name, wrapped and bolded like any other heading.
            heading(lines, font, stack.m_41786_(), bw, 0);
            paragraph(lines, font, Component.m_237110_("aylelrpgdrops.grimoire.artefacts.key", key), C_RP, bw, 0);

            // The remaining active and cooldown times feed the single state line below.
            long active = ArtefactHudRenderer.activeRemainingMillis(snapshot, slot);
            long cooldown = ArtefactHudRenderer.cooldownRemainingMillis(stack);
            boolean timedBoots = EffectArtefactBoots.isTimedBoots(artefact);
            // Only the first matching state is shown, in this order: casting, timed boots running,
            // toggled on, active timer, cooldown, then ready for non-passive artefacts. A passive
            // artefact that is idle shows no state line.
            if (snapshot.casting()[slot]) {
                paragraph(lines, font,
                        Component.m_237115_("aylelrpgdrops.grimoire.artefacts.state.casting"), C_ACTIVE, bw, 4);
            } else if (timedBoots && active > 0L) {
                // For timed boots with time left, the toggle picks both the wording and the
                // colour, and the remaining time is shown either way.
                boolean on = snapshot.toggled()[slot];
                paragraph(lines, font, Component.m_237110_(on
                                ? "aylelrpgdrops.grimoire.artefacts.state.timed_on"
                                : "aylelrpgdrops.grimoire.artefacts.state.timed_off",
                        PlayerItemRealTimeCooldownManager.formatDuration(active)),
                        on ? C_ACTIVE : C_RP, bw, 4);
            } else if (snapshot.toggled()[slot]) {
                paragraph(lines, font,
                        Component.m_237115_("aylelrpgdrops.grimoire.artefacts.state.on"), C_ACTIVE, bw, 4);
            } else if (active > 0L) {
                paragraph(lines, font, Component.m_237110_(
                        "aylelrpgdrops.grimoire.artefacts.state.active",
                        PlayerItemRealTimeCooldownManager.formatDuration(active)), C_ACTIVE, bw, 4);
            } else if (cooldown > 0L) {
                paragraph(lines, font, Component.m_237110_(
                        "aylelrpgdrops.grimoire.artefacts.state.cooldown",
                        PlayerItemRealTimeCooldownManager.formatDuration(cooldown)), C_COOLDOWN, bw, 4);
            } else if (!isPassive(artefact)) {
                // The "ready" line is left out for passive artefacts, whose effect needs no use.
                paragraph(lines, font,
                        Component.m_237115_("aylelrpgdrops.grimoire.artefacts.state.ready"), C_READY, bw, 4);
            }

            // Added between the state line and the change hint.
            addEffectLines(lines, font, artefact, stack, bw, gameTime);

            paragraph(lines, font,
                    Component.m_237115_("aylelrpgdrops.grimoire.artefacts.change"), C_MUTED, bw, 4);
        }

        // Notoriety status always shown at the bottom
        lines.add(new Line(null, 0, 6));
        // The footer comes right after the separator row added above (null text, colour 0, gap 6).
        heading(lines, font, Component.m_237115_("aylelrpgdrops.grimoire.artefacts.notoriety.title"), bw, 0);
        paragraph(lines, font, Component.m_237110_(
                "aylelrpgdrops.grimoire.artefacts.notoriety.level", snapshot.notorietyLevel()), C_TITLE, bw, 0);
        // The bar marker row. renderRight draws the bar itself from the live snapshot.
        lines.add(new Line(null, BAR_MARKER, 2));
        paragraph(lines, font, Component.m_237110_(
                "aylelrpgdrops.grimoire.artefacts.notoriety.points",
                group(snapshot.notorietyPoints()), group(snapshot.nextLevelPoints())), C_MUTED, bw, 0);
        // The first locked slot, with the same rule as nextSlot in drawCrownLinks. -1 means all
        // seven are open.
        int next = -1;
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            if (!snapshot.open()[i]) { next = i; break; }
        }
        // When the next slot needs a player level, the longer message quotes both requirements.
        if (next < 0) {
            paragraph(lines, font,
                    Component.m_237115_("aylelrpgdrops.grimoire.artefacts.notoriety.all_open"), C_RP, bw, 4);
        } else if (snapshot.requiredPlayerLevel()[next] > 0) {
            paragraph(lines, font, Component.m_237110_(
                            "aylelrpgdrops.grimoire.artefacts.notoriety.next_with_level",
                            next + 1, snapshot.requiredNotoriety()[next],
                            snapshot.requiredPlayerLevel()[next]),
                    C_RP, bw, 4);
        } else {
            paragraph(lines, font, Component.m_237110_(
                    "aylelrpgdrops.grimoire.artefacts.notoriety.next",
                    next + 1, snapshot.requiredNotoriety()[next]), C_RP, bw, 4);
        }
        return lines;
    }

    /** Passive artefacts get no "ready" state line. */
    private static boolean isPassive(EffectArtefactSlots.Artefact artefact) {
        // Permanent boots count as passive unless their kind can be switched. The kinds listed
        // below are always passive.
        if (EffectArtefactBoots.isPermanentBoots(artefact)) {
            return !EffectArtefactBoots.isSwitchable(artefact.kind());
        }
        // Any kind not listed here is treated as usable and gets the "ready" line.
        return switch (artefact.kind()) {
            case LIFE_SOUL, COMPANION_MEDALLION, SOUL_LANTERN, BRANN_HAMMER, ELYTRA -> true;
            default -> false;
        };
    }

    /** The effect description lines for one artefact. */
    private void addEffectLines(List<Line> lines, Font font, EffectArtefactSlots.Artefact artefact,
                                ItemStack stack, int bw, long gameTime) {
        // The shown numbers (amounts, durations, charges) all come from this rule.
        PacketServerToClientSyncArtefactSlots.ArtefactRule rule =
                EffectArtefactSlots.displayRule(artefact.id());
        // Without a rule no effect lines are added at all, not even the quantity line at the end.
        if (rule == null) return; // no rule known for this artefact
        String base = "aylelrpgdrops.grimoire.artefacts.effect.";
        switch (artefact.kind()) {
            case LIFE_SOUL -> {
                paragraph(lines, font, Component.m_237115_(base + "life_soul"), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "life_soul.class_xp"), C_RP, bw, 0);
            }
            case COMPANION_MEDALLION -> paragraph(lines, font,
                    Component.m_237110_(base + "medallion", amount(rule)), C_RP, bw, 4);
            case SOUL_LANTERN -> paragraph(lines, font,
                    Component.m_237110_(base + "lantern", amount(rule)), C_RP, bw, 4);
            case BRANN_HAMMER -> {
                paragraph(lines, font, Component.m_237110_(base + "hammer",
                        amount(rule), duration(rule.durationSeconds())), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "hammer.pets"), C_RP, bw, 0);
            }
            case ELYTRA -> {
                paragraph(lines, font, Component.m_237115_(base + "elytra"), C_RP, bw, 4);
                if (rule.percentBonus() > 0) {
                    paragraph(lines, font, Component.m_237110_(
                            base + "elytra.speed", rule.percentBonus()), C_RP, bw, 0);
                }
                paragraph(lines, font, Component.m_237115_(base + "elytra.rockets"), C_RP, bw, 0);
                paragraph(lines, font, Component.m_237115_(base + "elytra.kept"), C_RP, bw, 0);
            }
            case FLIGHT, WATER -> {
                // FLIGHT and WATER share their layout. Only the key family differs, and
                // consumeOnUse chooses between the ".consumed" and ".toggle" wording.
                String family = artefact.kind() == EffectArtefactSlots.Kind.FLIGHT ? "flight" : "water";
                paragraph(lines, font, Component.m_237110_(base + family,
                        duration(rule.durationSeconds())), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + family
                        + (rule.consumeOnUse() ? ".consumed" : ".toggle")), C_RP, bw, 0);
                if (rule.cooldownSeconds() > 0) {
                    paragraph(lines, font, Component.m_237110_(base + "cooldown",
                            duration(rule.cooldownSeconds())), C_RP, bw, 0);
                }
            }
            case BAG -> {
                paragraph(lines, font, Component.m_237110_(base + "bag", rule.bagSlots()), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "bag.collectors"), C_RP, bw, 0);
            }
            case MARK -> {
                paragraph(lines, font, Component.m_237110_(base + "mark",
                        duration(rule.castSeconds())), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "mark.kept"), C_RP, bw, 0);
            }
            case RECALL -> {
                paragraph(lines, font, Component.m_237110_(base + "recall",
                        duration(rule.castSeconds())), C_RP, bw, 4);
                if (rule.cooldownSeconds() > 0) {
                    paragraph(lines, font, Component.m_237110_(base + "recall.cooldown",
                            duration(rule.cooldownSeconds())), C_RP, bw, 0);
                }
            }
            case GAIA -> {
                paragraph(lines, font, Component.m_237115_(base + "gaia"), C_RP, bw, 4);
                if (rule.consumeOnUse()) {
                    paragraph(lines, font, Component.m_237115_(base + "consumed"), C_RP, bw, 0);
                }
            }
            case RATION -> {
                // The charge count depends on gameTime, but the sheet is rebuilt at most once a
                // second or on a sync, so the count can lag by up to a second.
                int charges = ArtefactHudRenderer.displayedCount(stack, gameTime);
                paragraph(lines, font, Component.m_237115_(base + "ration"), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237110_(base + "ration.charges",
                        charges, rule.maxCharges(), duration(rule.rechargeSeconds())), C_RP, bw, 0);
            }
            // All five boots kinds are handed to addBootsLines, which also picks the timed, toggle
            // or passive wording.
            case TIDE_BOOTS, EMBER_BOOTS, ROCK_BOOTS, SPEED_BOOTS, SNOW_BOOTS ->
                    addBootsLines(lines, font, artefact, rule, bw);
            case NIGHT_EYE -> {
                paragraph(lines, font, Component.m_237115_(base + "night_eye"), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "toggle"), C_RP, bw, 0);
            }
            case WISDOM_ELIXIR -> {
                paragraph(lines, font, Component.m_237110_(base + "elixir",
                        amount(rule), duration(rule.durationSeconds())), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "elixir.party"), C_RP, bw, 0);
            }
            // Kinds with no case add no description, though the quantity line below can still
            // appear.
            default -> {
            }
        }
        // Consumable artefacts and LIFE_SOUL also show the stack count.
        if (rule.consumeOnUse() || artefact.kind() == EffectArtefactSlots.Kind.LIFE_SOUL) {
            paragraph(lines, font, Component.m_237110_(base + "quantity",
                    stack.m_41613_()), C_RP, bw, 0);
        }
    }

    /**
     * Adds the description for one boots kind, then an optional walk bonus, then one mode line:
     * timed (with duration and cooldown), toggle or passive.
     */
    private void addBootsLines(List<Line> lines, Font font, EffectArtefactSlots.Artefact artefact,
                               PacketServerToClientSyncArtefactSlots.ArtefactRule rule, int bw) {
        String base = "aylelrpgdrops.grimoire.artefacts.effect.";
        switch (artefact.kind()) {
            case TIDE_BOOTS -> paragraph(lines, font, Component.m_237115_(base + "tide"), C_RP, bw, 4);
            case EMBER_BOOTS -> paragraph(lines, font, Component.m_237115_(base + "ember"), C_RP, bw, 4);
            case ROCK_BOOTS -> paragraph(lines, font,
                    Component.m_237110_(base + "rock", amount(rule)), C_RP, bw, 4);
            case SPEED_BOOTS -> {
                paragraph(lines, font, Component.m_237110_(base + "speed", rule.percentBonus()), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "speed.cap"), C_RP, bw, 0);
            }
            // Only the five boots kinds reach this method, so this branch serves SNOW_BOOTS.
            default -> {
                paragraph(lines, font, Component.m_237115_(base + "snow"), C_RP, bw, 4);
                paragraph(lines, font, Component.m_237115_(base + "snow.danger"), C_RP, bw, 0);
            }
        }
        // Speed Boots already quote percentBonus as their speed line, so only
        // the other boots show it as a walk bonus.
        int walkBonus = artefact.kind() == EffectArtefactSlots.Kind.SPEED_BOOTS
                ? 0 : rule.percentBonus();
        // The walk-bonus line is shown only when the bonus is above zero.
        if (walkBonus > 0) {
            paragraph(lines, font, Component.m_237110_(
                    base + "boots.walk_bonus", walkBonus), C_RP, bw, 0);
        }
        // Timed is checked before switchable, so boots that are both get the duration and cooldown
        // lines.
        if (EffectArtefactBoots.isTimedBoots(artefact)) {
            paragraph(lines, font, Component.m_237110_(
                    base + "boots.timed", duration(rule.durationSeconds())), C_RP, bw, 0);
            paragraph(lines, font, Component.m_237110_(
                    base + "boots.cooldown", duration(rule.cooldownSeconds())), C_RP, bw, 0);
        } else if (EffectArtefactBoots.isSwitchable(artefact.kind())) {
            paragraph(lines, font, Component.m_237115_(base + "toggle"), C_RP, bw, 0);
        } else {
            paragraph(lines, font, Component.m_237115_(base + "boots.passive"), C_RP, bw, 0);
        }
    }

    /**
     * Formats the rule's amount with the shared number format.
     */
    private static String amount(PacketServerToClientSyncArtefactSlots.ArtefactRule rule) {
        return EffectProgressArtefacts.formatNumber(rule.amount());
    }

    /**
     * Turns a number of seconds into the short duration text.
     */
    private static String duration(int seconds) {
        return PlayerItemRealTimeCooldownManager.formatDurationShort(seconds);
    }

    /**
     * Groups a large point total for display in the footer.
     */
    private static String group(long value) {
        return AbstractCollectorPetItem.formatGrouped(value);
    }

    /**
     * Bolds the text before wrapping so the widths are measured with the bold glyphs. Every
     * wrapped row gets C_TITLE, and only the first carries gapBefore.
     */
    private static void heading(List<Line> lines, Font font, Component text, int bw, int gapBefore) {
        List<FormattedCharSequence> split = font.m_92923_(text.m_6881_().m_130940_(ChatFormatting.BOLD), bw);
        for (int i = 0; i < split.size(); i++) {
            lines.add(new Line(split.get(i), C_TITLE, i == 0 ? gapBefore : 0));
        }
    }

    /**
     * Wraps text to the panel width. Only the first row carries gapBefore, so a wrapped paragraph
     * stays tight.
     */
    private static void paragraph(List<Line> lines, Font font, Component text, int color, int bw, int gapBefore) {
        List<FormattedCharSequence> split = font.m_92923_(text, bw);
        for (int i = 0; i < split.size(); i++) {
            lines.add(new Line(split.get(i), color, i == 0 ? gapBefore : 0));
        }
    }

    // =====================================================================
    // OVERLAY — item tooltips on the boxes, and the slot dropdown
    // =====================================================================

    public void renderOverlay(GuiGraphics g, int winY, int leftW, int lmx, int lmy) {
        // Takes mouse coordinates already in panel space. An open dropdown takes over the overlay,
        // so box tooltips show only while it is closed.
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // The dropdown is drawn here, after both panels, so it lies over the crown.
        if (dropdownOpen) {
            // The height follows the visible rows, including the next-page row, plus padding at
            // the top and bottom.
            int rows = visibleEntryCount();
            int h = rows * DD_ENTRY_H + DD_PADDING * 2;
            g.m_280509_(dropdownX, dropdownY, dropdownX + DD_W, dropdownY + h, C_DD_BG);
            drawBorder(g, dropdownX, dropdownY, DD_W, h);
            int entryY = dropdownY + DD_PADDING;
            Entry hovered = null;
            for (int row = 0; row < rows; row++) {
                Entry entry = entryAt(row);
                // The hover test uses the same row bands that mouseClicked maps clicks to.
                boolean over = lmx >= dropdownX && lmx < dropdownX + DD_W
                        && lmy >= entryY && lmy < entryY + DD_ENTRY_H;
                // The placeholder row is never highlighted and never becomes the hovered entry.
                if (over && entry.kind() != Kind.NOTHING) {
                    g.m_280509_(dropdownX + 1, entryY, dropdownX + DD_W - 1, entryY + DD_ENTRY_H, C_DD_HOVER);
                    hovered = entry;
                }
                g.m_280056_(font, entry.label(), dropdownX + DD_PADDING + 2, entryY + 3, entry.color(), false);
                entryY += DD_ENTRY_H;
            }
            // Only equip rows carry a real stack, so only they get an item tooltip.
            if (hovered != null && hovered.kind() == Kind.EQUIP) {
                g.m_280153_(font, hovered.stack(), lmx, lmy);
            }
            // Returns so no box tooltip is drawn underneath the open list.
            return;
        }

        // Tooltip for the hovered box's carried artefact
        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot =
                PacketServerToClientSyncArtefactSlots.getClientSnapshot();
        // Skips tooltips until renderLeft has placed the boxes.
        if (snapshot == null || !boxesKnown) return;
        // Any box holding an item shows its tooltip, locked boxes included.
        int slot = slotAt(lmx, lmy);
        if (slot >= 0 && !snapshot.stacks()[slot].m_41619_()) {
            g.m_280153_(font, snapshot.stacks()[slot], lmx, lmy);
        }
    }

    /**
     * Maps the click into panel space, then handles the dropdown first. Returns true when the
     * click was used, so the caller stops passing it on.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        // Inverts setScreenTransform. A scale of 0 is never guarded here, so the transform must be
        // set before clicks arrive.
        int lmx = (int) ((mx - screenDrawX) / screenScale);
        int lmy = (int) ((my - screenDrawY) / screenScale);

        // While the dropdown is open it consumes every click: one inside picks a row, one outside
        // closes it.
        if (dropdownOpen) {
            int rows = visibleEntryCount();
            int h = rows * DD_ENTRY_H + DD_PADDING * 2;
            if (lmx >= dropdownX && lmx < dropdownX + DD_W
                    && lmy >= dropdownY && lmy < dropdownY + h) {
                // Integer division maps each 14-pixel band to a row. Example: a click 32 pixels
                // below the top gives (32 - 4) / 14 = 2, the third row.
                int row = (lmy - dropdownY - DD_PADDING) / DD_ENTRY_H;
                // A click in the bottom padding gives row == rows. It is ignored but still
                // consumed.
                if (row >= 0 && row < rows) {
                    choose(entryAt(row));
                }
                return true;
            }
            // Closing on an outside click does not also select the box under the mouse, because
            // the click is consumed here.
            dropdownOpen = false;
            return true;
        }

        // Clicks before the first layout, or outside every box, are left to the caller.
        if (!boxesKnown) return false;
        int slot = slotAt(lmx, lmy);
        if (slot < 0) return false;
        // Any box can be selected, so a locked slot's requirements can be read.
        selectedSlot = slot;
        // Forces the sheet to rebuild for the new slot on the next frame.
        cachedFiche = null;
        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot =
                PacketServerToClientSyncArtefactSlots.getClientSnapshot();
        // Only open slots open the dropdown. A locked slot just changes the sheet.
        if (snapshot != null && snapshot.open()[slot]) {
            openDropdown(slot, snapshot);
        }
        return true;
    }

    /**
     * Hit-tests against the positions from the last renderLeft. Boxes never overlap, so at most
     * one slot can match, and -1 means none.
     */
    private int slotAt(int lmx, int lmy) {
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            if (lmx >= boxX[slot] && lmx < boxX[slot] + BOX
                    && lmy >= boxY[slot] && lmy < boxY[slot] + BOX) return slot;
        }
        return -1;
    }

    /** Build the pick list: an "empty the slot" entry if the slot holds
     * something, then every artefact in the main inventory. */
    private void openDropdown(int slot, PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot) {
        // Rebuilds the entry list from the current inventory each time the dropdown opens, so the
        // list is a snapshot that does not follow later inventory changes.
        Minecraft mc = Minecraft.m_91087_();
        // Returns before clearing anything, so a null f_91074_ leaves the dropdown closed with its
        // old entries.
        if (mc.f_91074_ == null) return;
        Font font = mc.f_91062_;
        entries.clear();
        // An "empty the slot" entry leads the list only when the slot already holds something.
        if (!snapshot.stacks()[slot].m_41619_()) {
            entries.add(new Entry(-1,
                    truncate(font, Component.m_237115_(
                            "aylelrpgdrops.grimoire.artefacts.dropdown.empty").getString()),
                    C_LOCKED, ItemStack.f_41583_, Kind.EMPTY_SLOT));
        }
        // Entries store the index into this list, and that index is what an EQUIP request sends to
        // the server.
        List<ItemStack> items = mc.f_91074_.m_150109_().f_35974_;
        boolean any = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!EffectArtefactSlots.isArtefact(stack)) continue;
            String name = stack.m_41786_().getString();
            // Stacks larger than one show their count after the name, for example "Name ×3".
            if (stack.m_41613_() > 1) name = name + " ×" + stack.m_41613_();
            // The entry keeps its own stack from this moment, used only for the hover tooltip.
            entries.add(new Entry(i, truncate(font, name), C_DD_TEXT, stack.m_41777_(), Kind.EQUIP));
            any = true;
        }
        // If the inventory has no artefacts, a single unclickable placeholder row stands in for
        // the list.
        if (!any) {
            entries.add(new Entry(-1, truncate(font, Component.m_237115_(
                    "aylelrpgdrops.grimoire.artefacts.dropdown.nothing").getString()),
                    C_MUTED, ItemStack.f_41583_, Kind.NOTHING));
        }
        // Records which slot the picks apply to and always starts on the first page.
        dropdownSlot = slot;
        dropdownPage = 0;
        // Centres the list under the box, then clamps it inside the left panel. Example: the panel
        // starts at 20 with width 200 and the box is at x 30, so the centre gives -39, the right
        // clamp (55) leaves it, and the left clamp moves it to 20.
        dropdownX = Math.max(lastLeftX, Math.min(
                boxX[slot] + BOX / 2 - DD_W / 2, lastLeftX + lastLeftW - DD_W));
        // Opens 10 pixels below the box, which clears the box's label.
        dropdownY = boxY[slot] + BOX + 10;
        dropdownOpen = true;
    }

    /** Entries per page: a longer list keeps its last row for the "next" entry. */
    private int pageSize() { return entries.size() <= DD_MAX_ROWS ? DD_MAX_ROWS : DD_MAX_ROWS - 1; }

    /**
     * Up to 10 entries show as they are. A longer list shows up to 9 per page plus the next-page
     * row. Example: with 23 entries, pages 0 and 1 show 10 rows and page 2 shows 5 + 1.
     */
    private int visibleEntryCount() {
        if (entries.size() <= DD_MAX_ROWS) return entries.size();
        int start = dropdownPage * pageSize();
        // start is the first entry of the current page, so on the last page only the remaining
        // entries are counted.
        return Math.min(pageSize(), entries.size() - start) + 1; // +1 for the "next" row
    }

    /**
     * Maps a visible row to an entry. On a paged list the last visible row is always a freshly
     * made next-page entry, never one from the list.
     */
    private Entry entryAt(int row) {
        // The next-page row exists only on paged lists, and only in the last visible position.
        if (entries.size() > DD_MAX_ROWS && row == visibleEntryCount() - 1) {
            Font font = Minecraft.m_91087_().f_91062_;
            return new Entry(-1, truncate(font, Component.m_237115_(
                    "aylelrpgdrops.grimoire.artefacts.dropdown.next").getString()),
                    C_MUTED, ItemStack.f_41583_, Kind.NEXT_PAGE);
        }
        // Same page offset as visibleEntryCount, so row r on page p maps to entry p × 9 + r.
        int start = entries.size() <= DD_MAX_ROWS ? 0 : dropdownPage * pageSize();
        return entries.get(start + row);
    }

    /**
     * Either turns the page, ignores the placeholder, or sends one slot request and closes the
     * dropdown.
     */
    private void choose(Entry entry) {
        switch (entry.kind()) {
            case NEXT_PAGE -> {
                // Rounds the page count up. Example: 23 entries at 9 per page gives (23 + 8) / 9 =
                // 3 pages.
                int pages = (entries.size() + pageSize() - 1) / pageSize();
                // Moving past the last page wraps to the first. The max of 1 guards the modulo.
                dropdownPage = (dropdownPage + 1) % Math.max(1, pages);
                return;
            }
            // The placeholder row keeps the dropdown open.
            case NOTHING -> { return; }
            case EMPTY_SLOT ->
                NetworkHandler.INSTANCE.sendToServer(
                        new PacketClientToServerArtefactSlotRequest(dropdownSlot, -1));
            case EQUIP ->
                NetworkHandler.INSTANCE.sendToServer(
                        new PacketClientToServerArtefactSlotRequest(dropdownSlot, entry.inventorySlot()));
        }
        // Reached only after a request was sent. Page turns and the placeholder return earlier and
        // leave the list open.
        dropdownOpen = false;
    }

    /**
     * Labels up to DD_LABEL_MAX pixels pass through unchanged. Longer ones are cut so the text
     * plus the ellipsis fits within that width.
     */
    private String truncate(Font font, String label) {
        if (font.m_92895_(label) <= DD_LABEL_MAX) return label;
        // The cut width leaves room for the ellipsis, which is appended after trimming.
        return font.m_92834_(label, DD_LABEL_MAX - font.m_92895_("…")) + "…";
    }

    /**
     * Draws a one-pixel border inside the rectangle, so it does not change the dropdown's outer
     * size.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, C_BORDER);
        g.m_280509_(x, y + h - 1, x + w, y + h, C_BORDER);
        g.m_280509_(x, y, x + 1, y + h, C_BORDER);
        g.m_280509_(x + w - 1, y, x + w, y + h, C_BORDER);
    }
}
