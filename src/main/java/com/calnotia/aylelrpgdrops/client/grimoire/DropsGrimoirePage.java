/*
 * Provides the main drops tab for the grimoire API, with the same thin-adapter structure as the
 * artefacts page but backed by DropsGrimoireRenderer.INSTANCE. Tab id, sort order, icon size and
 * sheet count are constants, and drawing, clicks and button specs are forwarded to the renderer.
 * The one difference is in collectWidgets, which gives the renderer the collector's requestRebuild
 * callback before reading the button specs.
 */
package com.calnotia.aylelrpgdrops.client.grimoire;

import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Drops grimoire tab. Button coordinates are logical and converted to screen space by the widget collector.
 */
@OnlyIn(Dist.CLIENT)
public class DropsGrimoirePage implements IGrimoirePage {

    /**
     * Only instance, since the constructor is private; the grimoire works with this object.
     */
    public static final DropsGrimoirePage INSTANCE = new DropsGrimoirePage();

    private DropsGrimoirePage() {}

    /**
     * Resolved on every call, so all methods share the renderer singleton's state.
     */
    private DropsGrimoireRenderer renderer() {
        return DropsGrimoireRenderer.INSTANCE;
    }

    @Override
    public String getTabId() {
        return "drops";
    }

    @Override
    public int getSortOrder() {
        return 400;
    }

    @Override
    public ResourceLocation getTabIcon() {
        return DropsGrimoireRenderer.TAB_ICON;
    }

    @Override
    public int getTabIconSize() {
        // Reported icon size is 512, compared with 64 on the artefacts tab.
        return DropsGrimoireRenderer.TAB_ICON_SIZE;
    }

    @Override
    public Component getTabTitle() {
        return Component.m_237115_("aylelrpgdrops.grimoire.tab");
    }

    @Override
    public int getSheetCount() {
        return 1;
    }

    @Override
    public void onTabOpened() {
        renderer().onOpened();
    }

    @Override
    public void setScreenTransform(float drawX, float drawY, float scale) {
        renderer().setScreenTransform(drawX, drawY, scale);
    }

    @Override
    public void renderLeft(GuiGraphics g, int sheet, int lx, int winY, int leftW, int winH) {
        renderer().renderLeft(g, lx, winY, leftW, winH);
    }

    @Override
    public void renderRight(GuiGraphics g, int sheet, int rx, int winY, int rightW, int winH) {
        renderer().renderRight(g, rx, winY, rightW, winH);
    }

    @Override
    public void renderOverlay(GuiGraphics g, int sheet, int winY, int leftW, int rightW, int winH, int lmx, int lmy) {
        // Forwards only winY, leftW and the mouse position; rightW and winH are not passed on.
        renderer().renderOverlay(g, winY, leftW, lmx, lmy);
    }

    @Override
    public void collectWidgets(int sheet, IGrimoirePage.GrimoireWidgetCollector collector) {
        // Registered before the specs are read on each collection pass. This lets the renderer ask
        // the collector for a rebuild, which makes collectWidgets run again and pick up changed
        // buttons.
        renderer().setRebuildRequester(collector::requestRebuild);
        for (DropsGrimoireRenderer.ButtonSpec spec : renderer().getButtonSpecs()) {
            // Logical positions go through toScreenX and toScreenY and sizes through toScreenSize.
            // The click lambda ignores the button and runs the spec's action.
            collector.add(new GrimoireButton(
                    collector.toScreenX(spec.logicalX()),
                    collector.toScreenY(spec.logicalY()),
                    collector.toScreenSize(spec.w()),
                    collector.toScreenSize(spec.h()),
                    spec.label(),
                    btn -> spec.action().run()));
        }
    }

    /**
     * Returns the renderer's result, which tells the caller whether the click was handled.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button, int sheet) {
        return renderer().mouseClicked(mx, my, button);
    }
}
