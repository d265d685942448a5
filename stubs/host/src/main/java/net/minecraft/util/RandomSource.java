// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.util;

import java.util.Random;

/** Backed by java.util.Random. */
public interface RandomSource {
    static RandomSource m_216327_() {
        return new JavaRandomSource(new Random());
    }

    static RandomSource m_216335_(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    static RandomSource create(long seed) {
        return m_216335_(seed);
    }

    Random random();

    default void m_188584_(long seed) {
        random().setSeed(seed);
    }

    default int m_188503_(int bound) {
        return random().nextInt(bound);
    }

    default int nextInt(int bound) {
        return m_188503_(bound);
    }

    default float m_188501_() {
        return random().nextFloat();
    }

    default float nextFloat() {
        return m_188501_();
    }

    default double m_188500_() {
        return random().nextDouble();
    }

    default double nextDouble() {
        return m_188500_();
    }

    record JavaRandomSource(Random random) implements RandomSource {
    }
}
