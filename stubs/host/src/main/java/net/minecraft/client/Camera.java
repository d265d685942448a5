// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The view point: the stand-in never places it (it stays at the origin). */
public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() {
        return position;
    }
}
