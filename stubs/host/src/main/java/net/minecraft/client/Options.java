// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public KeyMapping[] f_92059_ = new KeyMapping[0];
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        this.cameraType = type;
    }

    /** RegisterKeyMappingsEvent's registrations: appended to the key mappings list. */
    public void standInAddKeyMappings(List<KeyMapping> added) {
        List<KeyMapping> all = new ArrayList<>(List.of(f_92059_));
        all.addAll(added);
        f_92059_ = all.toArray(new KeyMapping[0]);
    }
}
