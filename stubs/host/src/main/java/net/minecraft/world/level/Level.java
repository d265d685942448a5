// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Blocks in a map by position (absent = air), block entities by position (created when an EntityBlock is set,
 * ticked through their block's ticker), entities in a list, game time, a random and a dimension. Sounds,
 * particles and game events are dropped.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = dimensionKey("overworld");
    public static final ResourceKey<Level> f_46429_ = dimensionKey("the_nether");
    public static final ResourceKey<Level> f_46430_ = dimensionKey("the_end");

    public final boolean f_46443_;
    public final boolean isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, NavigableSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = isClientSide;
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.dimensionType = f_46429_.equals(dimension) ? DimensionType.NETHER
                : f_46430_.equals(dimension) ? DimensionType.END : DimensionType.OVERWORLD;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
    }

    private static BlockPos key(BlockPos pos) {
        return pos.getClass() == BlockPos.class ? pos : new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    // ---------------------------------------------------------------- identity

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** The server of a server level; null on the client. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    // ---------------------------------------------------------------- time

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public BlockPos m_220360_() {
        // This is fixed at (0, 64, 0) with no setter; the game reads the spawn from level data,
        // which can be changed.
        return sharedSpawnPos;
    }

    /**
     * One tick: game time advances, block entities run their block's ticker, and every non-player entity
     * ticks (players are ticked by the server, as in vanilla). Removed entities leave the list.
     */
    public void standInTick() {
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.m_58901_()) continue;
            tickBlockEntity(blockEntity);
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_() && !(entity instanceof Player)) {
                entity.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = m_8055_(blockEntity.m_58899_());
        if (!(state.m_60734_() instanceof EntityBlock entityBlock)) return;
        BlockEntityTicker<T> ticker = entityBlock.m_142354_(this, state,
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
    }

    // ---------------------------------------------------------------- blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Positions outside the build height read as plain air here, where the game answers void
        // air.
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        // Only a missing or removed entry gives null here; the game also gives null outside the
        // build height and may create a missing block entity on read.
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.m_58901_() ? null : blockEntity;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /**
     * Sets the state (false outside the build height or when unchanged). The block entity follows the block: kept
     * (with the new state) for the same EntityBlock, else removed and, for an EntityBlock, newly created. With
     * flag 1 on a server level, BlockEvent.NeighborNotifyEvent is posted for all six sides.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Only the state map, the column index and the block entity change here; the game also
        // runs the old and new states' removal and placement hooks, updates neighbour shapes and,
        // with flag 1, sends neighbour change notices.
        if (m_151570_(pos)) return false;
        BlockPos at = key(pos);
        BlockState old = m_8055_(at);
        if (old == state) return false;
        NavigableSet<Integer> ys = columns.computeIfAbsent(column(at.m_123341_(), at.m_123343_()), c -> new TreeSet<>());
        if (state.m_60795_()) {
            blocks.remove(at);
            ys.remove(at.m_123342_());
        } else {
            blocks.put(at, state);
            ys.add(at.m_123342_());
        }
        Block block = state.m_60734_();
        BlockEntity existing = blockEntities.get(at);
        if (existing != null && (old.m_60734_() != block || !(block instanceof EntityBlock))) {
            existing.m_7651_();
            blockEntities.remove(at);
            existing = null;
        }
        if (block instanceof EntityBlock entityBlock) {
            if (existing != null) {
                existing.m_155250_(state);
            } else {
                BlockEntity created = entityBlock.m_142194_(at, state);
                if (created != null) {
                    created.m_142339_(this);
                    blockEntities.put(at, created);
                }
            }
        }
        if ((flags & 1) != 0 && !f_46443_ && m_7654_() != null) {
            MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, at, state, EnumSet.allOf(Direction.class), false));
        }
        return true;
    }

    /** Replaces the block with what its fluid leaves behind (air for a dry block), as vanilla does. */
    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    public boolean m_46739_(BlockPos pos) {
        // Math.abs rejects an x or z of exactly -30,000,000, which the game's bound (-30,000,000
        // inclusive up to 30,000,000 exclusive) accepts.
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    public boolean m_46749_(BlockPos pos) {
        return !m_151570_(pos);
    }

    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    /** The y above the highest block of the column matching the heightmap type; the floor when there is none. */
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        NavigableSet<Integer> ys = columns.get(column(x, z));
        if (ys != null) {
            for (int y : ys.descendingSet()) {
                if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
            }
        }
        // The game answers sea level plus one for a column outside the horizontal world bounds;
        // here any column without a match gives the floor.
        return m_141937_();
    }

    // ---------------------------------------------------------------- entities

    /** Posts EntityJoinLevelEvent; unless it is cancelled the entity joins this level's list. */
    public boolean m_7967_(Entity entity) {
        // A server level refuses an entity that is already removed or whose UUID is already
        // present; this one adds a removed entity and answers true for one already listed.
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** Leaves the entity's own removed flag alone and takes it out of this level's list. */
    public void standInRemoveEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities in the level that are not removed. */
    public List<Entity> m_8583_() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.m_213877_()) live.add(entity);
        }
        return live;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.m_213877_() && type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return m_45976_(type, box);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        // Multipart sub-entities are never included here; the game adds the parts of multipart
        // entities such as the ender dragon to this query.
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (!entity.m_213877_() && entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public Entity standInEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (!entity.m_213877_() && entity.m_20148_().equals(uuid)) return entity;
        }
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.m_213877_()) players.add(player);
        }
        return players;
    }

    public Player m_46003_(UUID uuid) {
        return standInEntity(uuid) instanceof Player player ? player : null;
    }

    // ---------------------------------------------------------------- explosions

    /**
     * Lists the blocks in the blast sphere, posts ExplosionEvent.Detonate (whose handlers may drop positions from
     * the list), then removes the listed blocks.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // ExplosionEvent.Start is never posted, so nothing can cancel the blast; the game posts it
        // first and returns a cancelled explosion without exploding it.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        explosion.m_46061_();
        double r = radius * 2.0;
        List<Entity> affected = m_6249_(source, new AABB(x - r, y - r, z - r, x + r, y + r, z + r), e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, affected));
        explosion.m_46075_(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK
    }

    // ---------------------------------------------------------------- sounds, particles, game events (dropped)

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_7107_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
    }
}
