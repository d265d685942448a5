/*
 * Draws a client-side container screen for the collector NPC as a fixed 480x320 panel built from
 * filled rectangles and text rather than a texture, and switches between a paged greeting, random
 * rumors, card fusion, a server-paged ranking and an optional notoriety page. The Mode field
 * decides what renderContentArea draws and which handler m_6375_ sends clicks to, after the
 * sidebar buttons, which are always tested first. Fusion works on integer handles: a plain
 * main-inventory slot index, or STORED_HANDLE_BASE plus an index for cards reported by the
 * leveling compat, which each tick polls by revision. Server replies come back through the static
 * applyServerMessage and applyRankingPage, which act only when this screen is the one open. Button
 * positions are fixed in m_7856_ and reused by both drawing and hit tests, so the two must stay in
 * step.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Écran du maître collectionneur : dialogue d'accueil paginé, portrait du
 * PNJ, rumeurs, fusion de cartes, classement et notoriété. Fond
 * programmatique 480x320.
 */
@OnlyIn(Dist.CLIENT)
public class CollectorMasterScreen extends AbstractContainerScreen<CollectorMasterMenu> {

	/**
	 * DIALOGUE is the home state: every other mode returns to it through backToDialogue, and the
	 * key code 256 path only closes the screen from it.
	 */
	private enum Mode { DIALOGUE, FUSION, RANKING, RUMOR, NOTORIETY }

	private Mode currentMode = Mode.DIALOGUE;

	/**
	 * These counts match the numbered translation keys: greetings use dialog.home.1 to 4 and
	 * rumors use dialog.rumors.1 to 8, both 1-based.
	 */
	private static final int GREETINGS = 4;
	private static final int RUMORS = 8;
	/** Clé de la réplique courante (jalon débloqué ou accueil aléatoire). */
	private final String greetingKey;

	// ---------------------------------------------------------------------
	// Layout (écran 480x320)
	// ---------------------------------------------------------------------
	private static final int SIDEBAR_W = 120;
	/**
	 * Horizontal layout: the portrait column is 60 px from the left border, content starts at 65
	 * px, and 65 + 285 = 350 ends it 10 px before the sidebar, which starts at 480 - 120 = 360.
	 */
	private static final int PORTRAIT_W = 60;
	private static final int CONTENT_X = 65;
	/** Zone de texte entre la zone portrait (60px) et la sidebar (120px). */
	private static final int CONTENT_W = 285;
	/**
	 * Portrait, content and sidebar share the vertical band between the title bar and the footer,
	 * and every y offset below is measured from these two heights.
	 */
	private static final int TITLEBAR_H = 16;
	private static final int FOOTER_H = 14;
	private static final int BTN_W = 110;
	private static final int BTN_H = 16;
	/** Les deux boutons du haut s'empilent sur deux lignes. */
	private static final int BTN_H_TALL = 26;
	/**
	 * ARROW_W is both the drawn and the clickable width of the ranking < > arrows; LINE_H is the
	 * line step used by wrapped text, slot labels and message-height sums.
	 */
	private static final int ARROW_W = 14;
	private static final int LINE_H = 11;

	// Couleurs ARGB opaques.
	private static final int C_BG_OUTER = 0xFFF5ECD7;
	private static final int C_PORTRAIT_BG = 0xFFC8A878;
	private static final int C_TITLEBAR = 0xFFE8D5B0;
	private static final int C_SIDEBAR = 0xFFF2E8D0;
	private static final int C_FOOTER = 0xFFE8D5B0;
	private static final int C_BORDER_ACC = 0xFF8B6914;
	private static final int C_BORDER_DARK = 0xFF6B3A0A;
	private static final int C_BTN_BG = 0xFFD4B87A;
	private static final int C_BTN_HOVER = 0xFFE8CC8A;
	private static final int C_BTN_BORDER = 0xFF8B6914;
	private static final int C_BTN_ACTIVE = 0xFFC8A050;
	private static final int C_TEXT_TITLE = 0xFF4A2800;
	private static final int C_TEXT_MAIN = 0xFF3A2000;
	private static final int C_TEXT_GOLD = 0xFFA07830;
	private static final int C_TEXT_MUTED = 0xFF8B7050;
	private static final int C_GOLD_VAL = 0xFF6B4A00;
	private static final int C_GREEN = 0xFF2A5A1A;
	private static final int C_RED = 0xFF8B0000;
	private static final int C_SEP = 0xFFC4A35A;

	// ---------------------------------------------------------------------
	// Runtime
	// ---------------------------------------------------------------------
	private static final String K = "gui.aylelrpgdrops.collector_master.";
	/**
	 * Resolves the suffix under the collector_master prefix at call time, so text follows the
	 * current client language; callers pass only the part after the prefix.
	 */
	private static String t(String key) { return Component.m_237115_(K + key).getString(); }

	/**
	 * One shared unseeded generator picks both the greeting pool entry and the next rumor.
	 */
	private static final java.util.Random RANDOM = new java.util.Random();

	/**
	 * greetingPage indexes greetingParagraphs() and is clamped at draw time; rumor is 1-based to
	 * match the dialog.rumors.N keys.
	 */
	private int greetingPage = 0;
	private int rumor = 1;

	// fusion (Integer.MIN_VALUE = aucune sélection)
	private static final int NO_SELECTION = Integer.MIN_VALUE;
	/**
	 * Selections hold handles, not stacks, so a selection survives a list rebuild only if
	 * keepFusionChoices finds the same handle again; fusionEntries is the sorted displayed list
	 * and fusionCandidates the handles valid as B for the current A.
	 */
	private int fusionA = NO_SELECTION;
	private int fusionB = NO_SELECTION;
	private final java.util.List<Integer> fusionEntries = new java.util.ArrayList<>();
	private final java.util.List<Integer> fusionCandidates = new java.util.ArrayList<>();

	/** Handles d'entrées fusion au-dessus de l'inventaire : 100000 + index
	 *  dans des tableaux parallèles (source, slot). */
	private static final int STORED_HANDLE_BASE = 100000;
	/**
	 * Parallel arrays indexed by handle minus the base; storedHandleByKey maps "sourceId#slot" to
	 * that index. Entries are only ever appended while the screen lives, so a handle never changes
	 * meaning.
	 */
	private final java.util.List<String> storedHandleSourceIds = new java.util.ArrayList<>();
	private final java.util.List<Integer> storedHandleSlots = new java.util.ArrayList<>();
	private final java.util.Map<String, Integer> storedHandleByKey = new java.util.HashMap<>();
	/**
	 * These two hold only the latest snapshot and are replaced wholesale on each poll, while the
	 * handle arrays persist, so an old handle whose key left the snapshot resolves to null in
	 * storedCardOf.
	 */
	private final java.util.Map<String, com.calnotia.aylelrpgdrops.utility.PlayerItemSources.StoredCard> storedCardByKey =
			new java.util.HashMap<>();
	private final java.util.List<com.calnotia.aylelrpgdrops.utility.PlayerItemSources.StoredCard> storedCards =
			new java.util.ArrayList<>();
	/** Dernière révision du snapshot CalnotiaRPGLeveling traitée
	 *  (sentinelle initiale : Integer.MIN_VALUE). */
	private int storedSnapshotRevision = Integer.MIN_VALUE;
	/**
	 * The snapshot revision starts at MIN_VALUE so the first poll almost surely reloads. The next
	 * three fields are written by renderFusion every frame and read by clicFusion, so card hit
	 * tests match the last frame drawn; btnFuseActionY of -1 means the fuse button is not showing.
	 */
	private int fusionListRenderY = 0;
	private int fusionScroll = 0;
	private int fusionShownCount = 0;
	private int btnFuseActionX = 0, btnFuseActionY = -1;
	/** Feedback du dernier résultat de fusion renvoyé par le serveur. */
	private String messageKey = "";
	/**
	 * messageArgs are passed as format arguments to messageKey; messageSuccess only matters once
	 * messagePending is false, choosing green or red.
	 */
	private java.util.List<String> messageArgs = java.util.List.of();
	private boolean messageSuccess = false;
	/** true entre l'envoi de la demande et la réponse serveur. */
	private boolean messagePending = false;

	// classement
	private int rankingMetric = 0;
	/**
	 * rankingMetric is 0, 1 or 2, in the order of the three tabs (level, collected, tier);
	 * rankingLoaded stays false between a request and the matching applyRankingPage.
	 */
	private String rankingViewKey = "general";
	private java.util.List<String> rankingViewKeys = new java.util.ArrayList<>();
	private java.util.List<com.calnotia.aylelrpgdrops.world.CollectorPetRankingData.RankingLine> rankingLines = new java.util.ArrayList<>();
	private int rankingPage = 0;
	private int rankingTotalPages = 1;
	private int rankingTotal = 0;
	private boolean rankingLoaded = false;
	/**
	 * rankingScroll counts lines within the current server page; rankingMaxVisible is recomputed
	 * each ranking frame and is what wheel clamping uses between frames.
	 */
	private int rankingScroll = 0;
	private int rankingMaxVisible = 1;
	private int rankingPageNavY = 0;

