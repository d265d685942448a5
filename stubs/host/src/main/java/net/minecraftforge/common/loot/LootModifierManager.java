// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.common.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The global loot modifiers of the data packs on the classpath: data/forge/loot_modifiers/global_loot_modifiers.json
 * lists them (later files add to and, with "replace": true, replace earlier ones), each entry is read from
 * data/<ns>/loot_modifiers/<path>.json and decoded with the codec registered under its "type".
 */
public class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private static volatile Map<ResourceLocation, IGlobalLootModifier> modifiers = Map.of();

    /**
     * Forge loads these as a reload listener through the server's resource manager, so data packs
     * and /reload change them; this stub reads only classpath resources, once per call, in the
     * class loader's order.
     */
    public static void load(ClassLoader loader) {
        List<ResourceLocation> ids = new ArrayList<>();
        try {
            Enumeration<URL> lists = loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            while (lists.hasMoreElements()) {
                JsonObject list = read(lists.nextElement()).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) {
                    ids.clear();
                }
                for (JsonElement entry : list.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(entry.getAsString());
                    ids.remove(id);
                    ids.add(id);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<ResourceLocation, IGlobalLootModifier> loaded = new LinkedHashMap<>();
        for (ResourceLocation id : ids) {
            String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
            URL url = loader.getResource(path);
            if (url == null) {
                LOGGER.error("Couldn't find loot modifier {} ({})", id, path);
                continue;
            }
            try {
                JsonElement json = read(url);
                ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
                Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
                if (codec == null) {
                    LOGGER.error("Unknown loot modifier type {} in {}", type, id);
                    continue;
                }
                IGlobalLootModifier modifier = codec.parse(JsonOps.INSTANCE, json).result().orElse(null);
                if (modifier == null) {
                    LOGGER.error("Couldn't decode loot modifier {}", id);
                    continue;
                }
                loaded.put(id, modifier);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse loot modifier {}", id, e);
            }
        }
        modifiers = Collections.unmodifiableMap(loaded);
        LOGGER.info("Loaded {} global loot modifiers", loaded.size());
    }

    private static JsonElement read(URL url) throws IOException {
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /**
     * Static here, whereas in Forge the manager is an instance the game holds and this is an
     * instance method.
     */
    public static Collection<IGlobalLootModifier> getAllLootMods() {
        return modifiers.values();
    }
}
