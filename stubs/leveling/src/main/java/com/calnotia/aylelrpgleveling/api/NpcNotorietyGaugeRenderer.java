// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Draws a notoriety gauge (level line, progress bar, points) in 34 pixels of height. */
@OnlyIn(Dist.CLIENT)
public final class NpcNotorietyGaugeRenderer {
    public static final int HEIGHT = 34;

    private NpcNotorietyGaugeRenderer() {}

    /** Filled width of a bar of {@code width} pixels for this snapshot. */
    public static int filledWidth(NpcNotorietySnapshot s, int width) {
        if (s.nextStep() <= 0L) return width;
        return (int) Math.max(0L, Math.min(width, s.progress() * width / s.nextStep()));
    }

    public static void render(GuiGraphics g, Font font, int x, int y, int width, NpcNotorietySnapshot s) {
        g.m_280614_(font, Component.m_237110_("gui.aylelrpgleveling.notoriety.level", s.level()), x, y, 0xFF3A1A00, false);
        g.m_280509_(x, y + 12, x + width, y + 20, 0xFF5A4020);
        g.m_280509_(x, y + 12, x + filledWidth(s, width), y + 20, 0xFFD4A017);
        String points = s.progress() + " / " + s.nextStep();
        g.m_280056_(font, points, x + (width - font.m_92895_(points)) / 2, y + 24, 0xFF3A1A00, false);
    }
}
