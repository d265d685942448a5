// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModList {
    /**
     * Only a modId written in double quotes inside a [[mods]] table is picked up, whereas Forge
     * reads mods.toml with a full TOML parser, so a single-quoted modId that Forge accepts is
     * missed here.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static ModList instance;

    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = Collections.unmodifiableSet(modIds);
    }

    /** The mods found on the classpath: every META-INF/mods.toml declares its modId entries; forge and minecraft are the host. */
    public static synchronized ModList get() {
        if (instance == null) {
            Set<String> ids = new LinkedHashSet<>();
            ids.add("minecraft");
            ids.add("forge");
            try {
                ClassLoader loader = ModList.class.getClassLoader();
                Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
                while (tomls.hasMoreElements()) {
                    ids.addAll(modIdsOf(tomls.nextElement()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            instance = new ModList(ids);
        }
        return instance;
    }

    public static Set<String> modIdsOf(URL modsToml) throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        try (InputStream in = modsToml.openStream()) {
            boolean inMods = false;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String t = line.trim();
                if (t.startsWith("[")) {
                    inMods = t.equals("[[mods]]");
                }
                Matcher m = MOD_ID.matcher(line);
                if (inMods && m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
        return ids;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    public Set<String> getModIds() {
        return modIds;
    }
}
