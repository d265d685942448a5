/*
 * Draws and drives the Collector Pet container window: a parchment frame with a portrait and XP
 * bar, a storage-order button, a sort-filter button, a six-row by ten-column pet grid with a
 * scroll bar, and the player inventory below. Nearly every value shown is read from the menu's
 * getters each frame. The screen keeps little state of its own: icons and the portrait resolved in
 * the init override, and the scroll row it last asked for. Clicks, drags and wheel turns never
 * change the menu directly. They become numbered button presses sent to the menu (0 for storage
 * order, 1 for sort filter, 20 plus a row for scrolling), and the grid follows once the menu's
 * scroll row changes.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.gui.CollectorPetMenu;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Collector Pet inventory screen. The pet's slots are shown as a scrollable grid of rows
 * that open up with the pet's level; the player inventory sits below it.
 */
public class CollectorPetScreen extends AbstractContainerScreen<CollectorPetMenu> {

    // Flat palette: parchment panel with gold trim.
    // Parchment panel.
    private static final int C_BG_TOP = 0xFFEAD7AD;
    private static final int C_BG_BOTTOM = 0xFFD8BD88;
    // Frame.
    private static final int C_BORDER = 0xFF8B6914;
    private static final int C_OUTLINE = 0xFF3A2A10;
    // Inset.
    private static final int C_INNER = 0xFFC9A45A;
    private static final int C_ORNAMENT = 0xFFA07830;
    private static final int C_PORT_BG = 0xFFC8A878;
    // Slots.
    private static final int C_SLOT = 0xFF3A2C18;
    private static final int C_SLOT_SHADOW = 0xFF1E160B;
    private static final int C_LOCKED = 0xFF5E4B30;
    /**
     * Unlike the other colours, this one has a low alpha byte, so the sealed-row fill lets the
     * parchment behind it show through.
     */
    private static final int C_SEALED = 0x1F5A3F15;
    // Text.
    private static final int C_TITLE = 0xFF5A3F15;
    private static final int C_MUTED = 0xFF8B7050;
    private static final int C_TEXT = 0xFF6B5535;
    // Buttons.
    private static final int C_BTN = 0xFF2A1F12;
    private static final int C_BTN_HOVER = 0xFF4A3820;
    private static final int C_BTN_TEXT = 0xFFEDE0C0;
    private static final int C_BTN_OFF = 0xFF5E4B30;
    private static final int C_BTN_OFF_TXT = 0xFFA89070;
    // XP bar.
    private static final int C_BAR_TOP = 0xFFFFE27A;
    private static final int C_BAR_BOTTOM = 0xFFD4AF37;

    /**
     * Layout offsets are relative to the panel's top-left corner. In the left column the bar sits
     * at y 98 (8 + 87 + 3), the storage button at 106 and the sort button at 127 (106 + 18 + 3),
     * so the sort button ends at 145, above the separator at 150.
     */
    private static final int PORT_X = 8;
    private static final int PORT_Y = 8;
    private static final int PORT_W = 62;
    private static final int PORT_H = 87;
    private static final int BAR_X = PORT_X;
    private static final int BAR_Y = PORT_Y + PORT_H + 3;
    private static final int BAR_W = 62;
    private static final int BAR_H = 5;
    private static final int BTN_X = PORT_X;
    private static final int BTN_W = 62;
    private static final int BTN_H = 18;
    private static final int STORAGE_BTN_Y = PORT_Y + PORT_H + 11; // orders items into the player, magic bag, or pet slots
    private static final int SORT_BTN_Y = STORAGE_BTN_Y + BTN_H + 3; // sort filter
    private static final int TITLE_Y = 7;
    private static final int INFO_Y = 129;
    private static final int SEPARATOR_Y = 150;
    private static final int INV_LABEL_Y = SEPARATOR_Y + 3;

    /**
     * The scroll track starts at x 258, two pixels right of the grid's last column (76 + 10 * 18 =
     * 256). Its height of 108 matches six 18-pixel rows, and TEXT_RIGHT at 266 is the right edge
     * shared by the title, details and XP text.
     */
    private static final int SCROLL_X = 258;
    private static final int SCROLL_W = 8;
    private static final int SCROLL_H = 108;
    private static final int THUMB_H = 18;
    private static final int TEXT_RIGHT = SCROLL_X + SCROLL_W;

