/*
 * Draws the client-side trading and ranking window for an NPC collector and turns clicks into
 * request packets sent to the server. The sidebar buttons switch between five modes, and each mode
 * draws its own content area. Donation lists and ranking pages arrive asynchronously through the
 * static applySync and applyRankingPage, which write into whichever instance of this screen is
 * currently open. Every coordinate is computed once in the init override and then shared by the
 * render methods and the click hit-tests, so any layout change must be made on both sides. A few
 * link zones are only set while rendering, so clicks rely on the previous frame having been drawn.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu.NotorietySnapshot;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactMasterRankingRequest;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactMasterRequest;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientArtefactMasterSync.Reaction;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientArtefactMasterSync.SlotEntry;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientArtefactMasterSync.SourceHeader;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Screen with a fixed 480x320 panel: a portrait strip on the left, a content area in the middle
 * and a sidebar of mode buttons on the right. All interaction state lives in instance fields that
 * the packet handlers update in place.
 */
@OnlyIn(Dist.CLIENT)
public class ArtefactMasterScreen extends AbstractContainerScreen<ArtefactMasterMenu> {

    // ── Modes ──────────────────────────────────────────────────────────────
    private enum Mode { DIALOGUE, DONATE, NOTORIETY, RANKING, RUMOR }
    /**
     * Every Back path, ESC, and a second click on the active mode button all return to DIALOGUE.
     */
    private Mode currentMode = Mode.DIALOGUE;

    // ── Layout (x/y absolute, calculated in init()) ────────────────────────
    private static final int SIDEBAR_W       = 120;
    private static final int PORTRAIT_W      = 60;   // Width of left portrait panel
    /**
     * The content area starts 65 px from the panel's left edge, 5 px to the right of the portrait
     * strip.
     */
    private static final int CONTENT_X       = PORTRAIT_W + 5; // Content starts after portrait
    private static final int CONTENT_W       = 285;
    private static final int TITLEBAR_H      = 16;
    private static final int FOOTER_H        = 14;
    private static final int BTN_W           = 110;
    private static final int BTN_H           = 16;
    private static final int BTN_H_TALL      = 26; // 2-line buttons
    private static final int ARROW_W         = 14;
    private static final int LINE_H          = 11;
    private static final int ROW_H           = 18;
    private static final int SOURCE_ROW_H    = 12;
    private static final int SCROLLBAR_W     = 6;
    /**
     * HEADER_H and SPEECH_LINES together fix the vertical offset of the Donate source button: cy +
     * 22 + 4 * 11 + 4 = cy + 70.
     */
    private static final int HEADER_H        = 22; // notoriety level row + gauge bar
    private static final int SPEECH_LINES    = 4; // reaction text space

    // ── Colors ─────────────────────────────────────────────────────────────
    private static final int C_BG_OUTER    = 0xFFF5ECD7;
    private static final int C_PORTRAIT_BG = 0xFFC8A878;
    private static final int C_TITLEBAR    = 0xFFE8D5B0;
    private static final int C_SIDEBAR     = 0xFFF2E8D0;
    private static final int C_FOOTER      = 0xFFE8D5B0;
    private static final int C_BORDER_ACC  = 0xFF8B6914;
    private static final int C_BORDER_DARK = 0xFF6B3A0A;
    private static final int C_BTN_BG      = 0xFFD4B87A;
    private static final int C_BTN_HOVER   = 0xFFE8CC8A;
    private static final int C_BTN_BORDER  = 0xFF8B6914;
    private static final int C_BTN_ACTIVE  = 0xFFC8A050;
    private static final int C_TEXT_TITLE  = 0xFF4A2800;
    private static final int C_TEXT_MAIN   = 0xFF3A2000;
    private static final int C_TEXT_GOLD   = 0xFFA07830;
    private static final int C_TEXT_MUTED  = 0xFF8B7050;
    private static final int C_GOLD_VAL    = 0xFF6B4A00;
    private static final int C_GREEN       = 0xFF2A5A1A;
    private static final int C_RED         = 0xFF8B0000;
    private static final int C_SEP         = 0xFFC4A35A;
    // notoriety progress bar (content header)
    private static final int C_BAR_BG      = 0xFF6B4A2A;
    private static final int C_BAR_FILL    = 0xFFD4A848;
    private static final int C_BAR_SHINE   = 0xFFF2D36A;

    // ── Lang keys ──────────────────────────────────────────────────────────
    private static final String K = "gui.aylelrpgdrops.artefact_master.";

    /**
     * Prefixes the key with the screen's lang namespace K and resolves it to a plain String at
     * call time, so it is evaluated again on every frame it is used.
     */
    private static String t(String key) {
        return Component.m_237115_(K + key).getString();
    }

    // ── State ──────────────────────────────────────────────────────────────
    private static final Random RANDOM = new Random();
    /**
     * Chosen once in the constructor and kept for the life of the screen, so a given opening
     * always shows the same greeting.
     */
    private final int greeting; // dialogue variant for this opening (>= 1)
    /**
     * Index into greetingParagraphs(); the Next click advances it and nothing resets it, so
     * leaving DIALOGUE and coming back keeps the same page.
     */
    private int greetingPage = 0;
    private NotorietySnapshot notoriety;

    // Donate: items from all inventory sources (player + container)
    private final List<SourceHeader> sources = new ArrayList<>();
    private final List<SlotEntry> entries = new ArrayList<>();
    /**
     * Replaced whenever applySync reports a different selected id; that change also resets
     * donateScroll to 0.
     */
    private String selectedSourceId = "aylelrpgdrops:inventory";
    private boolean sourceDropdownOpen = false;
    private boolean entriesLoaded = false;
    /**
     * Holds a SlotEntry.slot() value, not an index into entries; -1 means nothing is selected.
     */
    private int selectedSlot = -1;
    private int donateScroll = 0;
    /**
     * Recomputed from listTop and listBottom on every Donate render, so clickDonate always uses
     * the row count of the last drawn frame.
     */
    private int donateVisible = 1; // recalculated in render
    private ItemStack hoveredStack = ItemStack.f_41583_;
    /**
     * While true, the Give button reads as pending and clickDonate refuses to send another give
     * packet. applySync, requestSource and a row click clear it.
     */
    private boolean donationPending = false; // a give request awaits the server's sync

    /** Reaction of Nestor to the last donation: speech + one info line. */
    private String reactionSpeech = "";
    private String reactionInfo = "";
    private int reactionColor = C_TEXT_MAIN;

    // Ranking
    private int rankingView = 0;    // 0 = notoriety, 1+n = rarity view
    private boolean notorietyShowRanking = false; // toggle inside Notoriety (details <-> ranking)
    /**
     * The "see ranking" and "back to details" hit zones are written during render. A width of 0
     * makes isOverLink reject clicks until the link has actually been drawn.
     */
    private int seeRankingX, seeRankingY, seeRankingW;   // "See the ranking" link (notoriety)
    private int backToDetailsX, backToDetailsY, backToDetailsW; // "Back to details" link
    private List<NestorNotorietyData.RankingLine> rankingLines = new ArrayList<>();
    @Nullable private NestorNotorietyData.RankingLine rankingOwn = null;
    private int rankingPage = 0, rankingTotalPages = 1, rankingTotal = 0;
    private boolean rankingLoaded = false;
    private int rankingScroll = 0;
    private int rankingMaxVisible = 1; // recalculated in render

    // Interactive zones (absolute x/y, updated in init)
    private int btnDonateX, btnDonateY;
    private int notorietyGaugeY;
    private int btnNotorietyX,  btnNotorietyY;
    private int btnRankingX,    btnRankingY;
    private int btnRumorX,      btnRumorY;
    private int btnCloseX,      btnCloseY;
    private int btnBackX,       btnBackY;
    private int btnGiveX,       btnGiveY;
    private int sourceBtnY;
    /**
     * Vertical bounds of the Donate item list; together with ROW_H + 1 they decide how many rows
     * fit.
     */
    private int listTop, listBottom;
    private int rankingPageNavY;

    // NPC portrait on the left panel
    private LivingEntity portraitEntity = null;

    // ── Constructor ────────────────────────────────────────────────────────

    public ArtefactMasterScreen(ArtefactMasterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These values are read back in render as the panel's w and h, and all layout in init
        // derives from them.
        this.f_97726_ = 480;
        this.f_97727_ = 320;
        this.f_97731_ = 10000;
        // The notoriety shown before the first sync comes from the opening data; applySync
        // overwrites it later.
        this.notoriety = menu.getData().notoriety();
        this.greeting = pickGreeting(menu.getData());
    }

    /** The server picks the home dialogue at open; if its lang entry is missing,
     *  fall back to a random unlocked one that has a lang entry. */
    private static int pickGreeting(ArtefactMasterMenu.OpeningData data) {
        // The server-proposed dialogue is used only when it is positive and its lang key exists.
        // For example, newDialogue 3 with key "...dialog.home.3" present returns 3 right away.
        if (data.newDialogue() > 0
                && I18n.m_118936_("gui.aylelrpgdrops.artefact_master.dialog.home." + data.newDialogue())) {
            return data.newDialogue();
        }
        // Otherwise only the unlocked dialogue numbers that have a lang entry are candidates, such
        // as [1, 4] when 2 and 3 have no text.
        List<Integer> written = new ArrayList<>();
        for (int number : data.unlockedDialogues()) {
            if (I18n.m_118936_("gui.aylelrpgdrops.artefact_master.dialog.home." + number)) written.add(number);
        }
        // With no candidates it returns 1 without checking that 1 has a lang entry.
        return written.isEmpty() ? 1 : written.get(RANDOM.nextInt(written.size()));
    }

