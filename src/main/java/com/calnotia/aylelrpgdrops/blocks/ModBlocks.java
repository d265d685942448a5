/*
 * Deferred registry for the two sapling blocks under CalnotiaRPGDrops.MODID; each block is built
 * by its no-argument constructor when the registry runs. ModBlockEntities reads these entries to
 * bind each block entity type to its block.
 */
package com.calnotia.aylelrpgdrops.blocks;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, CalnotiaRPGDrops.MODID);

    /**
     * Uses the same registry name as the block entity type in ModBlockEntities.
     */
    public static final RegistryObject<Block> ANCIENT_OAK_SAPLING =
            BLOCKS.register("ancient_oak_sapling", AncientOakSaplingBlock::new);

    public static final RegistryObject<Block> ANCIENT_MUSHROOM_SAPLING =
            BLOCKS.register("ancient_mushroom_sapling", AncientMushroomSaplingBlock::new);
}
