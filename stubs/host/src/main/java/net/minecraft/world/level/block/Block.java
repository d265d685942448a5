// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private final StateDefinition stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder builder = new StateDefinition.Builder(this);
        m_7926_(builder);
        this.stateDefinition = builder.create();
        this.defaultState = stateDefinition.m_61090_();
    }

    protected void m_7926_(StateDefinition.Builder builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public final BlockState defaultBlockState() {
        return m_49966_();
    }

    public StateDefinition m_49965_() {
        return stateDefinition;
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** Drops the stack as an item entity around the block's centre (server side only). */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft's popResource also requires the doTileDrops game rule to be on; this stub
        // drops whenever the level is server side and the stack is not empty.
        if (level.m_5776_() || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.m_32060_();
        level.m_7967_(entity);
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        m_49840_(level, pos, stack);
    }

    /** The item registered under this block's id (block items share it), else air. */
    @Override
    public Item m_5456_() {
        // Looks the item up by the block's own id, while Minecraft maps each block straight to its
        // item, so a block whose item has a different id gives air here.
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.m_7745_(id);
        return item == null ? Items.f_41852_ : item;
    }

    /** Tag membership as the data packs would give it (TagContents; Blocks adds the vanilla members). */
    public boolean standInIsIn(TagKey<Block> tag) {
        return tag.standInContains(this);
    }

    public boolean standInIsFullCollision(BlockState state) {
        return f_60443_ && !f_60439_.isAir();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
