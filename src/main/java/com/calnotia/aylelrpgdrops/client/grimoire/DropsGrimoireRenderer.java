/*
 * Draws the two client-side pages of the grimoire and handles the small collector-choice menu that
 * opens over them. The left page shows the equipped collector card: title, optional pet name,
 * level and XP bar, portrait, collection lines and wrapped RP text, then records where the choose
 * button sits. The right page turns general progression rules and the equipped card's own numbers
 * into pre-wrapped lines. One singleton holds all state: text caches keyed on the equipped
 * ItemStack's identity, the screen transform used to map clicks, the button position and the menu
 * entries. The caller must call onOpened first and setScreenTransform before clicks, and
 * getButtonSpecs stays empty until renderLeft has run.
 */
package com.calnotia.aylelrpgdrops.client.grimoire;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerCollectorPetEquipRequest;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerRequestCollectorPetSync;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncCollectorPetStats;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renderer für die zwei Seiten des CalnotiaRPGDrops Grimoires.
 *
 * <p>Die linke Seite zeigt das ausgerüstete Collector Pet, die rechte Seite
 * erklärt den Collector-Fortschritt.</p>
 *
 * <p>Der Knopf „Collector wählen" öffnet ein Ausklappmenü mit allen Collector-Karten
 * im Inventar. Ein Klick sendet die Auswahl per Server-Packet.</p>
 */
@OnlyIn(Dist.CLIENT)
public class DropsGrimoireRenderer {

    /** Singleton-Instanz. */
    public static final DropsGrimoireRenderer INSTANCE = new DropsGrimoireRenderer();

    // Portrait-Größe (logisch) und Texturgröße
    private static final int PORT_W        = 160;
    /**
     * Logical on-screen size of the portrait box; the texture is scaled down into it.
     */
    private static final int PORT_H        = 160;
    /**
     * Each portrait is drawn from the full 512×512 texture region, so portrait images are expected
     * at that size.
     */
    private static final int PORT_TEX_SIZE = 512;
    /**
     * resolvePortrait appends the item's registry path and ".png" to this prefix, inside the
     * item's own namespace.
     */
    private static final String PORTRAIT_PATH = "textures/gui/portrait_";