    /**
     * The card id's path and ".png" are appended to this prefix under the card id's namespace.
     * Only the PORT_REGION_W by PORT_REGION_H rectangle at PORT_U, PORT_V of a 512-square texture
     * is drawn.
     */
    private static final String PORTRAIT_PATH = "textures/gui/portrait_";
    private static final int PORT_TEX_SIZE = 512;
    private static final int PORT_U = 100;
    private static final int PORT_V = 15;
    private static final int PORT_REGION_W = 312;
    private static final int PORT_REGION_H = 444;

    /**
     * Null when the card has no portrait texture; then only the panel background is drawn.
     */
    private ResourceLocation portrait;
    /**
     * Stays empty, and cardIcon stays an empty stack, when the card id has no registered item.
     */
    private String speciesName = "";
    private ItemStack cardIcon = ItemStack.f_41583_;
    private final ItemStack playerIcon = new ItemStack(Items.f_42680_);
    private final ItemStack hopperIcon = new ItemStack(Items.f_42155_);
    private ItemStack bagIcon = ItemStack.f_41583_;

    /**
     * The row last sent to the menu. The thumb is drawn from this value so it moves at once, while
     * the grid waits for the menu's own scroll row.
     */
    private int requestedScrollRow = 0;
    /**
     * Set by a press on the track and cleared by any mouse release.
     */
    private boolean draggingScrollbar = false;

    /**
     * Fixes the panel at 278 by 246, wide enough for the grid, the scroll bar and the 9-column
     * inventory centred below.
     */
    public CollectorPetScreen(CollectorPetMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = CollectorPetMenu.WINDOW_WIDTH;
        this.f_97727_ = CollectorPetMenu.WINDOW_HEIGHT;
    }

