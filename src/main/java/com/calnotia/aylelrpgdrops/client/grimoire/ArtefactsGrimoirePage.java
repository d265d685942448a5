/*
 * Provides the artefacts tab for the grimoire API by implementing IGrimoirePage as a thin adapter.
 * Tab metadata is a set of fixed constants. All drawing, click handling and button layouts come
 * from the ArtefactsGrimoireRenderer singleton. Every sheet argument is ignored because
 * getSheetCount reports a single sheet, and its sort order is ten above the drops tab's 400.
 */
package com.calnotia.aylelrpgdrops.client.grimoire;

import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ArtefactsGrimoirePage implements IGrimoirePage {

    /**
     * Only instance: the constructor is private, so callers register and use this one object.
     */
    public static final ArtefactsGrimoirePage INSTANCE = new ArtefactsGrimoirePage();

    private ArtefactsGrimoirePage() {}

    /**
     * Looked up on each call rather than stored, so every method goes to the renderer's shared
     * INSTANCE and its state.
     */
    private ArtefactsGrimoireRenderer renderer() {
        return ArtefactsGrimoireRenderer.INSTANCE;
    }

    @Override
    public String getTabId() {
        return "drops_artefacts";
    }

    @Override
    public int getSortOrder() {
        return 410;
    }

    @Override
    public ResourceLocation getTabIcon() {
        return ArtefactsGrimoireRenderer.TAB_ICON;
    }

    @Override
    public int getTabIconSize() {
        return ArtefactsGrimoireRenderer.TAB_ICON_SIZE;
    }

    @Override
    public Component getTabTitle() {
        return Component.m_237115_("aylelrpgdrops.grimoire.artefacts.tab");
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

    /**
     * Only winY, leftW and the two mouse coordinates reach the renderer; rightW and winH are
     * dropped.
     */
    @Override
    public void renderOverlay(GuiGraphics g, int sheet, int winY, int leftW, int rightW, int winH, int lmx, int lmy) {
        renderer().renderOverlay(g, winY, leftW, lmx, lmy);
    }

    /**
     * Button specs use the DropsGrimoireRenderer.ButtonSpec type. Their logical positions go
     * through toScreenX and toScreenY, and their width and height through toScreenSize. Unlike the
     * drops page, no rebuild requester is registered here.
     */
    @Override
    public void collectWidgets(int sheet, IGrimoirePage.GrimoireWidgetCollector collector) {
        for (DropsGrimoireRenderer.ButtonSpec spec : renderer().getButtonSpecs()) {
            // The click lambda ignores the button argument and runs the spec's action directly.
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
     * The boolean comes straight from the renderer and tells the caller whether it handled the
     * click.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button, int sheet) {
        return renderer().mouseClicked(mx, my, button);
    }
}
