/*
 * Connects the collector-master NPC's reputation to the leveling API, which stores the points;
 * this class only reads levels, awards points and syncs them. It registers a shared page with
 * fusion earn lines and milestones, and a supplier of letter reward cards by rarity. The
 * client-only nested class adds HUD timer icons and a reputation gauge, and wraps one lazily built
 * panel used to open, draw and click the page. award() compares the level before and after adding
 * points, so that a level change can be announced.
 */
package com.calnotia.aylelrpgdrops.compat.leveling;

import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyGaugeRenderer;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.api.client.NpcNotorietyPagePanel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.RegistryObject;

public final class LevelingCollectorMasterNotorietyCompat {
    public static final String NPC_TYPE = "collector_master";

    private LevelingCollectorMasterNotorietyCompat() {
    }

    public static int getLevel(ServerPlayer player) {
        return CalnotiaRPGAPI.getNpcNotoriety(player, NPC_TYPE).level();
    }

    /**
     * The API's rule gives the points for a fusion attempt at this rarity and tier, depending on
     * whether it succeeded.
     */
    public static long fusionPoints(String attemptedRarity, int attemptedTier, boolean success) {
        return CalnotiaRPGAPI.notorietyPointsForFusion(NPC_TYPE, attemptedRarity, attemptedTier, success);
    }

    /**
     * The lambda is called with the player each time the page is built, but it ignores that
     * argument, so every player gets the same spec.
     */
    public static void registerPage() {
        // Page commune : versements par fusion et paliers de dialogue tous les 5 niveaux.
        CalnotiaRPGAPI.registerNpcNotorietyPage(NPC_TYPE, CalnotiaRPGAPI.commonNotorietyPage(NPC_TYPE,
                p -> {
        List<NpcNotorietyPageSpec.Line> earn = List.of(
                NpcNotorietyPageSpec.fusionEarnLine("gui.aylelrpgdrops.notoriety_page.earn.collector_fusion"));
        List<Integer> milestones = new java.util.ArrayList<>();
        // Produces the milestones 5, 10, 15, 20, 25 and 30, six greeting levels in all.
        for (int level = 5; level <= 30; level += 5) {
            milestones.add(level);
        }
                    return NpcNotorietyPageSpec.withGreetingMilestones(earn,
                            NpcNotorietyPageSpec.commonRarityPoints(),
                            milestones.stream().mapToInt(Integer::intValue).toArray());
                }));
    }

    /** Synchronise la réputation Maître Collecteur avec le client. */
    public static void sync(ServerPlayer player) {
        CalnotiaRPGAPI.syncNpcNotoriety(player, NPC_TYPE);
    }

    /**
     * Crédite des points de réputation Maître Collecteur. Notifie en chat le joueur
     * quand un niveau est franchi.
     */
    public static void award(ServerPlayer player, long points) {
        // Zero or negative amounts return early, without any API call or message.
        if (points <= 0) {
            return;
        }
        int before = CalnotiaRPGAPI.getNpcNotoriety(player, NPC_TYPE).level();
        int after = CalnotiaRPGAPI.addNpcNotorietyPoints(player, NPC_TYPE, points).level();
        // A single award that crosses several levels sends one message, showing only the final
        // level.
        if (after > before) {
            player.m_213846_(Component.m_237110_(
                            "message.aylelrpgdrops.collector_master.notoriety_level", after)
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Enregistre les cartes de collection proposées par les lettres de réputation :
     * toutes les cartes de la rareté demandée, triées par identifiant.
     */
    public static void registerLetterCards() {
        // For a requested rarity, returns a new stack of every collector card whose rarity enum
        // name equals that string exactly.
        CalnotiaRPGAPI.registerNotorietyLetterCardOptions(NPC_TYPE, rarity -> {
            List<ItemStack> out = new ArrayList<>();
            // Sorting by the registry id string keeps the option order the same, whatever the
            // registration order.
            for (RegistryObject<Item> reg : ModItems.ITEMS.getEntries().stream()
                    .sorted(Comparator.comparing(e -> e.getId().toString()))
                    .toList()) {
                Item item = reg.get();
                if (item instanceof AbstractCollectorPetItem card
                        && card.getRarity().name().equals(rarity)) {
                    out.add(new ItemStack(card));
                }
            }
            return out;
        });
    }

    @OnlyIn(Dist.CLIENT)
    public static final class Client {
        private static NpcNotorietyPagePanel panel;

        private Client() {
        }

        /**
         * Enregistre les icônes des chronos HUD de l'Élixir de sagesse et du
         * Bonbon grappilleur.
         */
        public static void registerHudTimers() {
            // Each icon stack is created once; the supplier returns that same instance every time
            // it is asked.
            ItemStack wisdomIcon = new ItemStack(ModItems.WISDOM_ELIXIR.get());
            ItemStack candyIcon = new ItemStack(ModItems.GLEANER_CANDY.get());
            CalnotiaRPGAPI.registerHudTimerEffect(
                    EffectProgressArtefacts.WISDOM, () -> wisdomIcon);
            CalnotiaRPGAPI.registerHudTimerEffect(
                    EffectProgressArtefacts.GLEANER, () -> candyIcon);
        }

        // Hauteur de la jauge de réputation, en pixels.
        public static int gaugeHeight() {
            // Fixed at 34, so callers can reserve this many pixels of space before calling
            // renderGauge.
            return 34;
        }

        public static void renderGauge(GuiGraphics g, Font font, int x, int y, int width) {
            // Draws from the client copy of the notoriety, which is only as up to date as the last
            // sync(player) sent from the server.
            NpcNotorietyGaugeRenderer.render(g, font, x, y, width,
                    CalnotiaRPGAPI.getClientNpcNotoriety(NPC_TYPE));
        }

        private static NpcNotorietyPagePanel panel() {
            // Created on first use; later open, render and click calls share this instance and its
            // state.
            if (panel == null) {
                panel = new NpcNotorietyPagePanel(NPC_TYPE, Component
                        .m_237115_("gui.aylelrpgdrops.notoriety_page.collector_master"));
            }
            return panel;
        }

        /** Ouvre la page du Maître Collecteur. */
        public static void openPage() {
            panel().open();
        }

        /** Délègue le rendu au panneau commun de LevelingRPG. */
        public static void renderPage(GuiGraphics g, Font font, int x, int y,
                                      int w, int h, int mouseX, int mouseY) {
            panel().render(g, font, x, y, w, h, mouseX, mouseY);
        }

        /** Délègue le clic au panneau commun ; renvoie {@code true} si consommé. */
        public static boolean clickPage(double mouseX, double mouseY) {
            return panel().mouseClicked(mouseX, mouseY);
        }
    }
}
