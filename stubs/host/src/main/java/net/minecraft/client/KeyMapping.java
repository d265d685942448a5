// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.m_84895_(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.add(this);
    }

    /** Stand-in keyboard: one key press and release as GLFW reports it (see KeyboardHandler). */
    public static void standInPress(int keyCode) {
        InputConstants.Key pressed = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        Minecraft mc = Minecraft.m_91087_();
        InputConstants.standInSetDown(keyCode, true);
        if (mc != null && mc.f_91080_ != null) {
            mc.f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            m_90835_(pressed);
        }
        ForgeHooksClient.onKeyInput();
        InputConstants.standInSetDown(keyCode, false);
        ForgeHooksClient.onKeyInput();
    }

    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public KeyModifier getKeyModifier() {
        // Always NONE in this stub; Forge's KeyMapping returns the modifier it holds.
        return KeyModifier.NONE;
    }

    public Component m_90863_() {
        return key.m_84875_();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Compares raw category and name strings; vanilla orders categories by a sort-order map
        // and names by their translated text.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
