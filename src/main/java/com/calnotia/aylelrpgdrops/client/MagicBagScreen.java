/*
 * Draws the bag container screen in one of two skins, picked by layout.adventurer(): a leather
 * rucksack, or a tier-themed metal frame over a scrolling void with rune rings, drifting motes and
 * a scrollbar. Every animation is a function of a clock value computed once per background pass,
 * so the only per-bag state is the mote table, seeded once from the bag id. Button rectangles are
 * computed in the m_7856_ override and stored relative to the panel origin (f_97735_, f_97736_).
 * Rendering, tooltips and click tests all read them through isIn. Actions and scroll requests go
 * out as menu button ids: 0 to 2 for the actions and 20 plus the row for scrolling.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.gui.MagicBagMenu;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Single screen implementation driven entirely by the {@link MagicBagMenu.Layout}
 * the menu computed: the adventurer layout gets a leather rucksack skin, the other
 * bags a themed void skin with rune rings. The three buttons sit in the free column
 * right of the grid (adventurer) or in the left tab (magic bags).
 */
public class MagicBagScreen extends AbstractContainerScreen<MagicBagMenu> {

    /**
     * tex joins this prefix into the mod namespace, so tex("leather") names
     * aylelrpgdrops:textures/gui/bag/leather.png.
     */
    private static final String TEX = "textures/gui/bag/";
    private static final ResourceLocation LEATHER = tex("leather");
    private static final ResourceLocation LEATHER_DARK = tex("leather_dark");
    private static final ResourceLocation CANVAS = tex("canvas");
    private static final ResourceLocation GLOW = tex("glow");

    /** Elder Futhark runes drawn along the frame and around the rings. */
    private static final String[] GLYPHS = {
            "ᚠ", "ᚢ", "ᚦ", "ᚨ", "ᚱ", "ᚲ", "ᚷ", "ᚹ", "ᚺ", "ᚾ", "ᛁ", "ᛃ", "ᛇ", "ᛈ", "ᛉ", "ᛊ", "ᛏ", "ᛒ",
            "ᛖ", "ᛗ", "ᛚ", "ᛜ", "ᛞ", "ᛟ"};
    /**
     * The index order must match buttonLabel and the ids sent on click, because renderMagic draws
     * BUTTON_GLYPHS[i] beside buttonLabel(i).
     */
    private static final String[] BUTTON_GLYPHS = {"ᛟ", "ᛉ", "ᛦ"}; // sort, deposit all, take all

    private static ResourceLocation tex(String sub) {
        return ResourceLocation.fromNamespaceAndPath("aylelrpgdrops", TEX + sub + ".png");
    }

    /**
     * Per-tier style: void texture, frame metal colors, rune color, number of rune
     * rings, number of motes and a stars flag.
     */
    private record MagicTheme(ResourceLocation voidTexture, int metalDark, int metal, int metalLight,
                              int rune, int rings, int motes, boolean stars) {}

    /**
     * Metal colors carry a full 0xFF alpha, but the rune color is bare RGB, so every caller ORs an
     * alpha into the top byte, as in (a << 24) | rune. The rings value (1 to 3) decides how many
     * rune rings renderMagic draws, and motes sets the length of the mote table.
     */
    private static final MagicTheme SMALL = new MagicTheme(tex("void_small"),
            0xFF5A3A14, 0xFFA07830, 0xFFE0B860, 0x5AE68C, 1, 22, false);
    private static final MagicTheme MEDIUM = new MagicTheme(tex("void_medium"),
            0xFF3C4656, 0xFF8A97A8, 0xFFDFE7F2, 0x6EA0FF, 2, 36, false);
    private static final MagicTheme LARGE = new MagicTheme(tex("void_large"),
            0xFF5A3D10, 0xFFC9A04A, 0xFFFFE8A0, 0xC882FF, 3, 55, true);

    // Adventurer (leather rucksack) skin colors.
    private static final int L_OUTLINE = 0xFF1E1208;
    private static final int L_STITCH = 0xFFD9C08C;
    private static final int L_SEAM = 0xFF7A4A28;
    private static final int L_BRASS = 0xFFC9A04A;
    private static final int L_BRASS_D = 0xFF4A3410;
    private static final int L_LABEL = 0xFFE3D2A8;
    private static final int L_SLOT = 0xFF6B4A2A;
    private static final int L_SLOT_RIM = 0xFF5A3D22;
    private static final int L_BTN = 0xFF2A170A;
    private static final int L_BTN_HOV = 0xFF4A2E16;
    private static final int L_BTN_TEXT = 0xFFF0E0B8;
    private static final int L_TAG = 0xFFEFE2C0;
    private static final int L_TAG_TEXT = 0xFF4A3018;
    private static final int L_INK = 0xFF4A2C12;

    // Buttons 0..2: sort, deposit all, take all (positions relative to the panel).
    private final int[] buttonX = new int[3];
    private final int[] buttonY = new int[3];
    private int buttonW;
    private int buttonH;

