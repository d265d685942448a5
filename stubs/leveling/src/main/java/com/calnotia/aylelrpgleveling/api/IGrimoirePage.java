// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A tab of the companion's grimoire (CalnotiaRPGAPI.registerGrimoireTab). The page draws in
 * logical coordinates; setScreenTransform tells it where the book lies on screen.
 */
@OnlyIn(Dist.CLIENT)
public interface IGrimoirePage {
    String getTabId();

    int getSortOrder();

    ResourceLocation getTabIcon();

    int getTabIconSize();

    Component getTabTitle();

    int getSheetCount();

    void onTabOpened();

    void setScreenTransform(float drawX, float drawY, float scale);

    void renderLeft(GuiGraphics g, int sheet, int lx, int winY, int leftW, int winH);

    void renderRight(GuiGraphics g, int sheet, int rx, int winY, int rightW, int winH);

    void renderOverlay(GuiGraphics g, int sheet, int winY, int leftW, int rightW, int winH, int lmx, int lmy);

    void collectWidgets(int sheet, GrimoireWidgetCollector collector);

    boolean mouseClicked(double mx, double my, int button, int sheet);

    /** Receives a tab's buttons; converts logical coordinates to screen ones. */
    interface GrimoireWidgetCollector {
        void add(GrimoireButton button);

        int toScreenX(int logicalX);

        int toScreenY(int logicalY);

        int toScreenSize(int logicalSize);

        /** Asks the grimoire to collect the tab's widgets again. */
        void requestRebuild();
    }
}
