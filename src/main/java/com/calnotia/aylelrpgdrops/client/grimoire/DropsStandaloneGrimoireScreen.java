/*
 * Draws a two-page book GUI at a fixed logical size of 442 by 490, shrunk evenly to fit the screen
 * and centred. It shows one of two content sheets, drops or artefacts, as chosen by showArtefacts.
 * m_7856_ works out the fit transform, then rebuildDropsWidgets places buttons in display pixels.
 * m_88315_ draws the book and the active sheet under a pose transform, so sheet code works in
 * logical units, and then draws the widgets unscaled. Clicks go to the active sheet first and
 * reach the widgets only if the sheet does not consume them.
 */
package com.calnotia.aylelrpgdrops.client.grimoire;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Standalone grimoire GUI. 442×490 logical
 * (220 left + spine + 210 right), scaled down to fit the screen.
 */
@OnlyIn(Dist.CLIENT)
public class DropsStandaloneGrimoireScreen extends Screen {

    private static final int LEFT_W   = 220;
    private static final int RIGHT_W  = 210;
    private static final int SPINE_W  = 12;
    /**
     * The page and spine widths add up to 442, so the right page starts at LEFT_W + SPINE_W = 232
     * in logical units.
     */
    private static final int WIN_W    = LEFT_W + SPINE_W + RIGHT_W;
    private static final int WIN_H    = 490;

    private static final int C_PAGE_L = 0xFFF5ECD7;
    private static final int C_PAGE_R = 0xFFF2E8D0;
    private static final int C_SPINE  = 0xFF6B3A0A;

    private static final int C_BORDER   = 0xFF8B6914;
    private static final int C_ORNAMENT = 0xFFA07830;

    /** Logical → buffer scale (1.0 at default 442×490). */
    private float scale = 1f;
    /** Book top-left in scaled GUI buffer pixels. */
    private float drawX = 0f, drawY = 0f;
    /** Logical integer origin of the book. */
    private final int winX = 0, winY = 0;

    /**
     * Set in m_7856_ and passed as the x origin to the sheet renderers' left and right page calls.
     */
    private int lx, rx;

    private DropsGrimoireRenderer renderer() { return DropsGrimoireRenderer.INSTANCE; }
    private boolean showArtefacts = false;
    private ArtefactsGrimoireRenderer artefacts() { return ArtefactsGrimoireRenderer.INSTANCE; }

    /**
     * The widgets must be rebuilt after the flip because the button specs come from the active
     * sheet and the flip button's label names the other sheet.
     */
    private void toggleSheet() {
        showArtefacts = !showArtefacts;
        if (showArtefacts) artefacts().onOpened(); else renderer().onOpened();
        rebuildDropsWidgets();
    }

    public DropsStandaloneGrimoireScreen() {
        super(Component.m_237115_("aylelrpgdrops.grimoire.tab"));
    }

    @Override
    protected void m_7856_() {
        // Each fit ratio leaves a 5% margin. The smaller ratio wins and is capped at 1, so the
        // book can shrink but never grows. On a 320×240 GUI, scaleW = 304/442 ≈ 0.688 and scaleH =
        // 228/490 ≈ 0.465, so scale ≈ 0.465, drawX ≈ (320 − 205.7)/2 ≈ 57.2 and drawY ≈ (240 −
        // 228)/2 ≈ 6.
        float scaleW = (this.f_96543_ * 0.95f) / WIN_W;
        float scaleH = (this.f_96544_ * 0.95f) / WIN_H;
        scale = Math.min(1f, Math.min(scaleW, scaleH));
        drawX = (this.f_96543_ - WIN_W * scale) / 2f;
        drawY = (this.f_96544_ - WIN_H * scale) / 2f;

        // Page content origins, in logical book coordinates.
        lx = 10;
        // 242 is the right page's start (220 + 12) plus the same 10-unit margin that lx uses.
        rx = 242;

        // Runs on every call to m_7856_, so the requester and onOpened are set again each time,
        // while showArtefacts keeps whichever sheet was last shown.
        renderer().setRebuildRequester(this::rebuildDropsWidgets);
        if (showArtefacts) artefacts().onOpened();
        else renderer().onOpened();
        rebuildDropsWidgets();
    }

