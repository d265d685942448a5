/*
 * Defines a glowing client-side ember particle whose colour, alpha and size are all derived from
 * its age fraction. The constructor fixes the per-instance random values (lifetime, start size,
 * flicker phase), binds the sprite and calls applyAge once, so the particle looks right before its
 * first tick. Each later tick, m_5989_ lets the superclass advance first and then calls applyAge
 * again. The nested Provider creates one particle per spawn request from a shared sprite set.
 * registerProvider, subscribed on the client mod bus, binds that Provider to PHOENIX_EMBER.
 */
package com.calnotia.aylelrpgdrops.client.particle;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A self-luminous ember particle.
 *
 * Uses {@link SimpleParticleType} (no custom codec).
 * {@link #COLORS} is a multi-stop white-gold -> orange -> fading-red ramp
 * driven by normalized age; the particle flickers, shrinks and fades out, and
 * renders full-bright so it reads as a glowing ember regardless of surrounding light.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PhoenixEmberParticle extends TextureSheetParticle {

    // Color ramp stops: {ageFraction, r, g, b}, youngest to oldest.
    private static final float[][] COLORS = {
            {0.0f,  1.0f, 0.96f, 0.75f},
            {0.22f, 1.0f, 0.67f, 0.2f},
            {0.55f, 0.88f, 0.27f, 0.08f},
            {0.85f, 0.35f, 0.16f, 0.12f},
            {1.0f,  0.2f, 0.14f, 0.13f},
    };

    /**
     * Initial size, kept so applyAge always shrinks from the same base instead of compounding on
     * the current size. With a random draw of 0.5 it is 0.05 + 0.5 * 0.03 = 0.065.
     */
    private final float startSize;
    /**
     * Random per-instance phase, so embers spawned on the same tick do not flicker in step.
     */
    private final float flickerPhase;

    protected PhoenixEmberParticle(ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed,
                                   SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);

        // Writes the caller's exact speeds into these fields after the super constructor has run,
        // so they are the values the particle keeps.
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;

        this.f_172258_ = 0.94f;
        this.f_107226_ = 0.03f;
        // Slight age variation so embers don't all blink out at the same instant.
        this.f_107225_ = 20 + this.f_107223_.m_188503_(17);

        this.startSize = 0.05f + this.f_107223_.m_188501_() * 0.03f;
        this.f_107663_ = this.startSize;
        this.flickerPhase = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.m_108335_(sprites);

        // Applied once here so colour, alpha and size are set before the first tick.
        applyAge();
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Ages only while f_107220_ is false. super runs first, so applyAge reads the age value
        // that super has just left.
        if (!this.f_107220_) {
            applyAge();
        }
    }

    /** Re-evaluates color ramp, alpha flicker, and shrink from current age. */
    private void applyAge() {
        // Age as a fraction of lifetime, capped at 1.0. For example, age 15 with lifetime 30 gives
        // u = 0.5.
        float u = Math.min(1.0f, (float) this.f_107224_ / this.f_107225_);

        // Walk the ramp stops for u and lerp between the bracketing pair.
        int i = 1;
        while (i < COLORS.length) {
            // The first stop at or above u closes the bracketing pair. For u = 0.4, stop 1 (0.22)
            // is skipped and stop 2 (0.55) is chosen, so s = (0.4 - 0.22) / 0.33 ≈ 0.545 and red ≈
            // 0.935, green ≈ 0.45, blue ≈ 0.135. The last-index check makes sure a colour is
            // always set. u = 0 yields exactly the first stop.
            if (u <= COLORS[i][0] || i == COLORS.length - 1) {
                float[] a = COLORS[i - 1];
                float[] b = COLORS[i];
                float s = Mth.m_14036_((u - a[0]) / (b[0] - a[0]), 0.0f, 1.0f);
                this.m_107253_(
                        Mth.m_14179_(s, a[1], b[1]),
                        Mth.m_14179_(s, a[2], b[2]),
                        Mth.m_14179_(s, a[3], b[3]));
                break;
            }
            i++;
        }

        // Alpha: full until u=0.7, linear fade to 0 by u=1, with a gentle flicker.
        float fade = u < 0.7f ? 1.0f : Math.max(0.0f, 1.0f - ((u - 0.7f) / 0.3f));
        // The flicker term advances 1.25 per age tick, offset by this particle's own phase.
        float flicker = 0.8f + 0.2f * Mth.m_14031_(this.flickerPhase + this.f_107224_ * 1.25f);
        this.f_107230_ = fade * flicker;

        // Shrink from startSize to ~45% of startSize over the lifetime.
        this.f_107663_ = this.startSize * (1.0f - 0.55f * u);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Full-bright: the ember is self-luminous, not lit by surrounding light.
        return 15728880;
    }

    /**
     * Stores one sprite set and passes it to every particle it creates.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new PhoenixEmberParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }

    @SubscribeEvent
    public static void registerProvider(RegisterParticleProvidersEvent event) {
        // Registers Provider::new against PHOENIX_EMBER, so each spawn of that type builds a
        // PhoenixEmberParticle using the registered sprites.
        event.registerSpriteSet(CalnotiaRPGDrops.PHOENIX_EMBER.get(), Provider::new);
    }
}
