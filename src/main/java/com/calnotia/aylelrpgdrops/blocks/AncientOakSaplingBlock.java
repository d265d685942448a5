/*
 * Concrete sapling whose block entity carries the shared static EffectAncientOak. Its properties
 * copy those of Blocks.f_50746_, with three further builder calls. ModBlockEntities' factory uses
 * the same TREE instance, so either creation path gives the entity the same tree.
 */
package com.calnotia.aylelrpgdrops.blocks;

import com.calnotia.aylelrpgdrops.effectsitems.EffectAncientOak;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AncientOakSaplingBlock extends AbstractValesteriaSaplingBlock {

    public static final EffectAncientOak TREE = new EffectAncientOak();

    public AncientOakSaplingBlock() {
        super(TREE, BlockBehaviour.Properties.m_60926_(Blocks.f_50746_)
                .m_60910_()
                .m_60966_()
                .m_60918_(SoundType.f_56740_));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The type is read from the registry object, so this must run after ModBlockEntities has
        // registered it.
        return new AbstractValesteriaSaplingBlockEntity(
                ModBlockEntities.ANCIENT_OAK_SAPLING.get(), pos, state, TREE);
    }
}
