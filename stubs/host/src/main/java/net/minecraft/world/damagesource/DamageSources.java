// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.damagesource;

/** Factory of the common damage sources (reached through Entity.damageSources()). */
public class DamageSources {
    public DamageSource generic() {
        return new DamageSource(DamageTypes.GENERIC);
    }

    public DamageSource m_269425_() {
        return new DamageSource(DamageTypes.GENERIC_KILL);
    }
}
