// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.resources.language;

/** No translations are shipped: a key is its own text, formatted with the arguments. */
public class I18n {
    public static boolean m_118936_(String key) {
        return false;
    }
}
