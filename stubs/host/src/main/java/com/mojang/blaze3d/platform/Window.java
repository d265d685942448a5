// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package com.mojang.blaze3d.platform;

/** The window, already GUI-scaled; no real window is opened. */
public final class Window {
    private final int width;
    private final int height;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.width = guiScaledWidth;
        this.height = guiScaledHeight;
    }

    public int m_85445_() {
        return width;
    }

    public int m_85446_() {
        return height;
    }
}
