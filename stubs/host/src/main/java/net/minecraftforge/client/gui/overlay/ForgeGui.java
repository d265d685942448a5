// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** The in-game HUD: runs the registered overlays in order (they draw nothing on the stand-in). */
public class ForgeGui {
    private static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static void standInSetOverlays(Map<ResourceLocation, IGuiOverlay> overlays) {
        OVERLAYS.clear();
        OVERLAYS.putAll(overlays);
    }

    public static Map<ResourceLocation, IGuiOverlay> standInOverlays() {
        return Collections.unmodifiableMap(OVERLAYS);
    }

    /** One HUD frame: every overlay, in registration order, with the GUI-scaled screen size. */
    public void render(GuiGraphics graphics, float partialTick) {
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        for (IGuiOverlay overlay : OVERLAYS.values()) {
            overlay.render(this, graphics, partialTick, width, height);
        }
    }
}
