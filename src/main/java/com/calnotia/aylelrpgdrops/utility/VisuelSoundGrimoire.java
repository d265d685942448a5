/*
 * Plays server-side sound and particle feedback for mark and recall casts at a block position.
 * Each public method pairs sounds, sent through playSound, with particle shapes from the private
 * ring, column and smoke helpers, all centred on the block's column. The tick variants take a
 * caller-supplied tick so their rings pulse over time. No state is kept, so the methods can be
 * called in any order.
 */
package com.calnotia.aylelrpgdrops.utility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class VisuelSoundGrimoire {
    // Mark
    public static void playCastFailEffect(ServerLevel level, BlockPos pos) {
        // Volume comes before pitch here and in every playSound call; a pitch below 1 lowers the
        // sound for the failure cue.
        playSound(level, pos, SoundEvents.f_11937_, 0.55f, 0.7f);
        spawnSmokeBurst(level, pos, 8, 0.15);
        spawnEnchantCircle(level, pos, 6, 0.6, 0.05);
    }

    /**
     * Shares its first sound with playRecallCastStartEffect, but a different pitch (0.75 against
     * 1.10) tells the two casts apart.
     */
    public static void playMarkCastStartEffect(ServerLevel level, BlockPos pos) {
        playSound(level, pos, SoundEvents.f_11887_, 0.75f, 0.75f);
        playSound(level, pos, SoundEvents.f_144243_, 0.45f, 1.25f);
        spawnEnchantCircle(level, pos, 10, 0.9, 0.1);
        spawnVerticalEnchant(level, pos, 8, 0.15, 0.7);
    }

    //cast helper
    public static void playMarkCastTickEffect(ServerLevel level, BlockPos pos, int tick) {
        // pulse visuel plus discret
        double radiusOuter = 0.95 + Math.sin(tick * 0.3) * 0.05;
        // Both radii follow the same sine with a period of 2π/0.3, about 21 ticks. The outer ring
        // swings between 0.90 and 1.00 and the middle ring between 0.42 and 0.48, so the two never
        // meet.
        double radiusMid   = 0.45 + Math.sin(tick * 0.3) * 0.03;

        // cercles enchant (plus soft)
        spawnEnchantCircle(level, pos, 10, radiusOuter, 0.05);
        spawnEnchantCircle(level, pos, 6,  radiusMid,   0.05);

        // rune azur minimaliste
        double centerX = pos.m_123341_() + 0.5;
        // Y is lifted only 0.05 so the markers sit just above the block's floor, level with the
        // rings drawn at yOffset 0.05.
        double centerY = pos.m_123342_() + 0.05;
        double centerZ = pos.m_123343_() + 0.5;

        // quelques points autour du centre
        level.m_8767_(ParticleTypes.f_123809_, centerX + 0.65, centerY, centerZ,       1, 0,0,0, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, centerX - 0.65, centerY, centerZ,       1, 0,0,0, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, centerX,       centerY, centerZ + 0.65,1, 0,0,0, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, centerX,       centerY, centerZ - 0.65,1, 0,0,0, 0.01);

        // quelques diagonales
        level.m_8767_(ParticleTypes.f_123809_, centerX + 0.45, centerY, centerZ + 0.45, 1, 0,0,0, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, centerX - 0.45, centerY, centerZ + 0.45, 1, 0,0,0, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, centerX + 0.45, centerY, centerZ - 0.45, 1, 0,0,0, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, centerX - 0.45, centerY, centerZ - 0.45, 1, 0,0,0, 0.01);

        // un petit souffle au centre
        level.m_8767_(ParticleTypes.f_123809_, centerX, pos.m_123342_() + 0.15, centerZ, 2, 0.06,0.02,0.06, 0.01);
    }

    public static void playMarkSuccessEffect(ServerLevel level, BlockPos pos) {
        playSound(level, pos, SoundEvents.f_144050_, 0.75f, 0.9f);
        playSound(level, pos, SoundEvents.f_11736_, 0.45f, 1.6f);
        spawnEnchantCircle(level, pos, 18, 1.15, 0.08);
        spawnEnchantCircle(level, pos, 12, 0.55, 0.08);
        // The vertical column runs from 0.1 up to 1.2 above the block, taller than the 0.15–0.85
        // column of the cast start.
        spawnVerticalEnchant(level, pos, 20, 0.1, 1.1);
    }

    // Recall
    public static void playRecallCastStartEffect(ServerLevel level, BlockPos pos) {
        playSound(level, pos, SoundEvents.f_12286_, 0.45f, 1.35f);
        playSound(level, pos, SoundEvents.f_11887_, 0.7f, 1.10f);
        spawnPortalRing(level, pos, 10, 0.95, 0.20);
        spawnVerticalPortal(level, pos, 10, 0.20, 0.90);
    }

    // recall helper
    public static void playRecallCastTickEffect(ServerLevel level, BlockPos pos, int tick) {
        // The pulse swings between 0.73 and 0.97 with a period of about 14 ticks, so it beats
        // faster than the mark pulse.
        double pulse = 0.85 + Math.sin(tick * 0.45) * 0.12;
        spawnPortalRing(level, pos, 8, pulse, 0.20);
        level.m_8767_(ParticleTypes.f_123760_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.55, pos.m_123343_() + 0.5, 4,
                0.20, 0.25, 0.20, 0.02);
    }

    public static void playRecallSuccessEffect(ServerLevel level, BlockPos pos) {
        playSound(level, pos, SoundEvents.f_11852_, 0.60f, 1.05f);
        playSound(level, pos, SoundEvents.f_12287_, 0.40f, 1.10f);
        spawnPortalRing(level, pos, 24, 1.25, 0.15);
        spawnPortalRing(level, pos, 16, 0.60, 0.15);
        // The two rings plus a 28-layer column from 0.10 to 1.50 form the arrival burst before the
        // inward stream below.
        spawnVerticalPortal(level, pos, 28, 0.10, 1.40);
        // pluie d'aspiration
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.60;
        double cz = pos.m_123343_() + 0.5;
        // Angles here are random, so unlike the evenly spaced rings the stream looks different on
        // each success.
        for (int i = 0; i < 20; i++) {
            double ang = Math.random() * Math.PI * 2.0;
            double rad = 1.2;
            double sx = cx + Math.cos(ang) * rad;
            double sz = cz + Math.sin(ang) * rad;
            // The velocity is 0.2 of the offset back to the centre: at radius 1.2 that is 0.24
            // aimed straight inward.
            double vx = (cx - sx) * 0.20;
            double vz = (cz - sz) * 0.20;
            // A count of 0 makes the three offset values act as one particle's direction of motion
            // instead of a random spread.
            level.m_8767_(ParticleTypes.f_123760_, sx, cy, sz, 0, vx, 0.0, vz, 0.01);
        }
        spawnSmokeBurst(level, pos, 10, 0.25);
    }

    private static void playSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // The null player means no one is left out of the broadcast, and SoundSource.PLAYERS ties
        // the volume to the players sound category.
        level.m_5594_(null, pos, sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void spawnEnchantCircle(ServerLevel level, BlockPos pos, int points, double radius, double yOffset) {
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + yOffset;
        double cz = pos.m_123343_() + 0.5;
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly from angle 0 on the +X side; for example 6 points land
            // every 60°.
            double angle = (Math.PI * 2.0 * i) / points;
            double px = Math.cos(angle) * radius;
            double pz = Math.sin(angle) * radius;
            // Zero spread keeps each particle exactly on the circle.
            level.m_8767_(ParticleTypes.f_123809_, cx + px, cy, cz + pz, 1, 0.0, 0.0, 0.0, 0.02);
        }
    }

    private static void spawnVerticalEnchant(ServerLevel level, BlockPos pos, int layers, double yStart, double yHeight) {
        double cx = pos.m_123341_() + 0.5;
        double cz = pos.m_123343_() + 0.5;
        for (int i = 0; i < layers; i++) {
            // The layers <= 1 guard avoids dividing by zero. With 8 layers, yStart 0.15 and
            // yHeight 0.7, the particles rise in steps of 0.1 from 0.15 to 0.85.
            double layerRatio = layers <= 1 ? 0.0 : (double) i / (double) (layers - 1);
            double py = pos.m_123342_() + yStart + layerRatio * yHeight;
            level.m_8767_(ParticleTypes.f_123809_, cx, py, cz, 1, 0.12, 0.02, 0.12, 0.01);
        }
    }

    private static void spawnPortalRing(ServerLevel level, BlockPos pos, int points, double radius, double yOffset) {
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + yOffset;
        double cz = pos.m_123343_() + 0.5;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0 * i) / points;
            double px = Math.cos(angle) * radius;
            double pz = Math.sin(angle) * radius;
            // Same layout as spawnEnchantCircle but with another particle type and a lower speed.
            level.m_8767_(ParticleTypes.f_123760_, cx + px, cy, cz + pz, 1, 0.0, 0.0, 0.0, 0.01);
        }
    }

    private static void spawnVerticalPortal(ServerLevel level, BlockPos pos, int layers, double yStart, double yHeight) {
        double cx = pos.m_123341_() + 0.5;
        double cz = pos.m_123343_() + 0.5;
        for (int i = 0; i < layers; i++) {
            double layerRatio = layers <= 1 ? 0.0 : (double) i / (double) (layers - 1);
            double py = pos.m_123342_() + yStart + layerRatio * yHeight;
            // Has a wider spread and higher speed than spawnVerticalEnchant, so the portal column
            // looks looser.
            level.m_8767_(ParticleTypes.f_123760_, cx, py, cz, 1, 0.15, 0.04, 0.15, 0.02);
        }
    }

    private static void spawnSmokeBurst(ServerLevel level, BlockPos pos, int count, double yOffset) {
        // One call spawns all count particles randomly spread around the centre, at most 0.18
        // across and 0.08 vertically.
        level.m_8767_(ParticleTypes.f_123762_,
                pos.m_123341_() + 0.5, pos.m_123342_() + yOffset, pos.m_123343_() + 0.5,
                count, 0.18, 0.08, 0.18, 0.01);
    }
}
