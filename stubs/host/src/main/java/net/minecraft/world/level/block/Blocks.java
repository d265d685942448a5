// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagContents;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * Vanilla blocks the mod reads, plus the few its jobs act on (chest, door, shulker box, hopper, rail, fire), each
 * registered as minecraft:&lt;name&gt; in BuiltInRegistries.BLOCK. The vanilla tags the mod tests are bound here.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air().replaceable().m_60910_()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_()));
    public static final Block f_50122_ = register("granite", new Block(Properties.m_284310_()));
    public static final Block f_50228_ = register("diorite", new Block(Properties.m_284310_()));
    public static final Block f_50334_ = register("andesite", new Block(Properties.m_284310_()));
    /**
     * grass_block, oak_sapling and the two small mushrooms below are plain Blocks here, whereas in
     * Minecraft each is its own block class that implements BonemealableBlock.
     */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_()));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_()));
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.m_284310_()));
    public static final Block f_50599_ = register("podzol", new Block(Properties.m_284310_()));
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.m_284310_()));
    public static final Block f_50746_ = register("oak_sapling",
            new Block(Properties.m_284310_().m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    public static final Block WATER = register("water",
            new LiquidBlock(() -> Fluids.f_76193_, Properties.m_284310_().m_60910_().replaceable()));
    public static final Block LAVA = register("lava",
            new LiquidBlock(() -> Fluids.f_76195_, Properties.m_284310_().m_60910_().replaceable()));
    public static final Block f_49992_ = register("sand", new Block(Properties.m_284310_()));
    public static final Block f_49993_ = register("red_sand", new Block(Properties.m_284310_()));
    public static final Block f_49994_ = register("gravel", new Block(Properties.m_284310_()));
    /**
     * oak_log and oak_wood carry no axis property here; Minecraft makes them rotated pillar
     * blocks.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.m_284310_()));
    public static final Block f_50011_ = register("oak_wood", new Block(Properties.m_284310_()));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(Properties.m_284310_().m_60918_(SoundType.f_56740_)));
    public static final Block OAK_LEAVES = f_50050_;
    public static final Block f_50072_ = register("brown_mushroom", new Block(Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50073_ = register("red_mushroom", new Block(Properties.m_284310_().m_60910_().m_60966_()));
    /**
     * Farmland has no moisture property here, unlike Minecraft's farmland block.
     */
    public static final Block f_50093_ = register("farmland", new Block(Properties.m_284310_()));
    public static final Block f_50129_ = register("clay", new Block(Properties.m_284310_()));
    public static final Block f_50195_ = register("mycelium", new Block(Properties.m_284310_()));
    public static final Block f_50180_ = register("brown_mushroom_block", new HugeMushroomBlock(Properties.m_284310_()));
    public static final Block f_50181_ = register("red_mushroom_block", new HugeMushroomBlock(Properties.m_284310_()));
    public static final Block RED_MUSHROOM_BLOCK = f_50181_;
    public static final Block f_50182_ = register("mushroom_stem", new HugeMushroomBlock(Properties.m_284310_()));
    public static final Block MUSHROOM_STEM = f_50182_;
    public static final Block f_50701_ = register("shroomlight", new Block(Properties.m_284310_()));
    public static final Block f_152481_ = register("dirt_path", new Block(Properties.m_284310_()));
    public static final Block f_152499_ = register("powder_snow", new PowderSnowBlock(Properties.m_284310_().m_60910_()));
    public static final Block f_152549_ = register("rooted_dirt", new Block(Properties.m_284310_()));
    public static final Block f_152550_ = register("deepslate", new Block(Properties.m_284310_()));
    public static final Block f_220864_ = register("mud", new Block(Properties.m_284310_()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.m_284310_()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.m_284310_()));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(Properties.m_284310_()));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.m_284310_()));

    static {
        // Each tag holds only the blocks listed in this initializer, while in Minecraft the tag
        // data hold many more, such as every door for the doors tag.
        TagContents.add(BlockTags.f_144274_, f_50493_, f_50440_, f_50599_, f_50546_, f_50195_, f_152549_, f_220864_);
        TagContents.add(BlockTags.f_13035_, f_50050_);
        TagContents.add(BlockTags.f_13029_, f_49992_, f_49993_);
        TagContents.add(BlockTags.f_13061_, f_50069_, f_50122_, f_50228_, f_50334_, f_152550_);
        TagContents.add(BlockTags.create(new ResourceLocation("forge", "chests")), CHEST);
        TagContents.add(BlockTags.create(new ResourceLocation("minecraft", "doors")), OAK_DOOR);
        TagContents.add(BlockTags.create(new ResourceLocation("minecraft", "shulker_boxes")), SHULKER_BOX);
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", name), block);
    }
}