    // ── Init ───────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Sidebar: notoriety gauge on top, then the action buttons
        int btnX = f_97735_ + f_97726_ - SIDEBAR_W + 5;
        // NOTORIETY_GAUGE_H is a static constant declared further down; the forward reference is
        // legal because this is an instance method. Stacking from top t gives: gauge at t+24,
        // Donate at t+64, Notoriety at t+98, Ranking at t+122, Rumor at t+156.
        notorietyGaugeY = f_97736_ + TITLEBAR_H + 8;                 // gauge at the top of the panel
        btnDonateX = btnX;    btnDonateY    = notorietyGaugeY + NOTORIETY_GAUGE_H + 6;
        btnNotorietyX = btnX; btnNotorietyY = btnDonateY + BTN_H_TALL + 8;
        btnRankingX = btnX;   btnRankingY   = btnNotorietyY + BTN_H + 8;
        btnRumorX = btnX;     btnRumorY     = btnRankingY + BTN_H_TALL + 8;
        // Close is anchored to the bottom rather than the button stack: t + 320 - 14 - 16 - 8 =
        // t+282.
        btnCloseX = btnX;     btnCloseY     = f_97736_ + f_97727_ - FOOTER_H - BTN_H - 8;

        // Content zone
        int cx = f_97735_ + CONTENT_X;
        int cy = f_97736_ + TITLEBAR_H + 10;

        // Back button: centered at the bottom of the content area
        btnBackX   = cx + (CONTENT_W - BTN_W) / 2;
        // t + 320 - 14 - 16 - 12 = t+278. DIALOGUE reuses this position for its Next button, and
        // every mode except Donate uses it for Back.
        btnBackY   = f_97736_ + f_97727_ - FOOTER_H - BTN_H - 12;
        // Pages nav (ranking): just above Back
        rankingPageNavY = btnBackY - BTN_H - 4;
        // Give shares Back's row but is left-aligned; in Donate, Back moves to the right edge
        // (donateBackX) so the two never overlap.
        btnGiveX   = cx;
        btnGiveY   = btnBackY;

        // Donate list
        sourceBtnY = cy + HEADER_H + SPEECH_LINES * LINE_H + 4;
        listTop    = sourceBtnY + SOURCE_ROW_H + 6;
        // The list ends 14 px above Back, giving (t+264 - t+114) / 19 = 7 visible rows at the
        // default size.
        listBottom = btnBackY - FOOTER_H;