	// positions boutons (calées sur init)
	private int btnFusionX, btnFusionY, btnRankingX, btnRankingY;
	/**
	 * All set once in m_7856_ relative to the panel origin; renderers and hit tests read the same
	 * values.
	 */
	private int btnRumorX, btnRumorY, btnCloseX, btnCloseY, btnBackX, btnBackY;
	/** Y de la jauge de notoriété, au-dessus du bouton de fusion. */
	private int notorietyGaugeY;
	/** Onglet Notoriété : présent uniquement si le menu signale CalnotiaRPGLeveling. */
	private int btnNotorietyX = 0, btnNotorietyY = -1;

	/**
	 * Stays null when no matching entity was found nearby, in which case the portrait column is
	 * drawn empty.
	 */
	private LivingEntity portraitEntity = null;

	public CollectorMasterScreen(CollectorMasterMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.f_97726_ = 480;
		this.f_97727_ = 320;
		this.f_97731_ = 10000;
		// Picks the greeting once for the screen's life. Example: no greeting milestone and
		// unlocked milestone 12 gives a pool of the 4 base greetings plus milestones 5 and 10, six
		// keys drawn uniformly.
		if (menu.getGreetingMilestone() > 0) {
			// Réponse contextuelle au dernier jalon débloqué.
			this.greetingKey = "dialog.home.milestone." + menu.getGreetingMilestone();
		} else {
			// Pas de jalon : réplique parmi l'accueil de base et celles des
			// jalons déjà débloqués.
			java.util.List<String> pool = new java.util.ArrayList<>();
			for (int i = 1; i <= GREETINGS; i++) pool.add("dialog.home." + i);
			// Milestones are taken in steps of 5 and capped at 30, so an unlocked value of 4 or
			// less adds none.
			for (int m = 5; m <= Math.min(menu.getUnlockedMilestone(), 30); m += 5) {
				pool.add("dialog.home.milestone." + m);
			}
			// Only the key is stored; greetingParagraphs translates it again on every call.
			this.greetingKey = pool.get(RANDOM.nextInt(pool.size()));
		}
	}

	// ---------------------------------------------------------------------
	// Init
	// ---------------------------------------------------------------------

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Centres the 110 px buttons in the 120 px sidebar: 5 px in from the sidebar's left edge,
		// which sits at panel left + 360.
		int btnX = this.f_97735_ + this.f_97726_ - SIDEBAR_W + (SIDEBAR_W - BTN_W) / 2;
		this.notorietyGaugeY = this.f_97736_ + TITLEBAR_H + 8;
		// Without leveling, no gauge space is reserved and the fusion button sits 10 px under the
		// title bar; with it, the button moves down by the gauge height plus 6.
		int gaugeSpace = this.f_97732_.isLevelingPresent()
				? com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat.Client.gaugeHeight() + 6 : 0;
		// 24 px is one short button plus its 8 px gap, reserved so the rumor button sits below the
		// notoriety button; without leveling, each button below fusion is 34 px (26 + 8) under the
		// previous.
		int notorietySpace = this.f_97732_.isLevelingPresent() ? 24 : 0;
		this.btnFusionX = btnX;
		this.btnFusionY = this.f_97736_ + TITLEBAR_H + 10 + gaugeSpace;
		this.btnRankingX = btnX;
		this.btnRankingY = this.btnFusionY + BTN_H_TALL + 8;
		this.btnNotorietyX = btnX;
		// -1 means there is no notoriety button; both the click handler and render check for a
		// non-negative value before using it.
		this.btnNotorietyY = this.f_97732_.isLevelingPresent() ? this.btnRankingY + BTN_H_TALL + 8 : -1;
		this.btnRumorX = btnX;
		this.btnRumorY = this.btnRankingY + BTN_H_TALL + 8 + notorietySpace;
		this.btnCloseX = btnX;
		// The close button is pinned to the sidebar bottom, 8 px above the footer, independent of
		// the buttons above it.
		this.btnCloseY = this.f_97736_ + this.f_97727_ - FOOTER_H - BTN_H - 8;
		this.btnBackX = this.f_97735_ + CONTENT_X + CONTENT_W / 2 - BTN_W / 2;
		// Bouton retour : 12 px au-dessus du séparateur de footer.
		this.btnBackY = this.f_97736_ + this.f_97727_ - FOOTER_H - BTN_H - 12;
		// Navigation de page du classement, juste au-dessus du bouton retour
		// (partagée entre le rendu et les clics).
		this.rankingPageNavY = this.btnBackY - BTN_H - 4;
		// In fusion mode the back and fuse buttons share a row centred in the content: (285 - 2 *
		// 110 - 8) / 2 = 28 px in, with the fuse button 8 px right of back.
		this.fusionBackX = this.f_97735_ + CONTENT_X + (CONTENT_W - 2 * BTN_W - 8) / 2;
		this.btnFuseActionX = this.fusionBackX + BTN_W + 8;
		// Selections are cleared every time this layout runs, so a re-layout starts with nothing
		// picked.
		this.fusionA = NO_SELECTION;
		this.fusionB = NO_SELECTION;

		// Demande le snapshot des cartes stockées dès l'ouverture si
		// CalnotiaRPGLeveling est chargé.
		if (isLevelingLoaded()) {
			// Any failure from the compat call, including a missing class, is swallowed; stored
			// cards then appear only if a later poll gets a snapshot.
			try {
				com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat.requestCollectorCardSnapshot();
			} catch (Throwable ignored) {}
		}

