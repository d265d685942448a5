// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final Supplier<BlockState> legacyBlock;

    protected Fluid(Supplier<BlockState> legacyBlock) {
        this.legacyBlock = legacyBlock;
    }

    public abstract FluidState m_76145_();

    public abstract boolean m_7444_(FluidState state);

    public boolean m_6212_(Fluid other) {
        return other == this;
    }

    /** Tag membership as the data packs would give it (TagContents; Fluids adds water and lava). */
    public boolean m_205067_(TagKey<Fluid> tag) {
        return tag.standInContains(this);
    }

    BlockState legacyBlock() {
        return legacyBlock.get();
    }
}
