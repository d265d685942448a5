// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api.client;

import java.util.List;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The companion's grimoire: one header per registered tab (sort order), the selected tab drawn as
 * a two-page book in logical coordinates, its buttons collected as widgets (sheet 0).
 */
@OnlyIn(Dist.CLIENT)
public class GrimoireScreen extends Screen {
    private static final int LEFT_W = 220, RIGHT_W = 210, SPINE_W = 12, WIN_W = LEFT_W + SPINE_W + RIGHT_W, WIN_H = 490;
    private static final int TAB_W = 80, TAB_H = 14;
    private static final int SHEET = 0;

    private int tab;
    private float drawX, drawY, scale = 1f;

    public GrimoireScreen() {
        super(Component.m_237115_("gui.aylelrpgleveling.grimoire"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GrimoireScreen());
    }

    public IGrimoirePage currentTab() {
        List<IGrimoirePage> tabs = CalnotiaRPGAPI.getGrimoireTabs();
        return tabs.isEmpty() ? null : tabs.get(Math.min(tab, tabs.size() - 1));
    }

    public void selectTab(int index) {
        tab = index;
        IGrimoirePage page = currentTab();
        if (page != null) page.onTabOpened();
        rebuild();
    }

    @Override
    protected void m_7856_() {
        scale = Math.min(1f, Math.min(f_96543_ * 0.95f / WIN_W, (f_96544_ * 0.95f - TAB_H) / WIN_H));
        drawX = (f_96543_ - WIN_W * scale) / 2f;
        drawY = (f_96544_ - WIN_H * scale + TAB_H) / 2f;
        IGrimoirePage page = currentTab();
        if (page != null) page.onTabOpened();
        rebuild();
    }

    private void rebuild() {
        m_169413_();
        IGrimoirePage page = currentTab();
        if (page == null) return;
        page.setScreenTransform(drawX, drawY, scale);
        page.collectWidgets(SHEET, new IGrimoirePage.GrimoireWidgetCollector() {
            @Override public void add(GrimoireButton button) { m_142416_(button); }
            @Override public int toScreenX(int logicalX) { return (int) (drawX + logicalX * scale); }
            @Override public int toScreenY(int logicalY) { return (int) (drawY + logicalY * scale); }
            @Override public int toScreenSize(int logicalSize) { return Math.max(4, (int) (logicalSize * scale)); }
            @Override public void requestRebuild() { rebuild(); }
        });
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        List<IGrimoirePage> tabs = CalnotiaRPGAPI.getGrimoireTabs();
        for (int i = 0; i < tabs.size(); i++) {
            int tx = (int) drawX + i * TAB_W;
            g.m_280509_(tx, (int) drawY - TAB_H, tx + TAB_W - 2, (int) drawY, i == tab ? 0xFFF5ECD7 : 0xFFAA9870);
            g.m_280614_(f_96547_, tabs.get(i).getTabTitle(), tx + 3, (int) drawY - TAB_H + 3, 0xFF3A1A00, false);
        }
        IGrimoirePage page = currentTab();
        if (page != null) {
            page.setScreenTransform(drawX, drawY, scale);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(drawX, drawY, 0f);
            g.m_280168_().m_85841_(scale, scale, 1f);
            g.m_280509_(0, 0, LEFT_W, WIN_H, 0xFFF5ECD7);
            g.m_280509_(LEFT_W + SPINE_W, 0, WIN_W, WIN_H, 0xFFF2E8D0);
            page.renderLeft(g, SHEET, 10, 0, LEFT_W, WIN_H);
            page.renderRight(g, SHEET, LEFT_W + SPINE_W + 10, 0, RIGHT_W, WIN_H);
            page.renderOverlay(g, SHEET, 0, LEFT_W, RIGHT_W, WIN_H, (int) ((mx - drawX) / scale), (int) ((my - drawY) / scale));
            g.m_280168_().m_85849_();
        }
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int count = CalnotiaRPGAPI.getGrimoireTabs().size();
        if (my >= drawY - TAB_H && my < drawY && mx >= drawX && mx < drawX + count * TAB_W) {
            selectTab((int) ((mx - drawX) / TAB_W));
            return true;
        }
        IGrimoirePage page = currentTab();
        if (page != null && page.mouseClicked(mx, my, button, SHEET)) return true;
        return super.m_6375_(mx, my, button);
    }
}
