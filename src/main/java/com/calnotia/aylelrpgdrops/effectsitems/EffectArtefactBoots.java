/*
 * Runs the artefact-boots behaviour on the server, and answers client-side movement queries from
 * replicated flags. A key press reaches onBootsKey. It either starts a timed pair, storing the end
 * time in the player's persisted NBT and in NEXT_BOOTS_END, toggles a switchable pair, or only
 * reports a passive one. Each change ends in refresh, which rebuilds night vision and the
 * step-height and walk-speed modifiers, and broadcasts the client flags when the mask changed. The
 * server tick, login and respawn handlers finish expired timers, start their cooldown from the
 * stored end and resynchronise timers, while logout and dimension changes clear the per-UUID maps.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientBootsState;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * COMPORTEMENT des bottes-artefacts.
 *
 * <ul>
 *   <li><b>Timées</b> — Bottes des marées / de braise / de caillasse / de
 *       vitesse / de givre : touche ⇒ effet pendant une durée lue dans la
 *       configuration ({@link JsonConfigManager#getBootsDurationSeconds}), puis
 *       recharge comptée depuis la FIN. L'expiration est vérifiée toutes les
 *       5 ticks serveur et au login.</li>
 *   <li><b>Permanentes</b> — Ysméria / Pyrelle / Orvald / Hjalmar / Faelan :
 *       effet constant tant qu'elles sont équipées ; pour les types
 *       basculables, la touche allume/éteint l'effet.</li>
 *   <li><b>Œil de nuit</b> — vision nocturne en bascule, persistée, coupée si
 *       l'artefact n'est plus équipé.</li>
 * </ul>
 *
 * <p><b>Réplication</b> : les drapeaux d'action sont envoyés au joueur et à
 * ceux qui le suivent, à chaque changement : bit 1 = eau (Marées),
 * bit 2 = lave (Braise), bit 4 = caillasse, bit 8 = neige (Givre),
 * bit 32 = artefact élytres.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public final class EffectArtefactBoots {

    // ─── Bitmask client ─────────────────────────────────────────────────────
    public static final int FLAG_TIDE = 1;       // bottes des marées : eau = solide
    public static final int FLAG_EMBER = 2;      // bottes de braise : lave = solide + immunité
    public static final int FLAG_ROCK = 4;       // bottes de caillasse : hauteur de marche
    public static final int FLAG_SNOW = 8;       // bottes de givre : neige = solide
    /**
     * Kept out of CLIENT_FLAGS: only refresh reads it, to pick the speed-boots walk bonus, so it
     * is never broadcast.
     */
    private static final int FLAG_SPEED = 16;    // bottes de vitesse : +% marche (serveur seul)
    /**
     * Set by actingFlags for any worn elytra artefact, whether or not any boots are acting; on the
     * server, hasElytraArtefact reads it back from LAST_FLAGS.
     */
    public static final int FLAG_ELYTRA = 32;    // artefact élytres porté
    // drapeaux répliqués aux clients (sans FLAG_SPEED)
    private static final int CLIENT_FLAGS = FLAG_TIDE | FLAG_EMBER | FLAG_ROCK | FLAG_SNOW
            | FLAG_ELYTRA;

    // ─── Clés NBT (PlayerPersisted) ─────────────────────────────────────────
    // Vision nocturne de l'Œil de nuit : bascule persistée.
    private static final String TAG_NIGHT_EYE_ON = "CalnotiaDropsNightEyeOn";
    // Fin (epoch ms) du minuteur de chaque paire timée : CompoundTag
    // { "tide_boots": longFin, "ember_boots": ..., ... }.
    private static final String TAG_BOOTS_END = "CalnotiaDropsBootsEnd";
    // État allumé/éteint par id de bottes : CompoundTag { id: true }.
    private static final String TAG_BOOTS_ON = "CalnotiaDropsBootsOn";
    // Anciennes clés, nettoyées au login.
    private static final String LEGACY_TAG_TIDE_ON = "CalnotiaDropsTideBootsOn";
    private static final String LEGACY_TAG_EMBER_END = "CalnotiaDropsEmberBootsEnd";

    /** Identifiant des bottes de braise. */
    private static final String EMBER_ID = "ember_boots";
    /** Bottes à minuteur : recharge depuis la fin. */
    private static final Set<String> TIMED_IDS = Set.of(
            "tide_boots", EMBER_ID, "rock_boots", "speed_boots", "snow_boots");
    /** Bottes permanentes (effet tant qu'elles sont équipées). */
    private static final Set<String> PERMANENT_IDS = Set.of(
            "ysmeria_boots", "pyrelle_boots", "orvald_boots", "hjalmar_boots",
            "faelan_boots");

    /** AttributeModifier de hauteur de marche des Bottes de caillasse. */
    private static final UUID ROCK_STEP_UUID = UUID.fromString("6f1c2b7e-3a4d-4e59-9b1c-2d7a8e4f5a01");
    /** Fallback +% vitesse si Calnotia RPG Leveling absent. */
    private static final UUID SPEED_FALLBACK_UUID = UUID.fromString("7a2d3c8f-4b5e-4f6a-8c2d-3e8b9f5a6b02");
    /** API de bonus de planage d'Calnotia RPG Leveling (réflexion). */
    private static volatile Method levelingGlideBonus = null;
    /**
     * Set once any reflective lookup or call fails; after that elytraGlideBonusPercentShown
     * returns 0 without trying again.
     */
    private static volatile boolean levelingGlideBonusMissing = false;
    /** Source +% marche déclarée auprès d'Calnotia RPG Leveling. */
    private static final String LEVELING_WALK_SOURCE = "aylelrpgdrops:speed_boots";

    /** Prochaine fin parmi les minuteurs actifs (epoch ms), par joueur. */
    private static final Map<UUID, Long> NEXT_BOOTS_END = new ConcurrentHashMap<>();
    /** Dernier masque de drapeaux par joueur (diffusion au changement). */
    private static final Map<UUID, Integer> LAST_FLAGS = new ConcurrentHashMap<>();

    /**
     * Evaluated once at class load; a null mod list counts as not loaded, so every Leveling path
     * is then skipped.
     */
    private static final boolean LEVELING_LOADED =
            ModList.get() != null && ModList.get().isLoaded("aylelrpgleveling");

    /** API +% marche d'Calnotia RPG Leveling (réflexion = pas de dépendance dure). */
    private static volatile Method levelingWalkBonus = null;
    /**
     * Same one-way switch as the glide pair: after one failure, every later walk-bonus request
     * falls back to the local capped modifier.
     */
    private static volatile boolean levelingWalkBonusMissing = false;

    /**
     * Private so the class, used only through static members and event handlers, has no instances.
     */
    private EffectArtefactBoots() {}

    // ════════════════════════════════════════════════════════════════════════
    //  Tooltip
    // ════════════════════════════════════════════════════════════════════════

    /** Lignes de description d'un item-artefact. */
    public static List<Component> tooltipEffectLines(String id) {
        // Boot ids, timed or permanent, get the shared boots layout; every other id falls through
        // to the switch below, where a missing display rule shows as 0.
        if (TIMED_IDS.contains(id) || PERMANENT_IDS.contains(id)) {
            return bootsTooltipLines(EffectArtefactSlots.byId(id));
        }
        String base = "item.aylelrpgdrops." + id + ".tooltip.effect.";
        var rule = EffectArtefactSlots.displayRule(id);
        List<Component> lines = new ArrayList<>(3);
        switch (id) {
            case "soul_lantern", "companion_medallion" -> {
                lines.add(Component.m_237110_(base + "1", amount(rule)));
                lines.add(Component.m_237115_(base + "2"));
            }
            case "adventurer_bag" -> {
                lines.add(Component.m_237115_(base + "1"));
                lines.add(Component.m_237110_(base + "2",
                        rule == null ? 0 : rule.bagSlots()));
                lines.add(Component.m_237115_(base + "3"));
            }
            case "gleaner_candy", "brann_hammer" -> {
                lines.add(Component.m_237110_(base + "1", amount(rule),
                        EffectArtefactSlots.displayDuration(id)));
                lines.add(Component.m_237115_(base + "2"));
                // Only the candy gets a third line; the hammer shares the first two lines with it.
                if ("gleaner_candy".equals(id)) {
                    lines.add(Component.m_237115_(base + "3"));
                }
            }
            case "wisdom_elixir" -> {
                lines.add(Component.m_237110_(base + "1", amount(rule), EffectArtefactSlots.displayDuration(id)));
                lines.add(Component.m_237115_(base + "2"));
                lines.add(Component.m_237115_(base + "3"));
            }
            // Any other artefact id gets two plain lines with no arguments.
            default -> {
                lines.add(Component.m_237115_(base + "1"));
                lines.add(Component.m_237115_(base + "2"));
            }
        }
        return lines;
    }

    // description + durée/recharge (timées) / mention bascule ou passif (permanentes)
    private static List<Component> bootsTooltipLines(EffectArtefactSlots.Artefact artefact) {
        List<Component> lines = new ArrayList<>(4);
        // A null artefact, which is what byId gives for an unknown id, yields an empty list rather
        // than failing.
        if (artefact == null) return lines;
        // The key prefix comes from the kind, not the id, so a permanent pair reuses the text of
        // the timed pair of the same kind, and any kind outside the four named in timedIdOf uses
        // the snow boots text.
        String element = "item.aylelrpgdrops." + timedIdOf(artefact.kind()) + ".tooltip.effect.";
        var rule = EffectArtefactSlots.displayRule(artefact.id());
        switch (artefact.kind()) {
            case SPEED_BOOTS -> lines.add(Component.m_237110_(element + "1",
                    rule == null ? 0 : rule.percentBonus()));
            case ROCK_BOOTS -> lines.add(Component.m_237110_(element + "1", amount(rule)));
            default -> lines.add(Component.m_237115_(element + "1"));
        }
        lines.add(Component.m_237115_(element + "2"));
        // bonus de marche de base, sauf pour les Bottes de vitesse
        if (rule != null && artefact.kind() != EffectArtefactSlots.Kind.SPEED_BOOTS
                && rule.percentBonus() > 0) {
            lines.add(Component.m_237110_("tooltip.aylelrpgdrops.boots.walk_bonus",
                    rule.percentBonus()));
        }
        // Timed pairs show duration and cooldown; permanent pairs instead say whether the key
        // toggles them or they are passive.
        if (isTimedBoots(artefact)) {
            lines.add(Component.m_237110_("tooltip.aylelrpgdrops.boots.timed",
                    EffectArtefactSlots.displayDuration(artefact.id())));
            // temps de recharge après l'expiration, lu dans la règle
            lines.add(Component.m_237110_("tooltip.aylelrpgdrops.boots.cooldown",
                    PlayerItemRealTimeCooldownManager.formatDurationShort(
                            rule == null ? 0L : rule.cooldownSeconds())));
        } else {
            lines.add(Component.m_237115_(isSwitchable(artefact.kind())
                    ? "tooltip.aylelrpgdrops.boots.permanent.toggle"
                    : "tooltip.aylelrpgdrops.boots.permanent.passive"));
        }
        return lines;
    }

    // montant de la règle, 0 si absente
    private static String amount(
            PacketServerToClientSyncArtefactSlots.ArtefactRule rule) {
        // A missing rule formats as 0.0, so tooltips still render.
        return EffectProgressArtefacts.formatNumber(rule == null ? 0.0D : rule.amount());
    }

    // ════════════════════════════════════════════════════════════════════════
    //  État NBT (PlayerPersisted)
    // ════════════════════════════════════════════════════════════════════════

    private static CompoundTag persisted(Player player) {
        // Every read goes through the persisted sub-compound of the player's persistent data, so
        // all keys of this class live under Player.PERSISTED_NBT_TAG.
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void setPersisted(Player player, String key, boolean value) {
        CompoundTag tag = persisted(player);
        // True stores the key and false deletes it, so an off state leaves no entry behind.
        if (value) tag.m_128379_(key, true); else tag.m_128473_(key);
        // Putting the compound back makes the edit stick even when the one read was not yet
        // attached to the root.
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, tag);
    }

    private static boolean isNightEyeOn(Player player) {
        return persisted(player).m_128471_(TAG_NIGHT_EYE_ON);
    }

    private static long bootsEnd(Player player, String id) {
        // Timer ends are epoch milliseconds, keyed by boots id inside TAG_BOOTS_END.
        return persisted(player).m_128469_(TAG_BOOTS_END).m_128454_(id);
    }

    private static boolean isRunning(Player player, String id) {
        // An end at or before now counts as stopped; finishExpired is what actually removes such
        // entries and starts the cooldown.
        return bootsEnd(player, id) > System.currentTimeMillis();
    }

    private static boolean isSwitchedOn(Player player, String id) {
        return persisted(player).m_128469_(TAG_BOOTS_ON).m_128471_(id);
    }

    /** Écrit une entrée dans l'un des deux compounds (fins/bascules) :
     *  {@code endMs <= 0} ou {@code on=false} retirent l'entrée. */
    private static void writeBootsEntry(Player player, String table,
                                        String id, long endMs, boolean on) {
        // The table name picks which value matters: TAG_BOOTS_END stores endMs and ignores on, and
        // TAG_BOOTS_ON stores on and ignores endMs.
        CompoundTag root = persisted(player);
        CompoundTag entries = root.m_128469_(table);
        if (TAG_BOOTS_END.equals(table)) {
            if (endMs > 0L) entries.m_128356_(id, endMs); else entries.m_128473_(id);
        } else {
            if (on) entries.m_128379_(id, true); else entries.m_128473_(id);
        }
        // Both levels are put back, the sub-table into the root and the root into the persistent
        // data, so the write survives when either compound was missing.
        root.m_128365_(table, entries);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, root);
    }

    private static void setBootsEnd(Player player, String id, long endMs) {
        // An endMs of 0 or less deletes the entry; finishTimed relies on this to clear a finished
        // timer.
        writeBootsEntry(player, TAG_BOOTS_END, id, endMs, false);
    }

    private static void setSwitchedOn(Player player, String id, boolean on) {
        writeBootsEntry(player, TAG_BOOTS_ON, id, 0L, on);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Régime des bottes (timées + bascules)
    // ════════════════════════════════════════════════════════════════════════

    public static boolean isTimedBoots(EffectArtefactSlots.Artefact artefact) {
        // Membership is by id, so only the five listed ids are timed; a null artefact is neither
        // timed nor permanent.
        return artefact != null && TIMED_IDS.contains(artefact.id());
    }

    public static boolean isPermanentBoots(EffectArtefactSlots.Artefact artefact) {
        return artefact != null && PERMANENT_IDS.contains(artefact.id());
    }

    /** Types de bottes dont la touche bascule l'effet permanent. */
    public static boolean isSwitchable(EffectArtefactSlots.Kind kind) {
        // Only tide and ember kinds toggle; a permanent pair of any other kind is passive, and its
        // key press only shows a message.
        return kind == EffectArtefactSlots.Kind.TIDE_BOOTS
                || kind == EffectArtefactSlots.Kind.EMBER_BOOTS;
    }

    private static String timedIdOf(EffectArtefactSlots.Kind kind) {
        // Any kind other than the four named maps to the snow boots id; in this class it only
        // builds tooltip keys.
        return switch (kind) {
            case TIDE_BOOTS -> "tide_boots";
            case EMBER_BOOTS -> EMBER_ID;
            case ROCK_BOOTS -> "rock_boots";
            case SPEED_BOOTS -> "speed_boots";
            default -> "snow_boots";
        };
    }

    private static int flagOf(EffectArtefactSlots.Kind kind) {
        // Kinds outside the five listed give 0, so such pairs never add a bit to the mask even
        // while acting.
        return switch (kind) {
            case TIDE_BOOTS -> FLAG_TIDE;
            case EMBER_BOOTS -> FLAG_EMBER;
            case ROCK_BOOTS -> FLAG_ROCK;
            case SPEED_BOOTS -> FLAG_SPEED;
            case SNOW_BOOTS -> FLAG_SNOW;
            default -> 0;
        };
    }

    /** Bottes en action : minuteur en cours ET allumées (timées), toujours
     *  (permanentes passives) ou si allumées (permanentes basculables). */
    public static boolean isActingFrom(Player player, EffectArtefactSlots.Artefact artefact) {
        // A timed pair needs both a running timer and the on switch; switching a running pair off
        // suspends its effect while its timer keeps counting.
        if (isTimedBoots(artefact)) {
            return isRunning(player, artefact.id()) && isSwitchedOn(player, artefact.id());
        }
        if (isPermanentBoots(artefact)) {
            // Passive permanent pairs always act; switchable ones act only while switched on.
            return !isSwitchable(artefact.kind()) || isSwitchedOn(player, artefact.id());
        }
        return false;
    }

    /** Drapeaux d'action agrégés (toutes bottes en action, sauf {@code exceptId}).
     *  FLAG_ELYTRA = un artefact élytres est porté. */
    private static int actingFlags(Player player, String exceptId) {
        // No slot capability means no flags at all.
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return 0;
        int flags = 0;
        // Seven artefact slots, indices 0 to 6, are scanned, and acting pairs OR their bits
        // together; e.g. tide (1) plus a worn elytra artefact (32) gives 33.
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            EffectArtefactSlots.Artefact artefact =
                    EffectArtefactSlots.of(slots.getStack(slot));
            // exceptId lets onBootsKey ask whether some other pair still provides a bit before
            // switching this one off.
            if (artefact == null || artefact.id().equals(exceptId)) continue;
            if (artefact.kind() == EffectArtefactSlots.Kind.ELYTRA) {
                flags |= FLAG_ELYTRA;
            } else if (isActingFrom(player, artefact)) {
                flags |= flagOf(artefact.kind());
            }
        }
        return flags;
    }

    /** Vrai si l'artefact est allumé : vision nocturne, bottes timées en
     *  action, ou bottes permanentes basculables allumées. */
    public static boolean isToggledOn(ServerPlayer player,
                                      EffectArtefactSlots.Artefact artefact) {
        if (artefact == null) return false;
        // Night eye reads its own persisted toggle, and timed pairs count as on only while acting;
        // passive permanent pairs and other artefacts report false.
        if (artefact.kind() == EffectArtefactSlots.Kind.NIGHT_EYE) {
            return isNightEyeOn(player);
        }
        if (isTimedBoots(artefact)) return isActingFrom(player, artefact);
        return isPermanentBoots(artefact) && isSwitchable(artefact.kind())
                && isSwitchedOn(player, artefact.id());
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Marche sur liquide / neige
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Marche sur l'eau (Bottes des marées) et sur la lave (Bottes de braise) :
     * drapeaux reçus côté client, calculés côté serveur.
     */
    public static boolean canWalkOnFluid(LivingEntity entity, FluidState fluid) {
        // Non-players, empty fluid states and spectators never walk on fluid.
        if (!(entity instanceof Player player) || fluid.m_76178_() || player.m_5833_()) return false;
        boolean water = fluid.m_205070_(FluidTags.f_13131_);
        // Lava is tested only when the fluid is not water, so each fluid depends on exactly one
        // bit.
        boolean lava = !water && fluid.m_205070_(FluidTags.f_13132_);
        if (!water && !lava) return false;
        // The logical client reads the mask the server broadcast for this entity id, while the
        // server recomputes it from slots and NBT on every call.
        int flags = player.m_9236_().f_46443_
                ? PacketServerToClientBootsState.clientFlags(player.m_19879_())
                : actingFlags(player, null);
        // Example: mask 3 (tide plus ember) allows both water and lava, while mask 1 allows only
        // water.
        return (water ? (flags & FLAG_TIDE) : (flags & FLAG_EMBER)) != 0;
    }

    /** Marche sur la neige poudreuse (Bottes de givre). */
    public static boolean canWalkOnPowderSnow(Player player) {
        // Same split as canWalkOnFluid: replicated mask on the client, live recomputation on the
        // server.
        if (player.m_9236_().f_46443_) {
            return (PacketServerToClientBootsState.clientFlags(player.m_19879_()) & FLAG_SNOW) != 0;
        }
        return (actingFlags(player, null) & FLAG_SNOW) != 0;
    }

    /** Bottes des marées actives selon les drapeaux client, hors spectateur
     *  et hors immersion. */
    public static boolean isWalkingOnWaterWithTideBoots(Player player) {
        if (player.m_5833_() || player.m_5842_()) return false;
        return (PacketServerToClientBootsState.clientFlags(player.m_19879_()) & FLAG_TIDE) != 0;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Serveur — touche, minuteurs, sync
    // ════════════════════════════════════════════════════════════════════════

    /** Bascule/déclenche selon le régime ; messages d'action clairs. */
    public static void onBootsKey(ServerPlayer player, EffectArtefactSlots.Artefact artefact) {
        if (artefact == null) return;
        String id = artefact.id();
        // The item's display name is the argument of every message below.
        Component itemName = new ItemStack(artefact.item()).m_41786_();
        // Timées : DÉCLENCHER si aucun minuteur ne court pour CETTE paire.
        if (isTimedBoots(artefact) && !isRunning(player, id)) {
            // termine d'abord un minuteur échu mais pas encore relevé par le tick
            if (bootsEnd(player, id) > 0L && finishExpired(player, true)) {
                refresh(player);
                PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
            }
            // refus si la recharge n'est pas terminée
            if (!PlayerItemRealTimeCooldownManager.checkReadyOrWarn(player, id)) return;
            // The duration is read from the config at press time. Example: 60 s pressed at
            // 1,000,000 ms gives an end of 1,060,000; the product is a long, so large durations do
            // not overflow int.
            int seconds = JsonConfigManager.getBootsDurationSeconds(id);
            long endAt = System.currentTimeMillis() + seconds * 1000L;
            // End time and on switch are written together, because isActingFrom requires both.
            setBootsEnd(player, id, endAt);
            setSwitchedOn(player, id, true);
            // Merging with min keeps the earliest pending end. If another pair already ends at
            // 1,030,000, the entry stays there, the tick handler wakes for that one first, and
            // finishExpired then recomputes the next end.
            NEXT_BOOTS_END.merge(player.m_20148_(), endAt, Math::min);
            // Tells only this player that the timer for this id is active and when it ends.
            syncTimer(player, id, true, endAt);
            // les bottes de braise éteignent le joueur à l'activation
            if (artefact.kind() == EffectArtefactSlots.Kind.EMBER_BOOTS) {
                player.m_20095_();
            }
            player.m_5661_(Component.m_237110_(
                    "message.aylelrpgdrops.boots.activated", itemName,
                    PlayerItemRealTimeCooldownManager.formatDurationShort(seconds))
                    .m_130940_(ChatFormatting.AQUA), true);
            // Recomputes flags so step height, speed and the walk-on-fluid bits take effect at
            // once and watchers get the new mask.
            refresh(player);
            return;
        }
        // Permanentes passives : la touche n'a pas d'effet.
        if (!isTimedBoots(artefact) && !isSwitchable(artefact.kind())) {
            // Reached only by permanent pairs of a non-switchable kind; no state changes.
            player.m_5661_(
                    Component.m_237115_("message.aylelrpgdrops.artefact.boots_passive")
                            .m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        // From here the key flips the on switch of a running timed pair or a switchable permanent
        // pair. For a timed pair the end time is untouched, so switching back on resumes it while
        // time remains, and the cooldown still starts when the timer ends.
        boolean next = !isSwitchedOn(player, id);
        // refuse d'éteindre les bottes de braise dans ou au-dessus de la lave
        // si aucune autre paire ne protège de la lave
        if (!next && artefact.kind() == EffectArtefactSlots.Kind.EMBER_BOOTS
                && isOverLava(player) && (actingFlags(player, id) & FLAG_EMBER) == 0) {
            // Refusal keeps the ember protection when the player is in lava, or has lava at or
            // just below the feet, and no other acting pair sets FLAG_EMBER; actingFlags skips
            // this id, so the pair being switched off is ignored.
            player.m_5661_(Component.m_237115_(
                    "message.aylelrpgdrops.boots.lava_refused")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        setSwitchedOn(player, id, next);
        if (next && artefact.kind() == EffectArtefactSlots.Kind.EMBER_BOOTS) {
            player.m_20095_(); // même extinction qu'au déclenchement d'une timée
        }
        // Timed pairs get their own off key because their timer keeps running after switching off.
        String key = next ? "message.aylelrpgdrops.boots.on"
                : (isTimedBoots(artefact) ? "message.aylelrpgdrops.boots.off_timed"
                : "message.aylelrpgdrops.boots.off");
        player.m_5661_(
                Component.m_237110_(key, itemName).m_130940_(next
                        ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
        refresh(player);
    }

    /** Dans la lave, ou lave au niveau des pieds / juste en dessous ? */
    private static boolean isOverLava(ServerPlayer player) {
        return player.m_20077_()
                || player.m_9236_().m_6425_(player.m_20183_()).m_205070_(FluidTags.f_13132_)
                || player.m_9236_().m_6425_(player.m_20183_().m_7495_()).m_205070_(FluidTags.f_13132_);
    }

    /** Bascule la vision nocturne de l'Œil de nuit ; message d'action. */
    public static void toggleNightEye(ServerPlayer player) {
        boolean next = !isNightEyeOn(player);
        // The persisted flag is written before the effect is removed: onEffectRemove cancels
        // removal while the flag is on, so the reverse order would leave night vision in place.
        setPersisted(player, TAG_NIGHT_EYE_ON, next);
        if (next) applyNightVision(player); else removeNightVision(player);
        player.m_5661_(Component.m_237115_(
                next ? "message.aylelrpgdrops.night_eye.on" : "message.aylelrpgdrops.night_eye.off")
                .m_130940_(next ? ChatFormatting.DARK_AQUA : ChatFormatting.GRAY), true);
    }

    /** Fin d'un minuteur : la recharge part de {@code endedAt}
     *  ({@link PlayerItemRealTimeCooldownManager#startCooldownFrom}) ; message
     *  facultatif. */
    private static void finishTimed(ServerPlayer player, String id, long endedAt, boolean announce) {
        // Deleting the end and the switch first makes isActingFrom false for this id; the cooldown
        // then starts from endedAt, not from now.
        setBootsEnd(player, id, 0L);
        setSwitchedOn(player, id, false);
        syncTimer(player, id, false, 0L);
        PlayerItemRealTimeCooldownManager.startCooldownFrom(player, id, endedAt);
        // Login passes false, so timers that ran out offline end silently; the tick handler passes
        // true.
        if (!announce) return;
        var artefact = EffectArtefactSlots.byId(id);
        // Ember boots have their own expiry message; other ids name the item, or fall back to the
        // raw id when byId finds nothing.
        Component expired = EMBER_ID.equals(id)
                ? Component.m_237115_("message.aylelrpgdrops.ember_boots.expired")
                : Component.m_237110_("message.aylelrpgdrops.boots.expired",
                artefact == null ? Component.m_237113_(id) : new ItemStack(artefact.item()).m_41786_());
        player.m_5661_(expired.m_6881_().m_130940_(ChatFormatting.RED), true);
    }

    /** Termine tous les minuteurs expirés ; recompose la prochaine fin.
     *  @return true si au moins un minuteur a pris fin. */
    private static boolean finishExpired(ServerPlayer player, boolean announce) {
        long now = System.currentTimeMillis();
        CompoundTag ends = persisted(player).m_128469_(TAG_BOOTS_END);
        // Long.MAX_VALUE stands for no remaining timer; any end still in the future lowers it.
        long next = Long.MAX_VALUE;
        boolean changed = false;
        // Keys are copied into an array first, so removing entries in finishTimed cannot disturb
        // the loop.
        for (String id : ends.m_128431_().toArray(new String[0])) {
            long endMs = ends.m_128454_(id);
            // Example at now = 10,240: an end of 12,000 stays and sets next to 12,000, while an
            // end of 10,000 is finished with its cooldown counted from 10,000, so polling delay is
            // not added to the cooldown.
            if (endMs > now) {
                next = Math.min(next, endMs);
                continue;
            }
            // recharge comptée depuis la fin réelle
            finishTimed(player, id, Math.min(endMs, now), announce);
            changed = true;
        }
        // With no timer left, the player leaves NEXT_BOOTS_END and the tick handler stops checking
        // them; otherwise the earliest remaining end replaces the old value.
        if (next == Long.MAX_VALUE) NEXT_BOOTS_END.remove(player.m_20148_());
        else NEXT_BOOTS_END.put(player.m_20148_(), next);
        return changed;
    }

    /** Envoie l'état d'un minuteur au joueur. */
    private static void syncTimer(ServerPlayer player, String id, boolean active, long endsAt) {
        // Sent to this player only; watchers receive nothing about timers.
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new TimerSyncPacket(active, id, endsAt, false));
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Application des effets + diffusion (drapeaux vers les watchers)
    // ════════════════════════════════════════════════════════════════════════

    /** Recompose vision nocturne, attributs et drapeaux du joueur. */
    public static void refresh(ServerPlayer player) {
        boolean nightEyeWorn = EffectArtefactSlots.hasEquipped(player, ModItems.NIGHT_EYE.get());
        // éteint les bascules des bottes retirées des slots
        switchOffIfRemoved(player, "ysmeria_boots", ModItems.YSMERIA_BOOTS.get());
        switchOffIfRemoved(player, "pyrelle_boots", ModItems.PYRELLE_BOOTS.get());
        // Unequipping the eye clears the toggle before removing the infinite effect, for the same
        // ordering reason as in toggleNightEye; worn with the toggle on, the effect is re-applied,
        // e.g. after login or respawn.
        if (!nightEyeWorn && isNightEyeOn(player)) {
            setPersisted(player, TAG_NIGHT_EYE_ON, false);
            removeNightVision(player);
        } else if (nightEyeWorn && isNightEyeOn(player)) {
            applyNightVision(player);
        }

        // Flags are computed once here and drive both modifiers and the broadcast, so all three
        // agree.
        int flags = actingFlags(player, null);
        // Hauteur de marche (Bottes de caillasse)
        applyTransient(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), ROCK_STEP_UUID,
                "Calnotia rock boots step", (flags & FLAG_ROCK) != 0
                        ? JsonConfigManager.getRockBootsStepHeightBonus() : 0.0,
                AttributeModifier.Operation.ADDITION);
        // Vitesse de marche : bonus des Bottes de vitesse en action, sinon
        // bonus de base si des bottes sont équipées.
        double walkBonusPercent = ((flags & FLAG_SPEED) != 0)
                ? JsonConfigManager.getSpeedBootsWalkBonusPercent()
                : hasAnyBootsEquipped(player)
                        ? JsonConfigManager.getBootsBaseWalkBonusPercent() : 0.0;
        // The percent becomes a fraction, so 25 gives 0.25. Acting speed boots take priority over
        // the base bonus that any equipped boots otherwise give; with no boots the value is 0,
        // which removes the local modifier.
        applySpeed(player, walkBonusPercent / 100.0);
        EffectProgressArtefacts.refresh(player);

        // Only client bits are broadcast; the speed bit stays on the server.
        broadcastIfChanged(player, flags & CLIENT_FLAGS);
    }

    /** Des bottes-artefacts (timées ou permanentes) sont-elles équipées ? */
    private static boolean hasAnyBootsEquipped(Player player) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return false;
        // Any timed or permanent pair in the seven slots counts, acting or not, so the base walk
        // bonus also applies to a timed pair waiting on cooldown.
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            var artefact = EffectArtefactSlots.of(slots.getStack(slot));
            if (artefact != null && (isTimedBoots(artefact) || isPermanentBoots(artefact))) {
                return true;
            }
        }
        return false;
    }

    private static void switchOffIfRemoved(ServerPlayer player, String id, Item item) {
        // A pair still switched on but no longer equipped is turned off, so re-equipping it starts
        // in the off state.
        if (isSwitchedOn(player, id) && !EffectArtefactSlots.hasEquipped(player, item)) {
            setSwitchedOn(player, id, false);
        }
    }

    /** Bonus de marche délégué à Leveling si possible (modificateur local
     *  retiré), sinon modificateur MULTIPLY_TOTAL plafonné par la config. */
    private static void applySpeed(ServerPlayer player, double capBonus) {
        // When Leveling accepts the bonus, the local fallback modifier is set to 0, which removes
        // it, so the bonus is never applied twice.
        if (LEVELING_LOADED && sendWalkBonusToLeveling(player, capBonus)) {
            applyTransient(player, Attributes.f_22279_, SPEED_FALLBACK_UUID, "",
                    0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
            return;
        }
        // Drops seul : plafond de la configuration
        double capped = Math.min(capBonus,
                JsonConfigManager.getSpeedBootsMaxWalkMultiplierWithoutLeveling() - 1.0);
        // Without Leveling, the bonus is capped at the config multiplier minus 1. Example: 0.30
        // with a max multiplier of 1.2 gives a 0.2 MULTIPLY_TOTAL modifier; a max multiplier below
        // 1 makes the cap negative, and Math.max turns it into 0, removing the modifier.
        applyTransient(player, Attributes.f_22279_, SPEED_FALLBACK_UUID,
                "Calnotia speed boots", Math.max(0.0, capped),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    // Déclare le bonus de marche à Calnotia RPG Leveling par réflexion ; false (et
    // plus d'essai) si l'API est absente.
    private static boolean sendWalkBonusToLeveling(ServerPlayer player, double capBonus) {
        // After one failure the method stops trying and returns false, so applySpeed uses the
        // local cap from then on.
        if (levelingWalkBonusMissing) return false;
        try {
            var m = levelingWalkBonus;
            // The Method is looked up once and cached in the volatile field; later calls only
            // invoke it.
            if (m == null) {
                m = Class.forName("com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI")
                        .getMethod("setPlayerExternalWalkBonus",
                                ServerPlayer.class, String.class, double.class);
                levelingWalkBonus = m;
            }
            // The source key names this bonus, so each call replaces the previous value; logout
            // sends 0.0 through the same path.
            m.invoke(null, player, LEVELING_WALK_SOURCE, capBonus);
            return true;
        } catch (Throwable tooOld) {
            // Any Throwable, from the lookup or from the call itself, disables further attempts
            // after one warning.
            levelingWalkBonusMissing = true;
            CalnotiaRPGDrops.LOGGER.warn("[CalnotiaRPGDrops] Calnotia RPG Leveling 1.29.0+ "
                    + "requis pour les Bottes de vitesse plafonnées par Leveling ; "
                    + "plafond de Drops utilisé.");
            return false;
        }
    }

    /** Artefact élytres porté : drapeaux reçus côté client, dernier masque
     *  diffusé côté serveur. */
    public static boolean hasElytraArtefact(Player player) {
        if (player.m_9236_().f_46443_) {
            return (PacketServerToClientBootsState.clientFlags(player.m_19879_()) & FLAG_ELYTRA) != 0;
        }
        // On the server the answer is the mask refresh last stored, so it lags an equip change
        // until the next refresh.
        Integer mask = LAST_FLAGS.get(player.m_20148_());
        return mask != null && (mask & FLAG_ELYTRA) != 0;
    }

    /** Bonus de planage (%) fourni par Calnotia RPG Leveling, affiché au HUD.
     *  0 si Leveling est absent ou son API manque. */
    public static int elytraGlideBonusPercentShown() {
        if (!LEVELING_LOADED || levelingGlideBonusMissing) return 0;
        try {
            var m = levelingGlideBonus;
            if (m == null) {
                m = Class.forName("com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI")
                        .getMethod("getGlideBonusPercent");
                levelingGlideBonus = m;
            }
            // The reflected value is unboxed as a double and rounded, so 12.6 shows as 13; a
            // result of another type throws, which disables the lookup for good.
            return (int) Math.round((double) m.invoke(null));
        } catch (Throwable tooOld) {
            levelingGlideBonusMissing = true;
            return 0;
        }
    }

    /** Applique/retire un AttributeModifier transitoire, sans rien refaire s'il est déjà en place. */
    private static void applyTransient(ServerPlayer player, Attribute attribute,
                                       UUID uuid, String name, double amount,
                                       AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        // An attribute the player lacks is left alone.
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(uuid);
        if (existing != null) {
            // Same amount and operation means nothing to do; any other modifier under this UUID is
            // removed first, because one UUID can hold only one modifier.
            if (amount != 0.0 && existing.m_22218_() == amount && existing.m_22217_() == operation) return;
            instance.m_22120_(uuid);
        }
        // A zero amount therefore only removes: a rock step of 0.5 set to 0 once the pair stops
        // acting makes the modifier disappear.
        if (amount != 0.0) instance.m_22118_(new AttributeModifier(uuid, name, amount, operation));
    }

    // ─── Vision nocturne ────────────────────────────────────────────────────

    // effet infini ; rien à faire si un effet infini est déjà présent
    private static void applyNightVision(ServerPlayer player) {
        MobEffectInstance current = player.m_21124_(MobEffects.f_19611_);
        // An existing infinite effect is kept; otherwise an infinite (duration -1) level-0
        // instance is added.
        if (current != null && current.m_267577_()) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, -1, 0, false, false, true));
    }

    private static void removeNightVision(ServerPlayer player) {
        MobEffectInstance current = player.m_21124_(MobEffects.f_19611_);
        // Only an infinite effect is removed, so finite night vision from another source survives
        // switching the eye off.
        if (current != null && current.m_267577_()) player.m_21195_(MobEffects.f_19611_);
    }

    // ─── Réplication ────────────────────────────────────────────────────────

    /** Diffuse seulement quand le masque change. */
    private static void broadcastIfChanged(ServerPlayer player, int flags) {
        // put returns the old mask, so storing and comparing happen in one call; a null previous
        // value, on first use or after a cleared entry, always broadcasts.
        Integer previous = LAST_FLAGS.put(player.m_20148_(), flags);
        if (previous != null && previous == flags) return;
        broadcast(player, flags);
    }

    private static void broadcast(ServerPlayer player, int flags) {
        // Goes to the player and everyone tracking them; the packet carries the entity id that
        // clientFlags looks up.
        NetworkHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new PacketServerToClientBootsState(player.m_19879_(), flags));
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Login / respawn / tracking / dégâts de feu / effets
    // ════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Order matters here: cleanup, then finishing expired timers, then resync, so only timers
        // that survived finishExpired are re-sent.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The two legacy keys are dropped, one from the root persistent data and the other from
        // the persisted compound.
        player.getPersistentData().m_128473_(LEGACY_TAG_EMBER_END);
        if (persisted(player).m_128441_(LEGACY_TAG_TIDE_ON)) {
            setPersisted(player, LEGACY_TAG_TIDE_ON, false);
        }
        // Expirations survenues hors ligne : fin sans message, puis
        // resynchronisation des minuteurs encore ouverts.
        finishExpired(player, false);
        CompoundTag ends = persisted(player).m_128469_(TAG_BOOTS_END);
        // Each remaining timer is re-sent as active with its stored end.
        for (String timerId : ends.m_128431_()) {
            syncTimer(player, timerId, true, ends.m_128454_(timerId));
        }
        // Clearing the remembered mask makes refresh broadcast even when the mask equals the last
        // one sent.
        LAST_FLAGS.remove(player.m_20148_());
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // resynchronise les minuteurs encore ouverts
        CompoundTag ends = persisted(player).m_128469_(TAG_BOOTS_END);
        for (String timerId : ends.m_128431_()) {
            syncTimer(player, timerId, true, ends.m_128454_(timerId));
        }
        LAST_FLAGS.remove(player.m_20148_());
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Same forced broadcast as at login.
        LAST_FLAGS.remove(player.m_20148_());
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Both maps are per-session; login rebuilds them through finishExpired and refresh.
        NEXT_BOOTS_END.remove(player.m_20148_());
        LAST_FLAGS.remove(player.m_20148_());
        // retire la source +% marche déclarée auprès de Leveling
        if (LEVELING_LOADED) {
            // Sending 0.0 clears the bonus this source declared.
            sendWalkBonusToLeveling(player, 0.0);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer target)
                || !(event.getEntity() instanceof ServerPlayer watcher)) return;
        // A new watcher gets the current mask directly, because broadcastIfChanged only sends on
        // change and would miss players who start tracking later.
        int flags = actingFlags(target, null) & CLIENT_FLAGS;
        // An all-zero mask is not sent.
        if (flags == 0) return;
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> watcher),
                new PacketServerToClientBootsState(target.m_19879_(), flags));
    }

    /** Immunité des Bottes de braise aux dégâts de feu et de lave. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DamageSource source = event.getSource();
        // Only the four damage types tested here are affected; any other damage passes through.
        if (!source.m_276093_(DamageTypes.f_268546_) && !source.m_276093_(DamageTypes.f_268631_)
                && !source.m_276093_(DamageTypes.f_268468_) && !source.m_276093_(DamageTypes.f_268434_)) return;
        // The ember bit comes from any acting ember-kind pair, timed or switchable.
        if ((actingFlags(player, null) & FLAG_EMBER) == 0) return;
        // Cancelling drops the attack, and the player is then extinguished as at activation.
        event.setCanceled(true);
        player.m_20095_();
    }

    /** Empêche le retrait de la vision nocturne infinie tant que la bascule
     *  est allumée et que l'Œil de nuit est équipé. */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getEffect() != MobEffects.f_19611_ || !isNightEyeOn(player)) return;
        if (!EffectArtefactSlots.hasEquipped(player, ModItems.NIGHT_EYE.get())) return;
        MobEffectInstance current = player.m_21124_(MobEffects.f_19611_);
        // Only removal of the infinite effect is blocked, and only while the toggle is on and the
        // eye is worn; toggleNightEye and refresh clear the toggle first, so their own removals go
        // through.
        if (current != null && current.m_267577_()) event.setCanceled(true);
    }

    /** Vérifie les fins de minuteurs toutes les 5 ticks serveur. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Skips all work when no online player has a pending timer; checks run only in the END
        // phase.
        if (event.phase != TickEvent.Phase.END || NEXT_BOOTS_END.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The tick count modulo 5 limits checks to every fifth tick, so an expiry is noticed up to
        // four ticks late, though finishExpired still counts the cooldown from the stored end.
        if (server == null || server.m_129921_() % 5 != 0) return;
        long now = System.currentTimeMillis();
        // Due players are collected first so the map is not changed while being walked;
        // finishExpired then puts or removes their entries.
        List<UUID> due = null;
        for (var entry : NEXT_BOOTS_END.entrySet()) {
            if (entry.getValue() > now) continue;
            if (due == null) due = new ArrayList<>(2);
            due.add(entry.getKey());
        }
        if (due == null) return;
        for (UUID uuid : due) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            // A player no longer in the player list has their entry dropped.
            if (player == null) {
                NEXT_BOOTS_END.remove(uuid);
                continue;
            }
            // Refresh and slot sync run only when a timer actually ended.
            if (finishExpired(player, true)) {
                // recompose les effets puis resynchronise les slots
                refresh(player);
                PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
            }
        }
    }
}
