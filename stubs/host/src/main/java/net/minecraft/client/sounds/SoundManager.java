// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Sound is not simulated: playing does nothing. */
public class SoundManager {
    public void m_120367_(SoundInstance sound) {
    }
}
