// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Movement is not simulated by the control: PathNavigation steps the mob itself. */
public class MoveControl {
    protected final Mob f_24974_;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }
}
