// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.IllegalFormatException;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * No language files are loaded on the stand-in: the text is the key itself; when the key holds format
 * specifiers (%s, %1$s ...) the arguments fill them, otherwise they follow the key as "key[arg, arg]".
 */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String m_237508_() {
        return key;
    }

    public Object[] m_237523_() {
        return args;
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String plainText() {
        if (args.length == 0) return key;
        Object[] plain = Arrays.stream(args).map(TranslatableContents::argText).toArray();
        if (key.contains("%")) {
            try {
                return String.format(key, plain);
            } catch (IllegalFormatException ignored) {
                // fall through to the plain listing
            }
        }
        StringBuilder sb = new StringBuilder(key).append('[');
        for (int i = 0; i < plain.length; i++) sb.append(i == 0 ? "" : ", ").append(plain[i]);
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
