// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