    private final MagicBagMenu.Layout layout;
    private final MagicTheme theme;
    private Component coloredTitle;
    private ItemStack bagIcon = ItemStack.f_41583_;
    /**
     * x and y are fractions in [0,1) of the grid's width and height, speed lies in [0.3,1.0), and
     * phase in [0, 2π).
     */
    private final float[][] motes; // x, y, speed, phase of each mote drifting up through the grid.
    /**
     * Row last asked of the server. It moves the scrollbar thumb at once and lets requestScroll
     * drop repeated requests before the menu's own scroll row catches up.
     */
    private int requestedScrollRow = 0;
    private boolean draggingScrollbar = false;

    public MagicBagScreen(MagicBagMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.layout = menu.getLayout();
        this.f_97726_ = layout.width();
        this.f_97727_ = layout.height();
        // Any bag id other than the two named ones, including the adventurer bag, falls back to
        // the SMALL theme.
        this.theme = switch (menu.getBagId()) {
            case "medium_magic_bag" -> MEDIUM;
            case "large_magic_bag" -> LARGE;
            default -> SMALL;
        };
        // Seeding with the bag id's hash gives the same bag the same mote pattern every time it is
        // opened.
        var rnd = new Random(menu.getBagId().hashCode());
        // The adventurer skin gets a zero-length table, so the mote loop in renderMagic never
        // draws anything for it.
        this.motes = new float[layout.adventurer() ? 0 : theme.motes()][4];
        for (float[] m : motes) {
            m[0] = rnd.nextFloat();
            m[1] = rnd.nextFloat();
            // A speed above 0.8 also doubles the mote to 2 px in renderMagic.
            m[2] = 0.3f + rnd.nextFloat() * 0.7f;
            // 6.2831855f is 2π, so the phase spreads motes evenly over one full wave.
            m[3] = rnd.nextFloat() * 6.2831855f;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The bag id doubles as the item path. If no item is found, the icon stays empty and
        // drawBigIcon skips it.
        Item item = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath("aylelrpgdrops", f_97732_.getBagId()));
        this.bagIcon = item == null ? ItemStack.f_41583_ : new ItemStack(item);
        // Only RarityStyledItem bags get a rarity color; others are white. rarityRgb later reads
        // this color back from the title style for the gem and the corner studs.
        ChatFormatting rarity = item instanceof TooltipStyle.RarityStyledItem r
                ? r.getRarity().getColor() : ChatFormatting.WHITE;
        this.coloredTitle = this.f_96539_.m_6881_().m_130944_(rarity, ChatFormatting.BOLD);
        this.buttonH = 13;
        if (layout.adventurer()) {
            // The button column starts 10 px past the grid's right edge and ends 10 px short of
            // the panel's right edge. For example, with gridX 8, 9 columns and a width of 250: bx
            // = 8 + 162 + 10 = 180 and buttonW = 250 − 180 − 10 = 60.
            int bx = layout.gridX() + layout.columns() * 18 + 10;
            this.buttonW = layout.width() - bx - 10;
            for (int i = 0; i < 3; i++) {
                this.buttonX[i] = bx;
                // Rows sit 15 px apart and each button is 13 px tall, which leaves a 2 px gap
                // between them.
                this.buttonY[i] = 110 + i * 15;
            }
        } else {
            // The magic panel has the tab on the left: stack the buttons there.
            this.buttonW = layout.gridX() - 12 - 10;
            for (int i = 0; i < 3; i++) {
                this.buttonX[i] = 12;
                this.buttonY[i] = 112 + i * 15;
            }
        }
        // Starting from the menu's current row means the first wheel step or drag is measured from
        // where the grid really is.
        this.requestedScrollRow = f_97732_.getScrollRow();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Order matters: background first, then the base pass, then item tooltips, and button
        // tooltips last so they sit on top.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, pt);
        this.m_280072_(g, mouseX, mouseY);
        renderButtonTooltips(g, mouseX, mouseY);
    }

