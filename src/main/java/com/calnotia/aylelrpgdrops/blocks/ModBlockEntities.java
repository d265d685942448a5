/*
 * Deferred registry for the two sapling block entity types under CalnotiaRPGDrops.MODID. Each
 * type's factory builds an AbstractValesteriaSaplingBlockEntity with the matching sapling block's
 * static TREE. Each type is also bound to its block from ModBlocks, so those block entries must be
 * resolved before these suppliers run.
 */
package com.calnotia.aylelrpgdrops.blocks;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, CalnotiaRPGDrops.MODID);

    /**
     * The factory refers to its own registry object; this works because get() is only called
     * inside the lambda when an entity is created, after registration.
     */
    public static final RegistryObject<BlockEntityType<AbstractValesteriaSaplingBlockEntity>> ANCIENT_OAK_SAPLING =
            BLOCK_ENTITIES.register("ancient_oak_sapling",
                    () -> BlockEntityType.Builder.m_155273_(
                            (pos, state) -> new AbstractValesteriaSaplingBlockEntity(
                                    ModBlockEntities.ANCIENT_OAK_SAPLING.get(), pos, state,
                                    com.calnotia.aylelrpgdrops.blocks.AncientOakSaplingBlock.TREE),
                            com.calnotia.aylelrpgdrops.blocks.ModBlocks.ANCIENT_OAK_SAPLING.get()
                    ).m_58966_(null));

    /**
     * Same pattern as the oak entry, using the mushroom tree and the mushroom block.
     */
    public static final RegistryObject<BlockEntityType<AbstractValesteriaSaplingBlockEntity>> ANCIENT_MUSHROOM_SAPLING =
            BLOCK_ENTITIES.register("ancient_mushroom_sapling",
                    () -> BlockEntityType.Builder.m_155273_(
                            (pos, state) -> new AbstractValesteriaSaplingBlockEntity(
                                    ModBlockEntities.ANCIENT_MUSHROOM_SAPLING.get(), pos, state,
                                    com.calnotia.aylelrpgdrops.blocks.AncientMushroomSaplingBlock.TREE),
                            com.calnotia.aylelrpgdrops.blocks.ModBlocks.ANCIENT_MUSHROOM_SAPLING.get()
                    ).m_58966_(null));
}
