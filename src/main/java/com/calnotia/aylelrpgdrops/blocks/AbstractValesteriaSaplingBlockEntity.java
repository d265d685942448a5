/*
 * Drives a sapling that counts down a growth delay and then builds a tree from an
 * EffectValesteriaTree profile. The tree is built either by the profile's own generator or by
 * running every growth stage at a scale taken from neighbouring saplings. The trunk fill is then
 * checked, and the tree is retried higher up until it passes or runs out of retries. The
 * countdown, retry count, vertical offset and both overrides are saved to NBT, so growth survives
 * a reload. The server calls tick(), applyBonemeal() shortens the wait, and the override setters
 * must be called before growth triggers.
 */
package com.calnotia.aylelrpgdrops.blocks;

import com.calnotia.aylelrpgdrops.effectsitems.EffectValesteriaTree;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractValesteriaSaplingBlockEntity extends BlockEntity {

    /**
     * Base profile that supplies the delay, the bonemeal target and the own-generator hook. A
     * satellite picked by overrideProfileIndex is used only for stages and trunk checks.
     */
    private final EffectValesteriaTree tree;

    /**
     * -1 means uninitialised, a positive value is counting down, and 0 means the next tick or
     * bonemeal calls generateTree.
     */
    private int ticksRemaining = -1; // -1 = not yet initialized
    /**
     * Compared against effective.getGrowthRetryCount(). In this class it is only incremented or
     * loaded, never reset.
     */
    private int retryCount = 0;
    /**
     * Total vertical shift of the growth base above pos, which grows with each retry.
     */
    private int growthYOffset = 0;

    /** -1 = pas d'override (chemin normal : force dérivée des saplings voisins). */
    private float overrideScale = -1f;

    /** -1 = pas d'override ; sinon l'index du profil satellite à générer. */
    private int overrideProfileIndex = -1;

    public AbstractValesteriaSaplingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                                 EffectValesteriaTree tree) {
        super(type, pos, state);
        this.tree = tree;
    }

    /**
     * Any index of 0 or more is handed to getSatelliteProfile without a bounds check in this
     * class.
     */
    private EffectValesteriaTree getEffectiveTree() {
        if (overrideProfileIndex >= 0) {
            return tree.getSatelliteProfile(overrideProfileIndex);
        }
        return tree;
    }

    /**
     * The first call only initialises the countdown. With a delay of 6000, call 1 sets 6000, calls
     * 2 to 6001 count it down to 0, and call 6002 grows the tree.
     */
    public void tick(ServerLevel level, BlockPos pos) {
        if (ticksRemaining < 0) {
            // First tick after placement — initialize delay
            ticksRemaining = tree.getGrowthDelayTicks();
            m_6596_();
            return;
        }

        if (ticksRemaining <= 0) {
            generateTree(level, pos);
            return;
        }

        ticksRemaining--;
        // While counting down, m_6596_() is called only at multiples of 100 (5900, 5800, down to
        // 0), not on every tick.
        if (ticksRemaining % 100 == 0) m_6596_();
    }

    private void generateTree(ServerLevel level, BlockPos pos) {
        // Si l'arbre gère sa propre croissance, on la lui délègue et l'on court-circuite
        // le pipeline générique étape par étape.
        if (overrideProfileIndex < 0 && tree.growWithOwnGenerator(level, pos)) {
            return; // croissance assurée par l'arbre lui-même
        }

        // Runs on every attempt. On a retry the scale stored in overrideScale before the retry is
        // reused, since the neighbours were consumed on the first attempt.
        float scale = detectAndConsumeNeighborSaplings(level, pos);

        // Quel profil utiliser : si override, le satellite ; sinon le tree standard.
        EffectValesteriaTree effective = getEffectiveTree();

        // ── Déroulement du pipeline de croissance ───────────────────────────────
        BlockPos growthBase = pos.m_6630_(growthYOffset);

        // All stages run back to back within this one call, each with the same scale.
        for (int stage = 0; stage < effective.getTotalGrowthStages(); stage++) {
            effective.growStage(level, growthBase, stage, level.m_213780_(), scale);
        }

        // ── Vérification de la complétude du tronc ─────────────────────────────
        int expected = effective.getTrunkHeight() * effective.getTrunkSectionArea();
        int actual   = countTrunkBlocks(level, growthBase, scale, effective);
        // With height 10 and area 4, expected is 40, and 30 trunk blocks give a ratio of 0.75. An
        // expected value of 0 gives 1.0, so no retry happens. The count covers a full square, so
        // the ratio can exceed 1.
        float ratio  = expected > 0 ? (float) actual / expected : 1.0f;

        // With a minimum of 0.8, a ratio of 0.75 and retryCount 0 out of 2 allowed, the sapling
        // waits and retries. Once the retries are used up it finishes even if the ratio is still
        // low.
        if (ratio < effective.getMinTrunkFillRatio() && retryCount < effective.getGrowthRetryCount()) {
            retryCount++;
            overrideScale = scale;
            // The returned offset is added to the existing shift. If the top trunk layer found is
            // s=6, the next attempt starts 7 blocks higher.
            int newOffset = findHighestTrunkOffset(level, growthBase, scale, effective);
            growthYOffset += newOffset;
            // The wait always uses the base tree's delay, even for a satellite.
            ticksRemaining = tree.getGrowthDelayTicks();
            m_6596_();
            return;
        }

        // En mode override (satellite), onTreeGrown() n'est pas appelé.
        if (overrideProfileIndex < 0) {
            tree.onTreeGrown(level, growthBase, scale);
        }
        // Reached only after the trunk passes the check or the retries are used up.
        level.m_7471_(pos, false);
    }

    /**
     * Cherche les saplings de même type dans un rayon de 2 blocs autour du sapling central.
     * Chaque sapling trouvé est consommé et ajoute {@code NEIGHBOR_SCALE_BONUS}
     * à l'échelle globale (plafonnée à 2.5×).
     *
     * <p>Un sapling isolé (sans {@code overrideScale} positif) produit la taille de référence (1.0×) ;
     * avec 3 voisins du même type l'arbre atteint 1.75×.</p>
     */
    private float detectAndConsumeNeighborSaplings(ServerLevel level, BlockPos pos) {
        // Any positive override skips the search and leaves neighbours untouched. Zero or a
        // negative value falls through.
        if (overrideScale > 0) return overrideScale; // override — no neighbour search

        int count = 0;
        // Scans the 24 positions of a 5×5 square at the same Y, skipping the centre.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos neighbor = pos.m_7918_(dx, 0, dz);
                // Compares m_60734_() of the two states and reads the centre again on each
                // iteration.
                if (level.m_8055_(neighbor).m_60734_() == level.m_8055_(pos).m_60734_()) {
                    level.m_7471_(neighbor, false);
                    count++;
                }
            }
        }
        final float NEIGHBOR_SCALE_BONUS = 0.25f; // +25 % par voisin
        final float MAX_SCALE = 2.5f;
        // 3 neighbours give 1.75. The cap is reached at 6 neighbours (1 + 6 × 0.25 = 2.5), and all
        // 24 would still give only 2.5.
        return Math.min(MAX_SCALE, 1.0f + count * NEIGHBOR_SCALE_BONUS);
    }

    /**
     * Détermine la réduction de ticks appliquée à chaque bonemeal.
     * Peut être surchargée par les sous-classes.
     */
    protected int getBonemealTickReduction() {
        return 2400; // ~2 minutes d'accélération
    }

    /**
     * An uninitialised sapling gets the full delay and then the reduction in the same call. The
     * countdown is clamped at 0, and reaching 0 does not grow the tree: from 3000 it goes to 600,
     * then to 0, and the next tick or bonemeal grows it.
     */
    public void applyBonemeal(ServerLevel level, BlockPos pos) {
        if (ticksRemaining < 0) {
            ticksRemaining = tree.getGrowthDelayTicks();
        }
        if (ticksRemaining <= 0) {
            generateTree(level, pos);
            return;
        }
        ticksRemaining = Math.max(0, ticksRemaining - getBonemealTickReduction());
        m_6596_();
    }

    public boolean isGrowthComplete() {
        // False while uninitialised (-1) and while counting down.
        return ticksRemaining == 0;
    }


    /**
     * Force la taille de l'arbre sans dépendre de la détection de saplings voisins.
     * Doit être appelé AVANT que le sapling ne déclenche sa croissance.
     *
     * @param scale multiplicateur de taille.
     */
    public void setOverrideScale(float scale) {
        // Only values above 0 take effect in detectAndConsumeNeighborSaplings. Anything else keeps
        // neighbour detection.
        this.overrideScale = scale;
        m_6596_();
    }

    /**
     * Sélectionne le satellite-profil à appliquer lors de la génération.
     * -1 (par défaut) = générer l'arbre principal avec sa propre logique.
     */
    public void setOverrideProfileIndex(int profileIndex) {
        // A non-negative index also turns off the own generator and onTreeGrown.
        this.overrideProfileIndex = profileIndex;
        m_6596_();
    }

    // ── Helpers tronc ─────────────────────────────────────────────────────────

    private int countTrunkBlocks(ServerLevel level, BlockPos growthBase, float scale, EffectValesteriaTree effective) {
        // With a base radius of 1.5 and a scale of 1.75, r is ceil(2.625) = 3, so each layer
        // checks a 7×7 square. The height is not scaled.
        int r = (int) Math.ceil(effective.getTrunkBaseRadius() * scale);
        int count = 0;
        for (int s = 0; s < effective.getTrunkHeight(); s++) {
            int y = growthBase.m_123342_() + s;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos check = new BlockPos(
                            growthBase.m_123341_() + dx, y, growthBase.m_123343_() + dz);
                    if (level.m_8055_(check).m_60713_(effective.getTrunkBlock().m_60734_())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private int findHighestTrunkOffset(ServerLevel level, BlockPos growthBase, float scale, EffectValesteriaTree effective) {
        int r = (int) Math.ceil(effective.getTrunkBaseRadius() * scale);
        // Scans from the top layer down and returns the first layer index with a trunk block, plus
        // one.
        for (int s = effective.getTrunkHeight() - 1; s >= 0; s--) {
            int y = growthBase.m_123342_() + s;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos check = new BlockPos(
                            growthBase.m_123341_() + dx, y, growthBase.m_123343_() + dz);
                    if (level.m_8055_(check).m_60713_(effective.getTrunkBlock().m_60734_())) {
                        return s + 1;
                    }
                }
            }
        }
        // With no trunk blocks at all, the base still moves up by one.
        return 1;
    }

    // ── NBT persistence ───────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // All five fields are written, including the -1 sentinels.
        tag.m_128405_("TicksRemaining", ticksRemaining);
        tag.m_128405_("RetryCount", retryCount);
        tag.m_128405_("GrowthYOffset", growthYOffset);
        tag.m_128350_("OverrideScale", overrideScale);
        tag.m_128405_("OverrideProfileIndex", overrideProfileIndex);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The three counters are read without a presence check, unlike the two overrides below,
        // which fall back to -1 when their key is absent.
        ticksRemaining = tag.m_128451_("TicksRemaining");
        retryCount     = tag.m_128451_("RetryCount");
        growthYOffset  = tag.m_128451_("GrowthYOffset");
        overrideScale  = tag.m_128441_("OverrideScale") ? tag.m_128457_("OverrideScale") : -1f;
        overrideProfileIndex = tag.m_128441_("OverrideProfileIndex") ? tag.m_128451_("OverrideProfileIndex") : -1;
    }
}
