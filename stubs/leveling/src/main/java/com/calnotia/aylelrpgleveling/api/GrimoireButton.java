// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** A button a grimoire tab places on the grimoire screen (screen coordinates). */
@OnlyIn(Dist.CLIENT)
public class GrimoireButton extends AbstractButton {
    private final OnPress onPress;

    public GrimoireButton(int x, int y, int w, int h, Component label, OnPress onPress) {
        super(x, y, w, h, label);
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.onPress(this);
    }

    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, m_274382_() ? 0xFFE8CC8A : 0xFFD4B87A);
        Font font = Minecraft.m_91087_().f_91062_;
        String label = m_6035_().getString();
        g.m_280056_(font, label, x + (f_93618_ - font.m_92895_(label)) / 2, y + (f_93619_ - 8) / 2, 0xFF3A1A00, false);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
        m_168802_(out);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(GrimoireButton button);
    }
}