        // Portrait of Nestor
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            BlockPos npcPos = f_97732_.getNpcPos();
            UUID npcUuid = f_97732_.getNpcUuid();
            // The search box spans -2..+3 blocks horizontally and -1..+3 vertically around the NPC
            // block position, so an entity slightly off its block is still found.
            AABB aabb = new AABB(
                    npcPos.m_123341_() - 2, npcPos.m_123342_() - 1, npcPos.m_123343_() - 2,
                    npcPos.m_123341_() + 3, npcPos.m_123342_() + 3, npcPos.m_123343_() + 3);
            // Players are always excluded. When the menu has no NPC UUID, any other living entity
            // in the box qualifies, and the first one returned is used.
            List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, aabb,
                    e -> !(e instanceof Player)
                            && (npcUuid == null || npcUuid.equals(e.m_20148_())));
            if (!nearby.isEmpty()) portraitEntity = nearby.get(0);
        }
    }

    // ── Sync from packet ───────────────────────────────────────────────────

    public static void applySync(List<SourceHeader> sources, String selectedId, List<SlotEntry> entries,
                                 NotorietySnapshot notoriety, @Nullable Reaction reaction) {
        // The packet is dropped if this screen is no longer the open one, so a late sync never
        // reaches a closed window.
        if (!(Minecraft.m_91087_().f_91080_ instanceof ArtefactMasterScreen screen)) return;
        screen.sources.clear();
        screen.sources.addAll(sources);
        // The scroll offset is reset only when the server switched sources; refreshing the same
        // source keeps the list position.
        if (!selectedId.equals(screen.selectedSourceId)) {
            screen.selectedSourceId = selectedId;
            screen.donateScroll = 0;
        }
        screen.entries.clear();
        screen.entries.addAll(entries);
        screen.entriesLoaded = true;
        // Any sync counts as the answer to a pending give, which re-enables the Give button.
        screen.donationPending = false;
        screen.notoriety = notoriety;
        // The selection survives only if its slot number is still among the new entries; otherwise
        // it is cleared, so selectedEntry() never returns a stale stack.
        boolean stillThere = false;
        for (SlotEntry e : entries) {
            if (e.slot() == screen.selectedSlot) { stillThere = true; break; }
        }
        if (!stillThere) screen.selectedSlot = -1;
        // Syncs without a reaction leave the previous speech on screen; clearReaction only runs on
        // mode changes.
        if (reaction != null) screen.setReaction(reaction);
    }

    public static void applyRankingPage(int view, NestorNotorietyData.RankingPage page) {
        // Like applySync, this only applies while this screen is open.
        if (!(Minecraft.m_91087_().f_91080_ instanceof ArtefactMasterScreen screen)) return;
        // Page isn't applied if it doesn't belong to the ranking currently shown
        boolean notorietyPage = view == NestorNotorietyData.VIEW_NOTORIETY;
        // NOTORIETY accepts only view 0 and RANKING only rarity views, so a reply to an abandoned
        // request cannot overwrite the shown ranking. DIALOGUE and DONATE accept any view.
        if (screen.currentMode == Mode.NOTORIETY && !notorietyPage) return;
        if (screen.currentMode == Mode.RANKING && notorietyPage) return;
        screen.rankingView = view;
        screen.rankingLines = page.lines();
        screen.rankingOwn = page.own();
        screen.rankingPage = page.page();
        // Clamped to at least 1 so the page counter never shows "/ 0" and the page arrows compare
        // against a valid bound.
        screen.rankingTotalPages = Math.max(1, page.totalPages());
        screen.rankingTotal = page.totalEntries();
        screen.rankingScroll = 0;
        screen.rankingLoaded = true;
    }

    /** Builds Nestor's speech and info line from the server's reaction (random lines per group). */
    private void setReaction(Reaction reaction) {
        // The group line is picked from keys "reaction.<group>.1", ".2" and so on. A slot unlock
        // takes precedence over a level-up as the second sentence, so at most one of them is
        // spoken.
        String speech = pickLine("reaction." + reaction.group(), reaction.itemName());
        if (reaction.slotOpened() > 0) {
            speech += " " + pickLine("reaction.slot_unlocked", reaction.itemName());
        } else if (reaction.levelReached() > 0) {
            speech += " " + pickLine("reaction.level_up", reaction.itemName());
        }
        // If pickLine returned an empty string for the group, trim drops the leading space left by
        // the concatenation.
        reactionSpeech = speech.trim();

        List<String> info = new ArrayList<>();
        // Unlike the speech, the info line lists every applicable fact: points, level and slot can
        // all appear together, joined by a middle dot.
        if (reaction.points() > 0) {
            info.add(Component.m_237110_("gui.aylelrpgdrops.artefact_master.donate.points_gained",
                    AbstractCollectorPetItem.formatGrouped(reaction.points())).getString());
        }
        if (reaction.levelReached() > 0) {
            info.add(Component.m_237110_("gui.aylelrpgdrops.artefact_master.donate.level_reached",
                    String.valueOf(reaction.levelReached())).getString());
        }
        if (reaction.slotOpened() > 0) {
            info.add(Component.m_237110_("gui.aylelrpgdrops.artefact_master.donate.slot_opened",
                    String.valueOf(reaction.slotOpened())).getString());
        }
        reactionInfo = String.join("  ·  ", info);
        // Only the "refused_container" group turns the speech red; every other group uses the
        // normal text color.
        reactionColor = "refused_container".equals(reaction.group()) ? C_RED : C_TEXT_MAIN;
    }

    /**
     * Random dialogue line (.1 / .2 / .3…) for a group, with '%s' = item name.
     * Never returns the same line twice in a row (globally).
     */
    private static final Map<String, Integer> LINE_COUNTS = new HashMap<>();
    /**
     * A single key shared by every group, but two different groups never produce equal keys, so
     * the anti-repeat rule only affects the same group picked twice in a row.
     */
    private static String lastLineKey = "";
    /**
     * View index of the first rarity ranking; opening Ranking or cycling views always starts from
     * here.
     */
    private static final int FIRST_RARITY_VIEW = 1;

    private static String pickLine(String group, String itemName) {
        int count = LINE_COUNTS.computeIfAbsent(K + group, g -> {
            int n = 0;
            while (n < 50 && I18n.m_118936_(g + "." + (n + 1))) n++;
            return n;
        });
        // A group with no lines yields an empty string, which callers concatenate or trim away.
        if (count <= 0) return "";
        int pick = 1 + RANDOM.nextInt(count);
        String key = K + group + "." + pick;
        // On a repeat the next line is used, wrapping around. With count 3: a repeated pick 2
        // becomes 2 % 3 + 1 = 3, and a repeated pick 3 becomes 3 % 3 + 1 = 1.
        if (count > 1 && key.equals(lastLineKey)) {
            key = K + group + "." + (pick % count + 1);
        }
        lastLineKey = key;
        return Component.m_237110_(key, itemName).getString();
    }

    // ── Input ──────────────────────────────────────────────────────────────

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC unwinds one level at a time: it first closes the dropdown, then leaves the current
        // mode, and only from DIALOGUE closes the screen. It is always consumed.
        if (keyCode == 256) { // ESC
            if (sourceDropdownOpen) { sourceDropdownOpen = false; return true; }
            if (currentMode != Mode.DIALOGUE) { backToDialogue(); return true; }
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Uses only the sign of delta, so one wheel step moves exactly one row whatever the
        // delta's size; a positive delta lowers the offset and shows earlier rows. With the
        // dropdown open, the wheel falls through to the superclass.
        if (currentMode == Mode.DONATE && !sourceDropdownOpen) {
            donateScroll -= (int) Math.signum(delta);
            clampDonateScroll();
            return true;
        }
        // The ranking list scrolls both in Ranking mode and in the ranking sub-view of Notoriety,
        // since both go through renderRanking.
        if (currentMode == Mode.RANKING || (currentMode == Mode.NOTORIETY && notorietyShowRanking)) {
            rankingScroll -= (int) Math.signum(delta);
            clampRankingScroll();
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Open source dropdown: select or close
        if (currentMode == Mode.DONATE && sourceDropdownOpen) {
            sourceDropdownOpen = false;
            int dx = f_97735_ + CONTENT_X;
            int dy = sourceBtnY + SOURCE_ROW_H + 1;
            int dw = sourceDropdownWidth();
            for (int i = 0; i < sources.size(); i++) {
                // Row geometry must match renderSourceDropdown: rows start 2 px below the dropdown
                // top and are SOURCE_ROW_H (12) px tall.
                int ry = dy + 2 + i * SOURCE_ROW_H;
                if (mx >= dx && mx <= dx + dw && my >= ry && my < ry + SOURCE_ROW_H) {
                    String id = sources.get(i).id();
                    if (!id.equals(selectedSourceId)) {
                        selectedSlot = -1; // the slot belongs to the previous container
                        requestSource(id);
                    }
                    break;
                }
            }
            return true;
        }

        // Mode buttons are always active; clicking the active mode goes back to dialogue
        if (isOverTall(mx, my, btnDonateX, btnDonateY)) {
            if (currentMode == Mode.DONATE) backToDialogue();
            else { currentMode = Mode.DONATE; selectedSlot = -1; donateScroll = 0; clearReaction(); requestSource(selectedSourceId); }
            return true;
        }
        if (isOver(mx, my, btnNotorietyX, btnNotorietyY)) {
            if (currentMode == Mode.NOTORIETY) backToDialogue();
            else {
                currentMode = Mode.NOTORIETY;
                // leveling present: its Nestor page replaces the standalone details/ranking page
                if (f_97732_.getData().levelingPresent()) {
                    LevelingArtefactCompat.NestorPageClient.openPage();
                } else {
                    notorietyShowRanking = false;
                    // The notoriety view (0) is requested right away so the own-rank line in the
                    // details page can show once it arrives.
                    requestRanking(NestorNotorietyData.VIEW_NOTORIETY, 0);
                }
            }
            return true;
        }
        if (isOverTall(mx, my, btnRankingX, btnRankingY)) {
            if (currentMode == Mode.RANKING) backToDialogue();
            else { currentMode = Mode.RANKING; requestRanking(FIRST_RARITY_VIEW, 0); }
            return true;
        }
        if (isOver(mx, my, btnRumorX, btnRumorY)) {
            // Rumor is a static text page, so no request is sent.
            currentMode = currentMode == Mode.RUMOR ? Mode.DIALOGUE : Mode.RUMOR;
            return true;
        }
        if (isOver(mx, my, btnCloseX, btnCloseY)) { m_7379_(); return true; }

        // Navigation within mode
        if (currentMode == Mode.DIALOGUE) {
            int pages = greetingParagraphs().size();
            if (greetingPage < pages - 1 && isOver(mx, my, btnBackX, btnBackY)) {
                greetingPage++;
                return true;
            }
            return super.m_6375_(mx, my, button);
        }
        // Donate's own zones (source button, Give, rows) are tested before Back. Give and Back
        // share a row but not an x range, so they cannot both match.
        if (currentMode == Mode.DONATE && clickDonate(mx, my)) return true;

        // Back button exists in all other modes → back to dialogue
        int backX = currentMode == Mode.DONATE ? donateBackX() : btnBackX;
        if (isOver(mx, my, backX, btnBackY)) { backToDialogue(); return true; }

        // Ranking arrows are ignored until a page has loaded, so a request cannot be queued from a
        // list that is still loading.
        if (currentMode == Mode.RANKING && rankingLoaded && clickRanking(mx, my)) return true;
        // With the leveling page present, its click handler replaces clickNotoriety entirely; when
        // it declines the click, control falls through to the superclass.
        if (currentMode == Mode.NOTORIETY && f_97732_.getData().levelingPresent()) {
            // leveling: the Nestor page owns its interactive zones
            if (LevelingArtefactCompat.NestorPageClient.clickPage(mx, my)) return true;
        } else if (currentMode == Mode.NOTORIETY && clickNotoriety(mx, my)) {
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /** Back to dialogue menu (every Back returns there, never to closing). */
    private void backToDialogue() {
        // The loaded ranking and the donation entries are kept, so re-entering a mode can briefly
        // show old data until the new request is answered.
        currentMode = Mode.DIALOGUE;
        notorietyShowRanking = false;
        selectedSlot = -1;
        sourceDropdownOpen = false;
        clearReaction();
    }

    private void clearReaction() {
        reactionSpeech = "";
        reactionInfo = "";
    }

    private boolean clickDonate(double mx, double my) {
        if (isOverSourceButton(mx, my)) {
            // The dropdown only opens when the server has sent at least one source; with none, the
            // click is still consumed.
            sourceDropdownOpen = !sources.isEmpty();
            return true;
        }
        SlotEntry selected = selectedEntry();
        // Give needs a selection that is still present in entries and no outstanding request.
        if (selected != null && !donationPending && isOver(mx, my, btnGiveX, btnGiveY)) {
            // Shift held gives the whole stack
            NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactMasterRequest(
                    PacketClientToServerArtefactMasterRequest.ACTION_DONATE,
                    selectedSourceId, selected.slot(), selected.stack().m_41720_(), m_96638_()));
            // Set right after sending; applySync clears it once the server's answer arrives.
            donationPending = true;
            return true;
        }
        if (!entriesLoaded) return false;
        // Row hit-test mirrors renderDonate: rows are ROW_H tall with a 1 px gap, start at listTop
        // at the current scroll offset, and stop short of the scrollbar.
        int cx = f_97735_ + CONTENT_X;
        int listW = CONTENT_W - SCROLLBAR_W - 4;
        int y = listTop;
        int end = Math.min(donateScroll + donateVisible, entries.size());
        for (int i = donateScroll; i < end; i++) {
            if (mx >= cx && mx <= cx + listW && my >= y && my < y + ROW_H) {
                int slot = entries.get(i).slot();
                // Clicking the selected row again deselects it.
                selectedSlot = selectedSlot == slot ? -1 : slot;
                donationPending = false;
                return true;
            }
            y += ROW_H + 1;
        }
        return false;
    }

    /** Details/ranking toggle inside Notoriety (link zones are set during render). */
    private boolean clickNotoriety(double mx, double my) {
        // In the details view only the "see ranking" link is live; page arrows are not tested
        // there.
        if (!notorietyShowRanking) {
            if (isOverLink(mx, my, seeRankingX, seeRankingY, seeRankingW)) {
                notorietyShowRanking = true;
                rankingScroll = 0;
                return true;
            }
            return false;
        }
        if (isOverLink(mx, my, backToDetailsX, backToDetailsY, backToDetailsW)) {
            notorietyShowRanking = false;
            return true;
        }
        // In the ranking sub-view only page arrows remain, and the header view arrows are not
        // offered.
        return rankingLoaded && clickRankingPages(mx, my);
    }

    private boolean isOverLink(double mx, double my, int x, int y, int w) {
        // The vertical band runs from y-1 to y+9, covering the text and the underline drawn at
        // y+LINE_H-2. The w > 0 guard keeps a link that has not been drawn inert.
        return w > 0 && mx >= x && mx <= x + w && my >= y - 1 && my <= y + LINE_H - 2;
    }

    private boolean clickRanking(double mx, double my) {
        int cx = f_97735_ + CONTENT_X;
        int cy = f_97736_ + TITLEBAR_H + 10;
        int bw = CONTENT_W;
        // View arrows sit on the header row at the content edges, in the same spots renderRanking
        // draws them when not in Notoriety.
        if (isOverArrow(mx, my, cx, cy)) { cycleRankingView(-1); return true; }
        if (isOverArrow(mx, my, cx + bw - ARROW_W, cy)) { cycleRankingView(1); return true; }
        return clickRankingPages(mx, my);
    }

    /** <  > navigation between ranking pages. */
    private boolean clickRankingPages(double mx, double my) {
        int cx = f_97735_ + CONTENT_X;
        int bw = CONTENT_W;
        // Arrows are only live with more than one page, and each one only while a neighbouring
        // page exists, matching the enabled flag passed to renderArrow.
        if (rankingTotalPages > 1) {
            if (rankingPage > 0 && isOverArrow(mx, my, cx, rankingPageNavY)) {
                requestRanking(rankingView, rankingPage - 1);
                return true;
            }
            if (rankingPage < rankingTotalPages - 1 && isOverArrow(mx, my, cx + bw - ARROW_W, rankingPageNavY)) {
                requestRanking(rankingView, rankingPage + 1);
                return true;
            }
        }
        return false;
    }

    private void requestSource(String sourceId) {
        // Clearing entriesLoaded shows the loading text until applySync answers; the old entries
        // stay in memory but are not drawn.
        entriesLoaded = false;
        donationPending = false;
        NetworkHandler.INSTANCE.sendToServer(PacketClientToServerArtefactMasterRequest.show(sourceId));
    }

    private void requestRanking(int view, int page) {
        // rankingView changes immediately, so the title and the filtering in applyRankingPage
        // follow the requested view before any reply. Clearing rankingLoaded hides the old lines
        // meanwhile.
        rankingLoaded = false;
        rankingScroll = 0;
        rankingView = view;
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactMasterRankingRequest(view, page));
    }

    /** <  > cycles through the rarity views; new view = page 1. */
    private void cycleRankingView(int direction) {
        // Only rarity views take part in the cycle. Math.max maps the notoriety view 0 to index 0
        // as well.
        int count = NestorNotorietyData.VIEW_COUNT - 1; // rarity views only
        int current = Math.max(0, rankingView - FIRST_RARITY_VIEW);
        // The double modulo keeps the result non-negative, because Java's % keeps the dividend's
        // sign. With five rarity views, going left from index 0 gives ((-1 % 5) + 5) % 5 = 4, i.e.
        // view 5.
        int next = ((current + direction) % count + count) % count;
        requestRanking(FIRST_RARITY_VIEW + next, 0);
    }

    // ── Background ─────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {}

    // ── Render ─────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int l = f_97735_, t = f_97736_, w = f_97726_, h = f_97727_;
        // Cleared every frame; only the Donate list sets it again, so the item tooltip shows only
        // while a row is hovered.
        hoveredStack = ItemStack.f_41583_;

        // ── Outer border ──────────────────────────────────────────────────
        g.m_280509_(l, t, l+w, t+h, C_BG_OUTER);
        g.m_280509_(l, t, l+w, t+1, C_BORDER_ACC);
        g.m_280509_(l, t+h-1, l+w, t+h, C_BORDER_ACC);
        g.m_280509_(l, t, l+1, t+h, C_BORDER_ACC);
        g.m_280509_(l+w-1, t, l+w, t+h, C_BORDER_ACC);
        // Double border depth
        g.m_280509_(l+2, t+2, l+w-2, t+3, C_BORDER_DARK);
        g.m_280509_(l+2, t+h-3, l+w-2, t+h-2, C_BORDER_DARK);
        g.m_280509_(l+2, t+2, l+3, t+h-2, C_BORDER_DARK);
        g.m_280509_(l+w-3, t+2, l+w-2, t+h-2, C_BORDER_DARK);

        // ── Title bar ─────────────────────────────────────────────────────
        g.m_280509_(l+1, t+1, l+w-1, t+TITLEBAR_H+1, C_TITLEBAR);
        g.m_280509_(l+1, t+TITLEBAR_H+1, l+w-1, t+TITLEBAR_H+2, C_BORDER_ACC);
        String npcName = f_97732_.getNpcName();
        // The name is centered by measuring its pixel width against the panel width.
        g.m_280056_(f_96547_, npcName,
                l + (w - f_96547_.m_92895_(npcName))/2, t+5, C_TEXT_TITLE, false);

        // ── Nestor portrait (left) ─────────────────────────────────────────
        int ppX1 = l + 1;
        int ppY1 = t + TITLEBAR_H + 2;
        int ppX2 = l + PORTRAIT_W + 1;
        int ppY2 = t + h - FOOTER_H - 1;
        g.m_280509_(ppX1, ppY1, ppX2, ppY2, C_PORTRAIT_BG);
        g.m_280509_(ppX2, ppY1, ppX2 + 1, ppY2, C_BORDER_ACC); // right border

        if (portraitEntity != null) {
            int pcx = ppX1 + PORTRAIT_W / 2;
            // The entity is anchored two thirds down the portrait strip; the two float arguments
            // are offsets from the anchor to the mouse, so the portrait reacts to the cursor.
            int pcy = ppY1 + (ppY2 - ppY1) * 2 / 3; // at 2/3 of the panel height
            InventoryScreen.m_274545_(
                    g, pcx, pcy, 38,
                    (float) pcx - mouseX, (float) (pcy - 40) - mouseY,
                    portraitEntity);
        }

        // ── Sidebar (right) ────────────────────────────────────────────────
        int sx = l + w - SIDEBAR_W - 1;
        g.m_280509_(sx, t+TITLEBAR_H+2, sx+1, t+h-FOOTER_H-1, C_BORDER_ACC);
        g.m_280509_(sx+1, t+TITLEBAR_H+2, l+w-1, t+h-FOOTER_H-1, C_SIDEBAR);

        // The content is drawn before the sidebar buttons, so the sidebar always paints over any
        // content that overflows.
        renderContentArea(g, mouseX, mouseY, l, t);

        // Notoriety gauge (label + bar + level/progress, no button border)
        renderNotorietyGauge(g, btnDonateX, notorietyGaugeY, BTN_W);
        renderTallBtn(g, mouseX, mouseY, btnDonateX, btnDonateY,
                t("btn.donate_line1"), t("btn.donate_line2"), currentMode == Mode.DONATE);
        renderBtn(g, mouseX, mouseY, btnNotorietyX, btnNotorietyY,
                t("btn.notoriety"), currentMode == Mode.NOTORIETY);
        renderTallBtn(g, mouseX, mouseY, btnRankingX, btnRankingY,
                t("btn.ranking_line1"), t("btn.ranking_line2"), currentMode == Mode.RANKING);
        renderBtn(g, mouseX, mouseY, btnRumorX, btnRumorY,
                t("btn.rumor"), currentMode == Mode.RUMOR);
        renderBtn(g, mouseX, mouseY, btnCloseX, btnCloseY,
                t("btn.close"), false);

        // ── Footer ────────────────────────────────────────────────────────
        int fy = t + h - FOOTER_H - 1;
        g.m_280509_(l+1, fy, l+w-1, fy+1, C_BORDER_ACC);
        g.m_280509_(l+1, fy+1, l+w-1, t+h-1, C_FOOTER);
        g.m_280056_(f_96547_, f_97732_.getNpcName(),
                l+8, fy+3, C_TEXT_GOLD, false);

        // Dropdown above everything (renders last → on top)
        if (currentMode == Mode.DONATE) renderSourceDropdown(g, mouseX, mouseY);

        // Tooltip of hovered stack
        if (!hoveredStack.m_41619_())
            g.m_280153_(f_96547_, hoveredStack, mouseX, mouseY);

        this.m_280072_(g, mouseX, mouseY);
    }

    // ── Content area ───────────────────────────────────────────────────────

    private void renderContentArea(GuiGraphics g, int mouseX, int mouseY, int l, int t) {
        int cx = l + CONTENT_X;
        int cy = t + TITLEBAR_H + 10;
        int bw = CONTENT_W;

        switch (currentMode) {
            case DIALOGUE -> renderGreeting(g, mouseX, mouseY, cx, cy, bw);
            case DONATE   -> renderDonate(g, mouseX, mouseY, cx, cy, bw);
            // The leveling page gets the height from the content top down to 8 px above Back, so
            // it cannot draw over the Back button drawn next.
            case NOTORIETY -> {
                if (f_97732_.getData().levelingPresent()) {
                    // leveling: its Nestor page is drawn in the content area
                    LevelingArtefactCompat.NestorPageClient
                            .renderPage(g, f_96547_, cx, cy, bw, btnBackY - 8 - cy, mouseX, mouseY);
                    renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
                } else renderNotoriety(g, mouseX, mouseY, cx, cy, bw);
            }
            case RANKING   -> renderRanking(g, mouseX, mouseY, cx, cy, bw);
            case RUMOR    -> {
                renderWrappedText(g, t("dialog.rumor"), cx, cy, bw, C_TEXT_MAIN);
                renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            }
        }
    }

    private List<String> greetingParagraphs() {
        String text = t("dialog.home." + greeting);
        List<String> paragraphs = new ArrayList<>();
        // Each non-blank line of the greeting's lang text becomes one page, trimmed of surrounding
        // whitespace.
        for (String line : text.split("\n")) {
            if (!line.isBlank()) paragraphs.add(line.trim());
        }
        // If the text has no non-blank line, the raw text is used as a single page, so the list is
        // never empty and get(page) below cannot fail.
        if (paragraphs.isEmpty()) paragraphs.add(text);
        return paragraphs;
    }

    private void renderGreeting(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        List<String> paragraphs = greetingParagraphs();
        // Clamped so a page index past the end still shows the last paragraph.
        int page = Math.max(0, Math.min(greetingPage, paragraphs.size() - 1));
        renderWrappedText(g, paragraphs.get(page), cx, cy, bw, C_TEXT_MAIN);

        // Pagination: page counter + "Next" button until the last page
        if (paragraphs.size() > 1) {
            String counter = (page + 1) + " / " + paragraphs.size();
            g.m_280056_(f_96547_, counter,
                    cx + bw - f_96547_.m_92895_(counter), btnBackY + 4, C_TEXT_MUTED, false);
            if (page < paragraphs.size() - 1) {
                renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.next"), false);
            }
        }
    }

    // ── Sidebar notoriety gauge ────────────────────────────────────────────

    private static final int NOTORIETY_GAUGE_H = HEADER_H + 12; // label + bar + points line
    private static final int GAUGE_BAR_H   = 12;
    private static final int GAUGE_EMPTY   = 0xFF3A2410; // unfilled (dark)
    private static final int GAUGE_FILL_TOP = 0xFFF7D774; // filled gradient (light
    private static final int GAUGE_FILL_BOT = 0xFFC99634; //  → darker gold)
    private static final int GAUGE_SHINE   = 0x66FFFFFF;
    private static final int GAUGE_TEXT_IN = 0xFFFFF4D6; // level text inside the gauge
    private static final int GAUGE_POINTS  = 0xFF8B7050; // points line under the gauge

    /**
     * Gauge with the level drawn inside the bar, the points below
     * and a centered label above.
     */
    private void renderNotorietyGauge(GuiGraphics g, int x, int y, int width) {
        Component label = Component.m_237115_("gui.aylelrpgdrops.artefact_master.btn.notoriety");
        g.m_280614_(f_96547_, label,
                x + (width - f_96547_.m_92852_(label)) / 2, y, C_TEXT_TITLE, false);
        int barY = y + LINE_H;
        g.m_280509_(x, barY, x + width, barY + GAUGE_BAR_H, C_BORDER_DARK); // border
        g.m_280509_(x + 1, barY + 1, x + width - 1, barY + GAUGE_BAR_H - 1, GAUGE_EMPTY);
        // Fill width scales the inner width (width - 2) by progress. With width 110 and progress
        // 0.5 that is 54 px, and at 0 nothing is drawn.
        int fill = Math.round((width - 2) * notoriety.progress());
        if (fill > 0) {
            g.m_280024_(x + 1, barY + 1, x + 1 + fill, barY + GAUGE_BAR_H - 1, GAUGE_FILL_TOP, GAUGE_FILL_BOT);
            g.m_280509_(x + 1, barY + 1, x + 1 + fill, barY + 2, GAUGE_SHINE);
        }
        Component lvl = Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.gauge_level",
                String.valueOf(notoriety.level()));
        g.m_280614_(f_96547_, lvl,
                x + (width - f_96547_.m_92852_(lvl)) / 2, barY + 2, GAUGE_TEXT_IN, true); // shadow, inside
        // Both numbers are relative to the current level: with points 1500, levelStart 1000 and
        // nextLevel 2000, the arguments are 500 and 1000.
        Component pts = Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.points",
                AbstractCollectorPetItem.formatGrouped(notoriety.points() - notoriety.levelStart()),
                AbstractCollectorPetItem.formatGrouped(notoriety.nextLevel() - notoriety.levelStart()));
        g.m_280614_(f_96547_, pts,
                x + (width - f_96547_.m_92852_(pts)) / 2, barY + GAUGE_BAR_H + 2, GAUGE_POINTS, false);
    }

    // ── Notoriety header (level + points + gauge, Donate) ─────────────────

    private void renderNotorietyHeader(GuiGraphics g, int cx, int cy, int bw) {
        String level = Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.level",
                String.valueOf(notoriety.level())).getString();
        String points = Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.points",
                AbstractCollectorPetItem.formatGrouped(notoriety.points() - notoriety.levelStart()),
                AbstractCollectorPetItem.formatGrouped(notoriety.nextLevel() - notoriety.levelStart())).getString();
        g.m_280056_(f_96547_, level, cx, cy, C_TEXT_TITLE, false);
        g.m_280056_(f_96547_, points,
                cx + bw - f_96547_.m_92895_(points), cy, C_GOLD_VAL, false);

        int barY = cy + LINE_H;
        g.m_280509_(cx, barY, cx + bw, barY + 6, C_BORDER_DARK);
        g.m_280509_(cx + 1, barY + 1, cx + bw - 1, barY + 5, C_BAR_BG);
        // Truncates where the sidebar gauge rounds, so at the same progress this bar can be 1 px
        // shorter. With inner width 283 and progress 0.999, it gets 282 px here against 283 px
        // with rounding.
        int fill = (int) ((bw - 2) * notoriety.progress());
        if (fill > 0) {
            g.m_280509_(cx + 1, barY + 1, cx + 1 + fill, barY + 5, C_BAR_FILL);
            g.m_280509_(cx + 1, barY + 1, cx + 1 + fill, barY + 2, C_BAR_SHINE);
        }
    }

    // ── Donate ────────────────────────────────────────────────────────────

    private void renderDonate(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        // Notoriety header, then the default text or Nestor's reaction to the last donation
        renderNotorietyHeader(g, cx, cy, bw);
        int textY = cy + HEADER_H;
        if (reactionSpeech.isEmpty()) {
            renderWrappedText(g, t("dialog.donate"), cx, textY, bw, C_TEXT_MAIN);
        } else {
            // One of the four text lines is kept for the info line when there is one, so the
            // speech is capped at three lines and never pushes into the source button.
            int infoLines = reactionInfo.isEmpty() ? 0 : 1;
            int y = renderWrappedText(g, reactionSpeech, cx, textY, bw, reactionColor,
                    SPEECH_LINES - infoLines);
            if (infoLines > 0) {
                // The info line is cut to the content width instead of wrapping.
                g.m_280056_(f_96547_, f_96547_.m_92834_(reactionInfo, bw), cx, y, C_GOLD_VAL, false);
            }
        }

        renderSourceButton(g, mouseX, mouseY);

        // Separator above the list
        g.m_280509_(cx, listTop - 3, cx+bw, listTop - 2, C_SEP);

        int listW = bw - SCROLLBAR_W - 4;
        // Integer division drops a partial row, with a floor of 1 so the list and scrollbar math
        // never divide by zero.
        donateVisible = Math.max(1, (listBottom - listTop) / (ROW_H + 1));
        // Re-clamped each frame so the offset stays valid after a sync shrinks the list.
        clampDonateScroll();

        if (!entriesLoaded) {
            g.m_280056_(f_96547_, t("donate.loading"), cx, listTop + 4, C_TEXT_MUTED, false);
        } else if (entries.isEmpty()) {
            renderWrappedText(g, t("donate.no_items"), cx, listTop + 4, listW, C_TEXT_MUTED);
        } else {
            // Points per item are looked up by the entry's rarity column; a column outside the
            // table shows 0 rather than failing.
            int[] table = f_97732_.getData().pointsPerRarity();
            int y = listTop;
            int end = Math.min(donateScroll + donateVisible, entries.size());
            for (int i = donateScroll; i < end; i++) {
                SlotEntry entry = entries.get(i);
                boolean hov = !sourceDropdownOpen && mouseX >= cx && mouseX <= cx + listW
                        && mouseY >= y && mouseY < y + ROW_H;
                boolean sel = entry.slot() == selectedSlot;

                int bg = sel ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
                g.m_280509_(cx, y, cx+listW, y+ROW_H, bg);
                g.m_280509_(cx, y, cx+listW, y+1, C_BTN_BORDER);
                g.m_280509_(cx, y+ROW_H-1, cx+listW, y+ROW_H, C_BTN_BORDER);

                g.m_280480_(entry.stack(), cx+1, y+1);
                int column = entry.rarityColumn();
                int perItem = column >= 0 && column < table.length ? table[column] : 0;
                String pts = Component.m_237110_("gui.aylelrpgdrops.artefact_master.donate.points_per_item",
                        AbstractCollectorPetItem.formatGrouped(perItem)).getString();
                int ptsX = cx + listW - f_96547_.m_92895_(pts) - 4;
                g.m_280056_(f_96547_, pts, ptsX, y+5, C_GOLD_VAL, false);
                String name = entry.stack().m_41786_().getString();
                if (entry.stack().m_41613_() > 1) name += "  ×" + entry.stack().m_41613_();
                // The name is cut to the space between the item icon (cx+22) and the points text,
                // leaving 4 px before the points.
                g.m_280056_(f_96547_, f_96547_.m_92834_(name, ptsX - (cx+22) - 4), cx+22, y+5,
                        sel ? C_TEXT_TITLE : C_TEXT_MAIN, false);

                if (hov) hoveredStack = entry.stack();
                y += ROW_H + 1;
            }
            // Basic scrollbar
            if (entries.size() > donateVisible) {
                int tx = cx + bw - SCROLLBAR_W;
                int th = donateVisible * (ROW_H + 1);
                g.m_280509_(tx, listTop, tx+SCROLLBAR_W, listTop+th, C_BTN_BG);
                g.m_280509_(tx, listTop, tx+1, listTop+th, C_BTN_BORDER);
                int thumbH = Math.max(14, th * donateVisible / entries.size());
                int maxOff = entries.size() - donateVisible;
                int thumbY = listTop + (maxOff > 0 ? (th - thumbH) * donateScroll / maxOff : 0);
                g.m_280509_(tx+1, thumbY, tx+SCROLLBAR_W-1, thumbY+thumbH, C_BTN_BORDER);
            }
        }

        // The stack hint and Give button appear only while the selection matches a current entry.
        SlotEntry selected = selectedEntry();
        if (selected != null) {
            String hint = t("donate.stack_hint");
            g.m_280056_(f_96547_, hint, cx + (bw - f_96547_.m_92895_(hint)) / 2, btnBackY - 11, C_TEXT_MUTED, false);
            String give = donationPending ? t("donate.pending")
                    : (m_96638_() ? t("btn.give_stack") : t("btn.give"));
            renderBtn(g, mouseX, mouseY, btnGiveX, btnGiveY, give, false);
        }

        renderBtn(g, mouseX, mouseY, donateBackX(), btnBackY, t("btn.back"), false);
    }

    /** In Donate the Back button sits at the right edge, leaving room for "Give" on the left. */
    private int donateBackX() {
        // cx + 285 - 110: Back's right edge lines up with the content's right edge.
        return f_97735_ + CONTENT_X + CONTENT_W - BTN_W;
    }

    @Nullable
    private SlotEntry selectedEntry() {
        // Linear search by slot number; returns null when nothing is selected or the slot left the
        // list.
        for (SlotEntry e : entries) {
            if (e.slot() == selectedSlot) return e;
        }
        return null;
    }

    private void clampDonateScroll() {
        // When every entry fits, max is 0 and the offset is pinned at the top.
        int max = Math.max(0, entries.size() - donateVisible);
        donateScroll = Math.max(0, Math.min(donateScroll, max));
    }

    private String selectedSourceLabel() {
        for (SourceHeader header : sources) {
            // Before the first sync, or if the id is unknown, the plain inventory label is shown.
            if (header.id().equals(selectedSourceId)) return header.label().getString();
        }
        return Component.m_237115_("gui.aylelrpgdrops.item_source.inventory").getString();
    }

    private String sourceButtonLabel() {
        return Component.m_237110_("gui.aylelrpgdrops.artefact_master.source",
                selectedSourceLabel()).getString() + " ▼";
    }

    private int sourceButtonWidth() {
        // Width follows the label plus 12 px of padding, capped at the content width; the hit-test
        // and the drawing both call this, so they stay in step.
        return Math.min(CONTENT_W, f_96547_.m_92895_(sourceButtonLabel()) + 12);
    }

    private boolean isOverSourceButton(double mx, double my) {
        int bx = f_97735_ + CONTENT_X;
        return mx >= bx && mx <= bx + sourceButtonWidth()
                && my >= sourceBtnY && my <= sourceBtnY + SOURCE_ROW_H;
    }

    private int sourceDropdownWidth() {
        int w = sourceButtonWidth();
        for (SourceHeader header : sources) {
            // The dropdown is at least as wide as the button and grows to the widest source label,
            // again capped at the content width.
            w = Math.max(w, f_96547_.m_92895_(header.label().getString()) + 12);
        }
        return Math.min(w, CONTENT_W);
    }

    private void renderSourceButton(GuiGraphics g, int mx, int my) {
        int bx = f_97735_ + CONTENT_X;
        int bw = sourceButtonWidth();
        // Hover is suppressed while the dropdown is open, because the click then only closes the
        // dropdown.
        boolean hov = !sourceDropdownOpen && isOverSourceButton(mx, my);
        g.m_280509_(bx, sourceBtnY, bx+bw, sourceBtnY+SOURCE_ROW_H, hov ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, sourceBtnY, bx+bw, sourceBtnY+1, C_BTN_BORDER);
        g.m_280509_(bx, sourceBtnY+SOURCE_ROW_H-1, bx+bw, sourceBtnY+SOURCE_ROW_H, C_BTN_BORDER);
        g.m_280509_(bx, sourceBtnY, bx+1, sourceBtnY+SOURCE_ROW_H, C_BTN_BORDER);
        g.m_280509_(bx+bw-1, sourceBtnY, bx+bw, sourceBtnY+SOURCE_ROW_H, C_BTN_BORDER);
        g.m_280056_(f_96547_, f_96547_.m_92834_(sourceButtonLabel(), bw - 8), bx + 6, sourceBtnY + 2, C_TEXT_MAIN, false);
    }

    private void renderSourceDropdown(GuiGraphics g, int mx, int my) {
        // Guards twice: the flag could in principle be set while sources is empty, and then
        // nothing is drawn.
        if (!sourceDropdownOpen || sources.isEmpty()) return;
        int dx = f_97735_ + CONTENT_X;
        int dy = sourceBtnY + SOURCE_ROW_H + 1;
        int dw = sourceDropdownWidth();
        int dh = sources.size() * SOURCE_ROW_H + 4;
        // Above the rest (notably over the list below)
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);
        g.m_280509_(dx, dy, dx+dw, dy+dh, C_BORDER_DARK);
        g.m_280509_(dx+1, dy+1, dx+dw-1, dy+dh-1, C_SIDEBAR);
        for (int i = 0; i < sources.size(); i++) {
            SourceHeader header = sources.get(i);
            int ry = dy + 2 + i * SOURCE_ROW_H;
            boolean hov = mx >= dx && mx <= dx+dw && my >= ry && my < ry+SOURCE_ROW_H;
            boolean current = header.id().equals(selectedSourceId);
            // The current source keeps its highlight even when another row is hovered.
            if (current || hov) g.m_280509_(dx+1, ry, dx+dw-1, ry+SOURCE_ROW_H, current ? C_BTN_ACTIVE : C_BTN_HOVER);
            g.m_280056_(f_96547_, f_96547_.m_92834_(header.label().getString(), dw - 10), dx + 5, ry + 2, current ? C_TEXT_TITLE : C_TEXT_MAIN, false);
        }
        g.m_280168_().m_85849_();
    }

    // ── Notoriety (details + slots) ───────────────────────────────────────

    private void renderNotoriety(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        // The ranking sub-view replaces the whole details page, including its header.
        if (notorietyShowRanking) { renderRanking(g, mouseX, mouseY, cx, cy, bw); return; }
        seeRankingW = 0; // link zone is inert until drawn below

        renderNotorietyHeader(g, cx, cy, bw);

        int y = cy + HEADER_H + 2;

        // ── Points per rarity ──
        g.m_280056_(f_96547_, t("notoriety.scale_title"), cx, y, C_TEXT_TITLE, false);
        y += LINE_H + 1;
        int[] table = f_97732_.getData().pointsPerRarity();
        // Rarity entries are laid out in two columns, column index i going to x offset (i % 2) *
        // colW and row i / 2. Index 0 is labelled by rarityName as "no rarity".
        int colW = bw / 2;
        for (int column = 0; column < table.length; column++) {
            int x = cx + (column % 2) * colW;
            int rowY = y + (column / 2) * LINE_H;
            Component rarity = rarityName(column);
            String pts = Component.m_237110_("gui.aylelrpgdrops.artefact_master.donate.points_per_item",
                    AbstractCollectorPetItem.formatGrouped(table[column])).getString();
            g.m_280614_(f_96547_, rarity, x + 4, rowY, rarityColor(column), false);
            g.m_280056_(f_96547_, pts, x + colW - f_96547_.m_92895_(pts) - 8, rowY, C_GOLD_VAL, false);
        }
        // Row count is rounded up, so a table of 5 entries takes 3 lines.
        y += ((table.length + 1) / 2) * LINE_H + 4;
        // Separator
        g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
        y += 5;

        // ── Slots: notoriety and player level needed for each ──
        g.m_280056_(f_96547_, t("notoriety.slots_title"), cx, y, C_TEXT_TITLE, false);
        y += LINE_H + 1;
        // The loop length comes from the notoriety table; the level table may be shorter, and
        // every access to it checks the bound first.
        int[] needs = f_97732_.getData().slotNotoriety();
        int[] levels = f_97732_.getData().slotPlayerLevel();
        for (int slot = 0; slot < needs.length; slot++) {
            boolean open = notoriety.isSlotOpen(slot);
            String label = Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.slot", String.valueOf(slot + 1)).getString();
            g.m_280056_(f_96547_, label, cx + 4, y, C_TEXT_MAIN, false);

            // Conditions in the middle column
            String detail = needs[slot] <= 0 && (slot >= levels.length || levels[slot] <= 0)
                    ? t("notoriety.slot_free")
                    : Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.slot_need_notoriety",
                            String.valueOf(needs[slot])).getString()
                    + (slot < levels.length && levels[slot] > 0
                            ? "  ·  " + Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.slot_need_level",
                            String.valueOf(levels[slot])).getString() : "");
            // Cut to bw - 130 so the text fits between the slot label at cx+60 and the
            // right-aligned status.
            g.m_280056_(f_96547_, f_96547_.m_92834_(detail, bw - 130), cx + 60, y, C_TEXT_MUTED, false);

            // Status
            String status = t(open ? "notoriety.slot_open" : "notoriety.slot_closed");
            g.m_280056_(f_96547_, status,
                    cx + bw - f_96547_.m_92895_(status) - 4, y, open ? C_GREEN : C_RED, false);
            y += LINE_H;
        }
        y += 2;
        // ── Own place: one simple line + "See the ranking" link ──
        g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
        y += 5;
        String rankText;
        int rankColor = C_TEXT_MAIN;
        // The own rank is shown only when the loaded ranking is the notoriety view; a rarity page
        // left over from Ranking mode shows the loading text instead.
        boolean notorietyViewLoaded = rankingLoaded && rankingView == NestorNotorietyData.VIEW_NOTORIETY;
        if (!notorietyViewLoaded) {
            rankText = t("ranking.loading");
            rankColor = C_TEXT_MUTED;
        } else if (rankingOwn != null) {
            rankText = Component.m_237110_("gui.aylelrpgdrops.artefact_master.notoriety.rank",
                    String.valueOf(rankingOwn.rank()), String.valueOf(rankingTotal)).getString();
            rankColor = C_TEXT_TITLE;
        } else {
            rankText = t("notoriety.unranked");
            rankColor = C_TEXT_MUTED;
        }
        g.m_280056_(f_96547_, f_96547_.m_92834_(rankText, bw), cx + 4, y, rankColor, false);
        y += LINE_H + 1;

        String linkText = t("notoriety.see_ranking");
        // The link zone is recorded during render, and clickNotoriety tests against it on the next
        // click.
        seeRankingX = cx + 4;
        seeRankingY = y;
        seeRankingW = f_96547_.m_92895_(linkText);
        boolean hov = isOverLink(mouseX, mouseY, seeRankingX, seeRankingY, seeRankingW);
        g.m_280056_(f_96547_, linkText, seeRankingX, seeRankingY, hov ? C_TEXT_TITLE : C_TEXT_GOLD, false);
        if (hov) g.m_280509_(seeRankingX, seeRankingY + LINE_H - 2,
                seeRankingX + seeRankingW, seeRankingY + LINE_H - 1, C_TEXT_TITLE);

        renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
    }

    // ── Ranking (rarities + notoriety) ────────────────────────────────────

    /** Translated name of the rarity for a column (1-based), or "no rarity" otherwise. */
    private static Component rarityName(int column) {
        TooltipStyle.Rarity[] rarities = TooltipStyle.Rarity.values();
        // Columns are 1-based against the enum order, so column 1 is the first rarity; 0 or
        // anything out of range uses the "none" key.
        if (column > 0 && column <= rarities.length) return rarities[column - 1].getTranslatedName();
        return Component.m_237115_("gui.aylelrpgdrops.artefact_master.rarity.none");
    }

    /** Color of the rarity; falls back to the main text color. */
    private static int rarityColor(int column) {
        TooltipStyle.Rarity[] rarities = TooltipStyle.Rarity.values();
        if (column > 0 && column <= rarities.length) {
            Integer color = rarities[column - 1].getColor().m_126665_(); // null if not a color
            // Forces full opacity onto the RGB value so the text is not drawn transparent.
            return color == null ? C_TEXT_MAIN : 0xFF000000 | color;
        }
        return C_TEXT_MAIN;
    }

    private void clampRankingScroll() {
        // Same clamp pattern as the Donate list, using the row count from the last ranking render.
        int max = Math.max(0, rankingLines.size() - rankingMaxVisible);
        rankingScroll = Math.max(0, Math.min(rankingScroll, max));
    }

    /**
     * Ranking for the current view: notoriety or a rarity (< header > switch in between).
     * Layout: header / list / own rank / total / < page >.
     */
    private void renderRanking(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        boolean notorietyView = rankingView == NestorNotorietyData.VIEW_NOTORIETY;
        // In Notoriety the header offers a back link instead of view arrows, and clickRanking is
        // never called in that mode, so the arrow zones stay inactive there.
        if (currentMode == Mode.NOTORIETY) {
            // Notoriety: link back to the details (left) + fixed title
            String back = t("notoriety.back_to_details");
            backToDetailsX = cx;
            backToDetailsY = cy + 4;
            backToDetailsW = f_96547_.m_92895_(back);
            boolean hov = isOverLink(mouseX, mouseY, backToDetailsX, backToDetailsY, backToDetailsW);
            g.m_280056_(f_96547_, back, backToDetailsX, backToDetailsY, hov ? C_TEXT_TITLE : C_TEXT_GOLD, false);
            if (hov) g.m_280509_(backToDetailsX, backToDetailsY + LINE_H - 2,
                    backToDetailsX + backToDetailsW, backToDetailsY + LINE_H - 1, C_TEXT_TITLE);
            String header = f_96547_.m_92834_(t("notoriety.ranking_title"), bw - backToDetailsW - 8);
            g.m_280056_(f_96547_, header, cx + bw - f_96547_.m_92895_(header), cy + 4, C_TEXT_TITLE, false);
        } else {
            renderArrow(g, mouseX, mouseY, cx, cy, "<", true);
            renderArrow(g, mouseX, mouseY, cx + bw - ARROW_W, cy, ">", true);
            // For rarity views, view v is labelled with rarityName(v - 1), so view 1 maps to
            // column 0 and shows the "none" rarity label.
            Component title = notorietyView
                    ? Component.m_237115_("gui.aylelrpgdrops.artefact_master.ranking.view_notoriety")
                    : Component.m_237110_("gui.aylelrpgdrops.artefact_master.ranking.view_rarity",
                            rarityName(rankingView - 1));
            int titleColor = notorietyView ? C_TEXT_TITLE : rarityColor(rankingView - 1);
            g.m_280614_(f_96547_, title, cx + (bw - f_96547_.m_92852_(title)) / 2, cy + 4, titleColor, false);
        }

        // With cy = t+26: separator at t+45, column headers at t+49 and the first row at t+60.
        int sepY = cy + TITLEBAR_H + 3;
        g.m_280509_(cx, sepY, cx + bw, sepY + 1, C_SEP);

        if (!rankingLoaded) {
            g.m_280056_(f_96547_, t("ranking.loading"), cx, sepY + 8, C_TEXT_MUTED, false);
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }

        // Column headers
        int colY = sepY + 4;
        String valueCol = t(notorietyView ? "ranking.col_notoriety" : "ranking.col_given");
        g.m_280056_(f_96547_, t("ranking.col_player"), cx + 30, colY, C_TEXT_MUTED, false);
        g.m_280056_(f_96547_, valueCol, cx + bw - f_96547_.m_92895_(valueCol) - 2, colY, C_TEXT_MUTED, false);

        // Rows of the page
        int listY = colY + LINE_H;
        g.m_280509_(cx, listY - 2, cx + bw, listY - 1, C_SEP);
        // With the page arrows at t+258, the own-rank line sits at t+232, leaving room for the
        // total text drawn just above the arrows.
        int ownY = rankingPageNavY - LINE_H - 15; // room for the own rank and total lines
        // Rows are 17 px tall. In the default layout, (232 - 4 - 60) / 17 = 9 rows fit; the floor
        // of 1 keeps the scroll math defined.
        rankingMaxVisible = Math.max(1, (ownY - 4 - listY) / (LINE_H + 6));
        clampRankingScroll();
        if (rankingLines.isEmpty()) {
            renderWrappedText(g, t("ranking.empty"), cx, listY + 8, bw, C_TEXT_MUTED);
        } else {
            boolean needScroll = rankingLines.size() > rankingMaxVisible;
            int listW = needScroll ? bw - SCROLLBAR_W - 4 : bw;
            int end = Math.min(rankingScroll + rankingMaxVisible, rankingLines.size());
            int y = listY;
            // The viewer's row is found by comparing display names, so the highlight depends on
            // the ranking line carrying the same name string.
            String viewer = f_96541_ != null && f_96541_.f_91074_ != null
                    ? f_96541_.f_91074_.m_36316_().getName() : "";
            for (int i = rankingScroll; i < end; i++) {
                NestorNotorietyData.RankingLine line = rankingLines.get(i);
                boolean isViewer = line.name().equals(viewer);
                // Even rows get a faint shade, and the viewer's row gets a stronger gold tint
                // instead.
                g.m_280509_(cx, y, cx + listW, y + 16, isViewer ? 0x33C8A050 : (i % 2 == 0 ? 0x11000000 : 0));
                g.m_280056_(f_96547_, "#" + line.rank(), cx + 2, y + 4, C_TEXT_MUTED, false);
                String value = rankingValue(line, notorietyView);
                int valueX = cx + listW - f_96547_.m_92895_(value) - 2;
                String label = f_96547_.m_92834_(line.name(), valueX - (cx + 30) - 4);
                g.m_280056_(f_96547_, label, cx + 30, y + 4, isViewer ? C_TEXT_TITLE : C_TEXT_MAIN, false);
                g.m_280056_(f_96547_, value, valueX, y + 4, C_TEXT_GOLD, false);
                y += LINE_H + 6;
            }
            // Scrollbar (if more rows than the page can hold)
            if (needScroll) {
                int tx = cx + bw - SCROLLBAR_W;
                int th = rankingMaxVisible * (LINE_H + 6);
                g.m_280509_(tx, listY, tx + SCROLLBAR_W, listY + th, C_BTN_BG);
                g.m_280509_(tx, listY, tx + 1, listY + th, C_BTN_BORDER);
                // Same thumb formula as the Donate scrollbar, using the 17 px row pitch.
                int thumbH = Math.max(14, th * rankingMaxVisible / rankingLines.size());
                int maxOff = rankingLines.size() - rankingMaxVisible;
                int thumbY = listY + (maxOff > 0 ? (th - thumbH) * rankingScroll / maxOff : 0);
                g.m_280509_(tx + 1, thumbY, tx + SCROLLBAR_W - 1, thumbY + thumbH, C_BTN_BORDER);
            }
        }

        // Own place (fixed position just above the nav)
        g.m_280509_(cx, ownY - 3, cx + bw, ownY - 2, C_SEP);
        // The own line uses the server's own entry, so it shows even when the viewer's row is not
        // on the current page.
        if (rankingOwn != null) {
            String own = Component.m_237110_("gui.aylelrpgdrops.artefact_master.ranking.own",
                    String.valueOf(rankingOwn.rank())).getString();
            String value = rankingValue(rankingOwn, notorietyView);
            g.m_280056_(f_96547_, own, cx + 2, ownY + 2, C_TEXT_TITLE, false);
            g.m_280056_(f_96547_, value, cx + bw - f_96547_.m_92895_(value) - 2, ownY + 2, C_TEXT_GOLD, false);
        } else {
            g.m_280056_(f_96547_, f_96547_.m_92834_(t("ranking.own_none"), bw),
                    cx + 2, ownY + 2, C_TEXT_MUTED, false);
        }

        // Pagination: < page / total >
        if (rankingTotalPages > 1) {
            renderArrow(g, mouseX, mouseY, cx, rankingPageNavY, "<", rankingPage > 0);
            renderArrow(g, mouseX, mouseY, cx + bw - ARROW_W, rankingPageNavY, ">", rankingPage < rankingTotalPages - 1);
        }
        String pageText = Component.m_237110_("gui.aylelrpgdrops.artefact_master.ranking.page",
                String.valueOf(rankingPage + 1), String.valueOf(rankingTotalPages)).getString();
        g.m_280056_(f_96547_, pageText, cx + (bw - f_96547_.m_92895_(pageText)) / 2, rankingPageNavY + 4, C_TEXT_MAIN, false);
        String totalText = Component.m_237110_("gui.aylelrpgdrops.artefact_master.ranking.total",
                String.valueOf(rankingTotal)).getString();
        g.m_280056_(f_96547_, totalText, cx + (bw - f_96547_.m_92895_(totalText)) / 2, rankingPageNavY - LINE_H, C_TEXT_MUTED, false);

        renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
    }

    /** A row's main value: notoriety view → level and points, rarity view → grouped value. */
    private static String rankingValue(NestorNotorietyData.RankingLine line, boolean notorietyView) {
        // Rarity views show only the grouped number; the notoriety view wraps it with the line's
        // level through a lang pattern.
        String num = AbstractCollectorPetItem.formatGrouped(line.value());
        return notorietyView
                ? Component.m_237110_("gui.aylelrpgdrops.artefact_master.ranking.value_notoriety",
                String.valueOf(line.level()), num).getString()
                : num;
    }

    /** Splits a text into words, keeping standalone punctuation ('!' '?' ':' ';' '%' '»') attached
     *  to the preceding word so a wrap never leaves it orphaned on a new line. */
    private static List<String> wrapWords(String text) {
        List<String> words = new ArrayList<>();
        // Splits on single spaces, so a double space yields an empty word that is kept as its own
        // entry.
        for (String word : text.split(" ")) {
            if (!words.isEmpty() && !word.isEmpty()
                    && word.matches("[!?:;%»]+")) {
                words.set(words.size() - 1, words.get(words.size() - 1) + " " + word);
            } else words.add(word);
        }
        return words;
    }

    /** Word-wrap text across multiple lines, returns the next Y position. */
    private int renderWrappedText(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        return renderWrappedText(g, text, x, y, maxWidth, color, Integer.MAX_VALUE);
    }

    /** Capped at maxLines (stops cleanly if the text runs long, e.g. other language). */
    private int renderWrappedText(GuiGraphics g, String text, int x, int y, int maxWidth, int color, int maxLines) {
        List<String> words = wrapWords(text);
        StringBuilder line = new StringBuilder();
        int currentY = y;
        int drawn = 0;
        for (String word : words) {
            String test = line.isEmpty() ? word : line + " " + word;
            // A line is flushed only when it already holds text, so a single word wider than
            // maxWidth is still drawn whole on its own line.
            if (f_96547_.m_92895_(test) > maxWidth && !line.isEmpty()) {
                // Stops before drawing past the cap. With maxLines 3 and text needing five lines,
                // three are drawn and y + 33 is returned, so callers place the next element right
                // after the drawn lines.
                if (drawn >= maxLines) return currentY;
                g.m_280056_(f_96547_, line.toString(), x, currentY, color, false);
                currentY += LINE_H;
                drawn++;
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(test);
            }
        }
        // The last partial line is drawn only if the cap has room for it.
        if (!line.isEmpty() && drawn < maxLines) {
            g.m_280056_(f_96547_, line.toString(), x, currentY, color, false);
            currentY += LINE_H;
        }
        return currentY;
    }

    // ── UI helpers ────────────────────────────────────────────────────────

    private boolean isOver(double mx, double my, int bx, int by) {
        // Edges are inclusive, so the hit zone is one pixel wider and taller than the filled
        // rectangle drawn by renderBtn.
        return mx >= bx && mx <= bx+BTN_W && my >= by && my <= by+BTN_H;
    }

    /** Two-line button, fixed height (hit zone = render). */
    private boolean isOverTall(double mx, double my, int bx, int by) {
        return mx >= bx && mx <= bx+BTN_W && my >= by && my <= by+BTN_H_TALL;
    }

    private boolean isOverArrow(double mx, double my, int bx, int by) {
        return mx >= bx && mx <= bx+ARROW_W && my >= by && my <= by+BTN_H;
    }

    private void renderBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by,
                           String label, boolean active) {
        // Hover and active state share a single background; active wins, so the current mode's
        // button does not change color on hover.
        boolean hovered = isOver(mouseX, mouseY, bx, by);
        int bg = active ? C_BTN_ACTIVE : (hovered ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, by, bx+BTN_W, by+BTN_H, bg);
        g.m_280509_(bx, by, bx+BTN_W, by+1, C_BTN_BORDER);
        g.m_280509_(bx, by+BTN_H-1, bx+BTN_W, by+BTN_H, C_BTN_BORDER);
        g.m_280509_(bx, by, bx+1, by+BTN_H, C_BTN_BORDER);
        g.m_280509_(bx+BTN_W-1, by, bx+BTN_W, by+BTN_H, C_BTN_BORDER);
        g.m_280056_(f_96547_, label, bx + (BTN_W - f_96547_.m_92895_(label))/2, by+4, C_TEXT_MAIN, false);
    }

    /** 2-line button, label centered on both lines. */
    private void renderTallBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by,
                               String line1, String line2, boolean active) {
        boolean hov = isOverTall(mouseX, mouseY, bx, by);
        int bg = active ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, by, bx+BTN_W, by+BTN_H_TALL, bg);
        g.m_280509_(bx, by, bx+BTN_W, by+1, C_BTN_BORDER);
        g.m_280509_(bx, by+BTN_H_TALL-1, bx+BTN_W, by+BTN_H_TALL, C_BTN_BORDER);
        g.m_280509_(bx, by, bx+1, by+BTN_H_TALL, C_BTN_BORDER);
        g.m_280509_(bx+BTN_W-1, by, bx+BTN_W, by+BTN_H_TALL, C_BTN_BORDER);
        g.m_280056_(f_96547_, line1, bx + (BTN_W - f_96547_.m_92895_(line1))/2, by+4, C_TEXT_MAIN, false);
        // The second line sits 10 px below the first, which fits inside the 26 px tall button.
        g.m_280056_(f_96547_, line2, bx + (BTN_W - f_96547_.m_92895_(line2))/2, by+14, C_TEXT_MAIN, false);
    }

    /** Petite flèche carrée (< ou >) pour la navigation du classement. */
    private void renderArrow(GuiGraphics g, int mouseX, int mouseY, int bx, int by,
                             String label, boolean enabled) {
        // Disabled arrows never show hover and are drawn in the muted color; the click handlers
        // check the same page bounds on their own.
        boolean hov = enabled && isOverArrow(mouseX, mouseY, bx, by);
        g.m_280509_(bx, by, bx+ARROW_W, by+BTN_H, hov ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, by, bx+ARROW_W, by+1, C_BTN_BORDER);
        g.m_280509_(bx, by+BTN_H-1, bx+ARROW_W, by+BTN_H, C_BTN_BORDER);
        g.m_280509_(bx, by, bx+1, by+BTN_H, C_BTN_BORDER);
        g.m_280509_(bx+ARROW_W-1, by, bx+ARROW_W, by+BTN_H, C_BTN_BORDER);
        g.m_280056_(f_96547_, label, bx + (ARROW_W - f_96547_.m_92895_(label))/2, by+4,
                enabled ? C_TEXT_MAIN : C_TEXT_MUTED, false);
    }
}