    /**
     * Resolves the card icon, species name, bag icon and portrait once per init, since the card
     * does not change while the screen is open. The portrait is kept only if the resource manager
     * finds it; for example, card "mod:fox" is tried as "mod:textures/gui/portrait_fox.png".
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        Item card = ForgeRegistries.ITEMS.getValue(this.f_97732_.getCardItemId());
        if (card != null) {
            this.cardIcon = new ItemStack(card);
            this.speciesName = Component.m_237115_(card.m_5524_()).getString();
        }
        this.bagIcon = new ItemStack(ModItems.SMALL_MAGIC_BAG.get());
        ResourceLocation candidate = ResourceLocation.fromNamespaceAndPath(
                this.f_97732_.getCardItemId().m_135827_(),
                PORTRAIT_PATH + this.f_97732_.getCardItemId().m_135815_() + ".png");
        this.portrait = Minecraft.m_91087_().m_91098_().m_213713_(candidate).isPresent()
                ? candidate : null;
        // Start from the menu's current scroll row.
        this.requestedScrollRow = this.f_97732_.getScrollRow();
    }

    /**
     * The background and inherited rendering come first and the custom tooltips last, so the
     * button, bar and locked-slot hints are drawn over everything else.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
        renderOwnTooltips(g, mouseX, mouseY);
    }

    /**
     * Redraws the static frame and the state-dependent parts (XP fill, button faces, grid rows,
     * thumb) every frame from the menu's current values. mx and my are screen coordinates, which
     * isIn converts to panel space.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.f_97735_, y = this.f_97736_, w = this.f_97726_, h = this.f_97727_;

        // Window frame: outer outline, border band, then a parchment gradient with gold trim.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, C_OUTLINE);
        g.m_280509_(x, y, x + w, y + h, C_BORDER);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, C_BORDER);
        g.m_280024_(x + 2, y + 2, x + w - 2, y + h - 2, C_BG_TOP, C_BG_BOTTOM);
        drawOutline(g, x + 2, y + 2, w - 4, h - 4, C_INNER);
        drawCorners(g, x, y, w, h);

        // Pet portrait panel + XP bar.
        g.m_280509_(x + PORT_X, y + PORT_Y, x + PORT_X + PORT_W, y + PORT_Y + PORT_H, C_PORT_BG);
        if (this.portrait != null) {
            // Blending is turned on only around the portrait, so its transparent pixels show the
            // panel colour behind, and it is turned off again before the remaining fills.
            RenderSystem.enableBlend();
            // Scale the 312x444 portrait region of the texture to the 62x87 panel:
            // source u,v,srcW,srcH over texture dims textureW,textureH.
            g.m_280411_(this.portrait, x + PORT_X, y + PORT_Y, PORT_W, PORT_H,
                    PORT_U, PORT_V, PORT_REGION_W, PORT_REGION_H, PORT_TEX_SIZE, PORT_TEX_SIZE);
            RenderSystem.disableBlend();
        }
        drawOutline(g, x + PORT_X, y + PORT_Y, PORT_W, PORT_H, C_BORDER);

        // XP progress bar.
        g.m_280509_(x + BAR_X, y + BAR_Y, x + BAR_X + BAR_W, y + BAR_Y + BAR_H, C_BORDER);
        g.m_280509_(x + BAR_X + 1, y + BAR_Y + 1, x + BAR_X + BAR_W - 1, y + BAR_Y + BAR_H - 1, C_SLOT);
        // The inner bar is BAR_W - 2 = 60 pixels wide, so progress 0.25 fills 15 pixels. A rounded
        // width of 0 draws no gradient at all.
        int fill = (int) Math.round((BAR_W - 2) * xpProgress());
        if (fill > 0) {
            g.m_280024_(x + BAR_X + 1, y + BAR_Y + 1, x + BAR_X + 1 + fill,
                    y + BAR_Y + BAR_H - 1, C_BAR_TOP, C_BAR_BOTTOM);
        }

        // Storage order: player inventory, magic bag, or Collector Pet.
        boolean storeHover = isIn(mx, my, BTN_X, STORAGE_BTN_Y, BTN_W, BTN_H);
        drawButton(g, x + BTN_X, y + STORAGE_BTN_Y, storeHover ? C_BTN_HOVER : C_BTN);
        // The order value is passed through unchanged; getStorageDestination picks the destination
        // at position i, and destinationIcon maps it to the player, bag or pet icon.
        int order = this.f_97732_.getStorageOrder();
        int iconX = x + BTN_X + 2;
        // Three icons sit 21 pixels apart starting 2 pixels in, with a separator glyph 17 pixels
        // after each of the first two. The last icon therefore ends at 2 + 42 + 16 = 60, inside
        // the 62-pixel button.
        for (int i = 0; i < 3; i++) {
            int destination = CollectorPetInsertMagicBag.getStorageDestination(order, i);
            g.m_280480_(destinationIcon(destination), iconX, y + STORAGE_BTN_Y + 1);
            if (i < 2) {
                g.m_280056_(this.f_96547_, "›", iconX + 17, y + STORAGE_BTN_Y + 5, C_BTN_TEXT, false);
            }
            iconX += 21;
        }

        // Sort filter: a hopper and the short filter name when unlocked, otherwise a
        // padlock and the title.
        boolean unlocked = this.f_97732_.isSortFilterUnlocked();
        // Hover depends on the unlocked state, so a locked button keeps its dimmed fill even under
        // the mouse.
        boolean sortHover = unlocked && isIn(mx, my, BTN_X, SORT_BTN_Y, BTN_W, BTN_H);
        drawButton(g, x + BTN_X, y + SORT_BTN_Y,
                !unlocked ? C_BTN_OFF : (sortHover ? C_BTN_HOVER : C_BTN));
        if (unlocked) {
            g.m_280480_(this.hopperIcon, x + BTN_X + 2, y + SORT_BTN_Y + 1);
            int filter = this.f_97732_.getSortFilter();
            drawScaledString(g, Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.short." + filter),
                    x + BTN_X + 20, y + SORT_BTN_Y + 7, sortFilterColor(filter));
        } else {
            drawPadlock(g, x + BTN_X + 20, y + SORT_BTN_Y + 4, C_BTN_OFF_TXT);
            g.m_280614_(this.f_96547_, Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.title"),
                    x + BTN_X + 30, y + SORT_BTN_Y + 5, C_BTN_OFF_TXT, false);
        }

        // Pet grid: rows past the unlocked ones render as sealed panels.
        int scroll = this.f_97732_.getScrollRow();
        int unlockedRows = this.f_97732_.getUnlockedRows();
        int openSlots = this.f_97732_.getOpenSlots();
        for (int r = 0; r < CollectorPetMenu.VISIBLE_ROWS; r++) {
            int virtual = scroll + r;
            int sy = y + CollectorPetMenu.GRID_Y + r * CollectorPetMenu.SLOT_SIZE;
            if (virtual >= unlockedRows) {
                drawSealedRow(g, x + CollectorPetMenu.GRID_X, sy, virtual + 1);
                continue;
            }
            for (int c = 0; c < CollectorPetMenu.COLUMNS; c++) {
                int sx = x + CollectorPetMenu.GRID_X + c * CollectorPetMenu.SLOT_SIZE;
                boolean locked = virtual * CollectorPetMenu.COLUMNS + c >= openSlots;
                drawSlot(g, sx, sy, locked);
            }
        }

        // Scroll bar: thumb tracks the requested row.
        int maxScroll = this.f_97732_.getMaxScrollRow();
        // When there is nothing to scroll, the track and thumb are not drawn, and the click and
        // wheel handlers also skip scrolling.
        if (maxScroll > 0) {
            int sx = x + SCROLL_X;
            int sy = y + CollectorPetMenu.GRID_Y;
            g.m_280509_(sx, sy, sx + SCROLL_W, sy + SCROLL_H, C_BORDER);
            g.m_280509_(sx + 1, sy + 1, sx + SCROLL_W - 1, sy + SCROLL_H - 1, C_SLOT);
            int travel = SCROLL_H - THUMB_H;
            // With maxScroll 4 and requested row 2, the thumb sits 90 * 2 / 4 = 45 pixels below
            // the track top. The min keeps a request above a smaller maximum pinned at the bottom
            // of the track.
            int thumb = sy + Math.round(travel * (Math.min(requestedScrollRow, maxScroll) / (float) maxScroll));
            g.m_280024_(sx + 1, thumb, sx + SCROLL_W - 1, thumb + THUMB_H, 0xFFE0C070, C_ORNAMENT);
        }

        // Separator + player inventory + hotbar.
        g.m_280509_(x + PORT_X, y + SEPARATOR_Y, x + w - PORT_X, y + SEPARATOR_Y + 1, C_BORDER);
        // Ornament in the middle of the separator.
        int cx = x + w / 2;
        // The block in the background colour first cuts a gap in the separator line, and the two
        // overlapping ornament fills then sit inside that gap.
        g.m_280509_(cx - 6, y + SEPARATOR_Y - 2, cx + 6, y + SEPARATOR_Y + 3, C_BG_BOTTOM);
        g.m_280509_(cx - 1, y + SEPARATOR_Y - 2, cx + 2, y + SEPARATOR_Y + 3, C_ORNAMENT);
        g.m_280509_(cx - 2, y + SEPARATOR_Y - 1, cx + 3, y + SEPARATOR_Y + 2, C_ORNAMENT);
        // The 9-column inventory starts at x 58, which centres its 162 pixels in the 278-pixel
        // panel. The hotbar at y 221 sits 4 pixels below the third row, which ends at 163 + 54 =
        // 217.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(g, x + CollectorPetMenu.PLAYER_INV_X + col * CollectorPetMenu.SLOT_SIZE,
                        y + CollectorPetMenu.PLAYER_INV_Y + row * CollectorPetMenu.SLOT_SIZE, false);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(g, x + CollectorPetMenu.PLAYER_INV_X + col * CollectorPetMenu.SLOT_SIZE,
                    y + CollectorPetMenu.HOTBAR_Y, false);
        }
    }

    /**
     * Text positions here are panel-relative, unlike the background pass. The name starts at x 76
     * (8 + 62 + 6) and may use up to 266 - 76 = 190 pixels. The details start right after the
     * drawn name and appear only while that point is still left of TEXT_RIGHT.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Name + species + tier on the title line.
        String label = this.f_97732_.getPetName();
        // Levels above the displayed maximum are shown as the maximum.
        int maxLevel = displayMaxLevel();
        int level = Math.min(this.f_97732_.getPetLevel(), maxLevel);
        // When the pet's name equals its species name, the species is left out of the details.
        String details = label.equals(this.speciesName)
                ? Component.m_237110_("gui.aylelrpgdrops.collector_pet.details_no_species",
                        new Object[]{this.f_97732_.getTier(), level, maxLevel}).getString()
                : Component.m_237110_("gui.aylelrpgdrops.collector_pet.details",
                        new Object[]{this.speciesName, this.f_97732_.getTier(), level, maxLevel}).getString();
        // The name gets the room first; the details are cut to whatever is left.
        int nameX = PORT_X + PORT_W + 6;
        int nameRoom = TEXT_RIGHT - nameX;
        String shownName = this.f_96547_.m_92834_(label, nameRoom);
        g.m_280056_(this.f_96547_, shownName, nameX, TITLE_Y, C_TITLE, false);
        int detailsX = nameX + this.f_96547_.m_92895_(shownName);
        if (detailsX < TEXT_RIGHT) {
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(details, TEXT_RIGHT - detailsX),
                    detailsX, TITLE_Y, C_MUTED, false);
        }

        // Slot count and XP line below the grid.
        int unlockedSlots = this.f_97732_.getUnlockedRows() * CollectorPetMenu.COLUMNS;
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.aylelrpgdrops.collector_pet.slots",
                new Object[]{this.f_97732_.getOpenSlots(), unlockedSlots}), nameX, INFO_Y, C_TEXT, false);
        Component xpLine = xpLine();
        g.m_280614_(this.f_96547_, xpLine, TEXT_RIGHT - this.f_96547_.m_92852_(xpLine), INFO_Y, C_TEXT, false);

        Component invLabel = Component.m_237115_("gui.aylelrpgdrops.collector_pet.inventory");
        // Centred across the panel: a 60-pixel label starts at (278 - 60) / 2 = 109.
        g.m_280614_(this.f_96547_, invLabel, (this.f_97726_ - this.f_96547_.m_92852_(invLabel)) / 2,
                INV_LABEL_Y, C_TEXT, false);
    }

    /**
     * Builds at most one tooltip per frame, checking in order: storage button, sort button, XP
     * bar, then a locked pet slot. The bar's hit box is one pixel taller on each side than the
     * bar, and an empty list draws nothing.
     */
    private void renderOwnTooltips(GuiGraphics g, int mx, int my) {
        List<Component> tip = new ArrayList<>();
        if (isIn(mx, my, BTN_X, STORAGE_BTN_Y, BTN_W, BTN_H)) {
            int order = this.f_97732_.getStorageOrder();
            tip.add(Component.m_237115_("gui.aylelrpgdrops.collector_pet.storage.title")
                    .m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" ")
                            .m_7220_(Component.m_237115_("gui.aylelrpgdrops.collector_pet.storage.hint")
                                    .m_130940_(ChatFormatting.GRAY))));
            // The three names come from the same getStorageDestination positions the button icons
            // use, so the text and the icons list the same order.
            tip.add(Component.m_237110_("gui.aylelrpgdrops.collector_pet.storage.order",
                    new Object[]{destinationName(CollectorPetInsertMagicBag.getStorageDestination(order, 0)),
                            destinationName(CollectorPetInsertMagicBag.getStorageDestination(order, 1)),
                            destinationName(CollectorPetInsertMagicBag.getStorageDestination(order, 2))}));
        } else if (isIn(mx, my, BTN_X, SORT_BTN_Y, BTN_W, BTN_H)) {
            if (!this.f_97732_.isSortFilterUnlocked()) {
                // The button shows a padlock; the tooltip names the tier that unlocks it.
                tip.add(Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.title")
                        .m_130940_(ChatFormatting.YELLOW));
                tip.add(Component.m_237110_("gui.aylelrpgdrops.collector_pet.sort.locked",
                        new Object[]{this.f_97732_.getSortFilterUnlockTier()})
                        .m_130940_(ChatFormatting.RED));
            } else {
                int filter = this.f_97732_.getSortFilter();
                tip.add(Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.title")
                        .m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(" ")
                                .m_7220_(Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.hint")
                                        .m_130940_(ChatFormatting.GRAY))));
                tip.add(sortFilterDescription(filter));
                // A filter of 0 means no filter and gets no extra line; any other value adds the
                // sort.rest line.
                if (filter > 0) {
                    tip.add(Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.rest")
                            .m_130940_(ChatFormatting.GRAY));
                }
            }
        } else if (isIn(mx, my, BAR_X, BAR_Y - 1, BAR_W, BAR_H + 2)) {
            tip.add(xpLine());
        } else if (this.f_97734_ != null && this.f_97734_.f_40219_ < CollectorPetMenu.VIEW_SLOTS
                && !this.f_97734_.m_6657_() && this.f_97734_.m_6659_()) {
            // Only slot indices below 60, the six visible rows of ten, reach this point, and only
            // when both of the slot's state checks pass. The index is offset by ten per scrolled
            // row: at scroll row 1, index 25 is slot 35. If that slot is locked, levelForSlot
            // receives the 1-based number 36.
            int virtual = this.f_97732_.getScrollRow() * CollectorPetMenu.COLUMNS + this.f_97734_.f_40219_;
            if (virtual >= this.f_97732_.getOpenSlots()) {
                tip.add(Component.m_237115_("gui.aylelrpgdrops.collector_pet.locked_slot")
                        .m_130940_(ChatFormatting.GRAY));
                // Level at which this slot opens.
                tip.add(Component.m_237110_("gui.aylelrpgdrops.collector_pet.locked_slot_level",
                        new Object[]{AbstractCollectorPetItem.levelForSlot(virtual + 1,
                                AbstractCollectorPetItem.getDisplayLevelsPerTier())})
                        .m_130940_(ChatFormatting.RED));
            }
        }
        if (!tip.isEmpty()) {
            g.m_280666_(this.f_96547_, tip, mx, my);
        }
    }

    /**
     * Left clicks on the two buttons or the scroll track are handled here; everything else,
     * including other mouse buttons, goes to the inherited slot handling. The sort button returns
     * true even when locked, so the click never reaches anything beneath it.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            if (isIn(mx, my, BTN_X, STORAGE_BTN_Y, BTN_W, BTN_H)) {
                pressMenuButton(CollectorPetMenu.BUTTON_STORAGE_ORDER);
                return true;
            }
            if (isIn(mx, my, BTN_X, SORT_BTN_Y, BTN_W, BTN_H)) {
                if (this.f_97732_.isSortFilterUnlocked()) {
                    pressMenuButton(CollectorPetMenu.BUTTON_SORT_FILTER);
                }
                return true;
            }
            // A press on the track both starts a drag and jumps straight to the row under the
            // mouse.
            if (this.f_97732_.getMaxScrollRow() > 0 && isIn(mx, my, SCROLL_X, CollectorPetMenu.GRID_Y, SCROLL_W, SCROLL_H)) {
                this.draggingScrollbar = true;
                scrollToMouse(my);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dragX, double dragY) {
        // While the flag is set, every drag event repositions the scroll, wherever the mouse has
        // moved.
        if (this.draggingScrollbar) {
            scrollToMouse(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Cleared for any button and before delegating, so a drag never outlives a release.
        this.draggingScrollbar = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Only the sign of delta is used, so any nonzero wheel turn moves exactly one row; a
        // positive delta moves up, for example from row 3 to row 2. At either end requestScroll
        // clamps to the current row and sends nothing, but the event is still consumed.
        if (this.f_97732_.getMaxScrollRow() > 0 && delta != 0) {
            requestScroll(this.requestedScrollRow - (int) Math.signum(delta));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Makes the thumb's centre follow the cursor. The usable span starts THUMB_H / 2 = 9 pixels
     * below the track top and is 108 - 18 = 90 pixels long. With maxRow 4 and the mouse 45 pixels
     * into that span, fraction is 0.5 and row 2 is requested; a fraction outside 0..1 is clamped
     * first.
     */
    private void scrollToMouse(double my) {
        int maxRow = this.f_97732_.getMaxScrollRow();
        double slotTop = this.f_97736_ + CollectorPetMenu.GRID_Y + THUMB_H / 2.0;
        double fraction = (my - slotTop) / (SCROLL_H - THUMB_H);
        requestScroll((int) Math.round(Math.max(0, Math.min(1, fraction)) * maxRow));
    }

    /**
     * Clamps to 0..getMaxScrollRow and sends button id 20 + row, so row 3 sends 23, keeping scroll
     * ids clear of the button ids 0 and 1.
     */
    private void requestScroll(int row) {
        int clamped = Math.max(0, Math.min(row, this.f_97732_.getMaxScrollRow()));
        if (clamped == this.requestedScrollRow) {
            return;
        }
        // Remember the requested row so repeated requests for the same row send nothing.
        this.requestedScrollRow = clamped;
        sendMenuButton(CollectorPetMenu.BUTTON_SCROLL_BASE + clamped);
    }

    /**
     * Plays a sound locally before sending. Scroll requests call sendMenuButton directly, so
     * dragging and wheel turns make no sound.
     */
    private void pressMenuButton(int id) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        sendMenuButton(id);
    }

    /**
     * Either null check skips the send entirely; no error is raised and the press is lost.
     */
    private void sendMenuButton(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    /**
     * Half-open test in panel space: a box at x 8 with width 62 accepts relative x from 8 up to,
     * but not including, 70.
     */
    private boolean isIn(double mx, double my, int rx, int ry, int rw, int rh) {
        double lx = mx - this.f_97735_;
        double ly = my - this.f_97736_;
        return lx >= rx && lx < rx + rw && ly >= ry && ly < ry + rh;
    }

    // Highest level shown for the pet's tier.
    private int displayMaxLevel() {
        // Uses the same display levels-per-tier value that the locked-slot tooltip passes to
        // levelForSlot, so both use the same display levels per tier.
        return AbstractCollectorPetItem.maxLevelForTier(this.f_97732_.getTier(),
                AbstractCollectorPetItem.getDisplayLevelsPerTier());
    }

    // Progress toward the next level; full at the displayed maximum.
    private double xpProgress() {
        if (this.f_97732_.getPetLevel() >= displayMaxLevel()) {
            return 1.0;
        }
        // Divides current XP by the XP needed for the next level and clamps to 0..1, so excess XP
        // gives a full bar instead of overflowing it.
        long required = AbstractCollectorPetItem.getDisplayXpRequiredForNextLevel(this.f_97732_.getPetLevel());
        return Math.max(0, Math.min(1, this.f_97732_.getPetXp() / (double) required));
    }

    private Component xpLine() {
        // Uses the same cut-off as xpProgress, so the bar is full exactly when the max-experience
        // line is shown; below it, both numbers are shown with grouping.
        if (this.f_97732_.getPetLevel() >= displayMaxLevel()) {
            return Component.m_237115_("gui.aylelrpgdrops.collector_pet.experience_max");
        }
        long required = AbstractCollectorPetItem.getDisplayXpRequiredForNextLevel(this.f_97732_.getPetLevel());
        return Component.m_237110_("gui.aylelrpgdrops.collector_pet.experience",
                new Object[]{AbstractCollectorPetItem.formatGrouped(this.f_97732_.getPetXp()),
                        AbstractCollectorPetItem.formatGrouped(required)});
    }

    /**
     * Destination 0 is the player, 1 the magic bag, and any other value the card icon, which is an
     * empty stack if the card item was not found.
     */
    private ItemStack destinationIcon(int destination) {
        return switch (destination) {
            case CollectorPetInsertMagicBag.DESTINATION_PLAYER -> this.playerIcon;
            case CollectorPetInsertMagicBag.DESTINATION_BAGS -> this.bagIcon;
            default -> this.cardIcon;
        };
    }

    /**
     * Same mapping as destinationIcon, so any value other than 0 or 1 is named as the pet.
     */
    private Component destinationName(int destination) {
        return switch (destination) {
            case CollectorPetInsertMagicBag.DESTINATION_PLAYER -> Component.m_237115_("gui.aylelrpgdrops.collector_pet.storage.player");
            case CollectorPetInsertMagicBag.DESTINATION_BAGS -> Component.m_237115_("gui.aylelrpgdrops.collector_pet.storage.bag");
            default -> Component.m_237115_("gui.aylelrpgdrops.collector_pet.storage.pet");
        };
    }

    // Text color for a sort filter: the rarity's color, or the button text color for no filter.
    private static int sortFilterColor(int filter) {
        if (filter <= 0) {
            return C_BTN_TEXT;
        }
        // Filter n uses the rarity at index n - 1 because 0 means no filter. The top byte is
        // forced to full alpha, and a null colour falls back to the button text colour.
        Integer color = TooltipStyle.Rarity.values()[filter - 1].getColor().m_126665_();
        return color != null ? (0xFF000000 | color) : C_BTN_TEXT;
    }

    /**
     * Chooses the text by value: 0 or less gives the all text, 1 (the first rarity) the calnotia
     * text, the last rarity the only text, and anything in between the min text. Each carries the
     * rarity name in that rarity's colour.
     */
    private static Component sortFilterDescription(int filter) {
        if (filter <= 0) {
            return Component.m_237115_("gui.aylelrpgdrops.collector_pet.sort.desc.all");
        }
        TooltipStyle.Rarity rarity = TooltipStyle.Rarity.values()[filter - 1];
        MutableComponent name = rarity.getTranslatedName().m_6881_().m_130940_(rarity.getColor());
        if (filter == 1) {
            return Component.m_237110_("gui.aylelrpgdrops.collector_pet.sort.desc.calnotia", new Object[]{name});
        }
        if (filter == TooltipStyle.Rarity.values().length) {
            return Component.m_237110_("gui.aylelrpgdrops.collector_pet.sort.desc.only", new Object[]{name});
        }
        return Component.m_237110_("gui.aylelrpgdrops.collector_pet.sort.desc.min", new Object[]{name});
    }

    /**
     * Draws text at 75% size. After pushing the pose it translates so the scaled text's middle
     * lands on centerY, scales, draws at the origin, then pops so the scale does not affect later
     * drawing. With a text height of 9, the top sits 3.375 pixels above centerY.
     */
    private void drawScaledString(GuiGraphics g, Component text, int x, int centerY, int color) {
        float scale = 0.75F;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, centerY - this.f_96547_.f_92710_ * scale / 2.0F, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(this.f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * An 18-pixel cell drawn as a shadow fill, a border fill offset one pixel, and a 16-pixel
     * face. The shadow shows only along the top and left edges, the border only along the right
     * and bottom.
     */
    private static void drawSlot(GuiGraphics g, int x, int y, boolean locked) {
        g.m_280509_(x, y, x + 18, y + 18, C_SLOT_SHADOW);
        g.m_280509_(x + 1, y + 1, x + 18, y + 18, C_BORDER);
        g.m_280509_(x + 1, y + 1, x + 17, y + 17, locked ? C_LOCKED : C_SLOT);
        if (locked) {
            // Padlock on locked slots.
            drawPadlock(g, x + 5, y + 4, C_ORNAMENT);
        }
    }

    /**
     * An 8 by 10 padlock made from four fills: a three-sided shackle 4 pixels tall above a 6-pixel
     * body.
     */
    private static void drawPadlock(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x + 1, y, x + 7, y + 1, color);     // shackle top
        g.m_280509_(x + 1, y, x + 2, y + 4, color);     // shackle left
        g.m_280509_(x + 6, y, x + 7, y + 4, color);     // shackle right
        g.m_280509_(x, y + 4, x + 8, y + 10, color);    // body
    }

    /**
     * row is the 1-based row number, passed twice to the translation.
     */
    private void drawSealedRow(GuiGraphics g, int x, int y, int row) {
        int width = CollectorPetMenu.COLUMNS * CollectorPetMenu.SLOT_SIZE;
        int top = y + 1;
        int bottom = y + 17;
        g.m_280509_(x, top, x + width, bottom, C_SEALED);

        // Dashed border around the sealed row.
        for (int dx = 0; dx < width; dx += 4) {
            g.m_280509_(x + dx, top, x + Math.min(dx + 2, width), top + 1, C_ORNAMENT);
            g.m_280509_(x + dx, bottom - 1, x + Math.min(dx + 2, width), bottom, C_ORNAMENT);
        }
        for (int dy = top; dy < bottom; dy += 4) {
            g.m_280509_(x, dy, x + 1, Math.min(dy + 2, bottom), C_ORNAMENT);
            g.m_280509_(x + width - 1, dy, x + width, Math.min(dy + 2, bottom), C_ORNAMENT);
        }

        Component text = Component.m_237110_("gui.aylelrpgdrops.collector_pet.sealed_row", new Object[]{row, row});
        int textWidth = this.f_96547_.m_92852_(text);
        // The +6 centres the padlock and text as one group. The padlock starts 12 pixels left of
        // the text, so the group is textWidth + 12 wide and starts at x + (180 - textWidth - 12) /
        // 2, which puts the text 6 pixels right of plain centring.
        int textX = x + (width - textWidth) / 2 + 6;
        // Padlock icon left of the label.
        drawPadlock(g, textX - 12, top + 3, C_ORNAMENT);
        g.m_280614_(this.f_96547_, text, textX, top + 4, C_MUTED, false);
    }

    /**
     * A one-pixel border around the given fill, the same framing the slots use.
     */
    private static void drawButton(GuiGraphics g, int x, int y, int fill) {
        g.m_280509_(x, y, x + BTN_W, y + BTN_H, C_BORDER);
        g.m_280509_(x + 1, y + 1, x + BTN_W - 1, y + BTN_H - 1, fill);
    }

    /**
     * Four one-pixel strips along the inside edge of the w by h box; the corner pixels are painted
     * twice.
     */
    private static void drawOutline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    // Corner brackets at each corner of an outer frame rect.
    private static void drawCorners(GuiGraphics g, int x, int y, int w, int h) {
        // Each bracket is a horizontal and a vertical 6-pixel arm meeting 3 pixels inside the
        // frame corner, one pixel inside the inner outline drawn at offset 2.
        int s = 6; // bracket arm length
        int c = C_ORNAMENT;
        int in = 3; // inset from outer edge
        // top-left
        g.m_280509_(x + in, y + in, x + in + s, y + in + 1, c);
        g.m_280509_(x + in, y + in, x + in + 1, y + in + s, c);
        // top-right
        g.m_280509_(x + w - in - s, y + in, x + w - in, y + in + 1, c);
        g.m_280509_(x + w - in - 1, y + in, x + w - in, y + in + s, c);
        // bottom-left
        g.m_280509_(x + in, y + h - in - 1, x + in + s, y + h - in, c);
        g.m_280509_(x + in, y + h - in - s, x + in + 1, y + h - in, c);
        // bottom-right
        g.m_280509_(x + w - in - s, y + h - in - 1, x + w - in, y + h - in, c);
        g.m_280509_(x + w - in - 1, y + h - in - s, x + w - in, y + h - in, c);
    }
}
