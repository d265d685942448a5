// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * All six faces start true as in Minecraft, but unlike Minecraft, no face ever turns false beside
 * a neighbouring mushroom block.
 */
public class HugeMushroomBlock extends Block {
    public static final BooleanProperty f_54127_ = BlockStateProperties.NORTH;
    public static final BooleanProperty f_54128_ = BlockStateProperties.EAST;
    public static final BooleanProperty f_54129_ = BlockStateProperties.SOUTH;
    public static final BooleanProperty f_54130_ = BlockStateProperties.WEST;
    public static final BooleanProperty f_54131_ = BlockStateProperties.UP;
    public static final BooleanProperty f_54132_ = BlockStateProperties.DOWN;

    public HugeMushroomBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_54127_, true).m_61124_(f_54128_, true).m_61124_(f_54129_, true)
                .m_61124_(f_54130_, true).m_61124_(f_54131_, true).m_61124_(f_54132_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder builder) {
        builder.m_61104_(f_54131_, f_54132_, f_54127_, f_54128_, f_54129_, f_54130_);
    }
}