    /** Scale a logical book coordinate into current display pixels. */
    private int  bx(int logicalX) { return (int)(drawX + logicalX * scale); }
    /**
     * bx and by map a logical coordinate to display pixels with the same transform the drawing
     * uses, truncating to int. bw also keeps sizes at least 4 pixels: at scale 0.465, 14 gives 6,
     * but 8 gives 3, which becomes 4.
     */
    private int  by(int logicalY) { return (int)(drawY + logicalY * scale); }
    private int  bw(int logicalSize) { return Math.max(4, (int)(logicalSize * scale)); }

    private void rebuildDropsWidgets() {
        // Existing widgets are cleared first so that repeated calls, from m_7856_, toggleSheet or
        // the renderer's requester, do not stack duplicate buttons.
        this.m_169413_();
        for (DropsGrimoireRenderer.ButtonSpec s : (showArtefacts
                ? artefacts().getButtonSpecs()
                : renderer().getButtonSpecs())) {
            this.m_142416_(new DropsGrimoireButton(
                    bx(s.logicalX()), by(s.logicalY()),
                    bw(s.w()), bw(s.h()),
                    s.label(), b -> s.action().run()));
        }
        // Close and sheet-flip buttons in logical coordinates, scaled to the book.
        // Close is centred on the right page, flip on the left page.
        this.m_142416_(new DropsGrimoireButton(bx(282), by(468), bw(110), bw(14),
                Component.m_237115_("aylelrpgdrops.grimoire.btn.close"),
                b -> this.m_7379_()));
        // The label names the sheet this button switches to, not the one on display.
        this.m_142416_(new DropsGrimoireButton(bx(55), by(468), bw(110), bw(14),
                Component.m_237115_(showArtefacts
                        ? "aylelrpgdrops.grimoire.tab"
                        : "aylelrpgdrops.grimoire.artefacts.tab"),
                b -> toggleSheet()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        // Mouse position in logical book coordinates.
        int lmx = (int)((mx - drawX) / scale);
        // This is the inverse of bx/by. With drawX 57.2 and scale 0.465, a cursor at mx = 100 maps
        // to about logical x 92.
        int lmy = (int)((my - drawY) / scale);

        // Both renderers get the current transform every frame, so the values they hold are those
        // of the latest draw, including when m_6375_ later forwards raw screen coordinates.
        renderer().setScreenTransform(drawX, drawY, scale);
        artefacts().setScreenTransform(drawX, drawY, scale);

        // Everything between this push and the pop below is shifted to the book origin and scaled,
        // so the book and sheet code draw in logical units from (0, 0).
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(drawX, drawY, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);

        drawBookThickness(g);
        drawBook(g);
        if (showArtefacts) {
            artefacts().renderLeft(g,  lx, 0, LEFT_W,                  WIN_H);
            // The right page width passed here is 442 − 220 − 12 = 210, the same as RIGHT_W.
            artefacts().renderRight(g, rx, 0, WIN_W - LEFT_W - SPINE_W, WIN_H);
            artefacts().renderOverlay(g, 0, LEFT_W, lmx, lmy);
        } else {
            renderer().renderLeft(g,  lx, 0, LEFT_W,                  WIN_H);
            renderer().renderRight(g, rx, 0, WIN_W - LEFT_W - SPINE_W, WIN_H);
            renderer().renderOverlay(g, 0, LEFT_W, lmx, lmy);
        }

        // The pop has to come before the superclass draw, so that widgets already placed in
        // display pixels by bx/by are not scaled a second time.
        g.m_280168_().m_85849_();

        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The active sheet sees the click first, in unconverted screen coordinates. Only a click
        // it does not consume reaches the buttons through the superclass.
        boolean consumed = showArtefacts
                ? artefacts().mouseClicked(mx, my, button)
                : renderer().mouseClicked(mx, my, button);
        if (consumed) return true;
        return super.m_6375_(mx, my, button);
    }

    /**
     * Four rectangles, each one unit further out and darker, are drawn behind each page before
     * drawBook covers most of them. The left stack shifts down and left, the right stack down and
     * right, which leaves stepped edges on the outer and bottom sides.
     */
    private void drawBookThickness(GuiGraphics g) {
        g.m_280509_(winX - 1, winY + 1, winX + LEFT_W - 1, winY + WIN_H + 1,
                0xFFDABA98);
        g.m_280509_(winX - 2, winY + 2, winX + LEFT_W - 2, winY + WIN_H + 2,
                0xFFD0AE84);
        g.m_280509_(winX - 3, winY + 3, winX + LEFT_W - 3, winY + WIN_H + 3,
                0xFF8B5A1A);
        g.m_280509_(winX - 4, winY + 4, winX + LEFT_W - 4, winY + WIN_H + 4,
                0xFF3D1A05);

        g.m_280509_(winX + LEFT_W + SPINE_W + 1, winY + 1,
                winX + WIN_W + 1, winY + WIN_H + 1, 0xFFDABA98);
        g.m_280509_(winX + LEFT_W + SPINE_W + 2, winY + 2,
                winX + WIN_W + 2, winY + WIN_H + 2, 0xFFD0AE84);
        g.m_280509_(winX + LEFT_W + SPINE_W + 3, winY + 3,
                winX + WIN_W + 3, winY + WIN_H + 3, 0xFF8B5A1A);
        g.m_280509_(winX + LEFT_W + SPINE_W + 4, winY + 4,
                winX + WIN_W + 4, winY + WIN_H + 4, 0xFF3D1A05);
    }

    /**
     * Fills both pages and the spine between them, then gives each page a one-unit border and
     * corner ornaments. The spine gets neither.
     */
    private void drawBook(GuiGraphics g) {
        g.m_280509_(winX, winY, winX + LEFT_W,
                winY + WIN_H, C_PAGE_L);

        int rightStart = winX + LEFT_W + SPINE_W;
        g.m_280509_(rightStart, winY, winX + WIN_W,
                winY + WIN_H, C_PAGE_R);

        g.m_280509_(winX + LEFT_W, winY,
                winX + LEFT_W + SPINE_W,
                winY + WIN_H, C_SPINE);

        drawBorder(g, winX, winY, LEFT_W, WIN_H);
        drawBorder(g, rightStart, winY, RIGHT_W, WIN_H);

        drawCorners(g, winX, winY, LEFT_W, WIN_H);
        drawCorners(g, rightStart, winY, RIGHT_W, WIN_H);
    }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, C_BORDER);
        g.m_280509_(x, y + h - 1, x + w, y + h, C_BORDER);
        g.m_280509_(x, y, x + 1, y + h, C_BORDER);
        g.m_280509_(x + w - 1, y, x + w, y + h, C_BORDER);
    }

    /**
     * Draws an L-shaped bracket of two 6-unit strokes, one unit thick, inset 3 units into each
     * corner of the given rectangle.
     */
    private void drawCorners(GuiGraphics g, int x, int y, int w, int h) {
        final int s = 6;
        final int c = C_ORNAMENT;
        g.m_280509_(x+3,       y+3,       x+3+s,   y+4,       c);
        g.m_280509_(x+3,       y+3,       x+4,     y+3+s,     c);
        g.m_280509_(x+w-3-s,  y+3,       x+w-3,   y+4,       c);
        g.m_280509_(x+w-4,    y+3,       x+w-3,   y+3+s,     c);
        g.m_280509_(x+3,       y+h-4,    x+3+s,   y+h-3,     c);
        g.m_280509_(x+3,       y+h-s-3,  x+4,     y+h-3,     c);
        g.m_280509_(x+w-3-s,  y+h-4,    x+w-3,   y+h-3,     c);
        g.m_280509_(x+w-4,    y+h-s-3,  x+w-3,   y+h-3,     c);
    }

    @Override
    public boolean m_7043_() { return false; }
}
