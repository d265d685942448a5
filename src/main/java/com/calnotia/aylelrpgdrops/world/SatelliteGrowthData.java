package com.calnotia.aylelrpgdrops.world;

import com.calnotia.aylelrpgdrops.blocks.AbstractValesteriaSaplingBlockEntity;
import com.calnotia.aylelrpgdrops.effectsitems.EffectValesteriaTree;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public class SatelliteGrowthData extends SavedData {

    /** 12 000 ticks = délai de 10 minutes de jeu avant de replanter un satellite mort. */
    public static final int RESPAWN_TICKS          = 12000;
    /** 200 ticks = intervalle de vérification de présence d'un satellite enraciné (10 secondes). */
    public static final int CHECK_INTERVAL_TICKS   = 200;

    public static final String DATA_NAME = "aylelrpgdrops_satellites";

    public static class SatelliteEntry {
        public final int x;
        public final int z;
        public final float scale;
        /** ID du bloc pousse de l'arbre parent (pour savoir quoi replanter). */
        public final ResourceLocation saplingBlockId;
        /** ID du bloc bois de l'arbre parent (pour la détection satellite enraciné). */
        public final ResourceLocation trunkBlockId;
        /** Tick de jeu à partir duquel on peut replanter. 0 = prêt dès le premier tick. */
        public long spawnAfterTick = 0L;
        public boolean placed = false;
        /** Y du sol trouvé lors du dernier placement. Utilisé pour détecter la présence du bois. */
        public int lastSaplingY = Integer.MIN_VALUE;
        /** Prochain tick de jeu où vérifier si le satellite est toujours là. */
        public long nextCheckTick = 0L;
        /** Index de profil (0,1,2) pour accorder la BlockEntity lors de la replantation. */
        public int profileIndex = 0;

        public SatelliteEntry(int x, int z, float scale, ResourceLocation saplingBlockId, ResourceLocation trunkBlockId) {
            this.x = x;
            this.z = z;
            this.scale = scale;
            this.saplingBlockId = saplingBlockId;
            this.trunkBlockId = trunkBlockId;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("X", x);
            tag.m_128405_("Z", z);
            tag.m_128350_("Scale", scale);
            tag.m_128359_("SaplingBlock", saplingBlockId.toString());
            tag.m_128359_("TrunkBlock", trunkBlockId.toString());
            tag.m_128356_("SpawnAfterTick", spawnAfterTick);
            tag.m_128379_("Placed", placed);
            tag.m_128405_("LastSaplingY", lastSaplingY);
            tag.m_128356_("NextCheckTick", nextCheckTick);
            tag.m_128405_("ProfileIndex", profileIndex);
            return tag;
        }

        public static SatelliteEntry load(CompoundTag tag) {
            SatelliteEntry e = new SatelliteEntry(
                    tag.m_128451_("X"),
                    tag.m_128451_("Z"),
                    tag.m_128457_("Scale"),
                    ResourceLocation.m_135820_(tag.m_128461_("SaplingBlock")),
                    ResourceLocation.m_135820_(tag.m_128461_("TrunkBlock"))
            );
            e.spawnAfterTick = tag.m_128454_("SpawnAfterTick");
            e.placed = tag.m_128471_("Placed");
            e.lastSaplingY = tag.m_128441_("LastSaplingY") ? tag.m_128451_("LastSaplingY") : Integer.MIN_VALUE;
            e.nextCheckTick = tag.m_128454_("NextCheckTick");
            e.profileIndex = tag.m_128441_("ProfileIndex") ? tag.m_128451_("ProfileIndex") : 0;
            return e;
        }
    }

    private long nextId = 0L;
    private final Map<Long, SatelliteEntry> satellites = new LinkedHashMap<>();

    // ── Accesseur par dimension ───────────────────────────────────────────────

    public static SatelliteGrowthData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                SatelliteGrowthData::load,
                SatelliteGrowthData::new,
                DATA_NAME
        );
    }

    // ── Enregistrement ────────────────────────────────────────────────────────

    /**
     * Génère la liste des positions satellites (déterministes via position du parent),
     * leur assigne une échelle variée, et les planifie avec un décalage de 2 s entre chacun.
     */
    public void registerSatellites(ServerLevel level, BlockPos parentPos, EffectValesteriaTree tree, float parentScale) {
        int count = tree.getSatelliteCount(parentScale);
        if (count <= 0) return;

        int minR = tree.getSatelliteMinRadius();
        int maxR = tree.getSatelliteMaxRadius();
        ResourceLocation saplingId = tree.getSatelliteSaplingBlockId();
        ResourceLocation trunkId   = ForgeRegistries.BLOCKS.getKey(tree.getTrunkBlock().m_60734_());
        if (saplingId == null || trunkId == null) return;

        long gameTime = level.m_46467_();
        for (int i = 0; i < count; i++) {
            // Graine déterministe par position du parent + index du satellite
            RandomSource rng = RandomSource.m_216335_(parentPos.m_121878_() ^ (i * 5871781006564002453L));

            int range  = maxR - minR;
            int radius = minR + (range > 0 ? rng.m_188503_(range + 1) : 0);
            double angle = (2.0 * Math.PI * i) / count + (rng.m_188500_() - 0.5) * (Math.PI / count * 0.8);

            int    dx = (int) Math.round(Math.cos(angle) * radius);
            int    dz = (int) Math.round(Math.sin(angle) * radius);

            // Échelle du satellite : 1.0 à 1.5 par paliers de 0.25
            float satScale = 1.0f + rng.m_188501_() * 0.5f;
            satScale = Math.round(satScale / 0.25f) * 0.25f;
            satScale = Math.max(1.0f, Math.min(1.5f, satScale));

            SatelliteEntry entry = new SatelliteEntry(
                    parentPos.m_123341_() + dx,
                    parentPos.m_123343_() + dz,
                    satScale,
                    saplingId,
                    trunkId
            );
            entry.spawnAfterTick = gameTime + i * 40L;
            // Profil cyclique : varie les silhouettes entre satellites (0→1→2→0→1→2…)
            entry.profileIndex = i % 3;
            satellites.put(nextId++, entry);
        }
        m_77762_();
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    /**
     * Deux phases :
     * 1. Placées → vérification périodique (CHECK_INTERVAL_TICKS) :
     *    si le bois de l'arbre est absent du sol, marque le satellite pour replantation
     *    après RESPAWN_TICKS (délai de 10 minutes).
     * 2. Non placées → tentative de pose dès que spawnAfterTick est atteint.
     */
    public void tick(ServerLevel level) {
        if (satellites.isEmpty()) return;

        long worldTime = level.m_46467_();
        boolean dirty = false;

        for (SatelliteEntry entry : satellites.values()) {
            // Vérification de présence périodique
            if (entry.placed && worldTime >= entry.nextCheckTick) {
                entry.nextCheckTick = worldTime + CHECK_INTERVAL_TICKS;
                if (!isSatellitePresent(level, entry)) {
                    entry.placed = false;
                    entry.spawnAfterTick = worldTime + RESPAWN_TICKS;
                    dirty = true;
                }
            }

            // Pose initiale ou replantation après délai
            if (!entry.placed && worldTime >= entry.spawnAfterTick) {
                if (tryPlaceSatellite(level, entry)) {
                    entry.placed = true;
                    entry.nextCheckTick = worldTime + CHECK_INTERVAL_TICKS;
                    dirty = true;
                } else {
                    // Échec de pose : réessai dans 10 s
                    entry.spawnAfterTick = worldTime + CHECK_INTERVAL_TICKS;
                }
            }
        }

        if (dirty) m_77762_();
    }

    // ── Méthodes de pose ──────────────────────────────────────────────────────

    /**
     * Cherche, en anneaux jusqu'à 15 blocs autour de la position cible, un sol de terre
     * et pose le bloc pousse à la surface. La BlockEntity est immédiatement accordée
     * à l'échelle et au profil du satellite.
     * Retourne true si le placement a réussi.
     */
    private boolean tryPlaceSatellite(ServerLevel level, SatelliteEntry entry) {
        if (!level.m_46749_(new BlockPos(entry.x, 64, entry.z))) return false;

        Block saplingBlock = ForgeRegistries.BLOCKS.getValue(entry.saplingBlockId);
        if (saplingBlock == null) return false;

        for (int radius = 0; radius <= 15; radius++) {
            for (int ox = -radius; ox <= radius; ox++) {
                for (int oz = -radius; oz <= radius; oz++) {
                    if (Math.abs(ox) != radius && Math.abs(oz) != radius) continue;
                    int cx = entry.x + ox;
                    int cz = entry.z + oz;
                    if (!level.m_46749_(new BlockPos(cx, 64, cz))) continue;

                    int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
                    BlockPos sapPos = new BlockPos(cx, surfaceY, cz);
                    BlockState target = level.m_8055_(sapPos);
                    if (!target.m_60795_() && !target.m_247087_()) continue;

                    BlockState ground = level.m_8055_(sapPos.m_7495_());
                    if (!ground.m_204336_(BlockTags.f_144274_) && !ground.m_60713_(Blocks.f_50093_)) continue;

                    level.m_7731_(sapPos, saplingBlock.m_49966_(), 3);
                    // Accorder directement la BE à l'échelle et au profil du satellite
                    if (level.m_7702_(sapPos) instanceof AbstractValesteriaSaplingBlockEntity be) {
                        be.setOverrideScale(entry.scale);
                        be.setOverrideProfileIndex(entry.profileIndex);
                    }
                    entry.lastSaplingY = surfaceY;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retourne true si le bois de l'arbre satellite est encore présent à la position connue.
     * On cherche le bloc sapling au Y de placement, ou un bloc bois jusqu'à 40 blocs
     * au-dessus du dernier Y de placement.
     */
    private boolean isSatellitePresent(ServerLevel level, SatelliteEntry entry) {
        if (entry.lastSaplingY == Integer.MIN_VALUE) return true; // jamais placé : on ne peut pas vérifier
        BlockPos base = new BlockPos(entry.x, entry.lastSaplingY, entry.z);
        if (!level.m_46749_(base)) return true; // chunk déchargé : on ne pénalise pas

        Block saplingBlock = ForgeRegistries.BLOCKS.getValue(entry.saplingBlockId);
        Block trunkBlock   = ForgeRegistries.BLOCKS.getValue(entry.trunkBlockId);

        if (saplingBlock != null && level.m_8055_(base).m_60713_(saplingBlock)) return true;

        if (trunkBlock != null) {
            for (int dy = 0; dy <= 40; dy++) {
                if (level.m_8055_(base.m_6630_(dy)).m_60713_(trunkBlock)) return true;
            }
        }
        return false;
    }

    // ── Persistance ───────────────────────────────────────────────────────────

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("NextId", nextId);
        ListTag list = new ListTag();
        for (Map.Entry<Long, SatelliteEntry> e : satellites.entrySet()) {
            CompoundTag entryTag = e.getValue().save();
            entryTag.m_128356_("Id", e.getKey());
            list.add(entryTag);
        }
        tag.m_128365_("Satellites", list);
        return tag;
    }

    public static SatelliteGrowthData load(CompoundTag tag) {
        SatelliteGrowthData data = new SatelliteGrowthData();
        data.nextId = tag.m_128454_("NextId");
        ListTag list = tag.m_128437_("Satellites", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            long id = entryTag.m_128454_("Id");
            data.satellites.put(id, SatelliteEntry.load(entryTag));
        }
        return data;
    }
}
