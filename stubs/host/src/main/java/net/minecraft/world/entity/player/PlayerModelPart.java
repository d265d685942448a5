// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE(0);

    private final int bit;

    PlayerModelPart(int bit) {
        this.bit = bit;
    }

    public int m_36446_() {
        return 1 << bit;
    }

}
