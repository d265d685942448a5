// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.player;

/** The movement keys' state for the local player. */
public class Input {
    public boolean f_108572_;
}
