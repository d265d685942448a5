// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.util;

import java.util.Random;

/** Backed by java.util.Random. */
public interface RandomSource {
    static RandomSource m_216327_() {
        return new JavaRandomSource(new Random());
    }

    static RandomSource create() {
        return m_216327_();
    }

    static RandomSource m_216335_(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    static RandomSource create(long seed) {
        return m_216335_(seed);
    }

    Random random();

    default RandomSource m_213769_() {
        return new JavaRandomSource(new Random(random().nextLong()));
    }

    default void m_188584_(long seed) {
        random().setSeed(seed);
    }

    default int m_188502_() {
        return random().nextInt();
    }

    default int m_188503_(int bound) {
        return random().nextInt(bound);
    }

    default int nextInt(int bound) {
        return m_188503_(bound);
    }

    default int nextInt() {
        return m_188502_();
    }

    default int m_216339_(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + m_188503_(bound - origin);
    }

    default int nextInt(int origin, int bound) {
        return m_216339_(origin, bound);
    }

    default int m_216332_(int min, int max) {
        return m_188503_(max - min + 1) + min;
    }

    default long m_188505_() {
        return random().nextLong();
    }

    default long nextLong() {
        return m_188505_();
    }

    default boolean m_188499_() {
        return random().nextBoolean();
    }

    default boolean nextBoolean() {
        return m_188499_();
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

    default double m_188583_() {
        return random().nextGaussian();
    }

    default double nextGaussian() {
        return m_188583_();
    }

    default double m_216328_(double mean, double deviation) {
        return mean + deviation * (m_188500_() - m_188500_());
    }

    record JavaRandomSource(Random random) implements RandomSource {
    }
}
