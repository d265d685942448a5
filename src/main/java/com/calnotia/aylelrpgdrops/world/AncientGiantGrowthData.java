/*
 * Grows two kinds of giant structures and keeps their state in per-level saved data: ancestral
 * giant positions, pending saplings or mushrooms with the tick at which they are due, and growth
 * jobs. Two entry points add state. The start methods register an ancestral giant and queue its
 * job, and the event handlers either record a placement near a giant as pending or replace natural
 * growth with a job. On each server tick, tick promotes due pending entries into jobs and
 * placeJobs builds each job's packed block list on a background executor, then places blocks on
 * the server thread under a shared budget. A finished ancestral job seeds more pending saplings or
 * starts house jobs, and every mutation marks the data with m_77762_.
 */
package com.calnotia.aylelrpgdrops.world;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.calnotia.aylelrpgdrops.effectsitems.AncientMushroomGenerator;
import com.calnotia.aylelrpgdrops.effectsitems.AncientOakGenerator;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.SaplingGrowTreeEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Croissance des géants ancestraux, en un seul état de monde :
 * <ul>
 *   <li><b>Descendants du chêne</b> : une pousse de chêne posée près d'un chêne
 *       ancestral devient un géant, après un délai.</li>
 *   <li><b>Maisons champignon</b> : un champignon posé près du grand champignon
 *       d'origine devient une maison champignon.</li>
 * </ul>
 * Les formes sont calculées hors du thread principal, puis les blocs sont posés
 * tick par tick avec un budget. Géants, pousses en attente et tâches en cours
 * sont sauvegardés avec le monde.
 */
public class AncientGiantGrowthData extends SavedData {

    /**
     * Key passed to the level's data storage in get; saves written under another key are not
     * found.
     */
    public static final String DATA_NAME = "aylelrpgdrops_ancient_giants";

    /**
     * These codes are saved as "Kind" in each job, so their values must stay stable. Job.generate
     * treats every code other than the two oak codes as a mushroom.
     */
    private static final int OAK_ANCESTRAL = 0;
    private static final int OAK_DESCENDANT = 1;
    private static final int MUSHROOM_MAIN = 2;
    private static final int MUSHROOM_HOUSE = 3;

    /**
     * Section names for JsonConfigManager lookups; GROWTH holds the settings shared by both kinds.
     */
    private static final String OAK = "ancient_oak";
    private static final String MUSHROOM = "ancient_mushroom";
    private static final String GROWTH = "ancient_growth";

    // Envoi aux clients, sans mise à jour des voisins.
    private static final int PLACE_FLAGS = 2 | 16;

    /**
     * Built once at class load; LEAVES sets the LeavesBlock property f_54419_ to true on the
     * default state.
     */
    private static final BlockState WOOD = Blocks.f_50011_.m_49966_();
    private static final BlockState LEAVES = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
    private static final BlockState STEM = Blocks.f_50182_.m_49966_();
    private static final BlockState GLOW = Blocks.f_50701_.m_49966_();

    /** Identifiants des formes, pour lire leurs poids dans la configuration. */
    private static String[] ids(AncientOakGenerator.Form[] forms) {
        // The output keeps the array order, so the weight read for id i is meant to line up with
        // forms[i], which is the array Job.oakForm indexes.
        String[] out = new String[forms.length];
        for (int i = 0; i < forms.length; i++) out[i] = forms[i].id;
        return out;
    }

    /**
     * Computed once, because the form arrays are read from AncientOakGenerator at class
     * initialisation.
     */
    private static final String[] OAK_ANCESTRAL_IDS = ids(AncientOakGenerator.ANCESTRAL_FORMS);
    private static final String[] OAK_DESCENDANT_IDS = ids(AncientOakGenerator.DESCENDANT_FORMS);

