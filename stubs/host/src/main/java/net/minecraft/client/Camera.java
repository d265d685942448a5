// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The view point: placed at an entity's eye position (first person). */
public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public void m_90575_(Entity entity) {
        this.position = entity.m_146892_();
    }

    public Vec3 m_90583_() {
        return position;
    }
}
