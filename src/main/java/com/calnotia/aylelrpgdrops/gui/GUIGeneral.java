/*
 * Shows a centred prompt with one text field and two buttons, and reports the outcome through the
 * two callbacks passed to the constructor. m_7856_ places the widgets from panelX and bodyY, while
 * drawPanel paints the frame at the same offsets, so the two must change together. Confirming, by
 * button or by keys 257 and 335, sends the trimmed, non-empty text to onConfirmAction. Cancelling
 * by button, by key 256 or through m_7379_ runs onCancelAction. The closeHandled flag is set
 * before either callback, so the cancel callback runs at most once and never after a confirm.
 */
package com.calnotia.aylelrpgdrops.gui;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GUIGeneral extends Screen {

    /**
     * Opaque ARGB colours. RpgButton replaces the top byte of its background with 0x88 when its
     * f_93623_ flag is false.
     */
    private static final int COL_PANEL_BG = 0xFFD4BC80;
    private static final int COL_HEADER_BG = 0xFFB8A060;
    private static final int COL_BORDER = 0xFF8A7040;
    private static final int COL_BORDER_LIGHT = 0xFFE8D8A0;
    private static final int COL_BORDER_DARK = 0xFF6A5020;
    private static final int COL_INPUT_BG = 0xFFE8D8A0;
    private static final int COL_BTN_GOLD = 0xFFC8A840;
    private static final int COL_BTN_MUTED = 0xFFB89860;
    private static final int COL_TEXT_DARK = 0xFF2A1804;
    private static final int COL_TEXT_MUTED = 0xFF7A6040;
    private static final int COL_TITLE = 0xFF3A2808;

    /**
     * The panel is 240 by 230 with a 26-high header. bodyY starts the body 2 pixels below the
     * header, leaving room for the divider strip drawn at py + HEADER_H.
     */
    private static final int PANEL_W = 240;
    private static final int PANEL_H = 230;
    private static final int HEADER_H = 26;

    private final Component titleText;
    private final Component subtitleText;
    private final String initialValue;
    private final int maxTextLength;
    private final Consumer<String> onConfirmAction;
    private final Runnable onCancelAction;

    /**
     * Set once a confirm or cancel has been handled and never reset, so later cancel paths skip
     * onCancelAction.
     */
    private boolean closeHandled = false;

    private EditBox textField;
    private Button confirmButton;
    private Button cancelButton;

    public GUIGeneral(
        Component titleText,
        Component subtitleText,
        String initialValue,
        int maxTextLength,
        Consumer<String> onConfirmAction,
        Runnable onCancelAction) {
        super(titleText);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        // A null initial value becomes an empty string, and a max length below 1, such as 0 or -5,
        // becomes 1. The callbacks may be null and are checked before use.
        this.initialValue = initialValue == null ? "" : initialValue;
        this.maxTextLength = Math.max(1, maxTextLength);
        this.onConfirmAction = onConfirmAction;
        this.onCancelAction = onCancelAction;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int px = panelX();
        int by = bodyY();

        // The field sits at (px + 20, by + 130) and is 200 wide and 16 high; drawPanel draws its
        // inset frame at exactly these offsets.
        textField = new NoShadowEditBox(
            this.f_96547_,
            px + 20,
            by + 130,
            PANEL_W - 40,
            16,
            Component.m_237113_("Texte")
        );
        textField.m_94199_(maxTextLength);
        textField.m_94144_(initialValue);
        textField.m_94202_(COL_TEXT_DARK);
        textField.m_94190_(false);
        textField.m_94182_(false);
        textField.m_93692_(true);

        m_142416_(textField);
        m_7522_(textField);

        // Each button is (240 - 40 - 10) / 2 = 95 wide. Confirm spans px + 20 to px + 115, and
        // cancel starts 10 later at px + 125 and ends at px + 220, leaving a 20-pixel margin on
        // both sides.
        confirmButton = new RpgButton(
            px + 20,
            by + 158,
            (PANEL_W - 40 - 10) / 2,
            20,
            Component.m_237113_("✦  Valider"),
            button -> confirmInput(),
            COL_BTN_GOLD
        );
        m_142416_(confirmButton);

        cancelButton = new RpgButton(
            px + 20 + (PANEL_W - 40 - 10) / 2 + 10,
            by + 158,
            (PANEL_W - 40 - 10) / 2,
            20,
            Component.m_237113_("✕  Annuler"),
            button -> cancelAndClose(),
            COL_BTN_MUTED
        );
        m_142416_(cancelButton);

        // Run once after the widgets exist, so the confirm button already reflects the initial
        // value; its f_93623_ is false when that value is empty or blank.
        updateConfirmButtonState();
    }

    /**
     * Centres the panel. With f_96543_ 480 and f_96544_ 270, panelX is 240 - 120 = 120, panelY is
     * 135 - 115 = 20 and bodyY is 20 + 26 + 2 = 48.
     */
    private int panelX() { return (this.f_96543_ / 2) - (PANEL_W / 2); }

    private int panelY() { return (this.f_96544_ / 2) - (PANEL_H / 2); }

    private int bodyY() { return panelY() + HEADER_H + 2; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Order matters: m_280273_ runs first, then the panel, then super, so whatever super draws
        // lands on top of the panel.
        this.m_280273_(g);
        drawPanel(g);
        super.m_88315_(g, mx, my, pt);
    }

    private void drawPanel(GuiGraphics g) {
        int px = panelX();
        int py = panelY();
        int by = bodyY();

        // Two nested rectangles, 2 and 1 pixels outside the panel, form a dark outer border and a
        // mid-tone inner border.
        g.m_280509_(px - 2, py - 2, px + PANEL_W + 2, py + PANEL_H + 2, COL_BORDER_DARK);
        g.m_280509_(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, COL_BORDER);

        g.m_280509_(px, py, px + PANEL_W, py + HEADER_H, COL_HEADER_BG);
        g.m_280656_(px, px + PANEL_W - 1, py, COL_BORDER_LIGHT);
        g.m_280315_(px, py, py + HEADER_H - 1, COL_BORDER_LIGHT);
        g.m_280656_(px, px + PANEL_W - 1, py + HEADER_H - 1, COL_BORDER_DARK);

        g.m_280509_(px, py + HEADER_H, px + PANEL_W, py + HEADER_H + 2, COL_BORDER);
        g.m_280656_(px, px + PANEL_W - 1, py + HEADER_H + 2, COL_BORDER_LIGHT);

        g.m_280509_(px, by, px + PANEL_W, py + PANEL_H, COL_PANEL_BG);
        g.m_280315_(px, by, py + PANEL_H - 1, COL_BORDER_LIGHT);
        g.m_280315_(px + PANEL_W - 1, by, py + PANEL_H - 1, COL_BORDER_DARK);
        g.m_280656_(px, px + PANEL_W - 1, py + PANEL_H - 1, COL_BORDER_DARK);

        // Offsets of -1 and PANEL_W - 3 place each 4-pixel square over the one-pixel border ring,
        // one pixel outside and three inside.
        drawCorner(g, px - 1, py - 1);
        drawCorner(g, px + PANEL_W - 3, py - 1);
        drawCorner(g, px - 1, py + PANEL_H - 3);
        drawCorner(g, px + PANEL_W - 3, py + PANEL_H - 3);

        // Centred by subtracting half the text width from the panel midpoint px + 120.
        g.m_280614_(this.f_96547_, this.titleText, px + PANEL_W / 2 - this.f_96547_.m_92852_(this.titleText) / 2, py + 9, COL_TITLE, false);

        // A null subtitle is simply not drawn.
        if (this.subtitleText != null) {
            g.m_280614_(this.f_96547_, this.subtitleText, px + PANEL_W / 2 - this.f_96547_.m_92852_(this.subtitleText) / 2, by + 96, COL_TEXT_MUTED, false);
        }

        // The divider is two lines with a gap from px + 115 to px + 124. The ✦ glyph is centred in
        // that gap, 3 pixels above the line.
        int divY = by + 110;
        g.m_280656_(px + 10, px + PANEL_W / 2 - 6, divY, COL_BORDER);
        g.m_280656_(px + PANEL_W / 2 + 5, px + PANEL_W - 11, divY, COL_BORDER);
        Component dot = Component.m_237113_("✦");
        g.m_280614_(this.f_96547_, dot, px + PANEL_W / 2 - this.f_96547_.m_92852_(dot) / 2, divY - 3, COL_BORDER, false);

        g.m_280614_(this.f_96547_,
            Component.m_237115_("gui.aylelrpgdrops.collector_pet.name_label"),
            px + 20,
            by + 120,
            COL_TEXT_MUTED,
            false);

        // Frame for textField, drawn at the same ix/iy as the widget: one border pixel outside the
        // box, dark top and left edges, light bottom and right edges, then the input fill.
        int ix = px + 20;
        int iy = by + 130;
        g.m_280509_(ix - 1, iy - 1, ix + PANEL_W - 39, iy + 17, COL_BORDER);
        g.m_280656_(ix, ix + PANEL_W - 41, iy, COL_BORDER_DARK);
        g.m_280315_(ix, iy, iy + 15, COL_BORDER_DARK);
        g.m_280656_(ix, ix + PANEL_W - 41, iy + 15, COL_BORDER_LIGHT);
        g.m_280315_(ix + PANEL_W - 41, iy, iy + 15, COL_BORDER_LIGHT);
        g.m_280509_(ix, iy, ix + PANEL_W - 41, iy + 15, COL_INPUT_BG);
    }

    private void drawCorner(GuiGraphics g, int x, int y) {
        // A 4x4 border-colour square with a 2x2 light centre.
        g.m_280509_(x, y, x + 4, y + 4, COL_BORDER);
        g.m_280509_(x + 1, y + 1, x + 3, y + 3, COL_BORDER_LIGHT);
    }

    private void confirmInput() {
        // Without a text field the screen just closes, with no callback and closeHandled left
        // unchanged.
        if (textField == null) {
            closeScreen();
            return;
        }

        String value = textField.m_94155_().trim();
        // Blank input keeps the screen open and does nothing; "  Rex " would be sent as "Rex".
        if (value.isEmpty()) {
            return;
        }

        // Set before the confirm callback and the close, so no later cancel path can also run
        // onCancelAction.
        closeHandled = true;
        if (onConfirmAction != null) {
            onConfirmAction.accept(value);
        }
        closeScreen();
    }

    private void cancelAndClose() {
        // Guarded so that an earlier cancel or confirm keeps onCancelAction from running again;
        // the screen closes either way.
        if (!closeHandled) {
            closeHandled = true;
            if (onCancelAction != null) {
                onCancelAction.run();
            }
        }
        closeScreen();
    }

    private void closeScreen() {
        Minecraft.m_91087_().m_91152_(null);
    }

    private void updateConfirmButtonState() {
        if (confirmButton != null && textField != null) {
            // The confirm button's f_93623_ tracks whether the trimmed text is non-empty;
            // RpgButton reads the same flag to choose its colours.
            confirmButton.f_93623_ = !textField.m_94155_().trim().isEmpty();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Each m_86600_ call runs m_94120_ on the field and re-evaluates the confirm button, so
        // text changes that bypass m_5534_ still update it.
        if (this.textField != null) {
            this.textField.m_94120_();
            updateConfirmButtonState();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys 257 and 335 both confirm, and key 256 cancels. Returning true keeps super from also
        // receiving them.
        if (keyCode == 257 || keyCode == 335) {
            confirmInput();
            return true;
        }
        if (keyCode == 256) {
            cancelAndClose();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Super runs first, so the button state is computed from the text after the character was
        // applied.
        boolean handled = super.m_5534_(codePoint, modifiers);
        updateConfirmButtonState();
        return handled;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Mirrors cancelAndClose: onCancelAction runs here only if no confirm or cancel was
        // handled before, and then super proceeds.
        if (!closeHandled) {
            closeHandled = true;
            if (onCancelAction != null) {
                onCancelAction.run();
            }
        }
        super.m_7379_();
    }

    /**
     * Edit box whose m_87963_ draws only its text and a blinking cursor in COL_TEXT_DARK, without
     * calling super.
     */
    private static class NoShadowEditBox extends EditBox {
        NoShadowEditBox(net.minecraft.client.gui.Font font, int x, int y, int w, int h, Component hint) {
            super(font, x, y, w, h, hint);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            // Nothing is drawn unless m_94213_() is true.
            if (!this.m_94213_()) return;

            String value = this.m_94155_();
            int x = this.m_252754_() + 4;
            // The text starts 4 pixels in and is centred vertically for an 8-pixel line, so a
            // 16-high box puts it 4 pixels below the top.
            int y = this.m_252907_() + (this.m_93694_() - 8) / 2;
            g.m_280056_(Minecraft.m_91087_().f_91062_, value, x, y, COL_TEXT_DARK, false);

            // Based on the wall clock, the cursor shows for 500 ms and hides for 500 ms, and only
            // when m_93696_() is true.
            if (this.m_93696_() && (System.currentTimeMillis() / 500) % 2 == 0) {
                // Cursor x is the pixel width of the text before the cursor; Math.min keeps
                // substring inside the string if the read position exceeds its length.
                int cursorX = x + Minecraft.m_91087_().f_91062_.m_92895_(value.substring(0, Math.min(getCursorPos(), value.length())));
                // A 1-pixel-wide bar from one pixel above the text to 9 pixels below its top.
                g.m_280509_(cursorX, y - 1, cursorX + 1, y + 9, COL_TEXT_DARK);
            }
        }

        private int getCursorPos() {
            try {
                // Reads the superclass field named cursorPos by reflection on each call. If the
                // lookup or read throws, the text length is used, so the cursor is drawn after the
                // last character.
                java.lang.reflect.Field f = EditBox.class.getDeclaredField("cursorPos");
                f.setAccessible(true);
                return (int) f.get(this);
            } catch (Exception e) {
                return this.m_94155_().length();
            }
        }
    }

    private static class RpgButton extends Button {
        private final int bgColor;

        RpgButton(int x, int y, int w, int h, Component text, Button.OnPress onPress, int bgColor) {
            super(x, y, w, h, text, onPress, Button.f_252438_);
            this.bgColor = bgColor;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            // With both flags true the colour is brightened. With f_93623_ false the alpha becomes
            // 0x88 whatever f_93622_ is, so COL_BTN_GOLD 0xFFC8A840 becomes 0x88C8A840.
            int bg = this.f_93622_ && this.f_93623_ ? brighten(bgColor) : bgColor;
            if (!this.f_93623_) bg = (bgColor & 0x00FFFFFF) | 0x88000000;

            // One border-colour outline, the body fill inset by one pixel, then light top/left and
            // dark bottom/right lines for a raised look.
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, COL_BORDER);
            g.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1, bg);
            g.m_280656_(this.m_252754_() + 1, this.m_252754_() + this.f_93618_ - 2, this.m_252907_() + 1, COL_BORDER_LIGHT);
            g.m_280315_(this.m_252754_() + 1, this.m_252907_() + 2, this.m_252907_() + this.f_93619_ - 2, COL_BORDER_LIGHT);
            g.m_280656_(this.m_252754_() + 1, this.m_252754_() + this.f_93618_ - 2, this.m_252907_() + this.f_93619_ - 2, COL_BORDER_DARK);
            g.m_280315_(this.m_252754_() + this.f_93618_ - 2, this.m_252907_() + 2, this.m_252907_() + this.f_93619_ - 3, COL_BORDER_DARK);

            // The label colour also follows f_93623_, and the label is centred vertically for an
            // 8-pixel line.
            int textCol = this.f_93623_ ? COL_TEXT_DARK : COL_TEXT_MUTED;
            Component msg = this.m_6035_();
            g.m_280614_(Minecraft.m_91087_().f_91062_, msg, this.m_252754_() + this.f_93618_ / 2 - Minecraft.m_91087_().f_91062_.m_92852_(msg) / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textCol, false);
        }

        private static int brighten(int color) {
            // Adds 20 to each colour channel, capped at 255, and keeps alpha. For 0xFFC8A840 that
            // gives 200+20, 168+20 and 64+20, so 0xFFDCBC54.
            int r = Math.min(255, ((color >> 16) & 0xFF) + 20);
            int gg = Math.min(255, ((color >> 8) & 0xFF) + 20);
            int b = Math.min(255, (color & 0xFF) + 20);
            return (color & 0xFF000000) | (r << 16) | (gg << 8) | b;
        }
    }
}
