// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Holds and edits its text (typing, backspace/delete, cursor moves); draws nothing. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean visible = true;
    private boolean canLoseFocus = true;
    /**
     * No setter assigns it, so it stays null and changed() never notifies anyone; vanilla's
     * setResponder installs one.
     */
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        changed();
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            changed();
        }
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94190_(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    @Override
    public void m_93692_(boolean focused) {
        if (canLoseFocus || focused) super.m_93692_(focused);
    }

    /** The cursor blink: nothing is drawn. */
    public void m_94120_() {
    }

    public boolean m_94213_() {
        return visible;
    }

    /** The text colour: nothing is drawn. */
    public void m_94202_(int color) {
    }

    public void m_94164_(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        // Text is inserted unfiltered and no selection is replaced; vanilla strips section signs
        // and control characters first.
        String ins = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursorPos) + ins + value.substring(cursorPos);
        cursorPos += ins.length();
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || !f_93623_ || c < ' ' || c == 127 || c == '\u00a7') return false;
        m_94164_(Character.toString(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_) return false;
        // Modifiers are ignored, so there is no selection, clipboard or word-wise editing; vanilla
        // handles these with Ctrl and Shift.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
        int offset = (int) ((mouseX - m_252754_() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH);
        cursorPos = Math.max(0, Math.min(value.length(), offset));
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Narrates the message; vanilla narrates the box's current value instead.
        output.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
