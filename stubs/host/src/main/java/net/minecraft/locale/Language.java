// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.locale;

/** The active language; the stand-in has no translation files, so one language stays active. */
public class Language {
    private static final Language INSTANCE = new Language();

    public static Language m_128107_() {
        return INSTANCE;
    }
}
