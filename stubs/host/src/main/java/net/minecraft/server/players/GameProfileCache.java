// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

/** The profiles of the players who joined (no user cache file, no lookups to Mojang). */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byUuid = new ConcurrentHashMap<>();

    public void m_11029_(GameProfile profile) {
        byUuid.put(profile.getId(), profile);
    }

    public Optional<GameProfile> m_11002_(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }
}
