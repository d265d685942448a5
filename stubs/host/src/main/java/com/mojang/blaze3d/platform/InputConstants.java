// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    private static final Map<Integer, String> KEYSYM_NAMES = keysymNames();
    private static final Set<Integer> HELD = new HashSet<>();

    /** Stand-in keyboard state: tests hold keys (e.g. shift) through this. */
    public static void standInSetDown(int keyCode, boolean down) {
        if (down) HELD.add(keyCode);
        else HELD.remove(keyCode);
    }

    public static boolean standInIsDown(int keyCode) {
        return HELD.contains(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + name(this, v)));
        }

        /** Vanilla's key names (key.keyboard.a, key.keyboard.keypad.1, key.mouse.left ...). */
        private static String name(Type type, int value) {
            if (type == MOUSE) {
                return value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1);
            }
            if (type == KEYSYM) {
                String named = KEYSYM_NAMES.get(value);
                if (named != null) return named;
            }
            return value == GLFW.GLFW_KEY_UNKNOWN ? "unknown" : String.valueOf(value);
        }
    }

    private static Map<Integer, String> keysymNames() {
        Map<Integer, String> names = new HashMap<>();
        for (int c = '0'; c <= '9'; c++) names.put(c, String.valueOf((char) c));
        for (int c = 'A'; c <= 'Z'; c++) names.put(c, String.valueOf((char) (c - 'A' + 'a')));
        for (int i = 0; i <= 24; i++) names.put(GLFW.GLFW_KEY_F1 + i, "f" + (i + 1));
        for (int i = 0; i <= 9; i++) names.put(GLFW.GLFW_KEY_KP_0 + i, "keypad." + i);
        String[] named = {
            "32:space", "39:apostrophe", "44:comma", "45:minus", "46:period", "47:slash", "59:semicolon", "61:equal",
            "91:left.bracket", "92:backslash", "93:right.bracket", "96:grave.accent", "256:escape", "257:enter",
            "258:tab", "259:backspace", "260:insert", "261:delete", "262:right", "263:left", "264:down", "265:up",
            "266:page.up", "267:page.down", "268:home", "269:end", "280:caps.lock", "281:scroll.lock", "282:num.lock",
            "283:print.screen", "284:pause", "330:keypad.decimal", "331:keypad.divide", "332:keypad.multiply",
            "333:keypad.subtract", "334:keypad.add", "335:keypad.enter", "336:keypad.equal", "340:left.shift",
            "341:left.control", "342:left.alt", "343:left.win", "344:right.shift", "345:right.control", "346:right.alt",
            "347:right.win", "348:menu"
        };
        for (String entry : named) {
            int colon = entry.indexOf(':');
            names.put(Integer.parseInt(entry.substring(0, colon)), entry.substring(colon + 1));
        }
        return names;
    }

    public static final class Key {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        /**
         * Always a translatable key name in this stub; vanilla gives printable keyboard keys a
         * literal name from GLFW's layout-dependent key name and falls back to the translation key
         * only when there is none.
         */
        public Component m_84875_() {
            return Component.m_237115_(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