		// Portrait : première entité vivante non joueur autour du PNJ,
		// restreinte à son UUID s'il est connu.
		net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
		// No client level means no portrait; the rest of the screen works without it.
		if (level != null) {
			net.minecraft.core.BlockPos pos = this.f_97732_.getNpcPos();
			java.util.UUID uuid = this.f_97732_.getNpcUuid();
			// Searches a 5 x 4 x 5 block volume around the NPC position: two blocks on each
			// horizontal side, one below and three above.
			net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
			pos.m_123341_() - 2, pos.m_123342_() - 1, pos.m_123343_() - 2,
			pos.m_123341_() + 3, pos.m_123342_() + 3, pos.m_123343_() + 3);
			// Players are always excluded; when the menu has a UUID only that entity matches,
			// otherwise the first non-player living entity returned is used.
			java.util.List<LivingEntity> found = level.m_6443_(LivingEntity.class, box,
			e -> !(e instanceof net.minecraft.world.entity.player.Player)
			&& (uuid == null || uuid.equals(e.m_20148_())));
			if (!found.isEmpty()) this.portraitEntity = found.get(0);
		}
	}

	// ---------------------------------------------------------------------
	// Événements : messages client, clavier, scroll
	// ---------------------------------------------------------------------

	// Message serveur (résultat de fusion) adressé à l'écran ouvert.
	public static void applyServerMessage(String key, boolean success, java.util.List<String> args) {
		// Static entry point: the reply is dropped unless this screen type is currently open, so a
		// result arriving after closing has no effect.
		if (net.minecraft.client.Minecraft.m_91087_().f_91080_ instanceof CollectorMasterScreen screen) {
			// Null key and args are normalised to empty values so messageHeight and
			// renderMessageAndBack can call isEmpty and toArray without checks.
			screen.messageKey = key == null ? "" : key;
			screen.messageArgs = args == null ? java.util.List.of() : args;
			screen.messageSuccess = success;
			// Tout message serveur clôt l'attente.
			screen.messagePending = false;
			// La liste se recalcule après fusion (la carte sacrifiée disparaît).
			if (screen.currentMode == Mode.FUSION) {
				// The selection is captured before the rebuild because refreshFusionEntries clears
				// candidates; keepFusionChoices then drops any handle no longer listed.
				int a = screen.fusionA, b = screen.fusionB;
				screen.refreshFusionEntries();
				screen.keepFusionChoices(a, b);
			}
		}
	}

	// Page de classement reçue du serveur.
	public static void applyRankingPage(int metric, String viewKey,
			java.util.List<String> viewKeys,
			java.util.List<com.calnotia.aylelrpgdrops.world.CollectorPetRankingData.RankingLine> lines,
			int page, int totalPages, int total) {
		// Every field is overwritten from the reply; total pages is floored at 1 so the page label
		// and the next-arrow test never see zero, and scrolling restarts at the top of the new
		// page.
		if (net.minecraft.client.Minecraft.m_91087_().f_91080_ instanceof CollectorMasterScreen screen) {
			screen.rankingMetric = metric;
			screen.rankingViewKey = viewKey;
			screen.rankingViewKeys = viewKeys;
			screen.rankingLines = lines;
			screen.rankingPage = page;
			screen.rankingTotalPages = Math.max(1, totalPages);
			screen.rankingTotal = total;
			screen.rankingScroll = 0;
			screen.rankingLoaded = true;
		}
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Key code 256 steps back to dialogue from any other mode and closes the screen only from
		// dialogue; returning true keeps the base handler from also acting on it.
		if (keyCode == 256) {
			if (currentMode != Mode.DIALOGUE) {
				backToDialogue();
			} else {
				this.m_7379_();
			}
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		// signum makes one wheel notch move exactly one line whatever the delta size; a positive
		// delta scrolls toward the top.
		if (currentMode == Mode.RANKING) {
			// Molette : une ligne par cran.
			rankingScroll -= (int) Math.signum(delta);
			clampRankingScroll();
			return true;
		}
		// Only the lower bound is applied here; the upper bound depends on rows visible and is
		// clamped on the next renderFusion.
		if (currentMode == Mode.FUSION) {
			// Borne haute recalculée au rendu (renderFusion).
			fusionScroll = Math.max(0, fusionScroll - (int) Math.signum(delta));
			return true;
		}
		return super.m_6050_(mx, my, delta);
	}

	// ---------------------------------------------------------------------
	// Clics
	// ---------------------------------------------------------------------

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Sidebar buttons are tested first, so they win over any content area under the same
		// point. Fusion and ranking act as toggles: a second click returns to dialogue.
		if (isOverTall(mx, my, btnFusionX, btnFusionY)) {
			if (currentMode == Mode.FUSION) {
				backToDialogue();
			} else {
				currentMode = Mode.FUSION;
				// Entering fusion rebuilds the list from the live inventory and the current stored
				// snapshot, with no selection and no leftover message.
				fusionScroll = 0;
				refreshFusionEntries();
				fusionA = NO_SELECTION;
				fusionB = NO_SELECTION;
				clearMessage();
			}
			return true;
		}
		if (isOverTall(mx, my, btnRankingX, btnRankingY)) {
			if (currentMode == Mode.RANKING) {
				backToDialogue();
			} else {
				currentMode = Mode.RANKING;
				// Ranking always opens on metric 0, the general view, first page; the list shows
				// as loading until applyRankingPage arrives.
				requestRanking(0, "general", 0);
			}
			return true;
		}
		// The button position is -1 without leveling, so this branch can only fire when the compat
		// page exists.
		if (btnNotorietyY >= 0 && isOver(mx, my, btnNotorietyX, btnNotorietyY)) {
			if (currentMode == Mode.NOTORIETY) {
				backToDialogue();
			} else {
				currentMode = Mode.NOTORIETY;
				com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat.Client.openPage();
			}
			return true;
		}
		if (isOver(mx, my, btnRumorX, btnRumorY)) {
			// Draws 1 to 8 and avoids repeating the current rumor by moving to the next one with
			// wrap-around; example: current 8 and draw 8 gives 8 % 8 + 1 = 1.
			int next = 1 + RANDOM.nextInt(RUMORS);
			if (next == rumor) next = next % RUMORS + 1;
			rumor = next;
			currentMode = Mode.RUMOR;
			return true;
		}
		if (isOver(mx, my, btnCloseX, btnCloseY)) {
			this.m_7379_();
			return true;
		}
		// The dialogue "next" button reuses the back button position and is clickable only while
		// pages remain; paging only moves forward.
		if (currentMode == Mode.DIALOGUE) {
			int pages = greetingParagraphs().size();
			if (greetingPage < pages - 1 && isOver(mx, my, btnBackX, btnBackY)) {
				greetingPage++;
				return true;
			}
		}
		// backX() gives the fusion row position in fusion mode, matching where
		// renderMessageAndBack drew the back button.
		if (currentMode != Mode.DIALOGUE && isOver(mx, my, backX(), btnBackY)) {
			backToDialogue();
			return true;
		}
		// Notoriety page clicks go to the compat; if it does not handle them they fall through to
		// the base handler.
		if (currentMode == Mode.NOTORIETY
				&& com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat.Client
				.clickPage(mx, my)) {
			return true;
		}
		if (currentMode == Mode.FUSION && clicFusion(mx, my)) {
			return true;
		}
		// While a ranking request is pending, tab, view and page clicks are ignored even though
		// the tabs are drawn.
		if (currentMode == Mode.RANKING && rankingLoaded && clicRanking(mx, my)) {
			return true;
		}
		return super.m_6375_(mx, my, button);
	}

	/**
	 * greetingPage is kept, so returning to dialogue resumes on the page last shown; the fusion
	 * list itself is only rebuilt on the next entry into fusion.
	 */
	private void backToDialogue() {
		currentMode = Mode.DIALOGUE;
		fusionA = NO_SELECTION;
		fusionB = NO_SELECTION;
		clearMessage();
	}

	/**
	 * messageSuccess is left as it was; it has no effect once messageKey is empty because no
	 * message is drawn.
	 */
	private void clearMessage() {
		messageKey = "";
		messageArgs = java.util.List.of();
		messagePending = false;
	}

	/**
	 * Returns true when it consumed the click: either the fuse button fired or a card row was hit;
	 * false lets m_6375_ fall through to the base handler.
	 */
	private boolean clicFusion(double mx, double my) {
		// Bouton ACTION : demande de fusion au serveur (résultat renvoyé via
		// applyServerMessage).
		if (btnFuseActionY >= 0 && canFuseSelected()
		&& isOver(mx, my, btnFuseActionX, btnFuseActionY)) {
			// For an inventory handle sourceIdOf gives an empty id and slotInSourceOf the
			// inventory index; for a stored handle they give the recorded source id and slot.
			com.calnotia.aylelrpgdrops.network.NetworkHandler.INSTANCE.sendToServer(
			new com.calnotia.aylelrpgdrops.network.PacketClientToServerCollectorFusionRequest(
					sourceIdOf(fusionA), slotInSourceOf(fusionA),
					sourceIdOf(fusionB), slotInSourceOf(fusionB)));
			// Selection and candidates are cleared at once so the fuse button disappears and
			// cannot resend until applyServerMessage rebuilds the list.
			fusionA = NO_SELECTION;
			fusionB = NO_SELECTION;
			fusionCandidates.clear();
			// Message d'attente jusqu'à la réponse du serveur.
			messageKey = K + "fusion.pending";
			messageArgs = java.util.List.of();
			messagePending = true;
			return true;
		}
		// Sélection des cartes.
		int cx = this.f_97735_ + CONTENT_X;
		// Replays renderFusion's row geometry: rows start at fusionListRenderY, are 16 px tall on
		// an 18 px step (BTN_H + 2), and only the fusionShownCount rows from fusionScroll count.
		int y = fusionListRenderY;
		int end = Math.min(fusionEntries.size(), fusionScroll + fusionShownCount);
		for (int i = fusionScroll; i < end; i++) {
			// fusionListW excludes the scrollbar gutter, so clicks on the scrollbar never select a
			// card.
			if (mx >= cx && mx <= cx + fusionListW && my >= y && my <= y + BTN_H) {
				onFusionCardClicked(fusionEntries.get(i));
				return true;
			}
			y += BTN_H + 2;
		}
		return false;
	}

	/**
	 * Clicking a selected card deselects it; otherwise the card fills A, then B, and with both
	 * full it replaces A and keeps B. Candidates are recomputed every time because they depend on
	 * A.
	 */
	private void onFusionCardClicked(int slot) {
		if (slot == fusionA) {
			fusionA = NO_SELECTION;
		} else if (slot == fusionB) {
			fusionB = NO_SELECTION;
		} else if (fusionA == NO_SELECTION) {
			fusionA = slot;
		} else if (fusionB == NO_SELECTION) {
			fusionB = slot;
		} else {
			fusionA = slot; // remplacement de la sélection 1
		}
		refreshFusionCandidates();
	}

	/**
	 * Rétablit (a, b) après un rafraîchissement de la liste : chaque handle
	 * déjà sélectionné est conservé s'il existe toujours dans la liste,
	 * relâché sinon, puis les candidats B sont recalculés pour la sélection A.
	 */
	private void keepFusionChoices(int a, int b) {
		// Each previous handle is kept only if it is still listed, so a sacrificed or moved card
		// drops out of the selection.
		fusionA = fusionEntries.contains(a) ? a : NO_SELECTION;
		fusionB = fusionEntries.contains(b) ? b : NO_SELECTION;
		refreshFusionCandidates();
	}

	/**
	 * Hit areas match renderRanking: three tabs (285 - 8) / 3 = 92 px wide with 4 px gaps;
	 * clicking the already active tab consumes the click without sending a request.
	 */
	private boolean clicRanking(double mx, double my) {
		int cx = this.f_97735_ + CONTENT_X;
		int cy = this.f_97736_ + TITLEBAR_H + 10;
		int bw = CONTENT_W;
		int metricW = (bw - 8) / 3;
		for (int i = 0; i < 3; i++) {
			int bx = cx + i * (metricW + 4);
			if (mx >= bx && mx <= bx + metricW && my >= cy && my <= cy + BTN_H) {
				if (i != rankingMetric) requestRanking(i, rankingViewKey, 0);
				return true;
			}
		}
		int viewY = cy + BTN_H + 4;
		// Vue : flèches sur les côtés du titre.
		if (rankingViewKeys.size() > 1) {
			// View arrows exist only when the server offered more than one view; each wraps around
			// through cycleRankingView.
			if (isOverArrow(mx, my, cx, viewY)) { cycleRankingView(-1); return true; }
			if (isOverArrow(mx, my, cx + bw - ARROW_W, viewY)) { cycleRankingView(1); return true; }
		}
		// Page : flèches sous la liste.
		if (rankingTotalPages > 1) {
			// A click on a disabled page arrow is not consumed and falls through, returning false.
			if (rankingPage > 0 && isOverArrow(mx, my, cx, rankingPageNavY)) {
				requestRanking(rankingMetric, rankingViewKey, rankingPage - 1);
				return true;
			}
			if (rankingPage < rankingTotalPages - 1
			&& isOverArrow(mx, my, cx + bw - ARROW_W, rankingPageNavY)) {
				requestRanking(rankingMetric, rankingViewKey, rankingPage + 1);
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------
	// Rendu
	// ---------------------------------------------------------------------

	@Override
	protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
		// Fond programmatique dessiné dans render().
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The superclass render is never called, so none of the base container screen is drawn
		// apart from what m_280072_ adds at the end.
		this.m_280273_(g);

		int x = this.f_97735_, y = this.f_97736_, w = this.f_97726_, h = this.f_97727_;
		// Outer fill, then a 1 px accent border on the edge and a 1 px dark border 2 px inside it.
		g.m_280509_(x, y, x + w, y + h, C_BG_OUTER);
		g.m_280509_(x, y, x + w, y + 1, C_BORDER_ACC);
		g.m_280509_(x, y + h - 1, x + w, y + h, C_BORDER_ACC);
		g.m_280509_(x, y, x + 1, y + h, C_BORDER_ACC);
		g.m_280509_(x + w - 1, y, x + w, y + h, C_BORDER_ACC);
		g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, C_BORDER_DARK);
		g.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, C_BORDER_DARK);
		g.m_280509_(x + 2, y + 2, x + 3, y + h - 2, C_BORDER_DARK);
		g.m_280509_(x + w - 3, y + 2, x + w - 2, y + h - 2, C_BORDER_DARK);

		// The title bar fills the 16 px under the top border, with a 1 px accent line under it.
		g.m_280509_(x + 1, y + 1, x + w - 1, y + TITLEBAR_H + 1, C_TITLEBAR);
		g.m_280509_(x + 1, y + TITLEBAR_H + 1, x + w - 1, y + TITLEBAR_H + 2, C_BORDER_ACC);
		// Nom du PNJ centré dans la barre de titre.
		String title = this.f_97732_.getNpcName();
		// The NPC name is centred on its measured width; a name wider than the panel would start
		// left of it.
		g.m_280056_(this.f_96547_, title, x + (w - this.f_96547_.m_92895_(title)) / 2, y + 5, C_TEXT_TITLE, false);

		// Portrait.
		int ppX1 = x + 1, ppY1 = y + TITLEBAR_H + 2;
		int ppX2 = x + PORTRAIT_W + 1, ppY2 = y + h - FOOTER_H - 1;
		g.m_280509_(ppX1, ppY1, ppX2, ppY2, C_PORTRAIT_BG);
		g.m_280509_(ppX2, ppY1, ppX2 + 1, ppY2, C_BORDER_ACC);
		if (portraitEntity != null) {
			// The portrait is centred in the 60 px column two thirds of the way down; the look
			// offsets are taken from a point 30 px above that centre so the entity turns toward
			// the cursor.
			int pcx = ppX1 + (PORTRAIT_W / 2), pcy = ppY1 + ((ppY2 - ppY1) * 2 / 3);
			InventoryScreen.m_274545_(
			g, pcx, pcy, 30, (float) pcx - mouseX, (float) (pcy - 30) - mouseY, portraitEntity);
		}

		// Sidebar.
		int sidebarX = x + w - SIDEBAR_W - 1;
		// The sidebar has a 1 px accent line on its left edge and spans the same band as the
		// portrait.
		g.m_280509_(sidebarX, y + TITLEBAR_H + 2, sidebarX + 1, y + h - FOOTER_H - 1, C_BORDER_ACC);
		g.m_280509_(sidebarX + 1, y + TITLEBAR_H + 2, x + w - 1, y + h - FOOTER_H - 1, C_SIDEBAR);

		// Content is drawn before the navigation buttons, so the sidebar buttons draw over any
		// content that overflows into them.
		renderContentArea(g, mouseX, mouseY, x, y);

		// Boutons de nav (Fusion / Classement sur deux lignes). Le bouton qui
		// confirme une fusion est dessiné dans le contenu, pas ici.
		if (this.f_97732_.isLevelingPresent()) {
			// The gauge takes the sidebar button width and sits above the fusion button in the
			// space that m_7856_ reserved.
			com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat.Client
					.renderGauge(g, this.f_96547_, btnFusionX, notorietyGaugeY, BTN_W);
		}
		// The last argument highlights the button of the active mode; close is never highlighted.
		renderTallBtn(g, mouseX, mouseY, btnFusionX, btnFusionY,
		t("btn.fusion_line1"), t("btn.fusion_line2"), currentMode == Mode.FUSION);
		renderTallBtn(g, mouseX, mouseY, btnRankingX, btnRankingY,
		t("btn.ranking_line1"), t("btn.ranking_line2"), currentMode == Mode.RANKING);
		if (btnNotorietyY >= 0) {
			renderBtn(g, mouseX, mouseY, btnNotorietyX, btnNotorietyY, t("btn.notoriety"), currentMode == Mode.NOTORIETY);
		}
		renderBtn(g, mouseX, mouseY, btnRumorX, btnRumorY, t("btn.rumors"), currentMode == Mode.RUMOR);
		renderBtn(g, mouseX, mouseY, btnCloseX, btnCloseY, t("btn.close"), false);

		// Footer.
		int footerY = y + h - FOOTER_H - 1;
		// The footer repeats the NPC name in gold, left-aligned 8 px in.
		g.m_280509_(x + 1, footerY, x + w - 1, footerY + 1, C_BORDER_ACC);
		g.m_280509_(x + 1, footerY + 1, x + w - 1, y + h - 1, C_FOOTER);
		g.m_280056_(this.f_96547_, this.f_97732_.getNpcName(),
		x + 8, footerY + 3, C_TEXT_GOLD, false);

		this.m_280072_(g, mouseX, mouseY);
	}

	// ---------------------------------------------------------------------
	// Contenu par mode
	// ---------------------------------------------------------------------

	private void renderContentArea(GuiGraphics g, int mouseX, int mouseY, int x, int y) {
		// Every mode draws from 10 px under the title bar; the notoriety page is given a height
		// ending 8 px above the back button.
		int cx = x + CONTENT_X;
		int cy = y + TITLEBAR_H + 10;
		int bw = CONTENT_W;

		switch (currentMode) {
			case DIALOGUE -> renderGreeting(g, mouseX, mouseY, cx, cy, bw);
			case RUMOR -> {
				renderWrappedText(g, t("dialog.rumors." + rumor), cx, cy, bw, C_TEXT_MAIN);
				renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
			}
			case FUSION -> renderFusion(g, mouseX, mouseY, cx, cy, bw);
			case RANKING -> renderRanking(g, mouseX, mouseY, cx, cy, bw);
			case NOTORIETY -> {
				com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat.Client
						.renderPage(g, this.f_96547_, cx, cy, bw, (btnBackY - 8) - cy, mouseX, mouseY);
				renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
			}
		}
	}

	/** Paragraphes de la réplique courante, paginés par "\n" (lignes vides
	 *  ignorées ; le texte entier si aucun paragraphe). */
	private java.util.List<String> greetingParagraphs() {
		// Splits on newlines and drops blank parts; example: "A\n\n B " gives ["A", "B"]. If every
		// part is blank the whole text is returned as a single page, so the list is never empty.
		String full = t(greetingKey);
		java.util.List<String> ps = new java.util.ArrayList<>();
		for (String part : full.split("\n")) {
			if (!part.isBlank()) ps.add(part.trim());
		}
		return ps.isEmpty() ? java.util.List.of(full) : ps;
	}

	private void renderGreeting(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
		java.util.List<String> ps = greetingParagraphs();
		// greetingPage is clamped in case the paragraph count went down, such as after a language
		// change, so get() cannot go out of range.
		int page = Math.max(0, Math.min(greetingPage, ps.size() - 1));
		renderWrappedText(g, ps.get(page), cx, cy, bw, C_TEXT_MAIN);
		if (ps.size() > 1) {
			String counter = (page + 1) + " / " + ps.size();
			// The counter is right-aligned in the back-button row; with a single paragraph neither
			// the counter nor the next button is drawn.
			g.m_280056_(this.f_96547_, counter, cx + bw - this.f_96547_.m_92895_(counter),
			btnBackY + 4, C_TEXT_MUTED, false);
			if (page < ps.size() - 1) {
				renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.next"), false);
			}
		}
	}

	// Largeur de la liste fusion (partagée avec les clics) ; en mode fusion
	// le bouton retour passe dans la rangée ACTION/RETOUR.
	private int fusionListW = 0;
	/**
	 * The fusion back button x is computed in m_7856_, and fusionListW is set each fusion frame
	 * for the click handler.
	 */
	private int fusionBackX = 0;

	/** X du bouton BACK : rangée fusion en mode fusion, défaut sinon. */
	private int backX() {
		return currentMode == Mode.FUSION ? fusionBackX : btnBackX;
	}

	/**
	 * A pair is fusable when both handles are set, they differ, and B is among the candidates for
	 * A (same item, same tier).
	 */
	private boolean canFuseSelected() {
		return fusionA != NO_SELECTION && fusionB != NO_SELECTION
		&& fusionB != fusionA && fusionCandidates.contains(fusionB);
	}

	/**
	 * Fusion par sélection de deux cartes : A est la carte principale, B la
	 * carte sacrifiée. Le bouton ACTION ne s'active que si A et B sont
	 * compatibles ; le résultat revient en message inline via la réponse
	 * du serveur.
	 */
	private void renderFusion(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
		// The fuse button is marked hidden at the start of each frame and re-enabled only at the
		// end if the pair is still valid, so a stale button can never be clicked.
		int y = renderWrappedText(g, t("dialog.fusion"), cx, cy, bw, C_TEXT_MAIN) + 6;
		btnFuseActionY = -1;

		// Deux slots : un label fixe + la sélection.
		boolean hasA = fusionA != NO_SELECTION;
		boolean hasB = fusionB != NO_SELECTION;
		String la = t("fusion.slot_1") + " ";
		g.m_280056_(this.f_96547_, la, cx, y, C_TEXT_MAIN, false);
		// The selected card label is cut to the width left after the slot label; an empty slot
		// shows the click prompt in the muted colour.
		g.m_280056_(this.f_96547_,
		this.f_96547_.m_92834_(hasA ? cardLabel(fusionA) : t("fusion.click"), bw - this.f_96547_.m_92895_(la)),
		cx + this.f_96547_.m_92895_(la), y, hasA ? C_GREEN : C_TEXT_MUTED, false);
		y += LINE_H + 1;
		String lb = t("fusion.slot_2") + " ";
		g.m_280056_(this.f_96547_, lb, cx, y, C_TEXT_MAIN, false);
		g.m_280056_(this.f_96547_,
		this.f_96547_.m_92834_(hasB ? cardLabel(fusionB) : t("fusion.click"), bw - this.f_96547_.m_92895_(lb)),
		cx + this.f_96547_.m_92895_(lb), y, hasB ? C_GREEN : C_TEXT_MUTED, false);
		y += LINE_H + 1;
		g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
		y += 6;

		if (fusionEntries.isEmpty()) {
			renderWrappedText(g, t("fusion.none"), cx, y, bw, C_TEXT_MUTED);
			renderMessageAndBack(g, mouseX, mouseY, cx, bw);
			return;
		}

		// Avec deux cartes choisies : risque d'échec et gain si la paire est
		// valide, message de refus sinon.
		if (hasA && hasB) {
			// Risk and gain are only shown for a valid pair whose A is a collector pet; a negative
			// failure chance from the menu hides the risk line but the gain line is still drawn.
			ItemStack stack = inventoryCard(fusionA);
			if (canFuseSelected() && stack.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem item) {
				double fail = this.f_97732_
				.getFusionFailureChance(item.getRarity().name(), item.getTier(stack));
				if (fail >= 0) {
					// Example: a chance of 0.237 rounds to 24, which falls in the 20 to 49 band
					// and is drawn in the gold value colour; below 20 is green, 50 and up red.
					int pct = (int) Math.round(fail * 100);
					String risk = Component.m_237110_("gui.aylelrpgdrops.collector_master.fusion.risk",
							pct + "").getString();
					int riskColor = pct < 20 ? C_GREEN : pct < 50 ? C_GOLD_VAL : C_RED;
					g.m_280056_(this.f_96547_, risk, cx + (bw - this.f_96547_.m_92895_(risk)) / 2, y, riskColor, false);
				}
				y += LINE_H;
				// Aperçu de ce qu'apporte le tier suivant.
				String gain = this.f_96547_.m_92834_(tierGainLine(item, stack), bw);
				g.m_280056_(this.f_96547_, gain, cx + (bw - this.f_96547_.m_92895_(gain)) / 2, y, C_TEXT_MUTED, false);
				y += LINE_H + 4;
			} else {
				// Refus immédiat : même message que le rejet serveur.
				String refused = this.f_96547_.m_92834_(Component.m_237115_("message.aylelrpgdrops.collector_master.fusion.invalid").getString(), bw);
				g.m_280056_(this.f_96547_, refused, cx + (bw - this.f_96547_.m_92895_(refused)) / 2, y, C_RED, false);
				// The refused branch advances 20 px, against 26 px (two lines plus 4) in the valid
				// branch, so the list starts a little higher.
				y += 20;
			}
		}

		// Liste des cartes fusionnables, avec défilement.
		fusionListRenderY = y;
		// Rows step 18 px. The list keeps at least 20 px above the back button, more when a
		// message wraps: a two-line message reserves 22 + 6 = 28 px. At least one row is shown
		// even without room.
		int rowH = 18;
		int reserved = Math.max(20, messageHeight(bw) + 6);
		int maxVisible = Math.max(1, (btnBackY - reserved - y) / rowH);
		int total = fusionEntries.size();
		// Example: 10 entries and 4 visible keep the scroll within 0 to 6, and fusionShownCount is
		// min(4, 10 - scroll).
		fusionScroll = Math.max(0, Math.min(fusionScroll, Math.max(0, total - maxVisible)));
		fusionShownCount = Math.min(maxVisible, total - fusionScroll);

		int sbw = 6;
		int rowW = bw - sbw - 4;
		fusionListW = rowW;
		int rowY = y;
		for (int i = fusionScroll; i < fusionScroll + fusionShownCount; i++) {
			int slot = fusionEntries.get(i);
			ItemStack s = inventoryCard(slot);
			boolean isA = slot == fusionA;
			boolean isB = slot == fusionB;
			boolean hov = mouseX >= cx && mouseX <= cx + rowW && mouseY >= rowY && mouseY <= rowY + BTN_H;
			int bg = (isA || isB) ? C_BTN_ACTIVE : hov ? C_BTN_HOVER : C_BTN_BG;
			g.m_280509_(cx, rowY, cx + rowW, rowY + BTN_H, bg);
			g.m_280509_(cx, rowY, cx + rowW, rowY + 1, C_BTN_BORDER);
			g.m_280509_(cx, rowY + BTN_H - 1, cx + rowW, rowY + BTN_H, C_BTN_BORDER);
			// Selected cards get a diamond prefix; others get two spaces so names line up.
			String label = (isA || isB) ? "\u2666 " + cardLabel(slot) : "  " + cardLabel(slot);
			int color = rarityColor(s);
			// Candidates for A whose pet inventory is not empty get the full mark and are drawn
			// red, but they stay selectable.
			if (hasA && slot != fusionA && fusionCandidates.contains(slot)
			&& com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem.hasPetInventoryItems(s)) {
				label += "  " + t("fusion.full_mark");
				color = C_RED;
			}
			g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, rowW - 8), cx + 4, rowY + 4, color, false);
			rowY += rowH;
		}

		if (total > maxVisible) {
			// Track height is visible rows * 18 - 2; the thumb is proportional with a 14 px
			// minimum. Example: 10 entries, 4 visible, 70 px track gives a 28 px thumb at offset
			// 42 * 3 / 6 = 21 when scroll is 3.
			int tx = cx + bw - sbw, th = maxVisible * rowH - 2;
			g.m_280509_(tx, y, tx + sbw, y + th, C_BTN_BG);
			g.m_280509_(tx, y, tx + 1, y + th, C_BTN_BORDER);
			int thumbH = Math.max(14, th * maxVisible / total);
			int maxOff = total - maxVisible;
			int thumbY = y + (maxOff > 0 ? (th - thumbH) * fusionScroll / maxOff : 0);
			g.m_280509_(tx + 1, thumbY, tx + sbw - 1, thumbY + thumbH, C_BTN_BORDER);
		}

		renderMessageAndBack(g, mouseX, mouseY, cx, bw);
		// Seul bouton ACTION en fusion : présent uniquement si A et B sont
		// compatibles (canFuseSelected).
		if (canFuseSelected()) {
			// The fuse button shares the back-button row; its y here is what clicFusion tests on
			// the next click.
			btnFuseActionY = btnBackY;
			renderBtn(g, mouseX, mouseY, btnFuseActionX, btnFuseActionY, t("btn.fuse"), false);
		}
	}

	/** Ligne décrivant ce qu'apporte le tier suivant de la carte. */
	private String tierGainLine(com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem item, ItemStack stack) {
		// Builds the preview for tier + 1: the max level of that tier, then a new row line with
		// the column count while the next tier is within the inventory rows, else the ranking
		// line, plus the sort line when the next tier equals the sort unlock tier, joined with " ·
		// ".
		int next = item.getTier(stack) + 1;
		java.util.List<String> parts = new java.util.ArrayList<>();
		parts.add(Component.m_237110_("gui.aylelrpgdrops.collector_master.fusion.gain.max_level",
			String.valueOf(com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem.maxLevelForTier(next,
				com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem.getDisplayLevelsPerTier()))).getString());
		parts.add(next <= this.f_97732_.getInventoryRows()
			? Component.m_237110_("gui.aylelrpgdrops.collector_master.fusion.gain.row",
				String.valueOf(this.f_97732_.getInventoryColumns())).getString()
			: t("fusion.gain.ranking"));
		if (next == this.f_97732_.getSortUnlockTier()) {
			parts.add(t("fusion.gain.sort"));
		}
		return Component.m_237110_("gui.aylelrpgdrops.collector_master.fusion.gain.title", String.valueOf(next)).getString()
			+ " " + String.join(" · ", parts);
	}

	/**
	 * Uses the rarity's formatting colour with a full alpha byte added; a formatting with no
	 * colour, or a stack that is not a collector pet, falls back to the main text colour.
	 */
	private static int rarityColor(ItemStack stack) {
		int fallback = C_TEXT_MAIN;
		if (stack.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem item) {
			Integer rgb = item.getRarity().getColor().m_126665_();
			if (rgb != null) return 0xFF000000 | rgb;
		}
		return fallback;
	}

	/** Hauteur en pixels du bloc message au-dessus du bouton retour, 0 s'il
	 *  n'y en a pas (aligné sur le rendu de renderMessageAndBack). */
	private int messageHeight(int bw) {
		// Must wrap the same text at the same width as renderMessageAndBack, or the space reserved
		// for the list would differ from where the message is drawn.
		if (messageKey.isEmpty()) return 0;
		String text = Component.m_237110_(messageKey, messageArgs.toArray()).getString();
		return countWrappedLines(text, bw) * LINE_H;
	}

	/** Message de fusion (attente, succès ou échec) juste au-dessus du
	 *  bouton retour, puis le bouton retour. */
	private void renderMessageAndBack(GuiGraphics g, int mouseX, int mouseY, int cx, int bw) {
		if (!messageKey.isEmpty()) {
			String text = Component.m_237110_(messageKey, messageArgs.toArray()).getString();
			int lines = countWrappedLines(text, bw);
			int color = messagePending ? C_TEXT_MUTED : messageSuccess ? C_GREEN : C_RED;
			// The message is placed so its last line ends 4 px above the back button, growing
			// upward as it wraps.
			renderWrappedText(g, text, cx, btnBackY - 4 - lines * LINE_H, bw, color);
		}
		renderBtn(g, mouseX, mouseY, backX(), btnBackY, t("btn.back"), false);
	}

	/** Libellé d'une carte : nom du pet s'il diffère de l'espèce, espèce,
	 *  tier, niveau, puis la source pour une carte stockée. Libellé de
	 *  secours ("…" carte stockée / "?" sinon) si le handle ne désigne plus
	 *  de carte. */
	private String cardLabel(int slot) {
		// A handle that no longer resolves to a collector pet gets a fallback label: "…" for a
		// stored handle and "?" for an inventory slot.
		ItemStack stack = inventoryCard(slot);
		if (!(stack.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem item)) return slot >= STORED_HANDLE_BASE ? "…" : "?";
		com.calnotia.aylelrpgdrops.utility.PlayerItemSources.StoredCard stored = storedCardOf(slot);
		String source = stored == null ? "" : " — " + stored.label().getString();
		String species = Component.m_237115_(stack.m_41720_().m_5524_()).getString();
		String name = item.readPetNameForDisplay(stack);
		String tier = String.valueOf(item.getTier(stack));
		String nv = String.valueOf(item.getPetLevel(stack));
		// When the display name equals the species name the shorter format is used; a stored card
		// also gets its source label appended after a dash.
		return (name.equals(species)
		? Component.m_237110_("gui.aylelrpgdrops.collector_master.fusion.card", species, tier, nv).getString()
		: Component.m_237110_("gui.aylelrpgdrops.collector_master.fusion.card_named", name, species, tier, nv).getString()) + source;
	}

	/** Stack de l'entrée fusion : slot d'inventaire joueur, ou carte stockée
	 *  désignée par un handle. */
	private ItemStack inventoryCard(int slot) {
		// Returns an empty stack with no client or player, for a negative handle (NO_SELECTION
		// included), for a slot past the main inventory, or for a slot that no longer holds a
		// collector pet, so callers only need one instanceof test.
		if (f_96541_ == null || f_96541_.f_91074_ == null || slot < 0) return ItemStack.f_41583_;
		if (slot >= STORED_HANDLE_BASE) {
			var stored = storedCardOf(slot);
			return stored == null ? ItemStack.f_41583_ : stored.stack();
		}
		net.minecraft.core.NonNullList<ItemStack> inv = f_96541_.f_91074_.m_150109_().f_35974_;
		if (slot >= inv.size()) return ItemStack.f_41583_;
		ItemStack live = inv.get(slot);
		return live.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem ? live : ItemStack.f_41583_;
	}

	/** Cartes fusionnables possédées par le joueur : inventaire principal,
	 *  puis cartes stockées reçues d'CalnotiaRPGLeveling (handles). */
	private void refreshFusionEntries() {
		// Candidates are cleared as well, so every caller must either reset the selection or call
		// keepFusionChoices to rebuild them.
		fusionEntries.clear();
		fusionCandidates.clear();
		if (f_96541_ == null || f_96541_.f_91074_ == null) return;
		net.minecraft.core.NonNullList<ItemStack> inv = f_96541_.f_91074_.m_150109_().f_35974_;
		for (int i = 0; i < inv.size(); i++) {
			if (inv.get(i).m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem)
				fusionEntries.add(i);
		}
		// Inventory slots come first, then one stable handle per stored card; the sort below then
		// mixes both kinds by name.
		for (var card : storedCards) fusionEntries.add(storedHandle(card.sourceId(), card.slot()));
		// Tri par nom d'item, puis tier croissant, puis handle.
		fusionEntries.sort(java.util.Comparator
				.comparing((Integer slot) -> inventoryCard(slot).m_41720_().m_41466_().getString(), NAME_ORDER)
				.thenComparingInt(slot -> {
					ItemStack card = inventoryCard(slot);
					return card.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem p
							? p.getTier(card) : 0;
				})
				.thenComparingInt(slot -> slot));
	}

	/** Tri selon la locale, insensible aux accents et à la casse. */
	private static final java.text.Collator NAME_ORDER;
	static {
		// PRIMARY strength makes names differing only by accent or case compare equal, so such
		// cards are then ordered by tier and finally by handle, which keeps the order stable.
		java.text.Collator c = java.text.Collator.getInstance();
		c.setStrength(java.text.Collator.PRIMARY);
		NAME_ORDER = c;
	}

	// ---------------------------------------------------------------------
	// Cartes stockées exposées par CalnotiaRPGLeveling (handles côté client).
	// ---------------------------------------------------------------------

	private static boolean isLevelingLoaded() {
		// The compat is only touched when this mod id is loaded, which keeps its classes from
		// being reached otherwise.
		return net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling");
	}

	/** Handle stable (au-dessus de l'inventaire) d'une carte stockée,
	 *  attribué à la première vue et conservé tant que l'écran vit. */
	private int storedHandle(String sourceId, int slot) {
		// Example: the first card seen, key "x#3", gets index 0 and handle 100000; the next new
		// key gets 100001; seeing "x#3" again returns 100000.
		String key = sourceId + "#" + slot;
		Integer index = storedHandleByKey.get(key);
		if (index == null) {
			index = storedHandleSourceIds.size();
			storedHandleSourceIds.add(sourceId);
			storedHandleSlots.add(slot);
			storedHandleByKey.put(key, index);
		}
		return STORED_HANDLE_BASE + index;
	}

	private boolean isStoredHandle(int slot) {
		// Both bounds are checked, so a value at or above the base that was never issued is not a
		// stored handle; sourceIdOf then gives an empty id and slotInSourceOf the raw value.
		return slot >= STORED_HANDLE_BASE && slot - STORED_HANDLE_BASE < storedHandleSourceIds.size();
	}

	private String sourceIdOf(int slot) {
		return isStoredHandle(slot) ? storedHandleSourceIds.get(slot - STORED_HANDLE_BASE) : "";
	}

	private int slotInSourceOf(int slot) {
		return isStoredHandle(slot) ? storedHandleSlots.get(slot - STORED_HANDLE_BASE) : slot;
	}

	private com.calnotia.aylelrpgdrops.utility.PlayerItemSources.StoredCard storedCardOf(int slot) {
		if (!isStoredHandle(slot)) return null;
		int index = slot - STORED_HANDLE_BASE;
		return storedCardByKey.get(storedHandleSourceIds.get(index) + "#" + storedHandleSlots.get(index));
	}

	/**
	 * Relevé léger : ne relit les cartes stockées qu'au changement de
	 * révision du snapshot.
	 */
	private void pollStoredCards() {
		// Runs every tick but only reads the card list when the revision changed; any failure from
		// the compat leaves the previous cards in place.
		if (!isLevelingLoaded()) return;
		java.util.List<com.calnotia.aylelrpgdrops.utility.PlayerItemSources.StoredCard> fresh;
		int revision;
		try {
			revision = com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat.collectorCardSnapshotRevision();
			if (revision == storedSnapshotRevision) return;
			fresh = com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat.storedCollectorCards();
		} catch (Throwable ignored) {
			return; // compat absente ou trop ancienne : cartes stockées ignorées
		}
		// The revision is stored only after a successful read, so a failed read is retried on the
		// next tick.
		storedSnapshotRevision = revision;
		storedCards.clear();
		storedCardByKey.clear();
		for (var card : fresh) {
			storedCards.add(card);
			storedCardByKey.put(card.sourceId() + "#" + card.slot(), card);
		}
		// La liste a changé : la recalculer en gardant la sélection encore présente.
		if (currentMode == Mode.FUSION) {
			// The list is only rebuilt in fusion mode; other modes rebuild it when fusion is next
			// entered.
			int a = fusionA, b = fusionB;
			refreshFusionEntries();
			keepFusionChoices(a, b);
		}
	}

	@Override
	public void m_181908_() {
		// Polling after the base tick keeps the fusion list in step with snapshot changes while
		// the screen is open.
		super.m_181908_();
		pollStoredCards();
	}

	/**
	 * Candidats B pour la sélection A : cartes du même item (espèce) et du
	 * même tier. La rareté n'intervient que dans le taux d'échec.
	 */
	private void refreshFusionCandidates() {
		// Candidates are cards of the same Item instance and tier as A, excluding A itself; rarity
		// is not compared. With no valid A the list stays empty, so canFuseSelected is false.
		fusionCandidates.clear();
		ItemStack stack = inventoryCard(fusionA);
		if (!(stack.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem item)) return;
		// Tier is read from A's stack with A's item, and the same item reads each candidate since
		// only same-item cards can match.
		int tier = item.getTier(stack);
		for (int slot : fusionEntries) {
			if (slot == fusionA) continue;
			ItemStack cand = inventoryCard(slot);
			if (cand.m_41720_() == stack.m_41720_()
			&& item.getTier(cand) == tier) {
				fusionCandidates.add(slot);
			}
		}
	}

	private void requestRanking(int metric, String viewKey, int page) {
		// The metric is set at once so the new tab highlights while waiting; view key and page are
		// only updated from the reply.
		rankingLoaded = false;
		rankingScroll = 0;
		rankingMetric = metric;
		com.calnotia.aylelrpgdrops.network.NetworkHandler.INSTANCE.sendToServer(
		new com.calnotia.aylelrpgdrops.network.PacketClientToServerCollectorRankingRequest(metric, viewKey, page));
	}

	private void cycleRankingView(int direction) {
		int size = rankingViewKeys.size();
		if (size <= 1) return;
		// An unknown current view is treated as index 0. Example: 3 views at index 0 going left
		// gives (0 - 1 + 3) % 3 = 2, the last view.
		int idx = Math.max(0, rankingViewKeys.indexOf(rankingViewKey));
		String next = rankingViewKeys.get((idx + direction + size) % size);
		requestRanking(rankingMetric, next, 0);
	}

	private void clampRankingScroll() {
		// Keeps the scroll between 0 and lines minus visible rows, and at 0 when everything fits.
		int maxScroll = Math.max(0, rankingLines.size() - rankingMaxVisible);
		rankingScroll = Math.max(0, Math.min(rankingScroll, maxScroll));
	}

	private String viewTitle(String viewKey) {
		if ("general".equals(viewKey)) return t("ranking.general");
		return speciesName(viewKey);
	}

	/** Nom d'affichage d'une espèce, depuis son identifiant d'item. */
	private static String speciesName(String speciesId) {
		// An id that cannot be parsed, or that resolves to no item here, is shown as the raw id
		// string.
		net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(speciesId);
		net.minecraft.world.item.Item item = rl == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
		return item == null ? speciesId : Component.m_237115_(item.m_5524_()).getString();
	}

	private void renderRanking(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
		// Onglets de métrique.
		String[] metricLabels = {t("ranking.metric_level"), t("ranking.metric_collected"), t("ranking.metric_tier")};
		// The three tabs use the same geometry that clicRanking tests, so both must change
		// together.
		int metricW = (bw - 8) / 3;
		for (int i = 0; i < 3; i++) {
			int bx = cx + i * (metricW + 4);
			boolean hov = mouseX >= bx && mouseX <= bx + metricW && mouseY >= cy && mouseY <= cy + BTN_H;
			int bg = i == rankingMetric ? C_BTN_ACTIVE : hov ? C_BTN_HOVER : C_BTN_BG;
			g.m_280509_(bx, cy, bx + metricW, cy + BTN_H, bg);
			g.m_280509_(bx, cy, bx + metricW, cy + 1, C_BTN_BORDER);
			g.m_280509_(bx, cy + BTN_H - 1, bx + metricW, cy + BTN_H, C_BTN_BORDER);
			g.m_280509_(bx, cy, bx + 1, cy + BTN_H, C_BTN_BORDER);
			g.m_280509_(bx + metricW - 1, cy, bx + metricW, cy + BTN_H, C_BTN_BORDER);
			String label = this.f_96547_.m_92834_(metricLabels[i], metricW - 4);
			g.m_280056_(this.f_96547_, label, bx + (metricW - this.f_96547_.m_92895_(label)) / 2, cy + 4, C_TEXT_MAIN, false);
		}

		int viewY = cy + BTN_H + 4;
		// While loading only the tabs, a loading line and the back button are drawn; page
		// navigation is hidden.
		if (!rankingLoaded) {
			g.m_280056_(this.f_96547_, t("ranking.loading"), cx, viewY + 14, C_TEXT_MUTED, false);
			renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
			return;
		}

		// Vue : flèches sur les côtés du titre centré.
		if (rankingViewKeys.size() > 1) {
			renderArrow(g, mouseX, mouseY, cx, viewY, "<", true);
			renderArrow(g, mouseX, mouseY, cx + bw - ARROW_W, viewY, ">", true);
		}
		String title = viewTitle(rankingViewKey);
		g.m_280056_(this.f_96547_, title, cx + (bw - this.f_96547_.m_92895_(title)) / 2, viewY + 4, C_TEXT_TITLE, false);

		// Entête colonnes : pet, maître, valeur de la métrique.
		int sepY = viewY + BTN_H + 3;
		g.m_280509_(cx, sepY, cx + bw, sepY + 1, C_SEP);
		// The general view adds the species after a custom pet name, since it mixes species.
		boolean wide = "general".equals(rankingViewKey);
		int headY = sepY + 4;
		// Colonne valeur au moins aussi large que "999 999 999".
		String valueHeader = t(rankingMetric == 0 ? "ranking.col_level"
			: rankingMetric == 1 ? "ranking.col_collected" : "ranking.col_tier");
		String masterHeader = t("ranking.col_master");
		// The value column is at least as wide as the "999 999 999" sample and the master column
		// at least 30% of the width, 285 * 3 / 10 = 85 px.
		int valW = Math.max(this.f_96547_.m_92895_(valueHeader), this.f_96547_.m_92895_("999 999 999"));
		int masterW = Math.max(this.f_96547_.m_92895_(masterHeader), bw * 3 / 10);
		g.m_280056_(this.f_96547_, t("ranking.col_pet"), cx + 18, headY, C_TEXT_MUTED, false);
		g.m_280056_(this.f_96547_, masterHeader, cx + bw - valW - 8 - masterW, headY, C_TEXT_MUTED, false);
		g.m_280056_(this.f_96547_, valueHeader, cx + bw - this.f_96547_.m_92895_(valueHeader) - 2, headY, C_TEXT_MUTED, false);
		int listY = headY + LINE_H;
		g.m_280509_(cx, listY - 2, cx + bw, listY - 1, C_SEP);

		// Autant de lignes que la zone le permet (sinon, défilement).
		int availableH = rankingPageNavY - 14 - listY;
		// Rows step 17 px (BTN_H + 1) in the height between the list top and 14 px above page
		// navigation; the scroll is re-clamped since the visible count may have changed.
		rankingMaxVisible = Math.max(1, availableH / (BTN_H + 1));
		clampRankingScroll();

		if (rankingLines.isEmpty()) {
			renderWrappedText(g, t("ranking.empty"), cx, listY + 8, bw, C_TEXT_MUTED);
		} else {
			// Réserve une gouttière pour la scrollbar quand la liste dépasse.
			boolean scroll = rankingLines.size() > rankingMaxVisible;
			// A 10 px gutter is reserved only when the list needs the scrollbar.
			int rowW = scroll ? bw - 10 : bw;
			// The rank column is sized from the last line's rank text plus a space.
			int rankMax = rankingLines.get(rankingLines.size() - 1).rank();
			int rankW = this.f_96547_.m_92895_("#" + rankMax + " ");
			// The master column sits right of centre, and the pet label is cut to the space
			// between the rank column and the master column minus 4 px.
			int masterX = cx + rowW - valW - 8 - masterW;
			int rowY = listY;
			int end = Math.min(rankingScroll + rankingMaxVisible, rankingLines.size());
			for (int i = rankingScroll; i < end; i++) {
				var line = rankingLines.get(i);
				// Fond alterné une ligne sur deux.
				g.m_280509_(cx, rowY, cx + rowW, rowY + BTN_H, (i % 2 == 0) ? 0x11000000 : 0x00000000);
				g.m_280056_(this.f_96547_, "#" + line.rank(), cx + 2, rowY + 4, C_TEXT_MUTED, false);
				// Pet : nom du pet, suivi de l'espèce en vue générale si le pet
				// a un nom personnalisé.
				String species = speciesName(line.speciesId());
				// An empty pet name falls back to the species name, and an empty master name to a
				// dash.
				String name = line.name().isEmpty() ? species : line.name();
				String petLabel = wide && !name.equals(species) ? name + " \u2022 " + species : name;
				g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(petLabel, masterX - (cx + rankW) - 4), cx + rankW, rowY + 4, C_TEXT_MAIN, false);
				// Maître, puis valeur alignée à droite.
				String master = line.masterName().isEmpty() ? "—" : line.masterName();
				g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(master, masterW), masterX, rowY + 4, C_TEXT_MUTED, false);
				// The tier metric is shown with a leading "+"; the other metrics use the grouped
				// number format.
				String valueText = rankingMetric == 2 ? "+" + line.value()
					: com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem.formatGrouped(line.value());
				g.m_280056_(this.f_96547_, valueText, cx + rowW - this.f_96547_.m_92895_(valueText) - 2, rowY + 4, C_GOLD_VAL, false);
				rowY += BTN_H + 1;
			}

			if (scroll) {
				int sbx = cx + bw - 6, sbTop = listY, sbH = rankingMaxVisible * (BTN_H + 1);
				g.m_280509_(sbx, sbTop, sbx + 6, sbTop + sbH, C_BTN_BG);
				g.m_280509_(sbx, sbTop, sbx + 1, sbTop + sbH, C_BTN_BORDER);
				// Same thumb maths as the fusion list: proportional height with a 14 px minimum,
				// offset in proportion to scroll over the maximum offset.
				int thumbH = Math.max(14, sbH * rankingMaxVisible / rankingLines.size());
				int maxOff = rankingLines.size() - rankingMaxVisible;
				int thumbY = sbTop + (maxOff > 0 ? (sbH - thumbH) * rankingScroll / maxOff : 0);
				g.m_280509_(sbx + 1, thumbY, sbx + 5, thumbY + thumbH, C_BTN_BORDER);
			}
		}

		// Page : flèches + compteur.
		if (rankingTotalPages > 1) {
			renderArrow(g, mouseX, mouseY, cx, rankingPageNavY, "<", rankingPage > 0);
			renderArrow(g, mouseX, mouseY, cx + bw - ARROW_W, rankingPageNavY, ">", rankingPage < rankingTotalPages - 1);
		}
		// The page and total labels are always drawn, even with one page; only the arrows depend
		// on there being more than one.
		String pageLabel = Component.m_237110_("gui.aylelrpgdrops.collector_master.ranking.page",
		(rankingPage + 1) + "", rankingTotalPages + "").getString();
		g.m_280056_(this.f_96547_, pageLabel, cx + (bw - this.f_96547_.m_92895_(pageLabel)) / 2,
		rankingPageNavY + 4, C_TEXT_MAIN, false);
		String totalLabel = Component.m_237110_("gui.aylelrpgdrops.collector_master.ranking.total",
		rankingTotal + "").getString();
		g.m_280056_(this.f_96547_, totalLabel, cx + (bw - this.f_96547_.m_92895_(totalLabel)) / 2,
		rankingPageNavY - LINE_H, C_TEXT_MUTED, false);
		renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
	}

	// ---------------------------------------------------------------------
	// Helpers graphiques
	// ---------------------------------------------------------------------

	/**
	 * Découpe en mots en rattachant la ponctuation isolée (!?:;%») au mot
	 * précédent, pour qu'elle ne se retrouve jamais seule en début de ligne.
	 */
	private static java.util.List<String> wrapWords(String text) {
		java.util.List<String> words = new java.util.ArrayList<>();
		// Splits on single spaces, so runs of spaces leave empty words. A token made only of the
		// listed punctuation joins the previous word with its space, so "Bonjour !" wraps as one
		// unit.
		for (String word : text.split(" ")) {
			if (!words.isEmpty() && !word.isEmpty()
			&& word.matches("[!?:;%»]+")) {
				words.set(words.size() - 1, words.get(words.size() - 1) + " " + word);
				continue;
			}
			words.add(word);
		}
		return words;
	}

	/** Affiche le texte coupé à la largeur donnée ; retourne le y suivant. */
	private int renderWrappedText(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
		// Greedy wrap: a word that does not fit starts a new line, but a single word wider than
		// the limit is still drawn whole. Returns the y under the last line; empty text draws
		// nothing and returns y unchanged.
		java.util.List<String> words = wrapWords(text);
		StringBuilder line = new StringBuilder();
		int currentY = y;
		for (String word : words) {
			String test = line.isEmpty() ? word : line + " " + word;
			if (this.f_96547_.m_92895_(test) > maxWidth && !line.isEmpty()) {
				g.m_280056_(this.f_96547_, line.toString(), x, currentY, color, false);
				currentY += LINE_H;
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(test);
			}
		}
		if (!line.isEmpty()) {
			g.m_280056_(this.f_96547_, line.toString(), x, currentY, color, false);
			currentY += LINE_H;
		}
		return currentY;
	}

	/**
	 * Mirrors renderWrappedText's loop without drawing; the two must stay identical or message
	 * placement in fusion drifts.
	 */
	private int countWrappedLines(String text, int maxWidth) {
		java.util.List<String> words = wrapWords(text);
		StringBuilder line = new StringBuilder();
		int ligne = 0;
		for (String word : words) {
			String test = line.isEmpty() ? word : line + " " + word;
			if (this.f_96547_.m_92895_(test) > maxWidth && !line.isEmpty()) {
				ligne++;
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(test);
			}
		}
		if (!line.isEmpty()) ligne++;
		return ligne;
	}

	/**
	 * Hit tests include both edges, so each box is one pixel wider and taller than what is drawn.
	 */
	private boolean isOver(double mx, double my, int bx, int by) {
		return mx >= bx && mx <= bx + BTN_W && my >= by && my <= by + BTN_H;
	}

	private boolean isOverTall(double mx, double my, int bx, int by) {
		return mx >= bx && mx <= bx + BTN_W && my >= by && my <= by + BTN_H_TALL;
	}

	private boolean isOverArrow(double mx, double my, int bx, int by) {
		return mx >= bx && mx <= bx + ARROW_W && my >= by && my <= by + BTN_H;
	}

	/**
	 * Active overrides hover, so the highlight of the current mode does not change under the
	 * cursor.
	 */
	private void renderBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by, String label, boolean active) {
		boolean hov = isOver(mouseX, mouseY, bx, by);
		int bg = active ? C_BTN_ACTIVE : hov ? C_BTN_HOVER : C_BTN_BG;
		g.m_280509_(bx, by, bx + BTN_W, by + BTN_H, bg);
		g.m_280509_(bx, by, bx + BTN_W, by + 1, C_BTN_BORDER);
		g.m_280509_(bx, by + BTN_H - 1, bx + BTN_W, by + BTN_H, C_BTN_BORDER);
		g.m_280509_(bx, by, bx + 1, by + BTN_H, C_BTN_BORDER);
		g.m_280509_(bx + BTN_W - 1, by, bx + BTN_W, by + BTN_H, C_BTN_BORDER);
		g.m_280056_(this.f_96547_, label, bx + (BTN_W - this.f_96547_.m_92895_(label)) / 2, by + 4, C_TEXT_MAIN, false);
	}

	/** Bouton de nav (Fusion / Classement) sur deux lignes au lieu d'une. */
	private void renderTallBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by,
	String line1, String line2, boolean active) {
		// The two label lines sit at +4 and +14 inside the 26 px height, each centred on its own
		// width.
		boolean hov = isOverTall(mouseX, mouseY, bx, by);
		int bg = active ? C_BTN_ACTIVE : hov ? C_BTN_HOVER : C_BTN_BG;
		g.m_280509_(bx, by, bx + BTN_W, by + BTN_H_TALL, bg);
		g.m_280509_(bx, by, bx + BTN_W, by + 1, C_BTN_BORDER);
		g.m_280509_(bx, by + BTN_H_TALL - 1, bx + BTN_W, by + BTN_H_TALL, C_BTN_BORDER);
		g.m_280509_(bx, by, bx + 1, by + BTN_H_TALL, C_BTN_BORDER);
		g.m_280509_(bx + BTN_W - 1, by, bx + BTN_W, by + BTN_H_TALL, C_BTN_BORDER);
		g.m_280056_(this.f_96547_, line1, bx + (BTN_W - this.f_96547_.m_92895_(line1)) / 2, by + 4, C_TEXT_MAIN, false);
		g.m_280056_(this.f_96547_, line2, bx + (BTN_W - this.f_96547_.m_92895_(line2)) / 2, by + 14, C_TEXT_MAIN, false);
	}

	private void renderArrow(GuiGraphics g, int mouseX, int mouseY, int bx, int by, String label, boolean enabled) {
		// A disabled arrow never shows hover and draws a muted label; click handling checks the
		// same conditions separately in clicRanking.
		boolean hov = enabled && isOverArrow(mouseX, mouseY, bx, by);
		g.m_280509_(bx, by, bx + ARROW_W, by + BTN_H, hov ? C_BTN_HOVER : C_BTN_BG);
		g.m_280509_(bx, by, bx + ARROW_W, by + 1, C_BTN_BORDER);
		g.m_280509_(bx, by + BTN_H - 1, bx + ARROW_W, by + BTN_H, C_BTN_BORDER);
		g.m_280509_(bx, by, bx + 1, by + BTN_H, C_BTN_BORDER);
		g.m_280509_(bx + ARROW_W - 1, by, bx + ARROW_W, by + BTN_H, C_BTN_BORDER);
		g.m_280056_(this.f_96547_, label, bx + (ARROW_W - this.f_96547_.m_92895_(label)) / 2, by + 4,
		enabled ? C_TEXT_MAIN : C_TEXT_MUTED, false);
	}
}