    /** Titles are drawn in the background pass, so the default labels are suppressed. */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mouseX, int mouseY) {
        // Taking the modulo before dividing keeps the float small, so the wave phases keep their
        // precision. The animation jumps once each time the value wraps; for example, 3,599,999
        // gives 71999.98.
        float time = (Util.m_137550_() % 3_600_000L) / 50f; // ticks, roll every hour
        if (layout.adventurer()) renderAdventurer(g, mouseX, mouseY, time);
        else renderMagic(g, mouseX, mouseY, time);
    }

    // ---------- Adventurer skin: leather rucksack ----------

    private void renderAdventurer(GuiGraphics g, int mouseX, int mouseY, float time) {
        int x = f_97735_, y = f_97736_, w = f_97726_, h = f_97727_;

        // The outline rectangle fills the whole panel, and the leather covers all but its 1 px
        // border.
        g.m_280509_(x, y, x + w, y + h, L_OUTLINE);
        g.m_280163_(LEATHER, x + 1, y + 1, 0, 0, w - 2, h - 2, 256, 256);
        stitchRect(g, x + 5, y + 5, w - 10, h - 10, L_STITCH);

        // Dark leather flap with a notched lower edge.
        g.m_280163_(LEATHER_DARK, x + 6, y + 4, 0, 0, w - 12, 17, 256, 64);
        // Each step draws a 10 px tooth with a narrower 6 px tooth under it, giving the flap its
        // stepped lower edge. Steps stop 10 px short of the right side.
        for (int bxx = x + 8; bxx < x + w - 10; bxx += 12) {
            g.m_280509_(bxx, y + 21, bxx + 10, y + 23, 0xFF3A2210);
            g.m_280509_(bxx + 2, y + 23, bxx + 8, y + 25, 0xFF3A2210);
        }

        // Label plate with the title written on it.
        int plateW = 120, plateX = x + (w - plateW) / 2;
        g.m_280509_(plateX, y + 5, plateX + plateW, y + 19, 0xFFC9B48A);
        g.m_280509_(plateX + 1, y + 6, plateX + plateW - 1, y + 18, L_LABEL);
        stitchRect(g, plateX + 2, y + 7, plateW - 4, 10, 0xFF8A6A40);
        Component rawTitle = this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD);
        g.m_280614_(this.f_96547_, rawTitle, x + (w - this.f_96547_.m_92852_(rawTitle)) / 2, y + 8, L_INK, false);

        rivet(g, x + 9, y + 9);
        rivet(g, x + w - 13, y + 9);

        // Grid: generic bag slots.
        int gx = f_97735_ + layout.gridX(), gy = f_97736_ + layout.gridY();
        int gw = layout.columns() * 18, gh = layout.visibleRows() * 18;
        g.m_280163_(CANVAS, gx - 4, gy - 4, 0, 0, gw + 8, gh + 8, 256, 256);
        stitchRect(g, gx - 2, gy - 2, gw + 4, gh + 4, L_SEAM);
        // drawBagSlots skips cells past the slot count, so a partial last row shows the canvas
        // through the gaps.
        drawBagSlots(g, gx, gy, L_SLOT_RIM, 0xFFC4A876, L_SLOT, 0xFF7D5A36);

        // Icon panel in the button column.
        int tagX = f_97735_ + buttonX[0] + (buttonW - 64) / 2;
        int tagY = gy + 54;
        g.m_280509_(tagX, gy - 4, tagX + 64, tagY, 0xFF3A2210);
        g.m_280163_(CANVAS, tagX + 2, gy - 2, 0, 0, 60, 54, 256, 256);
        stitchRect(g, tagX + 3, gy - 1, 58, 52, L_SEAM);

        // Bag icon on the panel, gently bobbing.
        float sway = Mth.m_14031_(time / 30f) * 3.5f;
        drawBigIcon(g, tagX + 8, gy + 1, 3f, Mth.m_14031_(time / 40f) * 1.5f);

        // Swinging tag below the panel showing the slot usage.
        // The push/pop pair keeps the rotation to the tag. Everything inside is drawn around the
        // pivot (tagX + 32, tagY + 4), so the tag swings about the top of its string.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tagX + 32, tagY + 4, 0f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(sway));
        g.m_280509_(-1, 0, 1, 5, 0xFFC9B48A); // string
        g.m_280509_(-22, 6, 18, 20, L_TAG); // tag
        g.m_280509_(18, 8, 21, 18, L_TAG);
        g.m_280509_(21, 10, 23, 16, L_TAG);
        g.m_280509_(-2, 4, 2, 8, 0xFF9A7A50); // eyelet
        // x is negative half the text width, which centers the usage text on the pivot line even
        // while it rotates.
        var slotsText = Component.m_237110_("gui.aylelrpgdrops.bag.slots", f_97732_.getUsedSlots(), f_97732_.getSlotCount());
        g.m_280614_(this.f_96547_, slotsText, -this.f_96547_.m_92852_(slotsText) / 2, 9, L_TAG_TEXT, false);
        g.m_280168_().m_85849_();

        // Three leather buttons in the column right of the grid.
        for (int i = 0; i < 3; i++) {
            int bx = f_97735_ + buttonX[i], by = f_97736_ + buttonY[i];
            // isIn takes panel-relative coordinates, so it is given buttonX and buttonY rather
            // than the screen-space bx and by.
            boolean hovered = isIn(mouseX, mouseY, buttonX[i], buttonY[i], buttonW, buttonH);

            g.m_280509_(bx, by, bx + buttonW, by + buttonH, L_BTN);
            g.m_280163_(LEATHER_DARK, bx + 1, by + 1, 0, 0, buttonW - 2, buttonH - 2, 256, 64);
            if (hovered) g.m_280509_(bx + 1, by + 1, bx + buttonW - 1, by + buttonH - 1, 0x40FFE0A0);
            stitchRect(g, bx + 2, by + 2, buttonW - 4, buttonH - 4, 0xFFC9A76A);
            rivet(g, bx + 4, by + 4);
            // The label area starts 10 px in, past the rivet, and spans buttonW − 14.
            // drawFittedLabel shrinks labels wider than that.
            drawFittedLabel(g, buttonLabel(i), bx + 10, by + 3, buttonW - 14, L_BTN_TEXT);
        }

        // Strap with a buckle above the player inventory.
        int clipX = f_97735_ + w / 2, clipY = f_97736_ + layout.inventoryY() - 9;
        g.m_280509_(f_97735_ + 6, clipY, f_97735_ + w - 6, clipY + 6, 0xFF4E2E16);
        stitchRect(g, f_97735_ + 6, clipY + 1, w - 12, 4, L_STITCH);
        g.m_280509_(clipX - 6, clipY - 2, clipX + 6, clipY + 8, L_BRASS);
        g.m_280509_(clipX - 4, clipY, clipX + 4, clipY + 6, 0xFF2F1C0C);
        g.m_280509_(clipX - 3, clipY + 1, clipX + 3, clipY + 5, L_BRASS);

        // Canvas background behind the player inventory and the hotbar.
        int ix = f_97735_ + layout.inventoryX(), iy = f_97736_ + layout.inventoryY();
        // A width of 170 covers the 162 px of nine slots plus margins. The height runs from the
        // inventory top to the hotbar bottom plus 4 px of margin.
        g.m_280163_(CANVAS, ix - 4, iy - 3, 0, 0, 170, layout.hotbarY() - layout.inventoryY() + 22, 256, 256);
        drawPlayerSlots(g, ix, iy, L_SLOT_RIM, L_SLOT, L_BTN);
    }

    // ---------- Magic skin: themed frame over a drifting void ----------

    private void renderMagic(GuiGraphics g, int mouseX, int mouseY, float time) {
        int x = f_97735_, y = f_97736_, w = f_97726_, h = f_97727_;
        MagicTheme t = theme;

        // Metal frame, colored per tier.
        g.m_280509_(x, y, x + w, y + h, 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, t.metalDark());
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, t.metal());
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, t.metalLight()); // top highlight
        g.m_280509_(x + 2, y + 2, x + 3, y + h - 2, t.metalLight()); // left highlight
        g.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, t.metalDark()); // inner edge

        int vx = x + 6, vy = y + 6, vw = w - 12, vh = h - 12;
        // The 512x512 void texture scrolls slowly behind the panel.
        int scrollX = (int) (time * 0.12f) % 128;
        int scrollY = 16 + (int) (Mth.m_14031_(time / 120f) * 6);
        g.m_280163_(t.voidTexture(), vx, vy, scrollX, scrollY, vw, vh, 512, 512);

        // Rune rows along the top and bottom edges.
        runeRow(g, x + 10, y + 7, w - 20, time, 0f);
        runeRow(g, x + 10, y + h - 11, w - 20, time, 2f);

        // Corner studs.
        corner(g, x + 3, y + 3);
        corner(g, x + w - 11, y + 3);
        corner(g, x + 3, y + h - 11);
        corner(g, x + w - 11, y + h - 11);

        // Grid area.
        int gx = f_97735_ + layout.gridX(), gy = f_97736_ + layout.gridY();
        int gw = layout.columns() * 18, gh = layout.visibleRows() * 18;

        // Banner with the rarity-colored title, then motes drifting up through the grid.
        int bannerW = 150, bannerX = gx + (gw - bannerW) / 2;
        g.m_280509_(bannerX, y + 9, bannerX + bannerW, y + 21, 0x8C000000);
        g.m_280509_(bannerX, y + 9, bannerX + bannerW, y + 10, t.metal());
        g.m_280509_(bannerX, y + 20, bannerX + bannerW, y + 21, t.metal());
        g.m_280653_(this.f_96547_, coloredTitle, gx + gw / 2, y + 11, 0xFFFFFFFF);
        for (float[] m : motes) {
            // Each mote rises from the grid bottom by its start offset plus time × speed × 0.35,
            // wrapping modulo the grid height. For example, gh 108, m[1] 0.5, speed 1 and time 100
            // give 54 + 35 = 89, so sy = gy + 19.
            float sy = gy + gh - ((m[1] * gh + time * m[2] * 0.35f) % gh);
            float sx = gx + m[0] * gw + Mth.m_14031_(time / 30f + m[3]) * 4f;
            // The alpha swings between 0 and about 178, so motes fade fully in and out.
            int a = (int) (255 * (0.35f + 0.35f * Mth.m_14031_(time / 12f + m[3])));
            int size = m[2] > 0.8f ? 2 : 1;
            g.m_280509_((int) sx, (int) sy, (int) sx + size, (int) sy + size, (a << 24) | t.rune());
        }
        // The outline pulses between about 76 and 204 alpha.
        int pulse = (int) (255 * (0.55f + 0.25f * Mth.m_14031_(time / 20f)));
        outline(g, gx - 3, gy - 3, gw + 6, gh + 6, (pulse << 24) | t.rune());
        // In this skin the fill comes first, then a rune-tinted 1 px outline. The last argument is
        // a transparent shine, which the magic branch of drawBagSlots does not use.
        drawBagSlots(g, gx, gy, 0x59000000, 0x38000000 | t.rune(), 0x80000000, 0x00000000);

        // The scrollbar appears only when there are more rows than fit. Its x matches scrollbarX()
        // so that clicks hit what is drawn.
        int maxScroll = f_97732_.getMaxScrollRow();
        if (maxScroll > 0) {
            int trackX = gx + gw + 4;
            g.m_280509_(trackX, gy, trackX + 6, gy + gh, 0x99000000);
            outline(g, trackX, gy, 6, gh, t.metal());
            // The thumb height is the visible share of the track, at least 12 px; for example, 108
            // × 6 / 12 rows = 54. Its position uses requestedScrollRow, clamped to maxScroll, so
            // the thumb follows a drag at once instead of waiting for the server.
            int thumbH = Math.max(12, gh * layout.visibleRows() / f_97732_.getTotalRows());
            int thumbY = gy + Math.round((gh - thumbH) * (Math.min(requestedScrollRow, maxScroll)
                    / (float) maxScroll));
            g.m_280509_(trackX + 1, thumbY + 1, trackX + 5, thumbY + thumbH - 1, 0xFF000000 | t.rune());
            g.m_280509_(trackX + 2, thumbY + 1, trackX + 4, thumbY + thumbH - 1, 0xFFFFFFFF);
        }

        // Altar in the left tab: glow, rune rings (one more per tier) and the floating bag icon.
        int cx = f_97735_ + layout.gridX() / 2, cy = f_97736_ + 52;
        // The shader color tints the white glow texture with the rune color at 60% alpha. It is
        // reset to white afterwards, or every later draw would be tinted too.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(((t.rune() >> 16) & 0xFF) / 255f, ((t.rune() >> 8) & 0xFF) / 255f,
                (t.rune() & 0xFF) / 255f, 0.6f);
        g.m_280163_(GLOW, cx - 36, cy - 36, 0, 0, 72, 72, 72, 72);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        // The inner ring (radius 25) turns backwards and faster. The outer ring (radius 36) is
        // drawn only for three-ring themes.
        runeRing(g, cx, cy, 31, time * 0.69f, 16, 0xC0);
        if (t.rings() > 1) runeRing(g, cx, cy, 25, -time * 1.15f, 12, 0x8C);
        if (t.rings() > 2) runeRing(g, cx, cy, 36, time * 0.4f, 20, 0x66);
        float bob = Mth.m_14031_(time / 18f) * 2f;
        drawBigIcon(g, cx - 24, cy - 24, 3f, bob);

        // Sparks rising from the icon.
        for (int i = 0; i < 8; i++) {
            float p = ((time / 40f) + i / 8f) % 1f;
            float mx = cx + Mth.m_14031_(i * 2.3f + time / 25f) * 10f * p;
            float my = cy - 14 + bob - p * 26f;
            int a = (int) (255 * (1f - p));
            int size = p < 0.3f ? 2 : 1;
            g.m_280509_((int) mx, (int) my, (int) mx + size, (int) my + size, (a << 24) | t.rune());
        }

        // Slot usage text and capacity bar under the icon.
        var slotsText = Component.m_237110_("gui.aylelrpgdrops.bag.slots", f_97732_.getUsedSlots(), f_97732_.getSlotCount());
        g.m_280653_(this.f_96547_, slotsText, cx, y + 91, 0xFFF0F0FF);
        int barX = cx - 30, barY = y + 102;
        g.m_280509_(barX, barY, barX + 60, barY + 6, 0xFF000000);
        outline(g, barX, barY, 60, 6, t.metal());
        // The bar holds at most 57 px. Math.max(1, …) avoids dividing by zero when there are no
        // slots. For example, 27 of 54 slots gives round(28.5) = 29.
        int filled = Math.round(57f * f_97732_.getUsedSlots() / Math.max(1, f_97732_.getSlotCount()));
        if (filled > 0) {
            g.m_280024_(barX + 2, barY + 2, barX + 2 + filled, barY + 4,
                    0x99000000 | t.rune(), 0xFF000000 | t.rune());
            // The shine runs from −10 to 69 and is drawn only while it falls inside the filled
            // part.
            int shine = ((int) (time * 1.2f) % 80) - 10;
            if (shine >= 0 && shine < filled)
                g.m_280509_(barX + 2 + shine, barY + 2, barX + 5 + shine, barY + 4, 0xCCFFFFFF);
        }
        // Buttons stacked in the left tab.
        for (int i = 0; i < 3; i++) {
            int bx = f_97735_ + buttonX[i], by = f_97736_ + buttonY[i];
            boolean hovered = isIn(mouseX, mouseY, buttonX[i], buttonY[i], buttonW, buttonH);
            // On hover, masking with 0x3F3F3F keeps only the low bits of each rune channel, giving
            // a dark tint of the theme color.
            g.m_280509_(bx, by, bx + buttonW, by + buttonH, hovered ? (0xB0000000 | (t.rune() & 0x3F3F3F)) : 0x99000000);
            outline(g, bx, by, buttonW, buttonH, hovered ? (0xFF000000 | t.rune()) : t.metal());
            int glow = (int) (255 * (0.7f + 0.3f * Mth.m_14031_(time / 15f + i)));
            g.m_280056_(this.f_96547_, BUTTON_GLYPHS[i], bx + 4, by + 3, (glow << 24) | t.rune(), false);
            drawFittedLabel(g, buttonLabel(i), bx + 12, by + 3, buttonW - 16, 0xFFE8E8FF);
        }

        // Separator with a rarity-colored gem, then the player inventory matching the theme.
        int sepY = y + layout.inventoryY() - 5;
        g.m_280509_(gx, sepY, gx + gw, sepY + 1, t.metal());
        int gemX = gx + gw / 2;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(gemX, sepY, 0f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(45f));
        g.m_280509_(-4, -4, 4, 4, t.metalLight());
        g.m_280509_(-3, -3, 3, 3, 0xFF000000 | rarityRgb());
        g.m_280168_().m_85849_();
        int ix = f_97735_ + layout.inventoryX(), iy = f_97736_ + layout.inventoryY();
        // The translucent backdrop spans ix − 4 to ix + 166, the 162 px inventory plus margins,
        // down to the hotbar bottom.
        g.m_280509_(ix - 4, iy - 2, ix + 166, f_97736_ + layout.hotbarY() + 20, 0x73000000);
        drawPlayerSlots(g, ix, iy, 0x66000000, 0x80000000, 0x8C000000);
    }

    /**
     * first is the index of the top-left visible slot. It uses the menu's synced scroll row, not
     * requestedScrollRow, so cell backgrounds always line up with the items the server has placed.
     */
    private void drawBagSlots(GuiGraphics g, int gx, int gy, int rim, int border, int fill, int shine) {
        int columns = layout.columns();
        int first = f_97732_.getScrollRow() * columns;
        for (int row = 0; row < layout.visibleRows(); row++) {
            for (int col = 0; col < columns; col++) {
                // Cells past the slot count are left undrawn; with 20 slots in 9 columns, the
                // third row shows only two cells.
                if (first + row * columns + col >= f_97732_.getSlotCount()) continue;
                int sx = gx + col * 18, sy = gy + row * 18;
                g.m_280509_(sx, sy, sx + 18, sy + 18, rim);
                if (layout.adventurer()) {
                    // In the adventurer skin, the border fill spans x+1 to x+18, the fill then
                    // covers x+1 to x+17, and only 1 px of border shows on the right and bottom. A
                    // shine strip sits along the top.
                    g.m_280509_(sx + 1, sy + 1, sx + 18, sy + 18, border);
                    g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, fill);
                    g.m_280509_(sx + 2, sy + 2, sx + 16, sy + 3, shine);
                } else {
                    g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, fill);
                    outline(g, sx + 1, sy + 1, 16, 16, border);
                }
            }
        }
    }

    /**
     * The player grid is always 3 × 9 plus a 9-slot hotbar. Only the hotbar rim changes with the
     * skin: rim for the rucksack, theme metal for the magic skin.
     */
    private void drawPlayerSlots(GuiGraphics g, int ix, int iy, int rim, int fill, int hotbarFill) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = ix + col * 18, sy = iy + row * 18;
                g.m_280509_(sx, sy, sx + 18, sy + 18, rim);
                g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, fill);
            }
        }
        int hy = f_97736_ + layout.hotbarY();
        for (int col = 0; col < 9; col++) {
            int sx = ix + col * 18;
            // The player grid is always 3 × 9 plus a 9-slot hotbar. Only the hotbar rim changes
            // with the skin: rim for the rucksack, theme metal for the magic skin.
            g.m_280509_(sx, hy, sx + 18, hy + 18, layout.adventurer() ? rim : theme.metal());
            g.m_280509_(sx + 1, hy + 1, sx + 17, hy + 17, hotbarFill);
        }
    }

    // ---------- helpers ----------

    private void drawBigIcon(GuiGraphics g, int x, int y, float scale, float bob) {
        // When the bag item wasn't found, the stack is empty and nothing is drawn.
        if (bagIcon.m_41619_()) return;
        g.m_280168_().m_85836_();
        // Translating before scaling keeps the icon's top-left at (x, y). At scale 3 the 16 px
        // item covers 48 px, and bob moves it by fractions of a pixel.
        g.m_280168_().m_252880_(x, y + bob, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280480_(bagIcon, 0, 0);
        g.m_280168_().m_85849_();
    }

    private void runeRow(GuiGraphics g, int x, int y, int w, float time, float phase) {
        int i = 0;
        // A glyph is placed every 9 px, stopping 6 px before the end so the last one fits.
        for (int px = x; px < x + w - 6; px += 9, i++) {
            // A bright crest travels along the row as i grows. The negative half of the wave is
            // clamped to 0, so the alpha never falls below 25%.
            float wave = 0.25f + 0.75f * Math.max(0, Mth.m_14031_(time / 14f - i * 0.45f + phase));
            int a = Math.max(16, (int) (255 * wave));
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(px, y, 0f);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            // Stepping by 7 through the 24 glyphs varies neighbors. With phase 2, the offset is 6,
            // so glyph 1 is index 13.
            g.m_280056_(this.f_96547_, GLYPHS[(i * 7 + (int) (phase * 3)) % GLYPHS.length],
                    0, 0, (a << 24) | theme.rune(), false);
            g.m_280168_().m_85849_();
        }
    }

    private void runeRing(GuiGraphics g, int cx, int cy, int radius, float angleDeg, int count, int alpha) {
        int color = (alpha << 24) | theme.rune();
        // First, 72 single-pixel dots every 5° trace the circle itself.
        for (int k = 0; k < 72; k++) {
            float a = k * 6.2831855f / 72f;
            int px = cx + Math.round(Mth.m_14089_(a) * radius), py = cy + Math.round(Mth.m_14031_(a) * radius);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
        // The outer push turns the whole ring by angleDeg. Inside, each glyph is rotated to its
        // slot and then moved up by radius + 1, so it stands on the ring facing outward.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angleDeg));
        for (int i = 0; i < count; i++) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(i * 360f / count));
            g.m_280168_().m_252880_(0f, -radius - 1, 0f);
            g.m_280168_().m_85841_(0.6f, 0.6f, 1f);
            String s = GLYPHS[i % GLYPHS.length];
            // Each glyph is centered on its own width and raised 4 px, about half a line, so it
            // straddles its anchor point.
            g.m_280056_(this.f_96547_, s, -this.f_96547_.m_92895_(s) / 2, -4, color, false);
            g.m_280168_().m_85849_();
        }
        g.m_280168_().m_85849_();
    }

    private void corner(GuiGraphics g, int x, int y) {
        // A stud is an 8 px dark square, a lighter ring, a rarity-colored center and a 1 px white
        // glint.
        g.m_280509_(x, y, x + 8, y + 8, theme.metalDark());
        g.m_280509_(x + 1, y + 1, x + 7, y + 7, theme.metalLight());
        g.m_280509_(x + 2, y + 2, x + 6, y + 6, 0xFF000000 | rarityRgb());
        g.m_280509_(x + 3, y + 3, x + 4, y + 4, 0xFFFFFFFF);
    }

    private void drawFittedLabel(GuiGraphics g, Component label, int left, int top, int width, int color) {
        int textWidth = this.f_96547_.m_92852_(label);
        // A label that fits is centered in the area. A wider label is scaled down to fill the
        // width exactly, starting at the left edge.
        if (textWidth <= width) {
            g.m_280614_(this.f_96547_, label, left + (width - textWidth) / 2, top, color, true);
            return;
        }
        float scale = width / (float) textWidth;
        g.m_280168_().m_85836_();
        // The y offset keeps the shrunken 8 px line vertically centered. For example, text 60 px
        // wide in 46 px gives a scale of about 0.77 and moves the text down about 0.93 px.
        g.m_280168_().m_252880_(left, top + (8f - 8f * scale) / 2f, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280614_(this.f_96547_, label, 0, 0, color, true);
        g.m_280168_().m_85849_();
    }

    private int rarityRgb() {
        // coloredTitle is null until the m_7856_ override has run, and its style may carry no
        // color. Both cases fall back to white.
        Integer color = coloredTitle == null || coloredTitle.m_7383_().m_131135_() == null ? null
                : coloredTitle.m_7383_().m_131135_().m_131265_();
        // The alpha byte is stripped so that callers can OR in their own, as the stud and gem do
        // with 0xFF000000.
        return color == null ? 0xFFFFFF : (color & 0xFFFFFF);
    }

    private static void rivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, L_BRASS_D);
        g.m_280509_(x + 1, y + 1, x + 3, y + 3, L_BRASS);
    }

    /** Dashed stitching along a rectangle's outline. */
    private static void stitchRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Each 4 px step draws a 2 px dash. Math.min stops the last dash at the edge, so w = 10
        // gives dashes at 0–2, 4–6 and 8–10.
        for (int i = 0; i < w; i += 4) {
            g.m_280509_(x + i, y, x + Math.min(i + 2, w), y + 1, color);
            g.m_280509_(x + i, y + h - 1, x + Math.min(i + 2, w), y + h, color);
        }
        for (int j = 0; j < h; j += 4) {
            g.m_280509_(x, y + j, x + 1, y + Math.min(j + 2, h), color);
            g.m_280509_(x + w - 1, y + j, x + w, y + Math.min(j + 2, h), color);
        }
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The four 1 px strips all lie inside the w × h box, so an outline never grows past the
        // area it frames.
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private static Component buttonLabel(int index) {
        // Any index other than 0 or 1 maps to take_all.
        return Component.m_237115_(switch (index) {
            case 0 -> "gui.aylelrpgdrops.bag.sort";
            case 1 -> "gui.aylelrpgdrops.bag.deposit_all";
            default -> "gui.aylelrpgdrops.bag.take_all";
        });
    }

    private void renderButtonTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Only the first hovered button gets a tooltip, and the early return stops the search
        // there.
        for (int i = 0; i < 3; i++) {
            if (!isIn(mouseX, mouseY, buttonX[i], buttonY[i], buttonW, buttonH)) continue;
            List<Component> lines = new ArrayList<>();
            lines.add(buttonLabel(i).m_6881_().m_130940_(ChatFormatting.YELLOW));
            lines.add(Component.m_237115_(switch (i) {
                case 0 -> "gui.aylelrpgdrops.bag.sort.hint";
                case 1 -> "gui.aylelrpgdrops.bag.deposit_all.hint";
                default -> "gui.aylelrpgdrops.bag.take_all.hint";
            }).m_130940_(ChatFormatting.GRAY));
            g.m_280666_(this.f_96547_, lines, mouseX, mouseY);
            return;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. The action buttons are checked before the scrollbar, and
        // any other click falls through to the base container handling.
        if (button == 0) {
            for (int i = 0; i < 3; i++) {
                if (isIn(mouseX, mouseY, buttonX[i], buttonY[i], buttonW, buttonH)) {
                    // The click sound plays locally before the id is sent, so the player hears it
                    // even if sendMenuButton returns without sending.
                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                    sendMenuButton(switch (i) {
                        case 0 -> MagicBagMenu.BUTTON_SORT;
                        case 1 -> MagicBagMenu.BUTTON_DEPOSIT_ALL;
                        default -> MagicBagMenu.BUTTON_TAKE_ALL;
                    });
                    return true;
                }
            }
            // The hit box for the scrollbar is the drawn track (6 px wide, full grid height). A
            // click anywhere on it starts a drag and jumps the thumb under the mouse.
            if (f_97732_.getMaxScrollRow() > 0
                    && isIn(mouseX, mouseY, scrollbarX(), layout.gridY(), 6, scrollbarH())) {
                draggingScrollbar = true;
                scrollToMouse(mouseY);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a drag is active, every mouse move re-aims the thumb, even if the pointer has left
        // the track.
        if (draggingScrollbar) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The drag ends on the release of any mouse button.
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With nothing to scroll, or a zero delta, the wheel goes to the base handler. Otherwise
        // each event moves exactly one row by its sign, and a positive delta moves toward row 0.
        if (f_97732_.getMaxScrollRow() <= 0 || delta == 0) return super.m_6050_(mouseX, mouseY, delta);
        requestScroll(requestedScrollRow - (int) Math.signum(delta));
        return true;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // While dragging, the local row is kept as is. Resyncing would snap the thumb back to a
        // server row that hasn't caught up yet.
        if (!draggingScrollbar) requestedScrollRow = f_97732_.getScrollRow();
    }

    private int scrollbarX() {
        // Relative x of the track, 4 px right of the grid, the same spot renderMagic uses as
        // trackX.
        return layout.gridX() + layout.columns() * 18 + 4;
    }

    private int scrollbarH() {
        return layout.visibleRows() * 18;
    }

    private void scrollToMouse(double mouseY) {
        // The mouse is mapped to the thumb's center: subtract the grid top and half a thumb,
        // divide by the thumb's travel, clamp to [0,1] and scale by maxScroll. For example, a 108
        // px track, a 54 px thumb and the mouse 40 px below the grid top give (40 − 27) / 54 =
        // 0.24, and 0.24 × 6 = 1.44 rounds to row 1.
        int maxScroll = f_97732_.getMaxScrollRow();
        int thumbH = Math.max(12, scrollbarH() * layout.visibleRows() / Math.max(1, f_97732_.getTotalRows()));
        double ratio = (mouseY - (f_97736_ + layout.gridY()) - thumbH / 2.0)
                / Math.max(1, scrollbarH() - thumbH);
        ratio = Math.max(0, Math.min(1, ratio));
        requestScroll((int) Math.round(ratio * maxScroll));
    }

    /** Scroll requests are sent as menu button ids starting at 20. */
    private void requestScroll(int row) {
        // The row is clamped to [0, max], and repeats are dropped, so a drag sends a packet only
        // when the row changes. Row 3 goes out as id 23.
        int clamped = Math.max(0, Math.min(row, f_97732_.getMaxScrollRow()));
        if (clamped == requestedScrollRow) return;
        requestedScrollRow = clamped;
        sendMenuButton(MagicBagMenu.BUTTON_SCROLL_BASE + clamped);
    }

    private void sendMenuButton(int id) {
        // If either client reference is null, the request is silently dropped. The id travels with
        // the menu's f_38840_.
        if (this.f_96541_ == null || this.f_96541_.f_91072_ == null) return;
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
    }

    private boolean isIn(double mouseX, double mouseY, int relX, int relY, int width, int height) {
        // The test is half-open: the right and bottom edges belong to the next area, which matches
        // how the rectangles are filled.
        double mx = mouseX - f_97735_, my = mouseY - f_97736_;
        return mx >= relX && mx < relX + width && my >= relY && my < relY + height;
    }
}