    /**
     * The tab icon always uses the pouly_collector_pet portrait, whatever card is equipped.
     */
    public static final ResourceLocation TAB_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "aylelrpgdrops",
                    PORTRAIT_PATH + "pouly_collector_pet.png"
            );
    /**
     * Equal to the texture size so callers can blit the whole icon image in one region.
     */
    public static final int TAB_ICON_SIZE = PORT_TEX_SIZE;

    // -----------------------------------------------------------------------
    // Farb-Palette
    // -----------------------------------------------------------------------
    private static final int C_BORDER      = 0xFF8B6914;  // Rahmen
    private static final int C_ORNAMENT    = 0xFFA07830;  // Ecken-Ornamente
    private static final int C_MUTED       = 0xFF8B7050;  // gedecktes Braun (Platzhalter, XP-Zahlen)
    private static final int C_PORT_BG     = 0xFFC8A878;  // Portrait-Hintergrund
    private static final int C_NONE        = 0xFFAA0000;  // kein Collector / Abwahl
    private static final int C_GOLD        = 0xFFD4AF37;  // Sammelnummer und Anzahl
    private static final int C_RP          = 0xFF6B5535;  // dunkles Braun für RP- und Fließtexte
    private static final int C_SEPARATOR   = 0xFF8B6914;  // Trennlinien (wie C_BORDER)
    private static final int C_TITLE       = 0xFF4A2800;  // dunkles Tinte für Überschrift

    // XP-Leiste
    private static final int C_XP_BG       = 0xFFD9C9A0;
    private static final int C_XP_FILL     = 0xFFB8860B;

    // Helle Trennlinie für die Progression-Seite
    private static final int C_SEP_LIGHT   = 0xFFC4A35A;

    // Ausklappmenü-Stil
    private static final int C_DD_BG       = 0xFF2A1F12;  // Hintergrund (opak)
    private static final int C_DD_BORDER   = C_BORDER;    // Rahmen (wie rest of UI)
    private static final int C_DD_HOVER    = 0xFF4A3820;  // Hover-Hintergrund
    private static final int C_DD_TEXT     = 0xFFEDE0C0;  // Helle, warme Schrift
    /**
     * Drawn centred in the portrait box when no portrait texture could be found.
     */
    private static final String PORTRAIT_PLACEHOLDER = "?";

    // -----------------------------------------------------------------------
    // Layout-Knopfspez / Ausklappmenü (logische Koordinaten)
    // -----------------------------------------------------------------------
    private static final int BTN_W         = 165;
    private static final int BTN_H         = 14;
    private static final int DD_ENTRY_H    = 14;
    private static final int DD_PADDING    = 4;   // Innenabstand Panel
    /**
     * Widest label, in pixels, that truncate lets through: 165 - 10 = 155.
     */
    private static final int DD_LABEL_MAX  = BTN_W - 10; // max Pixel für Label-Text

    // -----------------------------------------------------------------------
    // Callback zum Auslösen eines Page-Rebuilds (wenn sich die Knopf-Position ändert)
    // -----------------------------------------------------------------------
    private Runnable rebuildRequester = null;

    /**
     * Called from drawCollectorLeftPage whenever the button moves, so the screen can re-place its
     * widget; while null, moves go unreported.
     */
    public void setRebuildRequester(Runnable fn) { this.rebuildRequester = fn; }

    // -----------------------------------------------------------------------
    // Bildschirmtransformation (für die Übersetzung von Mausklicks in logische Koordinaten)
    // -----------------------------------------------------------------------
    private float screenDrawX = 0f;
    /**
     * Together these map screen pixels to logical page coordinates: logical = (screen - draw) /
     * scale. The defaults are the identity mapping until setScreenTransform is called.
     */
    private float screenDrawY = 0f;
    private float screenScale = 1f;

    // Knopf-Position, gesetzt beim Rendern der linken Seite
    private boolean buttonPosKnown = false;
    /**
     * Only valid once buttonPosKnown is true; drawCollectorLeftPage sets all three, and onOpened
     * clears the flag.
     */
    private int     buttonPosX     = 0;
    private int     buttonPosY     = 0;

    // -----------------------------------------------------------------------
    // Ausklappmenü-Zustand
    // -----------------------------------------------------------------------

    private boolean              dropdownOpen = false;
    /**
     * Filled only when the menu opens, so it is a snapshot of the inventory. Its order is the row
     * order used by renderOverlay and by the hit test in mouseClicked.
     */
    private final List<CardEntry> cardEntries  = new ArrayList<>();

    /** Ein Eintrag im Ausklappmenü. */
    private record CardEntry(int slotIndex, String label, boolean unequip) {}

    // -----------------------------------------------------------------------
    // Knopfspezifikation
    // -----------------------------------------------------------------------

    public record ButtonSpec(int logicalX, int logicalY, int w, int h,
                             Component label, Runnable action) {}

    /**
     * Liefert die Definition des „Collector wählen"-Knopfes, sobald seine
     * Position bekannt ist; sonst eine leere Liste.
     */
    public List<ButtonSpec> getButtonSpecs() {
        // Before the left page has been drawn there is no position yet, so the screen gets no
        // button to create.
        if (!buttonPosKnown) return List.of();
        // The button's action only opens or closes the menu; picking an entry happens in
        // mouseClicked.
        return List.of(new ButtonSpec(
                buttonPosX, buttonPosY, BTN_W, BTN_H,
                Component.m_237115_("aylelrpgdrops.grimoire.btn.choose_collector"),
                this::toggleDropdown
        ));
    }

    /**
     * Entries are rebuilt only on opening; an inventory change while the menu stays open is not
     * reflected until it is reopened.
     */
    private void toggleDropdown() {
        dropdownOpen = !dropdownOpen;
        if (dropdownOpen) refreshCardEntries();
    }

    /** Baut die Liste wählbarer Einträge aus dem aktuellen Inventar auf. */
    private void refreshCardEntries() {
        // Cleared first, so with no local player the list stays empty and renderOverlay draws
        // nothing.
        cardEntries.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        Font font = mc.f_91062_;
        // Wenn aktuell ein Collector ausgerüstet ist, zeigen wir immer eine
        // feste Abwahloption ganz oben in der Liste an.
        if (hasEquippedCard()) {
            // The remove entry uses slot -1 as its marker and is always the first row;
            // renderOverlay draws it in the red C_NONE colour.
            cardEntries.add(new CardEntry(
                    -1,
                    truncate(font,
                            Component.m_237115_("aylelrpgdrops.grimoire.dropdown.none").getString()),
                    true));
        }

        // The index i in this list is the slot number sent to the server, so the loop must walk
        // the list unfiltered and skip rather than compact.
        List<ItemStack> items = mc.f_91074_.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            // Empty stacks and non-collector items get no row; two identical cards in different
            // slots still give two rows.
            if (stack.m_41619_()) continue;
            if (!(stack.m_41720_() instanceof AbstractCollectorPetItem)) continue;
            cardEntries.add(new CardEntry(i, truncate(font, stack.m_41786_().getString()), false));
        }
    }

    /**
     * Keeps a label that fits in 155 px; otherwise cuts it to 155 minus the ellipsis width and
     * appends the ellipsis, so the result still fits. For example, with an ellipsis 8 px wide, the
     * text is cut to at most 147 px.
     */
    private String truncate(Font font, String label) {
        if (font.m_92895_(label) <= DD_LABEL_MAX) return label;
        return font.m_92834_(label, DD_LABEL_MAX - font.m_92895_("\u2026")) + "\u2026";
    }

    /**
     * Sendet die Equip-Anfrage ans Server. Bei slotIndex == -1 wird die aktuelle
     * Ausrüstung entfernt; bei >= 0 die gewählte Kartenposition.
     */
    private void sendEquipRequest(CardEntry entry) {
        // The menu closes at once without waiting for a reply; the page only changes once a
        // different equipped card reaches equippedCard and the caches rebuild.
        dropdownOpen = false;
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(entry.slotIndex()));
    }

    /**
     * Never returns null: with no player or no capability data, it falls back to the empty stack,
     * which callers treat as "nothing equipped".
     */
    private ItemStack equippedCard() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return ItemStack.f_41583_;
        CollectorPetEquipment data = CollectorPetEquipmentCapabilityHandler.get(mc.f_91074_);
        return data == null ? ItemStack.f_41583_ : data.getEquippedCard();
    }

    private boolean hasEquippedCard() { return !equippedCard().m_41619_(); }

    // -----------------------------------------------------------------------
    // Cache
    // -----------------------------------------------------------------------
    private String  cachedTitle          = null;
    /**
     * The width is cached so the title can be centred each frame without measuring it again.
     */
    private int     cachedTitleWidth     = 0;
    private int     cachedTitleColor     = C_NONE;
    /**
     * The left-page cache is rebuilt only when equippedCard returns a different ItemStack
     * reference (compared with !=). An in-place change to the same instance does not trigger a
     * rebuild.
     */
    private ItemStack cachedTitleCard    = null;

    private String       cachedPetNameLine  = null;
    private String       cachedLevelLine    = null;
    private float        cachedXpProgress   = 0f;
    private ResourceLocation cachedPortrait = null;

    private String       cachedCollectionLine = null;
    private String       cachedCollectedLine  = null;
    private String         cachedXpLine        = null;
    private List<FormattedCharSequence> cachedRpLines = null;

    /**
     * Ein Progressions-Eintrag besteht aus bereits umgebrochenem Text, seiner Schriftfarbe
     * und einem Abstand davor. Ein Eintrag ohne Text zeichnet eine Trennlinie.
     */
    private record ProgressionLine(FormattedCharSequence text, int color, int gapBefore) {}

    /**
     * Same reference-identity rule as cachedTitleCard, plus the wrap width; -1 can never equal a
     * real page width, so the first call always builds.
     */
    private List<ProgressionLine> cachedProgressionLines = null;
    private ItemStack cachedProgressionCard = null;
    private int cachedProgressionWidth = -1;
    private String cachedProgressionStats = null;

    /**
     * Private so that INSTANCE is the only renderer and all pages share one state.
     */
    private DropsGrimoireRenderer() {}

    // -----------------------------------------------------------------------
    // Lebenszyklus
    // -----------------------------------------------------------------------

    public void onOpened() {
        // Nulling cachedTitleCard and cachedProgressionLines forces both pages to rebuild on the
        // next frame, because equippedCard never returns null.
        cachedTitle    = null;
        cachedTitleCard = null;
        cachedPetNameLine  = null;
        cachedLevelLine    = null;
        cachedXpProgress   = 0f;
        cachedPortrait     = null;
        cachedCollectionLine = null;
        cachedCollectedLine  = null;
        cachedXpLine      = null;
        cachedRpLines      = null;
        cachedProgressionLines = null;
        cachedProgressionCard = null;

        // The button position is forgotten too, so getButtonSpecs is empty until the left page has
        // been laid out again.
        dropdownOpen = false;
        cardEntries.clear();
        buttonPosKnown = false;

        // Asks the server to push fresh collector stats, which the progression page reads through
        // the sync packet class.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerRequestCollectorPetSync());
    }

    /**
     * The screen must call this with its current origin and scale before clicks arrive;
     * mouseClicked divides by scale.
     */
    public void setScreenTransform(float drawX, float drawY, float scale) {
        this.screenDrawX = drawX;
        this.screenDrawY = drawY;
        this.screenScale = scale;
    }

    // -----------------------------------------------------------------------
    // Seiten-Rendering
    // -----------------------------------------------------------------------

    public void renderLeft(GuiGraphics g, int lx, int winY, int leftW, int winH) {
        // All left-page work, including the cache rebuild and the button placement, happens in
        // drawCollectorLeftPage.
        drawCollectorLeftPage(g, lx, winY, leftW, winH);
    }

    /**
     * The text is placed at rx with a usable width of rightW - 20; the title is centred on rx - 10
     * + rightW / 2. For example, rightW 200 gives a 180 px wrap width.
     */
    public void renderRight(GuiGraphics g, int rx, int winY, int rightW, int winH) {
        Font font = Minecraft.m_91087_().f_91062_;
        int rcx = rx - 10 + rightW / 2;
        int bw = rightW - 20;
        int y = winY + 10;

        // Seitentitel: diese Seite erklärt den Collector-Fortschritt.
        String title = Component.m_237115_("aylelrpgdrops.grimoire.progression.title").getString();
        g.m_280056_(font, title, rcx - font.m_92895_(title) / 2, y, C_TITLE, false);
        y += 14;
        g.m_280509_(rx, y, rx + bw, y + 1, C_SEP_LIGHT);
        y += 8;

        ItemStack card = equippedCard();
        String stats = progressionStatsKey();
        // Rebuilds when the card reference, the width or the synced stats change, so resizing
        // rewraps the text without a new card.
        if (cachedProgressionLines == null || cachedProgressionCard != card || cachedProgressionWidth != bw
                || !stats.equals(cachedProgressionStats)) {
            cachedProgressionLines = buildProgressionLines(font, card, bw);
            cachedProgressionCard = card;
            cachedProgressionWidth = bw;
            cachedProgressionStats = stats;
        }

        for (ProgressionLine line : cachedProgressionLines) {
            // Each entry first adds its own gap. A null text draws a one-pixel separator and
            // advances 6 px; a text line advances 10 px.
            y += line.gapBefore();
            if (line.text() == null) {
                g.m_280509_(rx, y, rx + bw, y + 1, C_SEP_LIGHT);
                y += 6;
                continue;
            }
            g.m_280649_(font, line.text(), rx, y, line.color(), false);
            y += 10;
        }
    }

    /** Fasst die synchronisierten Werte zusammen, von denen die rechte Seite abhängt. */
    private static String progressionStatsKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= TooltipStyle.Rarity.values().length; i++) {
            sb.append(PacketServerToClientSyncCollectorPetStats.getDisplayXpPerItem(i)).append(',');
        }
        sb.append(PacketServerToClientSyncCollectorPetStats.getDisplaySortFilterUnlockTier()).append(',');
        sb.append(AbstractCollectorPetItem.getDisplayLevelsPerTier());
        return sb.toString();
    }

    /**
     * Baut die rechte Seite aus allgemeiner Erklärung und dem aktuell ausgerüsteten
     * Collector auf. Wird nur neu aufgebaut, wenn sich Karte, Breite oder Werte ändern.
     */
    private List<ProgressionLine> buildProgressionLines(Font font, ItemStack card, int bw) {
        // The heading and paragraph order here is the order in which lines are drawn; only the
        // last block depends on the card.
        List<ProgressionLine> lines = new ArrayList<>();

        addHeading(lines, font, "aylelrpgdrops.grimoire.progression.xp.title", bw, 0);
        addParagraph(lines, font,
                Component.m_237115_("aylelrpgdrops.grimoire.progression.xp.desc"), bw, 0);

        // Die XP-Tabelle wird als eine Zeile aufgebaut; jede Rarity erscheint
        // in ihrer Rahmenfarbe.
        MutableComponent table = Component.m_237110_("aylelrpgdrops.grimoire.progression.xp.entry",
                        Component.m_237115_("aylelrpgdrops.grimoire.progression.xp.no_rarity"),
                        PacketServerToClientSyncCollectorPetStats.getDisplayXpPerItem(0))
                .m_130940_(ChatFormatting.GRAY);
        TooltipStyle.Rarity[] rarities = TooltipStyle.Rarity.values();
        for (int i = 0; i < rarities.length; i++) {
            // Keeps only the low 24 bits of the border colour, dropping the top byte, so the value
            // can be used as a text style colour.
            int rarityColor = TooltipStyle.getBorderColor(rarities[i]) & 0x00FFFFFF;
            table.m_7220_(Component.m_237113_(" · ").m_130940_(ChatFormatting.GRAY));
            // Rarity i is paired with XP index i + 1, because index 0 is the "no rarity" entry
            // above; for example, the third rarity (i = 2) shows getDisplayXpPerItem(3).
            table.m_7220_(Component.m_237110_("aylelrpgdrops.grimoire.progression.xp.entry",
                            rarities[i].getTranslatedName(),
                            PacketServerToClientSyncCollectorPetStats.getDisplayXpPerItem(i + 1))
                    .m_130938_(style -> style.m_178520_(rarityColor)));
        }
        addParagraph(lines, font, table, bw, 0);
        addParagraph(lines, font,
                Component.m_237115_("aylelrpgdrops.grimoire.progression.xp.thrown"), bw, 0);

        addHeading(lines, font, "aylelrpgdrops.grimoire.progression.level.title", bw, 6);
        // Slots per level step is levelsPerTier / 10: 20 gives "2", and 25 gives "2.5".
        // Locale.ROOT keeps the decimal point fixed regardless of the client's language.
        int levelsPerTier = AbstractCollectorPetItem.getDisplayLevelsPerTier();
        // Level pro Slot: ganzzahlig, wenn glatt teilbar, sonst mit einer Nachkommastelle.
        String slotStep = levelsPerTier % 10 == 0 ? String.valueOf(levelsPerTier / 10)
                : String.format(Locale.ROOT, "%.1f", levelsPerTier / 10.0);
        addParagraph(lines, font,
                Component.m_237110_("aylelrpgdrops.grimoire.progression.level.desc",
                        levelsPerTier, levelsPerTier * 2, slotStep),
                bw, 0);

        // Read once here so the general sort paragraph and the card's own lock check use the same
        // tier.
        int unlockTier = PacketServerToClientSyncCollectorPetStats.getDisplaySortFilterUnlockTier();
        addHeading(lines, font, "aylelrpgdrops.grimoire.progression.tier.title", bw, 6);
        addParagraph(lines, font,
                Component.m_237110_("aylelrpgdrops.grimoire.progression.tier.desc", 10, 15), bw, 0);
        addParagraph(lines, font,
                Component.m_237110_("aylelrpgdrops.grimoire.progression.tier.sort", unlockTier), bw, 0);

        addHeading(lines, font, "aylelrpgdrops.grimoire.progression.inventory.title", bw, 6);
        addParagraph(lines, font,
                Component.m_237115_("aylelrpgdrops.grimoire.progression.inventory.open"), bw, 0);
        addParagraph(lines, font,
                Component.m_237115_("aylelrpgdrops.grimoire.progression.inventory.kept"), bw, 0);

        // The personal section appears only for an equipped collector card; the null-text entry
        // with gap 6 draws a separator before it.
        if (!card.m_41619_() && card.m_41720_() instanceof AbstractCollectorPetItem item) {
            lines.add(new ProgressionLine(null, 0, 6));
            addHeading(lines, font, "aylelrpgdrops.grimoire.progression.yours.title", bw, 0);
            int tier = item.getTier(card);
            int rows = item.getUnlockedInventoryRows(card);
            int openSlots = item.getDisplayOpenInventorySlots(card);
            // Every row holds 10 slots, so, for example, 3 unlocked rows give a capacity of 30.
            int capacity = rows * AbstractCollectorPetItem.INVENTORY_COLUMNS;
            addParagraph(lines, font,
                    Component.m_237110_("aylelrpgdrops.grimoire.progression.yours.slots", openSlots, capacity),
                    bw, 0);
            // The next-slot hint is shown only while open slots are below capacity; it asks for
            // the level of slot openSlots + 1.
            if (openSlots < capacity) {
                addParagraph(lines, font,
                        Component.m_237110_("aylelrpgdrops.grimoire.progression.yours.next_slot",
                                AbstractCollectorPetItem.levelForSlot(openSlots + 1,
                                        AbstractCollectorPetItem.getDisplayLevelsPerTier())),
                        bw, 0);
            }
            // Below 15 rows, the next row is announced. At 15 rows, the full message appears only
            // once all 150 slots are open; otherwise neither line is shown.
            if (rows < AbstractCollectorPetItem.INVENTORY_MAX_ROWS) {
                addParagraph(lines, font,
                        Component.m_237110_("aylelrpgdrops.grimoire.progression.yours.next_row", rows + 1), bw, 0);
            } else if (openSlots >= AbstractCollectorPetItem.INVENTORY_MAX_SLOTS) {
                addParagraph(lines, font,
                        Component.m_237110_("aylelrpgdrops.grimoire.progression.yours.full",
                                AbstractCollectorPetItem.INVENTORY_MAX_SLOTS), bw, 0);
            }
            // Sorting counts as unlocked once the card's tier reaches the synced unlock tier; the
            // locked text is styled dark red.
            Component sortLine = tier >= unlockTier
                    ? Component.m_237115_("aylelrpgdrops.grimoire.progression.yours.sort_unlocked")
                    : Component.m_237110_("aylelrpgdrops.grimoire.progression.yours.sort_locked", unlockTier)
                    .m_130940_(ChatFormatting.DARK_RED);
            addParagraph(lines, font, sortLine, bw, 0);
        }

        return lines;
    }

    /**
     * Only the first wrapped fragment gets gapBefore, so a heading that wraps stays together. The
     * heading is bold, with the base colour C_TITLE.
     */
    private static void addHeading(List<ProgressionLine> lines, Font font,
                                   String key, int bw, int gapBefore) {
        List<FormattedCharSequence> split = font.m_92923_(
                Component.m_237115_(key).m_130940_(ChatFormatting.BOLD), bw);
        for (int i = 0; i < split.size(); i++) {
            lines.add(new ProgressionLine(split.get(i), C_TITLE, i == 0 ? gapBefore : 0));
        }
    }

    /**
     * Same wrapping rule as addHeading, with C_RP as the base colour; spans with their own style
     * colour, such as the XP table, keep that colour.
     */
    private static void addParagraph(List<ProgressionLine> lines, Font font,
                                     Component text, int bw, int gapBefore) {
        List<FormattedCharSequence> split = font.m_92923_(text, bw);
        for (int i = 0; i < split.size(); i++) {
            lines.add(new ProgressionLine(split.get(i), C_RP, i == 0 ? gapBefore : 0));
        }
    }

    /**
     * Zeichnet das Ausklappmenü als Overlay. lmx/lmy sind die Mauskoordinaten
     * in logischen Koordinaten.
     */
    public void renderOverlay(GuiGraphics g, int winY, int leftW, int lmx, int lmy) {
        // Nothing is drawn while the menu is closed, before the button has a position, or when
        // there are no entries.
        if (!dropdownOpen) return;
        if (!buttonPosKnown) return;
        if (cardEntries.isEmpty()) return;

        Font font = Minecraft.m_91087_().f_91062_;
        int x  = buttonPosX;
        // The panel starts 2 px below the button and uses the same geometry that mouseClicked
        // rebuilds for its hit test.
        int y  = buttonPosY + BTN_H + 2;   // direkt unter dem Knopf
        int dw = BTN_W;
        // Height is rows times 14 plus 4 px padding at top and bottom; for example, 3 entries give
        // 3 * 14 + 8 = 50.
        int dh = cardEntries.size() * DD_ENTRY_H + DD_PADDING * 2;

        // Hintergrund + Rahmen
        g.m_280509_(x, y, x + dw, y + dh, C_DD_BG);
        drawBorder(g, x, y, dw, dh);

        // Einträge
        int ey = y + DD_PADDING;
        for (CardEntry e : cardEntries) {
            // The mouse position must already be in logical coordinates, so that hover matches
            // what mouseClicked computes after its own conversion.
            boolean hovered = lmx >= x && lmx < x + dw &&
                    lmy >= ey && lmy < ey + DD_ENTRY_H;
            if (hovered) {
                g.m_280509_(x + 1, ey, x + dw - 1, ey + DD_ENTRY_H, C_DD_HOVER);
            }
            // Text sits 6 px in from the panel edge and 3 px down inside its row; the remove entry
            // is drawn in C_NONE.
            g.m_280056_(font, e.label(), x + DD_PADDING + 2, ey + 3,
                    e.unequip() ? C_NONE : C_DD_TEXT, false);
            ey += DD_ENTRY_H;
        }
    }

    // -----------------------------------------------------------------------
    // Linke Seite – Collector Pet Detailanzeige
    // -----------------------------------------------------------------------

    private void drawCollectorLeftPage(GuiGraphics g, int lx, int winY, int leftW, int winH) {
        // Content is centred on lx - 10 + leftW / 2, and each block below advances y by a fixed
        // step.
        Font font = Minecraft.m_91087_().f_91062_;
        int cx = lx - 10 + leftW / 2;
        int y  = winY + 10;

        ItemStack heldCard = equippedCard();

        // The cache key is only the card reference, not leftW, so RP text stays wrapped to the
        // width that was current at the last rebuild.
        if (cachedTitleCard != heldCard) {
            rebuildCache(font, heldCard, leftW);
            cachedTitleCard = heldCard;
        }

        // Überschrift
        int bw = leftW - 24;

        // Rarity colour, or C_NONE when no collector is equipped, as set in rebuildCache.
        g.m_280056_(font, cachedTitle,
                cx - cachedTitleWidth / 2, y, cachedTitleColor, false);
        y += 13;

        // Petname – nur anzeigen wenn er sich vom Standardnamen unterscheidet
        if (cachedPetNameLine != null) {
            g.m_280056_(font, cachedPetNameLine,
                    cx - font.m_92895_(cachedPetNameLine) / 2, y, C_TITLE, false);
            y += 12;
        }

        // XP-Zeile + Leiste
        if (cachedLevelLine != null) {           // non-null ==> Collector hat Level
            // cachedLevelLine is set only for a real collector card, so the level line, the bar
            // and the XP line appear together or not at all.
            g.m_280056_(font, cachedLevelLine,
                    cx - font.m_92895_(cachedLevelLine) / 2, y, C_TITLE, false);
            y += 13;

            // XP-Leiste im Level-Bereich
            int barX = cx - bw / 2, barY = y, barH = 5;
            // The fill width is bw * progress, truncated; for example, a 176 px bar at 0.5 fills
            // 88 px. At zero progress, no fill is drawn.
            g.m_280509_(barX, barY, barX + bw, barY + barH, C_XP_BG);
            if (cachedXpProgress > 0f) {
                g.m_280509_(barX, barY, barX + (int) (bw * cachedXpProgress), barY + barH, C_XP_FILL);
            }
            // The frame is drawn one pixel outside the bar on every side, so it does not cover the
            // fill.
            drawBorder(g, barX - 1, barY - 1, bw + 2, barH + 2);
            y += barH + 6;

            // XP-Zahlenzeile
            if (cachedXpLine != null) {
                g.m_280056_(font, cachedXpLine,
                        cx - font.m_92895_(cachedXpLine) / 2, y, C_MUTED, false);
            }
            // y advances even without an XP line, so the portrait keeps the same position.
            y += 13;
        }

        // Portrait  (160×160, volles Bild)
        int portX = cx - PORT_W / 2;
        // The background is drawn first, so the portrait or the placeholder sits on it.
        g.m_280509_(portX, y, portX + PORT_W, y + PORT_H, C_PORT_BG);
        if (cachedPortrait != null) {
            // Blending is on only for this draw, so transparent texture areas show the background
            // and later fills are unaffected.
            RenderSystem.enableBlend();
            // Draws the whole 512×512 texture scaled into the 160×160 box.
            g.m_280411_(cachedPortrait, portX, y, PORT_W, PORT_H,
                    0f, 0f, PORT_TEX_SIZE, PORT_TEX_SIZE,
                    PORT_TEX_SIZE, PORT_TEX_SIZE);
            RenderSystem.disableBlend();
        } else {
            // The placeholder is centred horizontally and raised 4 px so it sits near the vertical
            // middle.
            g.m_280056_(font, PORTRAIT_PLACEHOLDER,
                    portX + PORT_W / 2 - font.m_92895_(PORTRAIT_PLACEHOLDER) / 2,
                    y + PORT_H / 2 - 4, C_MUTED, false);
        }
        // The frame and corner marks are drawn last, so they stay visible over the image.
        drawBorder(g, portX, y, PORT_W, PORT_H);
        drawCorners(g, portX, y, PORT_W, PORT_H);
        y += PORT_H + 6;

        // Sammelnummer
        if (cachedCollectionLine != null) {
            g.m_280056_(font, cachedCollectionLine,
                    cx - font.m_92895_(cachedCollectionLine) / 2, y, C_GOLD, false);
            y += 11;
        }

        // Anzahl gesammelt
        if (cachedCollectedLine != null) {
            g.m_280056_(font, cachedCollectedLine,
                    cx - font.m_92895_(cachedCollectedLine) / 2, y, C_GOLD, false);
            y += 11;
        }

        // RP-Text
        if (cachedRpLines != null && !cachedRpLines.isEmpty()) {
            // The separator is leftW - 20 wide, the same width the RP lines were wrapped to in
            // rebuildCache.
            y += 4;
            g.m_280509_(lx, y, lx + leftW - 20, y + 1, C_SEPARATOR);
            y += 6;
            for (FormattedCharSequence line : cachedRpLines) {
                g.m_280649_(font, line, lx, y, C_RP, false);
                y += 10;
            }
        }

        // Knopf-Position merken
        y += 8;
        // The button's y is whatever height the blocks above used, so it moves when the pet name,
        // the level block or the RP text appears or disappears.
        int newBtnX = cx - BTN_W / 2;
        // The screen is told only when the position actually changes, so a steady layout does not
        // trigger a rebuild every frame.
        if (!buttonPosKnown || newBtnX != buttonPosX || y != buttonPosY) {
            buttonPosX = newBtnX;
            buttonPosY = y;
            buttonPosKnown = true;
            // Screen informieren, damit er sein Widget neu positioniert
            if (rebuildRequester != null) rebuildRequester.run();
        }
    }

    // -----------------------------------------------------------------------
    // Cache neu aufbauen
    // -----------------------------------------------------------------------

    private void rebuildCache(Font font, ItemStack heldCard, int leftW) {
        // Empty or non-collector stacks give the "no collector" title in C_NONE and clear every
        // detail field, which hides those blocks on the page.
        if (heldCard.m_41619_() || !(heldCard.m_41720_() instanceof AbstractCollectorPetItem card)) {
            cachedTitle          = Component.m_237115_("aylelrpgdrops.grimoire.no_collector").getString();
            cachedTitleColor     = C_NONE;
            cachedTitleWidth     = font.m_92895_(cachedTitle);
            cachedPetNameLine    = null;
            cachedLevelLine      = null;
            cachedXpProgress     = 0f;
            cachedPortrait       = null;
            cachedCollectionLine = null;
            cachedCollectedLine  = null;
            cachedXpLine         = null;
            cachedRpLines        = null;
            return;
        }

        // The card's translation key, translated, serves both as the title prefix and as the
        // default name it is compared against.
        String speciesPrefix = Component.m_237115_(card.m_5524_()).getString();
        cachedTitle      = Component.m_237110_("aylelrpgdrops.grimoire.species_tier", speciesPrefix, card.getTier(heldCard)).getString();
        cachedTitleColor = TooltipStyle.getBorderColor(card.getRarity());
        cachedTitleWidth = font.m_92895_(cachedTitle);
        String name = card.getPetName(heldCard);

        // A pet name equal to the species text is dropped, so the name line appears only for a
        // different name.
        cachedPetNameLine = name.equals(speciesPrefix) ? null : name;
        // Can be null when the card has no registry key or no portrait texture exists.
        cachedPortrait    = resolvePortrait(card);

        cachedCollectionLine = Component.m_237110_(
                "aylelrpgdrops.grimoire.collection_number",
                card.getFormattedCollectionNumber()).getString();
        cachedCollectedLine = Component.m_237110_(
                "aylelrpgdrops.grimoire.collected_items",
                card.getCollectedCount(heldCard)).getString();

        int maxLevel   = card.getDisplayMaxPetLevel(heldCard);
        // The level is clamped to the displayed maximum, so an over-level card shows max/max and
        // uses the max-level branch.
        int level      = Math.min(card.getPetLevel(heldCard), maxLevel);
        long xp        = card.getPetXp(heldCard);
        long xpNeeded  = AbstractCollectorPetItem.getDisplayXpRequiredForNextLevel(level);

        cachedLevelLine = Component.m_237110_(
                "aylelrpgdrops.grimoire.level", level, maxLevel).getString();

        // At max level the bar is full and the XP numbers are replaced by the max-level text.
        if (level >= maxLevel) {
            cachedXpProgress = 1f;
            cachedXpLine     = Component.m_237115_("aylelrpgdrops.grimoire.max_level_reached").getString();
        } else {
            // Progress is xp / xpNeeded, capped at 1, and 0 when xpNeeded ≤ 0; for example, 250 of
            // 1000 gives 0.25.
            cachedXpProgress = xpNeeded <= 0 ? 0f : Math.min(1f, (float) xp / xpNeeded);
            cachedXpLine = Component.m_237110_("aylelrpgdrops.grimoire.experience",
                    AbstractCollectorPetItem.formatGrouped(xp),
                    AbstractCollectorPetItem.formatGrouped(xpNeeded))
                    .getString();
        }

        // RP-Text umbrechen
        cachedRpLines = new ArrayList<>();
        // Each RP component is wrapped separately and all fragments are concatenated, so every
        // component starts on a new line.
        for (Component rpLine : card.getRpLinesForDisplay()) {
            cachedRpLines.addAll(font.m_92923_(rpLine, leftW - 20));
        }
    }

    // -----------------------------------------------------------------------
    // Hilfsmethoden
    // -----------------------------------------------------------------------

    private ResourceLocation resolvePortrait(AbstractCollectorPetItem card) {
        // Without a registry key there is no path to build from, so the page shows the
        // placeholder.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(card);
        if (itemId == null) return null;

        // For an item aylelrpgdrops:x, this gives aylelrpgdrops:textures/gui/portrait_x.png.
        ResourceLocation candidate = ResourceLocation.fromNamespaceAndPath(
                itemId.m_135827_(),
                PORTRAIT_PATH + itemId.m_135815_() + ".png");
        // The lookup returns an Optional; the location is kept only if the resource exists,
        // otherwise null selects the placeholder.
        return Minecraft.m_91087_().m_91098_().m_213713_(candidate).isPresent()
                ? candidate : null;
    }

    /**
     * Klick im Ausklappmenü bearbeiten, muss vom Screen weitergereicht werden.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        // Returns false only when the menu is closed or has no position, leaving the click to the
        // screen; every other click is consumed here.
        if (!dropdownOpen || !buttonPosKnown) return false;

        // Bildschirmkoordinaten -> logisch
        int lmx = (int) ((mx - screenDrawX) / screenScale);
        // Inverts the screen transform; for example, drawX 100, scale 2 and mx 300 give lmx 100.
        // The int cast drops the fraction.
        int lmy = (int) ((my - screenDrawY) / screenScale);

        int x  = buttonPosX;
        int y  = buttonPosY + BTN_H + 2;
        int dw = BTN_W;
        int dh = cardEntries.size() * DD_ENTRY_H + DD_PADDING * 2;

        // A click anywhere outside the panel closes the menu and is still reported as handled.
        if (lmx < x || lmx >= x + dw || lmy < y || lmy >= y + dh) {
            dropdownOpen = false;
            return true;
        }

        int ey = y + DD_PADDING;
        for (CardEntry e : cardEntries) {
            // Picks a row by y alone, since x was already checked above; which mouse button was
            // used is not checked.
            if (lmy >= ey && lmy < ey + DD_ENTRY_H) {
                sendEquipRequest(e);
                return true;
            }
            ey += DD_ENTRY_H;
        }
        // Clicks on the top or bottom padding hit no row and leave the menu open.
        return true; // Klick im Randbereich des Menüs – ignorieren
    }

    // -----------------------------------------------------------------------
    // Grafikhelfer
    // -----------------------------------------------------------------------

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        // Four one-pixel strips along the inside edges of the w×h rectangle, so the frame lies
        // within the given bounds.
        g.m_280509_(x,         y,         x + w, y + 1, C_BORDER);
        g.m_280509_(x,         y + h - 1, x + w, y + h, C_BORDER);
        g.m_280509_(x,         y,         x + 1, y + h, C_BORDER);
        g.m_280509_(x + w - 1, y,         x + w, y + h, C_BORDER);
    }

    private void drawCorners(GuiGraphics g, int x, int y, int w, int h) {
        // Each corner gets an L of two 6 px strokes, inset 3 px from the portrait's edges.
        final int s = 6;
        final int c = C_ORNAMENT;
        g.m_280509_(x + 3,           y + 3,           x + 3 + s,      y + 4,      c);
        g.m_280509_(x + 3,           y + 3,           x + 4,          y + 3 + s,  c);
        g.m_280509_(x + w - 3 - s,   y + 3,           x + w - 3,      y + 4,      c);
        g.m_280509_(x + w - 4,       y + 3,           x + w - 3,      y + 3 + s,  c);
        g.m_280509_(x + 3,           y + h - 4,       x + 3 + s,      y + h - 3,  c);
        g.m_280509_(x + 3,           y + h - s - 3,   x + 4,          y + h - 3,  c);
        g.m_280509_(x + w - 3 - s,   y + h - 4,       x + w - 3,      y + h - 3,  c);
        g.m_280509_(x + w - 4,       y + h - s - 3,   x + w - 3,      y + h - 3,  c);
    }
}
