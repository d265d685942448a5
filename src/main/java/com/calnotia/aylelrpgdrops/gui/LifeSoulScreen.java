/*
 * Shows a confirmation panel for a life soul, with the rarity name drawn in that rarity's border
 * colour, and two buttons that each send an ActionPacket to the server through NetworkHandler and
 * then call m_7379_. m_7856_ works out the button origins from cx and cy and stores them in
 * fields. m_94757_ compares the mouse position against those fields to set the two hover flags.
 * m_88315_ reads the flags to brighten the hovered button, and m_6375_ reads them to pick between
 * "life_soul_yes" and "life_soul_no". The button fields hold zero until m_7856_ has run.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.network.ActionPacket;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public class LifeSoulScreen extends Screen {

    // ── Texture ───────────────────────────────────────────────────────────
    private static final ResourceLocation SOUL_TEXTURE =
            new ResourceLocation("aylelrpgdrops", "textures/gui/life_soul_icon.png");

    // ── Couleurs GUI ──────────────────────────────────────────────────────
    private static final int COL_BG            = 0xFFD4BC80;
    private static final int COL_BORDER        = 0xFF8A7040;
    private static final int COL_BORDER_LIGHT  = 0xFFE8D8A0; // reflet haut
    private static final int COL_BORDER_DARK   = 0xFF6A5020; // ombre bas
    private static final int COL_BTN_ACCEPT    = 0xFF7A3090;
    private static final int COL_BTN_REFUSE    = 0xFFB89860;
    private static final int COL_BTN_TEXT      = 0xFFFFFFFF;
    private static final int COL_TEXT          = 0xFF2A1804;
    private static final int COL_TEXT_MUTED    = 0xFF5A3A10;
    private static final int COL_TITLE         = 0xFF3A2808;
    /**
     * An instance field rather than a static constant, because each screen takes its colour from
     * the rarity passed to the constructor.
     */
    private final int COL_RARITY;

    /**
     * Resolved to a plain String once in the constructor and reused by every m_88315_ call.
     */
    private final String rarityName;

    // ── Dimensions ────────────────────────────────────────────────────────
    private static final int PANEL_W   = 220;
    private static final int PANEL_H   = 260;
    private static final int IMG_SIZE  = 80;
    private static final int BTN_W     = 160;
    private static final int BTN_H     = 20;

    /**
     * Written only by m_7856_, then shared by m_88315_ for drawing and by m_94757_ for hit
     * testing, so drawn and clickable areas stay in step.
     */
    private int btnAcceptX, btnAcceptY;
    private int btnRefuseX, btnRefuseY;
    /**
     * Set only by m_94757_, so both stay false until the mouse has moved at least once over the
     * screen.
     */
    private boolean hoverAccept = false;
    private boolean hoverRefuse = false;

    /**
     * Both derived values come from the same rarity, so the label text and its colour always
     * match.
     */
    public LifeSoulScreen(TooltipStyle.Rarity rarity) {
        super(Component.m_237115_("gui.aylelrpgdrops.life_soul.title"));
        this.COL_RARITY = TooltipStyle.getBorderColor(rarity);
        this.rarityName = rarity.getTranslatedName().getString();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The sound goes through f_91074_, so it is skipped whenever that is null instead of
        // throwing.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(SoundEvents.f_12404_, 1.0F, 0.8F);
        }

        // cx and cy are halves of f_96543_ and f_96544_, and both buttons are BTN_W wide and
        // centred on cx.
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;

        btnAcceptX = cx - BTN_W / 2;
        // The buttons start 28 apart with BTN_H of 20, which leaves an 8-pixel gap between accept
        // (cy+50 to cy+70) and refuse (cy+78 to cy+98).
        btnAcceptY = cy + 50;

        btnRefuseX = cx - BTN_W / 2;
        btnRefuseY = cy + 78;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Overlay sombre
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xAA020108);

        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;
        // Centres the 220 by 260 panel, so py is cy - 130 and the panel ends at cy + 130, below
        // the refuse button.
        int px = cx - PANEL_W / 2;
        int py = cy - PANEL_H / 2;

        // ── Panneau principal ─────────────────────────────────────────────
        drawPanel(g, px, py, PANEL_W, PANEL_H);

        // y is a running cursor that each section advances after drawing, so reordering sections
        // shifts everything below them.
        int y = py + 10;

        // ── Titre ─────────────────────────────────────────────────────────
        Component title = Component.m_237115_("gui.aylelrpgdrops.life_soul.title");
        g.m_280614_(f_96547_, title,
                cx - f_96547_.m_92852_(title) / 2, y, COL_TITLE, false);
        y += 14;

        // Ligne séparatrice
        g.m_280656_(px + 8, px + PANEL_W - 8, y, COL_BORDER_LIGHT);
        y += 10;

        // ── Image Life Soul ───────────────────────────────────────────────
        float scale = IMG_SIZE / 256f;
        int imgX = cx - IMG_SIZE / 2;
        g.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The push here and the pop after the texture must stay paired; otherwise the scale and
        // translate would leak into the text and buttons drawn afterwards.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(imgX, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280163_(SOUL_TEXTURE, 0, 0, 0f, 0f, 256, 256, 256, 256);
        g.m_280168_().m_85849_();
        RenderSystem.disableBlend();
        g.m_280262_();
        // Moves the cursor past the image plus an 8-pixel margin before the rarity label.
        y += IMG_SIZE + 8;

        // ── Nom rareté ────────────────────────────────────────────────────
        Component rarityLabel = Component.m_237113_("✦  " + rarityName + "  ✦");
        g.m_280614_(f_96547_, rarityLabel,
                cx - f_96547_.m_92852_(rarityLabel) / 2, y, COL_RARITY, false);
        y += 14;

        // Ligne séparatrice
        g.m_280656_(px + 8, px + PANEL_W - 8, y, COL_BORDER_LIGHT);
        y += 8;

        // ── Texte ─────────────────────────────────────────────────────────
        Component line1 = Component.m_237115_("gui.aylelrpgdrops.life_soul.line1");
        Component line2 = Component.m_237115_("gui.aylelrpgdrops.life_soul.line2");
        g.m_280614_(f_96547_, line1,
                cx - f_96547_.m_92852_(line1) / 2, y, COL_TEXT, false);
        g.m_280614_(f_96547_, line2,
                cx - f_96547_.m_92852_(line2) / 2, y + 12, COL_TEXT_MUTED, false);

        // ── Boutons ───────────────────────────────────────────────────────
        drawButton(g, btnAcceptX, btnAcceptY, BTN_W, BTN_H,
                Component.m_237115_("gui.aylelrpgdrops.life_soul.btn_accept"),
                hoverAccept, COL_BTN_ACCEPT);

        drawButton(g, btnRefuseX, btnRefuseY, BTN_W, BTN_H,
                Component.m_237115_("gui.aylelrpgdrops.life_soul.btn_refuse"),
                hoverRefuse, COL_BTN_REFUSE);

        // Called last, so anything the parent draws sits on top of the custom panel.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    // ── Dessin du panneau ─────────────────────────────────────────────────

    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Bordure sombre extérieure
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, COL_BORDER_DARK);
        // Bordure extérieure
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, COL_BORDER);
        // Fond
        g.m_280509_(x, y, x + w, y + h, COL_BG);
        // Reflet haut
        g.m_280656_(x, x + w - 1, y, COL_BORDER_LIGHT);
        // Light edges on top and left and dark edges on bottom and right, each stopping at w - 1
        // or h - 1, so they stay inside the filled background.
        g.m_280315_(x, y, y + h - 1, COL_BORDER_LIGHT);
        // Ombre bas
        g.m_280656_(x, x + w - 1, y + h - 1, COL_BORDER_DARK);
        g.m_280315_(x + w - 1, y, y + h - 1, COL_BORDER_DARK);
        // Coins
        drawCorner(g, x - 1,         y - 1);
        drawCorner(g, x + w - 3,     y - 1);
        drawCorner(g, x - 1,         y + h - 3);
        drawCorner(g, x + w - 3,     y + h - 3);
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h,
                            Component label, boolean hovered, int bgColor) {
        // Only the fill changes on hover; the edge highlights and shadows use fixed translucent
        // colours.
        int bg = hovered ? brighten(bgColor) : bgColor;

        // Ombre portée
        g.m_280509_(x, y, x + w, y + h, 0xFF000000);
        // Fond
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, bg);
        // Reflet haut + gauche
        g.m_280656_(x + 1, x + w - 2, y + 1, 0x55FFFFFF);
        g.m_280315_(x + 1, y + 2, y + h - 2, 0x55FFFFFF);
        // Ombre bas + droite
        g.m_280656_(x + 1, x + w - 2, y + h - 2, 0x55000000);
        g.m_280315_(x + w - 2, y + 2, y + h - 3, 0x55000000);

        // Centres the label in the button, assuming 8-pixel-high text: (20 - 8) / 2 puts it 6
        // pixels below the top.
        g.m_280614_(f_96547_, label,
                x + w / 2 - f_96547_.m_92852_(label) / 2,
                y + (h - 8) / 2,
                COL_BTN_TEXT, false);
    }

    private void drawCorner(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, COL_BORDER_DARK);
        g.m_280509_(x + 1, y + 1, x + 3, y + 3, COL_BORDER_LIGHT);
    }

    /** Éclaire une couleur de 30 niveaux */
    private static int brighten(int color) {
        // Each channel is raised by 30 and capped at 255; for COL_BTN_ACCEPT 0xFF7A3090, the
        // channels 122, 48 and 144 become 152, 78 and 174, giving 0xFF984EAE.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((color >> 8)  & 0xFF) + 30);
        int b = Math.min(255, ( color        & 0xFF) + 30);
        // Keeps the original alpha byte untouched and rebuilds only the three colour channels.
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    // ── Souris ────────────────────────────────────────────────────────────

    @Override
    public void m_94757_(double mx, double my) {
        // The bounds are inclusive on both sides, so each hit area is 161 by 21, one pixel wider
        // and taller than the button drawn. Because of the gap between the buttons, the two flags
        // are never both true.
        hoverAccept = mx >= btnAcceptX && mx <= btnAcceptX + BTN_W
                   && my >= btnAcceptY && my <= btnAcceptY + BTN_H;
        hoverRefuse = mx >= btnRefuseX && mx <= btnRefuseX + BTN_W
                   && my >= btnRefuseY && my <= btnRefuseY + BTN_H;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here. Accept is tested first, and both branches return true so
        // the click does not also reach the parent handler.
        if (button == 0) {
            if (hoverAccept) {
                NetworkHandler.INSTANCE.sendToServer(new ActionPacket("life_soul_yes"));
                m_7379_();
                return true;
            }
            if (hoverRefuse) {
                NetworkHandler.INSTANCE.sendToServer(new ActionPacket("life_soul_no"));
                m_7379_();
                return true;
            }
        }
        // Clicks that miss both buttons, or use another button, fall through to the parent
        // handler.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
