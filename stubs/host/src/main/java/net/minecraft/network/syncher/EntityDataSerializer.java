// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** Copy of a value as it is stored (mutable values such as ItemStack are copied). */
    T m_7020_(T value);

    default EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
