// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.resources.language;

/** No translations are shipped: a key is its own text, formatted with the arguments. */
public class I18n {
    public static String m_118938_(String key, Object... args) {
        try {
            return args.length == 0 ? key : String.format(key, args);
        } catch (java.util.IllegalFormatException e) {
            return "Format error: " + key;
        }
    }

    public static boolean m_118936_(String key) {
        return false;
    }
}
