package com.calnotia.aylelrpgdrops.effectsitems;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class EffectValesteriaTree {

    // -------------------------------------------------------------------------
    // Configuration — chaque variante implemente ces getters
    // -------------------------------------------------------------------------
    public abstract int getTrunkHeight();
    public abstract float getTrunkBaseRadius();
    public abstract float getTrunkTopRadius();
    public abstract int getCanopyRadius();
    public abstract int getCanopyYOffset();
    public abstract int getBranchCount();
    public abstract int getBranchLength();
    public abstract float getBranchStartRatio();
    public abstract int getBranchFoliageRadius();
    public abstract int getBranchRadius();
    public abstract BlockState getTrunkBlock();
    public abstract BlockState getLeafBlock();
    public abstract int getGrowthDelayTicks();

    // -------------------------------------------------------------------------
    // Properties derivees
    // -------------------------------------------------------------------------

    public final int getCanopyStageCount() {
        return getCanopyRadius() * 2 + 1;
    }

    public final int getTotalGrowthStages() {
        return getTrunkHeight() + getCanopyStageCount() + getBranchCount();
    }

    public final int getTrunkSectionArea() {
        float r = getTrunkBaseRadius();
        int ri = (int) Math.ceil(r);
        int count = 0;
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                if (dx * dx + dz * dz <= r * r) count++;
            }
        }
        return Math.max(1, count);
    }

    /**
     * Fraction minimale de vrais blocs de tronc requise dans la zone de collision
     * de la base pour qu'une pousse soit acceptee.
     * Defaut : 0.60. A surcharger si besoin (ex: arbres tres minces).
     */
    public float getMinTrunkFillRatio() {
        return 0.6F;
    }

    /**
     * Nombre maximum de tentatives supplementaires en cas de pousse rejetee.
     * Defaut : 3.
     */
    public int getGrowthRetryCount() {
        return 3;
    }

    /**
     * Indique si cette variante supporte les satellites.
     * Defaut : false.
     */
    public boolean supportsSatellites() {
        return false;
    }

    /**
     * Distance minimale et maximale (en blocs) entre les satellites et le centre du parent.
     * Utilisees seulement si supportsSatellites() retourne true.
     */
    public int getSatelliteMinRadius() { return 25; }
    public int getSatelliteMaxRadius() { return 35; }

    /**
     * Retourne le nombre de satellites a planter selon la taille du parent (son scale).
     * Defaut : 0.
     *
     * @param parentScale scale final du parent
     * @return nombre de satellites (>= 0)
     */
    public int getSatelliteCount(float parentScale) {
        return 0;
    }

    /**
     * Retourne l'ID du bloc sapling de cette variante pour pouvoir le planter.
     * Utilise pour les satellites. Defaut : null.
     */
    public ResourceLocation getSatelliteSaplingBlockId() {
        return null;
    }

    /**
     * Appele apres que l'arbre a ete genere avec succes.
     * Ne fait rien par defaut.
     *
     * @param level      niveau serveur
     * @param growthBase position de la base du sapling (min corner bas)
     * @param scale      scale du parent
     */
    public void onTreeGrown(ServerLevel level, BlockPos growthBase, float scale) {}

    /**
     * Lets a tree take over its whole growth from the sapling. Returns true when it did, so the
     * generic stage pipeline is skipped; false by default.
     */
    public boolean growWithOwnGenerator(ServerLevel level, BlockPos saplingPos) {
        return false;
    }

    /**
     * Retourne le profil a utiliser pour un satellite donne.
     * Par defaut on utilise la meme variante que le parent.
     *
     * Surchargez cette methode si vous voulez mixer les varietes dans un bosquet.
     *
     * @param profileIndex index du satellite
     * @return le profil a utiliser pour ce satellite
     */
    public EffectValesteriaTree getSatelliteProfile(int profileIndex) {
        return this;
    }

    // -------------------------------------------------------------------------
    // Generation principale
    // -------------------------------------------------------------------------

    public final void growStage(ServerLevel level, BlockPos basePos, int stage, RandomSource random, float scale) {
        if (stage < getTrunkHeight()) {
            growTrunkStage(level, basePos, stage, scale);
        } else if (stage < getTrunkHeight() + getCanopyStageCount()) {
            growCanopyStage(level, basePos, stage - getTrunkHeight(), random);
        } else {
            int branchIndex = stage - getTrunkHeight() - getCanopyStageCount();
            growBranchStage(level, basePos, branchIndex, scale);
        }
    }

    // -------------------------------------------------------------------------
    // Segments de croissance
    // -------------------------------------------------------------------------

    protected void growTrunkStage(ServerLevel level, BlockPos basePos, int stage, float scale) {
        float progress = (float) stage / Math.max(1, getTrunkHeight() - 1);
        float baseR = getTrunkBaseRadius() * scale;
        float topR = getTrunkTopRadius() * scale;
        float r = baseR + (topR - baseR) * progress;
        int y = basePos.m_123342_() + stage;
        int ri = (int) Math.ceil(r);
        for (int dx = -ri; dx <= ri; dx++)
            for (int dz = -ri; dz <= ri; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                BlockPos pos = new BlockPos(basePos.m_123341_() + dx, y, basePos.m_123343_() + dz);
                if (canReplacedByTrunk(level, pos)) {
                    level.m_7731_(pos, getTrunkBlock(), 3);
                }
            }
    }

    protected void growCanopyStage(ServerLevel level, BlockPos basePos, int canopyStage, RandomSource random) {
        int r = getCanopyRadius();
        int centerY = basePos.m_123342_() + getTrunkHeight() + getCanopyYOffset();
        int dy = -r + canopyStage;
        int y = centerY + dy;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                double distSq = dx * dx + dy * dy + dz * dz;
                double radiusSq = r * r;
                if (distSq > radiusSq) continue;
                if (distSq > radiusSq * 0.75 && random.m_188501_() < 0.30f) continue;
                BlockPos pos = new BlockPos(basePos.m_123341_() + dx, y, basePos.m_123343_() + dz);
                if (canReplacedByLeaf(level, pos)) {
                    BlockState leaf = getLeafBlock();
                    if (leaf.m_61138_(LeavesBlock.f_54419_)) {
                        leaf = leaf.m_61124_(LeavesBlock.f_54419_, true);
                    }
                    level.m_7731_(pos, leaf, 3);
                }
            }
    }

    protected void growBranchStage(ServerLevel level, BlockPos basePos, int branchIndex, float scale) {
        RandomSource rng = RandomSource.m_216335_(basePos.m_121878_() ^ ((long) branchIndex * 0x9E3779B97F4A7C15L));

        float startRatio = getBranchStartRatio() + rng.m_188501_() * (1.0f - getBranchStartRatio());
        int branchBaseY = basePos.m_123342_() + Math.round(getTrunkHeight() * startRatio);

        double baseAngle = 2.0 * Math.PI * branchIndex / getBranchCount();
        double angle = baseAngle + (rng.m_188500_() - 0.5) * (Math.PI / getBranchCount());

        int length = Math.round(getBranchLength() * scale);
        int br = getBranchRadius();

        for (int i = 1; i <= length; i++) {
            int bx = basePos.m_123341_() + (int) Math.round(Math.cos(angle) * i);
            int bz = basePos.m_123343_() + (int) Math.round(Math.sin(angle) * i);
            int by = branchBaseY + (i * i) / Math.max(1, length * 2);

            for (int ox = -br; ox <= br; ox++)
                for (int oz = -br; oz <= br; oz++) {
                    if (ox * ox + oz * oz > br * br) continue;
                    BlockPos pos = new BlockPos(bx + ox, by, bz + oz);
                    if (canReplacedByTrunk(level, pos)) {
                        level.m_7731_(pos, getTrunkBlock(), 3);
                    }
                }
        }

        int tipX = basePos.m_123341_() + (int) Math.round(Math.cos(angle) * length);
        int tipZ = basePos.m_123343_() + (int) Math.round(Math.sin(angle) * length);
        int tipY = branchBaseY + (length * length) / Math.max(1, length * 2);
        int fr = Math.max(1, Math.round(getBranchFoliageRadius() * scale));
        placeFoliageCluster(level, new BlockPos(tipX, tipY, tipZ), fr, rng);
    }

    // -------------------------------------------------------------------------
    // Utilitaires protected accessibles pour les sous-classes
    // -------------------------------------------------------------------------

    protected void placeFoliageCluster(ServerLevel level, BlockPos center, int radius, RandomSource random) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++) {
                    double distSq = dx * dx + dy * dy + dz * dz;
                    double radiusSq = radius * radius;
                    if (distSq > radiusSq) continue;
                    if (distSq > radiusSq * 0.75 && random.m_188501_() < 0.35f) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (canReplacedByLeaf(level, pos)) {
                        BlockState leaf = getLeafBlock();
                        if (leaf.m_61138_(LeavesBlock.f_54419_)) {
                            leaf = leaf.m_61124_(LeavesBlock.f_54419_, true);
                        }
                        level.m_7731_(pos, leaf, 3);
                    }
                }
    }

    protected boolean canReplacedByTrunk(ServerLevel level, BlockPos pos) {
        BlockState existing = level.m_8055_(pos);
        return existing.m_247087_() || existing.m_204336_(BlockTags.f_13035_);
    }

    protected boolean canReplacedByLeaf(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_247087_();
    }
}
