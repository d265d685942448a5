/*
 * Registers client providers for three trail particle types. Each type is a stationary,
 * gravity-free textured particle whose geometry is built by hand instead of as a camera-facing
 * sprite. The providers reuse the three speed arguments of a spawn call as parameters: the
 * ripple's colour, the pillar's height, and the frost print's yaw and half-size. Each particle
 * clears its motion in the constructor, copies its position into the previous-position fields
 * every tick, and counts ticks until removal. Rendering interpolates the position, subtracts the
 * camera position and emits every face double-sided through the shared quad helper.
 */
package com.calnotia.aylelrpgdrops.client.particle;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side particles for the boots trails: tide ripple, earth pillar
 * and frost print. All are textured quads emitted directly into the
 * particle buffer.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BootsTrailParticles {

    private BootsTrailParticles() {}

    /**
     * Runs on the mod event bus, on the client only. Each type is bound to a provider constructor
     * that receives that type's sprite set.
     */
    @SubscribeEvent
    public static void registerProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(CalnotiaRPGDrops.TIDE_RIPPLE.get(), RippleProvider::new);
        event.registerSpriteSet(CalnotiaRPGDrops.EARTH_PILLAR.get(), PillarProvider::new);
        event.registerSpriteSet(CalnotiaRPGDrops.FROST_PRINT.get(), FrostPrintProvider::new);
    }

    // ------------------------------------------------------------------
    // Shared quad emission (positions are camera-relative).
    // ------------------------------------------------------------------

    private static void vertex(VertexConsumer buffer, float x, float y, float z,
            float u, float v, float r, float g, float b, float a, int light) {
        // Writes one vertex's position, texture coordinates, colour and light, in that fixed
        // order, and then closes the vertex.
        buffer.m_5483_(x, y, z).m_7421_(u, v).m_85950_(r, g, b, a).m_85969_(light)
                .m_5752_();
    }

    /** Emit a textured quad from 4 corners — emitted twice with swapped
     * winding so it is visible from both sides. */
    private static void quad(VertexConsumer buffer, float[][] p, float u0, float v0,
            float u1, float v1, float r, float g, float b, float a, int light) {
        // Corners map to texture corners in order: p[0] to (u0, v0), p[1] to (u1, v0), p[2] to
        // (u1, v1) and p[3] to (u0, v1). Callers must list the corners going around the quad, with
        // p[0]→p[1] along the v0 edge. Each call writes eight vertices.
        vertex(buffer, p[0][0], p[0][1], p[0][2], u0, v0, r, g, b, a, light);
        vertex(buffer, p[1][0], p[1][1], p[1][2], u1, v0, r, g, b, a, light);
        vertex(buffer, p[2][0], p[2][1], p[2][2], u1, v1, r, g, b, a, light);
        vertex(buffer, p[3][0], p[3][1], p[3][2], u0, v1, r, g, b, a, light);
        // Reverse winding for the back side.
        vertex(buffer, p[3][0], p[3][1], p[3][2], u0, v1, r, g, b, a, light);
        vertex(buffer, p[2][0], p[2][1], p[2][2], u1, v1, r, g, b, a, light);
        vertex(buffer, p[1][0], p[1][1], p[1][2], u1, v0, r, g, b, a, light);
        vertex(buffer, p[0][0], p[0][1], p[0][2], u0, v0, r, g, b, a, light);
    }

    // ==================================================================
    // TIDE_RIPPLE — flat expanding quad at the spawn site, tinted by the
    // spawn velocity (r, g, b).
    // ==================================================================

    public static final class RippleParticle extends TextureSheetParticle {
        /**
         * Half-extents of the ripple square at the first and last tick of its life. Each side of
         * the quad is 2 × s long.
         */
        private final float startSize;
        private final float endSize;

        RippleParticle(ClientLevel level, double x, double y, double z,
                float r, float g, float b, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.0D, 0.0D);
            // Motion and gravity are zeroed and the particle never moves by itself, so its
            // position stays at the spawn point.
            this.f_107215_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107217_ = 0.0D;
            this.f_107226_ = 0.0F;
            this.f_107219_ = false;
            // Checked against the f_107224_ counter in m_5989_ and used as the denominator of the
            // render progress.
            this.f_107225_ = 22;
            // The tint comes straight from the spawn's speed arguments, passed through by
            // RippleProvider.
            this.f_107227_ = r;
            this.f_107228_ = g;
            this.f_107229_ = b;
            this.startSize = 0.30F;
            this.endSize = 1.6F;
            this.f_107663_ = this.startSize;
            // The width given here is the full span at the end of the expansion, 2 × 1.6 = 3.2.
            this.m_107250_(this.endSize * 2.0F, 0.1F);
            this.m_108335_(sprites);
        }

        @Override
        public void m_5989_() {
            // Copying the current position into the previous one keeps render-time interpolation
            // pinned to the spawn point.
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            // The check sees the value before the increment. The 22nd call raises the counter to
            // 22, and the 23rd call sees 22 ≥ 22 and removes the particle.
            if (this.f_107224_++ >= this.f_107225_) {
                this.m_107274_();
            }
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            // Progress through life from 0 to 1, including the fraction of the current tick,
            // clamped so that the last partial tick cannot overshoot.
            float t = Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0.0F, 1.0F);
            // Half-size and alpha both follow t. At age 11 of 22, t = 0.5, s = 0.30 + 0.5 × 1.30 =
            // 0.95 and alpha = 0.9 × 0.5 = 0.45. Alpha reaches 0 at the end of life.
            float s = Mth.m_14179_(t, this.startSize, this.endSize);
            float alpha = 0.9F * (1.0F - t);
            Vec3 cam = camera.m_90583_();
            float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.m_7096_());
            float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.m_7098_());
            float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.m_7094_());
            // A horizontal square at the particle's height, with its corners listed around the
            // edge as quad expects.
            float[][] p = {
                    {px - s, py, pz - s},
                    {px + s, py, pz - s},
                    {px + s, py, pz + s},
                    {px - s, py, pz + s},
            };
            quad(buffer, p, this.m_5970_(), this.m_5951_(), this.m_5952_(), this.m_5950_(),
                    this.f_107227_, this.f_107228_, this.f_107229_, alpha, 15728880);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }

    public static final class RippleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public RippleProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // The three speed arguments are used only as the red, green and blue tint, never as
            // motion.
            return new RippleParticle(level, x, y, z,
                    (float) xSpeed, (float) ySpeed, (float) zSpeed, this.sprites);
        }
    }

    // ==================================================================
    // EARTH_PILLAR — a column rising out of the ground, holding, then
    // crumbling back down with dirt debris.
    // ==================================================================

    public static final class PillarParticle extends TextureSheetParticle {
        /**
         * Life is split into rise, hold and crumble phases. Their total, 24 ticks, becomes the
         * removal limit.
         */
        private static final int RISE_TICKS = 7;
        private static final int HOLD_TICKS = 8;
        private static final int CRUMBLE_TICKS = 9;
        private static final float HALF_WIDTH = 0.36F;

        private final float height;
        /**
         * Makes crumble run only once, even though the age condition stays true for the rest of
         * the crumble phase.
         */
        private boolean crumbled = false;

        PillarParticle(ClientLevel level, double x, double y, double z,
                float height, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.0D, 0.0D);
            this.f_107215_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107217_ = 0.0D;
            this.f_107226_ = 0.0F;
            this.f_107219_ = false;
            this.f_107225_ = RISE_TICKS + HOLD_TICKS + CRUMBLE_TICKS;
            // Heights below 0.2 blocks, including zero or negative values from the provider, are
            // raised to 0.2.
            this.height = Math.max(0.2F, height);
            this.m_107250_(HALF_WIDTH * 2.0F, this.height);
            this.m_108335_(sprites);
        }

        @Override
        public void m_5989_() {
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            // Debris flies at the crumble moment.
            if (!this.crumbled && this.f_107224_ >= RISE_TICKS + HOLD_TICKS) {
                this.crumbled = true;
                this.crumble();
            }
            if (this.f_107224_++ >= this.f_107225_) {
                this.m_107274_();
            }
        }

        /**
         * Spawns 14 dirt block particles at random points inside the column's footprint and full
         * height. Each is pushed outward at 0.3 times its horizontal offset from the centre, plus
         * a 0.05 upward kick. For example, a point 0.2 east of centre moves east at 0.06.
         */
        private void crumble() {
            BlockParticleOption dirt = new BlockParticleOption(
                    ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_());
            for (int i = 0; i < 14; i++) {
                double sx = this.f_107212_ + (this.f_107223_.m_188500_() - 0.5D) * HALF_WIDTH * 2.0D;
                double sy = this.f_107213_ + this.f_107223_.m_188500_() * this.height;
                double sz = this.f_107214_ + (this.f_107223_.m_188500_() - 0.5D) * HALF_WIDTH * 2.0D;
                this.f_107208_.m_7106_(dirt, sx, sy, sz,
                        (sx - this.f_107212_) * 0.3D, 0.05D, (sz - this.f_107214_) * 0.3D);
            }
            // A few small puffs at the base of the column.
            for (int i = 0; i < 4; i++) {
                // Four puffs start 0.2 above the base, with a random horizontal drift of at most
                // 0.025 per axis and a slight upward drift.
                this.f_107208_.m_7106_(ParticleTypes.f_123759_,
                        this.f_107212_, this.f_107213_ + 0.2D, this.f_107214_,
                        (this.f_107223_.m_188500_() - 0.5D) * 0.05D, 0.02D,
                        (this.f_107223_.m_188500_() - 0.5D) * 0.05D);
            }
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            // Visible height by phase. During the rise it follows a smoothstep, so at age 3.5, t =
            // 0.5 and shown = height × 0.5. During the hold it is the full height. During the
            // crumble, height, half-width and alpha shrink linearly: at age 19.5, t = 0.5, shown =
            // height × 0.5, hw = 0.36 × 0.825 ≈ 0.30 and fade = 0.5.
            float age = this.f_107224_ + partialTick;
            float shown;
            float fade;
            float hw = HALF_WIDTH;
            if (age < RISE_TICKS) {
                float t = age / RISE_TICKS;
                shown = this.height * t * t * (3.0F - 2.0F * t); // smoothstep rise.
                fade = 1.0F;
            } else if (age < RISE_TICKS + HOLD_TICKS) {
                shown = this.height;
                fade = 1.0F;
            } else {
                float t = Mth.m_14036_(
                        (age - RISE_TICKS - HOLD_TICKS) / (float) CRUMBLE_TICKS, 0.0F, 1.0F);
                shown = this.height * (1.0F - t);
                hw = HALF_WIDTH * (1.0F - 0.35F * t);
                fade = 1.0F - t;
            }
            // Skips drawing the near-zero column at the very start of the rise and the very end of
            // the crumble.
            if (shown <= 0.01F) {
                return;
            }
            Vec3 cam = camera.m_90583_();
            float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.m_7096_());
            float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.m_7098_());
            float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.m_7094_());

            float x0 = px - hw;
            float x1 = px + hw;
            float z0 = pz - hw;
            float z1 = pz + hw;
            float y0 = py - 0.02F; // base sits slightly below the spawn height.
            float y1 = py + shown;

            // The cap uses the whole sprite, while the sides stop at vSide. A 0.5-block column
            // shows only the top half of the sprite on its sides, and a column taller than one
            // block stretches the whole sprite over its height.
            float u0 = this.m_5970_();
            float u1 = this.m_5952_();
            float v0 = this.m_5951_();
            float v1 = this.m_5950_();
            // Side faces map only as much of the texture as the column's
            // height, up to one block.
            float vSide = Mth.m_14179_(Math.min(1.0F, shown), v0, v1);
            int light = this.m_6355_(partialTick);

            // Top cap.
            quad(buffer,
                    new float[][]{{x0, y1, z0}, {x1, y1, z0}, {x1, y1, z1}, {x0, y1, z1}},
                    u0, v0, u1, v1, 1.0F, 1.0F, 1.0F, fade, light);
            // Four sides, shaded darker than the cap.
            quad(buffer,
                    new float[][]{{x0, y1, z0}, {x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}},
                    u0, v0, u1, vSide, 0.8F, 0.8F, 0.8F, fade, light);
            // Each side lists its two top corners first, so the top edge takes v0 and the bottom
            // edge takes vSide, which anchors the sprite to the top of the column.
            quad(buffer,
                    new float[][]{{x1, y1, z1}, {x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}},
                    u0, v0, u1, vSide, 0.8F, 0.8F, 0.8F, fade, light);
            // The two faces facing along x are shaded 0.65, darker than the 0.8 used for the faces
            // facing along z.
            quad(buffer,
                    new float[][]{{x0, y1, z1}, {x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}},
                    u0, v0, u1, vSide, 0.65F, 0.65F, 0.65F, fade, light);
            quad(buffer,
                    new float[][]{{x1, y1, z0}, {x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}},
                    u0, v0, u1, vSide, 0.65F, 0.65F, 0.65F, fade, light);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }

    public static final class PillarProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public PillarProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // ySpeed carries the column height.
            return new PillarParticle(level, x, y, z, (float) ySpeed, this.sprites);
        }
    }

    // ==================================================================
    // FROST_PRINT — flat pale-blue footprint that appears, holds, then
    // melts away. xSpeed carries the yaw (radians), zSpeed the half-size.
    // ==================================================================

    public static final class FrostPrintParticle extends TextureSheetParticle {
        /**
         * The melt starts at 45% of the 36-tick life, at tick 16.2. The first 2 ticks are the
         * fade-in.
         */
        private static final int LIFE_TICKS = 36;
        private static final int APPEAR_TICKS = 2;

        /** Yaw (radians) captured at spawn. */
        private final float angle;
        /** Half-side of the print, in blocks. */
        private final float size;

        FrostPrintParticle(ClientLevel level, double x, double y, double z,
                float angle, float size, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.0D, 0.0D);
            this.f_107215_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107217_ = 0.0D;
            this.f_107226_ = 0.0F;
            this.f_107219_ = false;
            this.f_107225_ = LIFE_TICKS;
            this.angle = angle;
            // Non-positive size falls back to the default.
            this.size = size <= 0.0F ? 0.24F : size;
            // A fixed tint that does not depend on the spawn arguments.
            this.f_107227_ = 0.3F;
            this.f_107228_ = 0.62F;
            this.f_107229_ = 1.0F;
            this.m_107250_(this.size * 3.0F, 0.1F);
            this.m_108335_(sprites);
        }

        @Override
        public void m_5989_() {
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            // The same post-increment check as the ripple, giving 37 tick calls before removal.
            if (this.f_107224_++ >= this.f_107225_) {
                this.m_107274_();
            }
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            float t = this.f_107224_ + partialTick;
            // Quick fade-in, then a smoothstep melt over the last 55% of life.
            float fadeIn = Mth.m_14036_(t / APPEAR_TICKS, 0.2F, 1.0F);
            float fadeOut = Mth.m_14036_((t - LIFE_TICKS * 0.45F) / (LIFE_TICKS * 0.55F), 0.0F, 1.0F);
            fadeOut = fadeOut * fadeOut * (3.0F - 2.0F * fadeOut);
            // For example, at t = 26.1, (26.1 − 16.2) / 19.8 = 0.5, smoothstep keeps 0.5, and
            // alpha = 1 × 0.5 × 0.85 = 0.425. At t = 36 alpha is 0 and the draw is skipped.
            float alpha = fadeIn * (1.0F - fadeOut) * 0.85F;
            if (alpha <= 0.01F) {
                return;
            }
            Vec3 cam = camera.m_90583_();
            float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.m_7096_());
            float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.m_7098_());
            float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.m_7094_());
            // Flat square rotated by the yaw around the print centre.
            float c = Mth.m_14089_(this.angle) * this.size;
            float s = Mth.m_14031_(this.angle) * this.size;
            // p[0]/p[2] and p[1]/p[3] are opposite corners, mirrored through the centre. The four
            // corners are listed in order around the square, as quad expects.
            float[][] p = {
                    {px - c + s, py, pz - s - c},
                    {px + c + s, py, pz + s - c},
                    {px + c - s, py, pz + s + c},
                    {px - c - s, py, pz - s + c},
            };
            quad(buffer, p, this.m_5970_(), this.m_5951_(), this.m_5952_(), this.m_5950_(),
                    this.f_107227_, this.f_107228_, this.f_107229_, alpha, 15728880);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }

    public static final class FrostPrintProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public FrostPrintProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // xSpeed becomes the yaw in radians and zSpeed the half-size. ySpeed is not used.
            return new FrostPrintParticle(level, x, y, z, (float) xSpeed, (float) zSpeed, this.sprites);
        }
    }
}
