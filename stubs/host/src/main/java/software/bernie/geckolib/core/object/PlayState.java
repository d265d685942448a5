// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
