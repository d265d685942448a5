// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package com.mojang.blaze3d.systems;

/** Nothing is drawn: the shader colour is kept, blending calls do nothing. */
public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1F, 1F, 1F, 1F};

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }
}