    /** Une croissance : forme pré-calculée (nullable) et progression de la pose. */
    private static final class Job {
        /**
         * Only origin, kind, form, seed, red and progress are saved. After a load, future and
         * blocks are null, so the shape is recomputed from kind, form and seed, and placement
         * resumes at the saved progress.
         */
        final BlockPos origin;
        final int kind;
        final int form;
        final long seed;
        final boolean red;
        /**
         * Index of the next entry in blocks. It also advances past entries that were skipped
         * without placing anything.
         */
        int progress;
        /**
         * Set once, when placeJobs first sees the job; blocks is filled from it after it
         * completes.
         */
        CompletableFuture<int[]> future;
        int[] blocks;

        Job(BlockPos origin, int kind, int form, long seed, boolean red, int progress) {
            this.origin = origin;
            this.kind = kind;
            this.form = form;
            this.seed = seed;
            this.red = red;
            this.progress = progress;
        }

        boolean isMushroom() {
            return kind == MUSHROOM_MAIN || kind == MUSHROOM_HOUSE;
        }

        /**
         * Runs on the background executor and reads only final fields, never the level. Oak forms
         * are clamped here, while the mushroom form is passed through unchanged.
         */
        int[] generate() {
            return switch (kind) {
                case OAK_ANCESTRAL -> AncientOakGenerator.generate(
                        oakForm(AncientOakGenerator.ANCESTRAL_FORMS), seed);
                case OAK_DESCENDANT -> AncientOakGenerator.generate(
                        oakForm(AncientOakGenerator.DESCENDANT_FORMS), seed);
                default -> AncientMushroomGenerator.generate(kind == MUSHROOM_MAIN, form, seed);
            };
        }

        private AncientOakGenerator.Form oakForm(AncientOakGenerator.Form[] forms) {
            // Clamps a saved or configured index into range; with 3 forms, 7 maps to 2 and -1 maps
            // to 0.
            return forms[Math.max(0, Math.min(forms.length - 1, form))];
        }
    }

    /**
     * Base positions of ancestral giants. Duplicates are refused on insertion, and isBlessed drops
     * a giant whose trunk has gone.
     */
    private final List<BlockPos> oakAncestrals = new ArrayList<>();
    private final List<BlockPos> mushroomAncestrals = new ArrayList<>();

    /** Pousses plantées dans la bénédiction : position → tick de déclenchement. */
    private final Map<Long, Long> pendingOaks = new LinkedHashMap<>();
    private final Map<Long, Long> pendingMushrooms = new LinkedHashMap<>();

    /**
     * At most one job per origin, because addJob checks. List order decides which job receives the
     * tick budget first.
     */
    private final List<Job> jobs = new ArrayList<>();

    /**
     * Converts a configured number of seconds into ticks at 20 per second, with a default of 300
     * and negatives raised to 0; 300 becomes 6000 ticks.
     */
    private static long ticksFromSeconds(String section, String key) {
        return Math.max(0, JsonConfigManager.getGiantInt(section, key, 300)) * 20L;
    }

