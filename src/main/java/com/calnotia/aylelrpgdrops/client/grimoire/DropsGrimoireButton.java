/*
 * Defines a grimoire page button that paints its own body, border, corner marks and centred label,
 * and hands each click to a caller-supplied OnPress callback. Colours for all three parts depend
 * on m_142518_(), and the body also on m_274382_().
 */
package com.calnotia.aylelrpgdrops.client.grimoire;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Minimal custom button for the Collector's Grimoire interior pages,
 * drawn from plain filled rectangles.
 */
@OnlyIn(Dist.CLIENT)
public class DropsGrimoireButton extends AbstractButton {

    private static final int C_BTN_BG       = 0xFFD4B87A;
    private static final int C_BTN_HOVER    = 0xFFE8CC8A;
    private static final int C_BTN_DISABLED = 0xFFAA9870;
    private static final int C_BTN_BORDER   = 0xFF8B6914;
    private static final int C_BTN_CORNER   = 0xFFC8A050;
    private static final int C_BTN_TEXT     = 0xFF3A1A00;
    private static final int C_BTN_TEXT_DIS = 0xFF8B7050;

    private final OnPress onPress;

    public DropsGrimoireButton(int x, int y, int w, int h, Component label, OnPress onPress) {
        super(x, y, w, h, label);
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.onPress(this);
    }

    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        int x = m_252754_();
        int y = m_252907_();
        int w = f_93618_;
        int h = f_93619_;

        // When m_142518_() is false the disabled shade is used whatever m_274382_() returns;
        // otherwise m_274382_() picks hover over plain.
        int bg = !m_142518_() ? C_BTN_DISABLED
                : (m_274382_() ? C_BTN_HOVER : C_BTN_BG);
        int tc = m_142518_() ? C_BTN_TEXT : C_BTN_TEXT_DIS;
        int bc = m_142518_() ? C_BTN_BORDER : 0xFF9A8060;

        // The body is filled first so the four one-pixel edge strips draw over it; for w=60, h=20
        // they cover rows y and y+19 and columns x and x+59.
        g.m_280509_(x, y, x + w, y + h, bg);
        g.m_280509_(x,       y,       x + w, y + 1,   bc);
        g.m_280509_(x,       y+h-1,   x + w, y + h,   bc);
        g.m_280509_(x,       y,       x + 1, y + h,   bc);
        g.m_280509_(x+w-1,   y,       x + w, y + h,   bc);

        // Corner marks are drawn only for heights above 14, so a 14-pixel button gets none.
        if (h > 14 && m_142518_()) drawBtnCorner(g, x, y, w, h);

        // The label is cut to w - 4 pixels, then centred: a 40-pixel label on w=60 starts at x+10,
        // and h=20 puts it at y+6.
        String label = Minecraft.m_91087_().f_91062_
                .m_92834_(m_6035_().getString(), w - 4);
        g.m_280056_(Minecraft.m_91087_().f_91062_, label,
                x + (w - Minecraft.m_91087_().f_91062_.m_92895_(label)) / 2,
                y + (h - 8) / 2, tc, false);
    }

    private static void drawBtnCorner(GuiGraphics g, int x, int y, int w, int h) {
        // Each corner gets an L of two strips s=4 long, inset 2 pixels; top-left spans x+2..x+6
        // along row y+2.
        int s = 4, c = C_BTN_CORNER;
        g.m_280509_(x+2,      y+2,      x+2+s,    y+3,     c);
        g.m_280509_(x+2,      y+2,      x+3,      y+2+s,   c);
        g.m_280509_(x+w-2-s,  y+2,      x+w-2,    y+3,     c);
        g.m_280509_(x+w-3,    y+2,      x+w-2,    y+2+s,   c);
        g.m_280509_(x+2,      y+h-3,    x+2+s,    y+h-2,   c);
        g.m_280509_(x+2,      y+h-2-s,  x+3,      y+h-2,   c);
        g.m_280509_(x+w-2-s,  y+h-3,    x+w-2,    y+h-2,   c);
        g.m_280509_(x+w-3,    y+h-2-s,  x+w-2,    y+h-2,   c);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) { m_168802_(out); }

    @FunctionalInterface
    public interface OnPress { void onPress(DropsGrimoireButton btn); }
}