    /**
     * Loads the instance saved under DATA_NAME, or creates an empty one, so every caller for the
     * same level shares one object.
     */
    public static AncientGiantGrowthData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                AncientGiantGrowthData::load, AncientGiantGrowthData::new, DATA_NAME);
    }

    /** Enregistre un chêne ancestral et lance sa croissance. */
    public static void startOakAncestral(ServerLevel level, BlockPos origin) {
        AncientGiantGrowthData data = get(level);
        // Multiplication binds before XOR, so this is the level seed XOR (packed position ×
        // constant). Each start method uses its own constant, so the different kinds at one
        // position get different seeds.
        long seed = level.m_7328_() ^ origin.m_121878_() * -7046029254386353131L;
        // The same seed chooses the form here and later shapes the structure in Job.generate.
        int form = AncientOakGenerator.pickForm(
                JsonConfigManager.getGiantFormWeights(OAK, "ancestral_form_weights", OAK_ANCESTRAL_IDS), seed);

        // The giant is listed even when a job already exists at this origin; in that case addJob
        // ignores the second job.
        BlockPos pos = origin.m_7949_();
        if (!data.oakAncestrals.contains(pos)) data.oakAncestrals.add(pos);
        data.addJob(new Job(pos, OAK_ANCESTRAL, form, seed, false, 0));
    }

    /**
     * Enregistre un champignon ancestral et lance sa croissance ; la couleur tirée
     * est transmise aux maisons qu'il engendre.
     */
    public static void startMushroomAncestral(ServerLevel level, BlockPos origin) {
        AncientGiantGrowthData data = get(level);
        long seed = level.m_7328_() ^ origin.m_121878_() * -2960836687051489901L;
        int form = AncientOakGenerator.pickForm(
                JsonConfigManager.getGiantFormWeights(MUSHROOM, "main_form_weights", AncientMushroomGenerator.MAIN_FORMS), seed);
        // Clamped to 0..100, so a draw with bound 100 gives red never at 0 and always at 100; 33
        // makes red when the draw is below 33.
        int redChance = Math.max(0, Math.min(100,
                JsonConfigManager.getGiantInt(MUSHROOM, "red_chance_percent", 33)));
        // A separate generator, seeded from the job seed XOR a constant, so the colour draw does
        // not depend on any generator used for the form.
        boolean red = RandomSource.m_216335_(seed ^ 0x2545F4914F6CDD1DL).m_188503_(100) < redChance;

        BlockPos pos = origin.m_7949_();
        if (!data.mushroomAncestrals.contains(pos)) data.mushroomAncestrals.add(pos);
        data.addJob(new Job(pos, MUSHROOM_MAIN, form, seed, red, 0));
    }

    /** La pousse est retirée et remplacée par la croissance d'un chêne descendant. */
    private void startOakDescendant(ServerLevel level, BlockPos pos) {
        // The pending entry is cleared before the duplicate check, so a second trigger at a
        // growing origin only removes the pending entry.
        BlockPos origin = pos.m_7949_();
        pendingOaks.remove(origin.m_121878_());
        m_77762_();
        if (hasJobAt(origin)) return;

        long seed = level.m_7328_() ^ origin.m_121878_() * -4417276706812531889L;
        int form = AncientOakGenerator.pickForm(
                JsonConfigManager.getGiantFormWeights(OAK, "descendant_form_weights", OAK_DESCENDANT_IDS), seed);

        // Removes the sapling before the job starts placing blocks, using update flag 3 rather
        // than PLACE_FLAGS.
        level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 3);
        addJob(new Job(origin, OAK_DESCENDANT, form, seed, false, 0));
    }

    /** Le champignon est retiré et remplacé par la croissance d'une maison champignon. */
    private void startMushroomHouse(ServerLevel level, BlockPos pos, boolean red) {
        BlockPos origin = pos.m_7949_();
        pendingMushrooms.remove(origin.m_121878_());
        m_77762_();
        if (hasJobAt(origin)) return;

        long seed = level.m_7328_() ^ origin.m_121878_() * -7723592293110705685L;
        int form = AncientOakGenerator.pickForm(
                JsonConfigManager.getGiantFormWeights(MUSHROOM, "house_form_weights", AncientMushroomGenerator.HOUSE_FORMS), seed);

        // The block is removed only if it is still one of the two mushrooms. House spots from
        // growMushroomHouses are empty ground, so nothing is removed there.
        BlockState here = level.m_8055_(origin);
        if (here.m_60713_(Blocks.f_50073_) || here.m_60713_(Blocks.f_50072_)) {
            level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 3);
        }
        addJob(new Job(origin, MUSHROOM_HOUSE, form, seed, red, 0));
    }

    /**
     * Deduplicates by origin with a linear scan over jobs, which is also the cost of hasJobAt.
     */
    private void addJob(Job job) {
        if (hasJobAt(job.origin)) return;
        jobs.add(job);
        m_77762_();
    }

    private boolean hasJobAt(BlockPos origin) {
        for (Job j : jobs) if (j.origin.equals(origin)) return true;
        return false;
    }

    /**
     * Un géant du même type existe-t-il assez près pour bénir {@code pos} ?
     * Un géant hors d'un chunk chargé ou en croissance compte ; un géant chargé
     * dont le tronc a disparu est oublié.
     */
    private boolean isBlessed(ServerLevel level, BlockPos pos, List<BlockPos> giants, String section, Block trunk) {
        // Distance is measured on X and Z only, so height is ignored. With radius 200, r2 is
        // 40000, and a giant at dx 150, dz 150 gives 45000, which is not in range. The first giant
        // in range that is unloaded, still growing or has a standing trunk returns true. A loaded
        // giant in range with no trunk is removed. Giants after the first match are not examined.
        if (giants.isEmpty()) return false;
        // Kept as a long so r * r and the squared offsets cannot overflow int.
        long r = JsonConfigManager.getGiantInt(section, "blessing_radius", 200);
        long r2 = r * r;

        for (Iterator<BlockPos> it = giants.iterator(); it.hasNext(); ) {
            BlockPos giant = it.next();
            long dx = giant.m_123341_() - pos.m_123341_();
            long dz = giant.m_123343_() - pos.m_123343_();
            if (dx * dx + dz * dz > r2) continue;

            if (!level.m_46749_(giant) || hasJobAt(giant) || isTrunkStanding(level, giant, trunk)) return true;
            it.remove();
            m_77762_();
        }
        return false;
    }

    /**
     * Looks for the trunk block at the base and the four blocks above it.
     */
    private static boolean isTrunkStanding(ServerLevel level, BlockPos base, Block trunk) {
        for (int dy = 0; dy <= 4; dy++) {
            if (level.m_8055_(base.m_6630_(dy)).m_60713_(trunk)) return true;
        }
        return false;
    }

    private boolean isOakBlessed(ServerLevel level, BlockPos pos) {
        return isBlessed(level, pos, oakAncestrals, OAK, Blocks.f_50011_);
    }

    private boolean isMushroomBlessed(ServerLevel level, BlockPos pos) {
        return isBlessed(level, pos, mushroomAncestrals, MUSHROOM, Blocks.f_50182_);
    }

    private static boolean isVanillaMushroom(BlockState state) {
        return state.m_60713_(Blocks.f_50073_) || state.m_60713_(Blocks.f_50072_);
    }

    /** Pousse de chêne ou champignon posé près d'un géant : décidé au placement, joué plus tard. */
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Ignores client and other non-server levels; the saved data exists only on ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockState placed = event.getPlacedBlock();
        boolean oak = placed.m_60713_(Blocks.f_50746_);
        boolean mushroom = isVanillaMushroom(placed);
        if (!oak && !mushroom) return;

        AncientGiantGrowthData data = get(level);
        long now = level.m_46467_();
        // A placed block is either a sapling or a mushroom, never both. Placing again at the same
        // position replaces the due tick because of put.
        if (oak && data.isOakBlessed(level, event.getPos())) {
            data.pendingOaks.put(event.getPos().m_121878_(), now + ticksFromSeconds(OAK, "descendant_growth_seconds"));
            data.m_77762_();
        } else if (mushroom && data.isMushroomBlessed(level, event.getPos())) {
            data.pendingMushrooms.put(event.getPos().m_121878_(), now + ticksFromSeconds(MUSHROOM, "house_growth_seconds"));
            data.m_77762_();
        }
    }

    /**
     * Croissance naturelle près d'un géant ancestral : annulée et remplacée
     * par la croissance d'un géant.
     */
    public static void onSaplingGrow(SaplingGrowTreeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        // The state is read from the level at the event position, because the handler needs to
        // know which block is growing.
        BlockState state = level.m_8055_(pos);

        if (state.m_60713_(Blocks.f_50746_)) {
            AncientGiantGrowthData data = get(level);
            if (!data.isOakBlessed(level, pos)) return;
            // DENY cancels the natural growth; startOakDescendant then clears any pending entry
            // and queues the giant job instead.
            event.setResult(Event.Result.DENY);
            data.startOakDescendant(level, pos);
        } else if (isVanillaMushroom(state)) {
            AncientGiantGrowthData data = get(level);
            if (!data.isMushroomBlessed(level, pos)) return;
            event.setResult(Event.Result.DENY);
            // The colour is taken from the growing block: true when it is Blocks.f_50073_. Houses
            // around an ancestral giant use that giant's colour instead.
            data.startMushroomHouse(level, pos, state.m_60713_(Blocks.f_50073_));
        }
    }

    /** Appelé à chaque tick serveur. */
    public void tick(ServerLevel level, boolean haveTime) {
        // Fast exit for levels with no giant activity.
        if (jobs.isEmpty() && pendingOaks.isEmpty() && pendingMushrooms.isEmpty()) return;
        long now = level.m_46467_();

        // Les pousses en attente ne sont vérifiées qu'à intervalle régulier.
        long interval = Math.max(1, JsonConfigManager.getGiantInt(GROWTH, "check_interval_seconds", 30)) * 20L;
        if ((!pendingOaks.isEmpty() || !pendingMushrooms.isEmpty()) && now % interval == 0) {
            checkPending(level, now);
        }

        // Placement runs on every tick, not on the check interval.
        if (!jobs.isEmpty()) placeJobs(level, haveTime);
    }

    /** Déclenche les pousses arrivées à terme, dans la limite par vérification. */
    private void checkPending(ServerLevel level, long now) {
        // The cap counts starts across both maps. Oaks are scanned first, so mushrooms wait when
        // the oaks use up the quota.
        int max = Math.max(1, JsonConfigManager.getGiantInt(GROWTH, "max_started_per_check", 3));
        int started = 0;

        // Iterates over a copy, because starting or removing an entry changes the map during the
        // loop.
        for (Long key : new ArrayList<>(pendingOaks.keySet())) {
            if (started >= max) return;
            BlockPos pos = BlockPos.m_122022_(key);
            // Entries in unloaded chunks are left untouched until a later check.
            if (!level.m_46749_(pos)) continue;

            // An entry is dropped if its block is no longer a sapling or no giant blesses it any
            // more. This call can also remove dead giants.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50746_) && isOakBlessed(level, pos)) {
                // Entries that are valid but not yet due stay pending and do not count toward the
                // cap.
                if (now < pendingOaks.get(key)) continue;
                startOakDescendant(level, pos);
                started++;
            } else {
                pendingOaks.remove(key);
                m_77762_();
            }
        }
        for (Long key : new ArrayList<>(pendingMushrooms.keySet())) {
            if (started >= max) return;
            BlockPos pos = BlockPos.m_122022_(key);
            if (!level.m_46749_(pos)) continue;

            BlockState state = level.m_8055_(pos);
            if (isVanillaMushroom(state) && isMushroomBlessed(level, pos)) {
                if (now < pendingMushrooms.get(key)) continue;
                startMushroomHouse(level, pos, state.m_60713_(Blocks.f_50073_));
                started++;
            } else {
                pendingMushrooms.remove(key);
                m_77762_();
            }
        }
    }

    /**
     * Pose les blocs en attente, budget partagé entre les jobs ; à la fin d'un géant
     * ancestral, plante ses descendants ou fait pousser ses maisons.
     */
    private void placeJobs(ServerLevel level, boolean haveTime) {
        // The default is 400 blocks. Without spare time the budget is quartered with a floor of 1:
        // 400 becomes 100 and 3 becomes 1.
        int budget = Math.max(1, JsonConfigManager.getGiantInt(GROWTH, "blocks_placed_per_tick", 400));
        if (!haveTime) budget = Math.max(1, budget / 4);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Iterates over a copy because finished or failed jobs are removed inside the loop. The
        // budget is spent in list order.
        for (Job job : new ArrayList<>(jobs)) {
            if (budget <= 0) break;

            if (job.blocks == null) {
                // The first visit only submits generation and spends no budget. Later ticks poll
                // with isDone, so the server thread never waits on join.
                if (job.future == null) {
                    job.future = CompletableFuture.supplyAsync(job::generate, Util.m_183991_());
                    continue;
                }
                if (!job.future.isDone()) continue;
                try {
                    job.blocks = job.future.join();
                } catch (Exception e) {
                    CalnotiaRPGDrops.LOGGER.error("Géant ancestral : échec du calcul de la forme en {}", job.origin, e);
                    jobs.remove(job);
                    m_77762_();
                    continue;
                }
            }

            int[] blocks = job.blocks;
            while (job.progress < blocks.length && budget > 0) {
                int packed = blocks[job.progress];
                // Each packed entry holds an offset from the origin and a block type, read with
                // AncientOakGenerator's decoders for both kinds.
                cursor.m_122178_(job.origin.m_123341_() + AncientOakGenerator.dx(packed),
                        job.origin.m_123342_() + AncientOakGenerator.dy(packed),
                        job.origin.m_123343_() + AncientOakGenerator.dz(packed));

                // When m_151570_ holds for the cursor, nothing is placed, but the entry still
                // counts toward progress and the budget.
                if (!level.m_151570_(cursor)) {
                    // Progress is not advanced, so the same entry is retried later. The remaining
                    // budget passes on to the next job.
                    if (!level.m_46749_(cursor)) break; // chunk déchargé : reprise au prochain tick
                    if (job.isMushroom()) {
                        placeMushroom(level, cursor, AncientOakGenerator.type(packed), job.red);
                    } else {
                        placeOak(level, cursor, AncientOakGenerator.type(packed));
                    }
                }

                job.progress++;
                budget--;
            }
            // Progress is marked for saving every tick, so a save during growth resumes at this
            // index.
            m_77762_();

            // Only ancestral jobs have follow-ups. Descendant and house jobs end here, so growth
            // never chains past one generation.
            if (job.progress >= blocks.length) {
                jobs.remove(job);
                if (job.kind == OAK_ANCESTRAL) {
                    plantOakDescendants(level, job.origin, job.seed);
                } else if (job.kind == MUSHROOM_MAIN) {
                    growMushroomHouses(level, job.origin, job.seed, job.red);
                }
            }
        }
    }

    /**
     * Used for leaves, caps and the ground-spot search; trunks and stems may also replace tagged
     * blocks.
     */
    private static boolean isFree(BlockState existing) {
        return existing.m_60795_() || existing.m_247087_();
    }

    /** Jamais rogner un bloc à entité (coffres) ni un liquide du monde. */
    private static boolean isProtected(BlockState existing) {
        // Checked before any type, so even trunk and stem entries leave these blocks untouched.
        return existing.m_155947_() || !existing.m_60819_().m_76178_();
    }

    /** Chêne : type 1 pose le bois (y compris par-dessus les blocs tagués), type 2 les feuilles sur place libre. */
    private static void placeOak(ServerLevel level, BlockPos pos, byte type) {
        // Type values other than 1 and 2 place nothing for oaks.
        BlockState existing = level.m_8055_(pos);
        if (isProtected(existing)) return;
        if (type == 1) {
            if (isFree(existing)
                    || existing.m_204336_(BlockTags.f_13035_)
                    || existing.m_204336_(BlockTags.f_144274_)) {
                level.m_7731_(pos, WOOD, PLACE_FLAGS);
            }
        } else if (type == 2 && isFree(existing)) {
            level.m_7731_(pos, LEAVES, PLACE_FLAGS);
        }
    }

    /** Champignon : type 1 pose le pied, les autres types le chapeau (ou des lueurs). */
    private static void placeMushroom(ServerLevel level, BlockPos pos, byte type, boolean red) {
        BlockState existing = level.m_8055_(pos);
        if (isProtected(existing)) return;
        if (type == 1) {
            if (isFree(existing)
                    || existing.m_204336_(BlockTags.f_13035_)
                    || existing.m_204336_(BlockTags.f_144274_)) {
                level.m_7731_(pos, STEM, PLACE_FLAGS);
            }
            return;
        }
        if (!isFree(existing)) return;

        // The cap block is chosen by the red flag. Type 2 sets f_54132_ to false, type 3 sets all
        // six face properties to false, type 4 places GLOW, and other types are ignored.
        BlockState cap = (red ? Blocks.f_50181_ : Blocks.f_50180_).m_49966_();
        switch (type) {
            case 2 ->
                    level.m_7731_(pos, cap.m_61124_(HugeMushroomBlock.f_54132_, false), PLACE_FLAGS);
            case 3 ->
                    level.m_7731_(pos, cap
                            .m_61124_(HugeMushroomBlock.f_54131_, false)
                            .m_61124_(HugeMushroomBlock.f_54132_, false)
                            .m_61124_(HugeMushroomBlock.f_54127_, false)
                            .m_61124_(HugeMushroomBlock.f_54129_, false)
                            .m_61124_(HugeMushroomBlock.f_54128_, false)
                            .m_61124_(HugeMushroomBlock.f_54130_, false), PLACE_FLAGS);
            case 4 -> level.m_7731_(pos, GLOW, PLACE_FLAGS);
            default -> { }
        }
    }

    /** Descendants : des pousses aléatoires autour du géant, qui mûriront plus tard. */
    private void plantOakDescendants(ServerLevel level, BlockPos origin, long seed) {
        // All saplings share one base due tick, and the i-th gets 200 × i extra ticks; six spots
        // become due at +0, +200, … +1000.
        int count = Math.max(0, JsonConfigManager.getGiantInt(OAK, "spontaneous_descendants", 6));
        long due = level.m_46467_() + ticksFromSeconds(OAK, "descendant_growth_seconds");

        List<BlockPos> spots = groundSpots(level, origin, seed ^ 0x51ED270B3C9F1A2BL, count,
                JsonConfigManager.getGiantInt(OAK, "spontaneous_min_distance", 52),
                JsonConfigManager.getGiantInt(OAK, "spontaneous_max_distance", 78));
        for (int i = 0; i < spots.size(); i++) {
            BlockPos p = spots.get(i);
            // Placed with flag 3 and recorded as pending, so each sapling still has to be blessed
            // and due when checkPending reaches it.
            level.m_7731_(p, Blocks.f_50746_.m_49966_(), 3);
            pendingOaks.put(p.m_121878_(), due + i * 200L); // léger étalement du déclenchement
        }
        m_77762_();
    }

    /** Maisons champignon : lancées aussitôt autour du géant. */
    private void growMushroomHouses(ServerLevel level, BlockPos origin, long seed, boolean red) {
        // Houses skip the pending stage and start at once. A spot that already has a job is
        // skipped by startMushroomHouse.
        int count = Math.max(0, JsonConfigManager.getGiantInt(MUSHROOM, "spontaneous_houses", 6));
        for (BlockPos p : groundSpots(level, origin, seed ^ 0x7F4A7C159E3779B9L, count,
                JsonConfigManager.getGiantInt(MUSHROOM, "house_min_distance", 24),
                JsonConfigManager.getGiantInt(MUSHROOM, "house_max_distance", 40))) {
            startMushroomHouse(level, p, red);
        }
    }

    /**
     * Emplacements au sol autour de l'origine : angle réparti sur le cercle, distance
     * aléatoire dans l'anneau, chunk chargé, place libre sans liquide et sol en surface.
     */
    private static List<BlockPos> groundSpots(ServerLevel level, BlockPos origin, long seed,
                                              int count, int minD, int maxD) {
        // Returns at most count spots. Any spot that fails a check is dropped rather than retried,
        // and spots are not deduplicated.
        List<BlockPos> out = new ArrayList<>();
        // Normalises the ring so that 0 ≤ minD ≤ maxD; a reversed pair such as 40, 24 becomes 40,
        // 40.
        minD = Math.max(0, minD);
        maxD = Math.max(minD, maxD);
        RandomSource rng = RandomSource.m_216335_(seed);

        for (int i = 0; i < count; i++) {
            // Spreads spots evenly around the circle with jitter of ±0.3 radians; six spots start
            // at 60° steps.
            double angle = 2.0 * Math.PI * i / Math.max(1, count) + (rng.m_188500_() - 0.5) * 0.6;
            // Uniform over minD..maxD inclusive; for 24..40 the bound is 17.
            int dist = minD + (maxD > minD ? rng.m_188503_(maxD - minD + 1) : 0);
            int x = origin.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
            int z = origin.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
            // The loaded check uses the origin's height; the spot's own height comes from the
            // heightmap afterwards.
            if (!level.m_46749_(new BlockPos(x, origin.m_123342_(), z))) continue;

            // The spot is the first position above the MOTION_BLOCKING_NO_LEAVES surface at x, z.
            BlockPos p = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            BlockState target = level.m_8055_(p);
            // Accepted only if the spot is free, holds no fluid, and the block below carries tag
            // f_144274_.
            if (isFree(target) && target.m_60819_().m_76178_()
                    && level.m_8055_(p.m_7495_()).m_204336_(BlockTags.f_144274_)) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // These tag names must match the ones read in load. Transient job fields are not written.
        tag.m_128365_("OakAncestrals", savePositions(oakAncestrals));
        tag.m_128365_("MushroomAncestrals", savePositions(mushroomAncestrals));
        tag.m_128365_("PendingOaks", savePending(pendingOaks));
        tag.m_128365_("PendingMushrooms", savePending(pendingMushrooms));

        ListTag jobList = new ListTag();
        for (Job j : jobs) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Origin", j.origin.m_121878_());
            t.m_128405_("Kind", j.kind);
            t.m_128405_("Form", j.form);
            t.m_128356_("Seed", j.seed);
            t.m_128379_("Red", j.red);
            t.m_128405_("Progress", j.progress);
            jobList.add(t);
        }
        tag.m_128365_("Jobs", jobList);
        return tag;
    }

    private static ListTag savePositions(List<BlockPos> list) {
        ListTag out = new ListTag();
        for (BlockPos p : list) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Pos", p.m_121878_());
            out.add(t);
        }
        return out;
    }

    private static ListTag savePending(Map<Long, Long> map) {
        ListTag out = new ListTag();
        for (Map.Entry<Long, Long> e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Pos", e.getKey());
            t.m_128356_("Due", e.getValue());
            out.add(t);
        }
        return out;
    }

    /**
     * The 10 passed to m_128437_ is the NBT compound tag type, so only lists of compounds are
     * read.
     */
    public static AncientGiantGrowthData load(CompoundTag tag) {
        AncientGiantGrowthData data = new AncientGiantGrowthData();
        loadPositions(tag.m_128437_("OakAncestrals", 10), data.oakAncestrals);
        loadPositions(tag.m_128437_("MushroomAncestrals", 10), data.mushroomAncestrals);
        loadPending(tag.m_128437_("PendingOaks", 10), data.pendingOaks);
        loadPending(tag.m_128437_("PendingMushrooms", 10), data.pendingMushrooms);

        // Loaded jobs have no future and no blocks, so placeJobs regenerates their shapes before
        // resuming.
        ListTag jobList = tag.m_128437_("Jobs", 10);
        for (int i = 0; i < jobList.size(); i++) {
            CompoundTag t = jobList.m_128728_(i);
            data.jobs.add(new Job(BlockPos.m_122022_(t.m_128454_("Origin")), t.m_128451_("Kind"),
                    t.m_128451_("Form"), t.m_128454_("Seed"), t.m_128471_("Red"), t.m_128451_("Progress")));
        }
        return data;
    }

    private static void loadPositions(ListTag list, List<BlockPos> out) {
        for (int i = 0; i < list.size(); i++) {
            out.add(BlockPos.m_122022_(list.m_128728_(i).m_128454_("Pos")));
        }
    }

    /**
     * Duplicate positions in the list keep the last due tick read.
     */
    private static void loadPending(ListTag list, Map<Long, Long> out) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            out.put(t.m_128454_("Pos"), t.m_128454_("Due"));
        }
    }
}
