/*
 * Client-side visuals and movement tweaks for players wearing artefact boots, driven by per-player
 * flag bits from PacketServerToClientBootsState. Each client tick it lifts the local player out of
 * deep water or lava when the matching bit is set. It then walks every flagged player within range
 * and spawns ripple, ember, footprint or pillar particles based on how far that player moved since
 * the last tick. Per-player movement state lives in TRAILS and is pruned whenever a player leaves
 * the flag map, stops resolving or goes out of range. A separate player-tick handler asks the
 * server to start fall flying on a fresh jump press when the elytra artefact applies.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientBootsState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ArtefactBootsClientEffects {

    /**
     * Compared as a squared distance, so 48 blocks becomes 2304 and no square root is needed per
     * player.
     */
    private static final double EFFECT_RANGE   = 48.0;
    private static final double RIPPLE_STEP    = 0.75; // blocks walked between ripple rings (tide)
    private static final double EMBER_STEP     = 0.60; // blocks walked between ember steps (phoenix)
    private static final double SNOW_STEP      = 0.70; // blocks walked between footprints (frost)
    // Footprint stagger: prints alternate left/right of centre so the trail
    // reads as a walking stride.
    private static final double FOOT_OFFSET    = 0.15;
    private static final int    MAX_PILLAR_STEP = 2;    // highest climb that still raises a pillar (earth)
    private static final double RISE_SPEED     = 0.18; // minimum upward speed while submerged (tide / phoenix)
    private static final double SURFACE_DEPTH  = 0.45; // fluid height above which the rise kicks in

    /**
     * Movement memory for one player: last horizontal position, distance gathered toward the next
     * effect, the last ground spot for pillars, and which foot printed last. The one distance
     * counter is shared by the ripple, ember and snow effects.
     */
    private static final class Trail {
        double lastX, lastZ;
        double distance;
        /**
         * MIN_VALUE means no ground has been recorded yet, so the first grounded tick can never
         * raise a pillar.
         */
        int groundFloorY = Integer.MIN_VALUE;
        double groundX, groundZ;
        boolean leftFoot; // alternates per placed print
    }

    /** Per-player trail state, keyed by entity id. */
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();
    /**
     * Previous tick's jump input, used to detect the moment a press starts; it is a single static
     * value, so it only follows the local player.
     */
    private static boolean wasJumping = false;

    private ArtefactBootsClientEffects() {}

    /** Runs on the client for all tracked players wearing artefact boots. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer self = mc.f_91074_;
        // Without a level or local player all trails are dropped, so the next world starts with
        // fresh trail state.
        if (level == null || self == null) {
            TRAILS.clear();
            return;
        }

        Map<Integer, Integer> flagsById = PacketServerToClientBootsState.clientFlagsView();
        // No flagged players means no effects, and any leftover trails are emptied.
        if (flagsById.isEmpty()) {
            TRAILS.clear();
            return;
        }

        // The upward push only changes the local player's own motion and uses the flags stored
        // under its own entity id.
        if (!mc.m_91104_()) { // not paused
            riseLocalPlayer(self, PacketServerToClientBootsState.clientFlags(self.m_19879_()));
        }

        // Centre of the effect range for every flagged player.
        Vec3 centre = self.m_20182_();
        Iterator<Map.Entry<Integer, Integer>> it = flagsById.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            Entity entity = level.m_6815_(entry.getKey());
            // Ids that no longer resolve to a live player are removed from both the flag view,
            // through its iterator, and the trails.
            if (!(entity instanceof Player player) || player.m_213877_()) {
                it.remove();
                TRAILS.remove(entry.getKey());
                continue;
            }
            // Players outside range keep their flags but lose their trail, so coming back into
            // range starts a new trail instead of counting the whole gap as one step.
            if (player.m_20238_(centre) > EFFECT_RANGE * EFFECT_RANGE || player.m_5833_()) {
                TRAILS.remove(entry.getKey());
                continue;
            }

            // A new trail starts at the player's current position, so its first measured move is
            // zero.
            Trail trail = TRAILS.computeIfAbsent(entry.getKey(), id -> newTrail(player));
            stepEffects(level, player, entry.getValue(), trail);
        }
        // Final sweep: trails whose id is no longer in the flag map are dropped.
        TRAILS.keySet().retainAll(flagsById.keySet());
    }

    /**
     * Local client only: on a fresh jump keypress while airborne, without a
     * flyable elytra in the chest slot but with the elytra artefact, asks the
     * server to start fall flying.
     */
    @SubscribeEvent
    public static void onLocalPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof LocalPlayer self)) return;

        // A missing input object counts as not jumping.
        boolean jumping = self.f_108618_ != null && self.f_108618_.f_108572_;
        boolean pressed = jumping && !wasJumping;
        wasJumping = jumping;
        // Only the tick on which the key goes down continues; holding jump does nothing further.
        if (!pressed) return;

        if (self.m_150110_().f_35935_ || self.m_5833_()
                || self.m_20159_() || self.m_6147_()) return;
        // A chest item that can already glide handles flight itself, so no request is sent for the
        // artefact.
        if (self.m_6844_(EquipmentSlot.CHEST).canElytraFly(self)) return;
        if (!EffectArtefactBoots.hasElytraArtefact(self)) return;

        if (self.m_36319_()) {
            self.f_108617_.m_104955_(new ServerboundPlayerCommandPacket(
                    self, ServerboundPlayerCommandPacket.Action.START_FALL_FLYING));
        }
    }

    private static Trail newTrail(Player player) {
        Trail trail = new Trail();
        trail.lastX = player.m_20185_();
        trail.lastZ = player.m_20189_();
        return trail;
    }

    /**
     * Pushes the local player upward while they are submerged past
     * SURFACE_DEPTH in water (tide boots) or lava (phoenix boots).
     */
    private static void riseLocalPlayer(LocalPlayer self, int flags) {
        // Bit 1 is tide and bit 2 is phoenix, and each needs its own fluid deeper than
        // SURFACE_DEPTH; e.g. 0.6 of water with only bit 2 set gives no lift.
        boolean tide  = (flags & EffectArtefactBoots.FLAG_TIDE) != 0
                && self.m_204036_(FluidTags.f_13131_) > SURFACE_DEPTH;
        boolean ember = (flags & EffectArtefactBoots.FLAG_EMBER) != 0
                && self.m_204036_(FluidTags.f_13132_) > SURFACE_DEPTH;
        if (!tide && !ember) return;

        Vec3 motion = self.m_20184_();
        // Vertical speed is only raised to 0.18; faster upward motion is left alone and horizontal
        // motion is kept.
        if (motion.f_82480_ < RISE_SPEED) {
            self.m_20334_(motion.f_82479_, RISE_SPEED, motion.f_82481_);
        }
    }

    private static void stepEffects(ClientLevel level, Player player, int flags, Trail trail) {
        // Horizontal distance since the last tick; e.g. dx 0.3 and dz 0.4 give moved 0.5. The last
        // position is updated at once, so every effect below measures the same step.
        double dx = player.m_20185_() - trail.lastX;
        double dz = player.m_20189_() - trail.lastZ;
        trail.lastX = player.m_20185_();
        trail.lastZ = player.m_20189_();
        double moved = Math.sqrt(dx * dx + dz * dz);

        // Fluid at feet level, falling back to the block below the feet.
        BlockPos feet = BlockPos.m_274561_(
                player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_());
        FluidState fluid = level.m_6425_(feet);
        if (fluid.m_76178_()) {
            feet = feet.m_7495_();
            fluid = level.m_6425_(feet);
        }
        // Standing on fluid without being inside water or lava.
        boolean onSurface = !fluid.m_76178_() && player.m_20096_()
                && !player.m_204029_(FluidTags.f_13131_)
                && !player.m_204029_(FluidTags.f_13132_);
        // The surface height comes off the fluid state itself.
        double surfaceY = fluid.m_76178_()
                ? player.m_20186_()
                : feet.m_123342_() + fluid.m_76155_(level, feet);
        // Tide ripples: moving 0.5 per tick adds up to 0.5 and then 1.0, which passes RIPPLE_STEP
        // 0.75, fires a ring and resets the counter, so a ring appears every second tick.
        if ((flags & EffectArtefactBoots.FLAG_TIDE) != 0
                && onSurface
                && fluid.m_205070_(FluidTags.f_13131_)
                && moved > 0.0) {
            trail.distance += moved;
            if (trail.distance >= RIPPLE_STEP) {
                // Reset to zero rather than reduced by the step, so any overshoot past the
                // threshold is dropped.
                trail.distance = 0.0;
                // Raised 0.01 above the computed fluid surface so the ring sits just on top of it.
                double y = surfaceY + 0.01;
                // Ripple ring plus a few bubbles at the surface.
                level.m_7107_(CalnotiaRPGDrops.TIDE_RIPPLE.get(),
                        player.m_20185_(), y, player.m_20189_(), 0.55, 0.8, 1.0);
                for (int i = 0; i < 4; i++) {
                    level.m_7106_(ParticleTypes.f_123769_,
                            player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                            y,
                            player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                            0.0, 0.05, 0.0);
                }
            }
        }
        // Walking on lava: an orange ripple ring and a burst of embers.
        if ((flags & EffectArtefactBoots.FLAG_EMBER) != 0
                && onSurface
                && fluid.m_205070_(FluidTags.f_13132_)
                && moved > 0.0) {
            trail.distance += moved;
            if (trail.distance >= EMBER_STEP) {
                trail.distance = 0.0;
                double y = surfaceY + 0.01;
                // Same ripple particle as the tide effect, with different extra arguments.
                level.m_7107_(CalnotiaRPGDrops.TIDE_RIPPLE.get(),
                        player.m_20185_(), y, player.m_20189_(), 1.0, 0.55, 0.15);
                for (int i = 0; i < 10; i++) {
                    // Random horizontal direction with a small outward speed.
                    double angle = level.f_46441_.m_188500_() * 6.2831854820251465;
                    double spread = 0.03 + level.f_46441_.m_188500_() * 0.05;
                    // Each ember gets an upward speed of 0.12 to 0.22 and a horizontal speed of
                    // 0.03 to 0.08 in a random direction.
                    level.m_7106_(CalnotiaRPGDrops.PHOENIX_EMBER.get(),
                            player.m_20185_(), y + 0.05, player.m_20189_(),
                            Math.cos(angle) * spread,
                            0.12 + level.f_46441_.m_188500_() * 0.10,
                            Math.sin(angle) * spread);
                }
            }
        }

        // Walking on powder snow: footprints, only while moving and only
        // when the block under the feet is powder snow.
        if ((flags & EffectArtefactBoots.FLAG_SNOW) != 0
                && player.m_20096_()
                && moved > 0.0
                && level.m_8055_(BlockPos.m_274561_(
                        player.m_20185_(), player.m_20186_() - 0.05, player.m_20189_()))
                .m_60713_(Blocks.f_152499_)) {
            // Shares the trail's distance counter with the fluid effects, so one footprint appears
            // per SNOW_STEP of 0.70 walked on powder snow.
            trail.distance += moved;
            if (trail.distance >= SNOW_STEP) {
                trail.distance = 0.0;
                snowStep(level, player, dx, dz, moved, trail);
            }
        }

        // Earth effect, bit 4: only on the ground, where each grounded tick records the floor row
        // and spot so the next step up can be measured.
        if ((flags & EffectArtefactBoots.FLAG_ROCK) != 0
                && player.m_20096_()) {
            int floorY = Mth.m_14107_(player.m_20186_() + 0.01);
            // A rise of 1 or 2 rows since the last grounded tick fires a pillar; level ground,
            // drops and bigger climbs do not. E.g. last row 64 and now 66 gives climbed 2 and a
            // pillar.
            int climbed = floorY - trail.groundFloorY;
            if (trail.groundFloorY != Integer.MIN_VALUE
                    && climbed >= 1 && climbed <= MAX_PILLAR_STEP) {
                // Pillar at the previous ground spot; the y speed carries the
                // height from the old floor to the player's feet.
                level.m_7107_(CalnotiaRPGDrops.EARTH_PILLAR.get(),
                        trail.groundX, trail.groundFloorY, trail.groundZ,
                        0.0, player.m_20186_() - trail.groundFloorY, 0.0);
            }
            // Updated on every grounded tick, so a pillar always starts from the most recent
            // ground spot.
            trail.groundFloorY = floorY;
            trail.groundX = player.m_20185_();
            trail.groundZ = player.m_20189_();
        }
    }

    /**
     * Places one print beside the alternate foot, offset perpendicular to
     * the stride, and kicks 4 snowflakes (7 while sprinting, thrown
     * backward). Sprinting also makes the print larger.
     */
    private static void snowStep(ClientLevel level, Player player,
                                 double dx, double dz, double moved, Trail trail) {
        // Flipped before placing, and trails start with false, so the first print of a new trail
        // uses the positive offset.
        trail.leftFoot = !trail.leftFoot;
        double side = trail.leftFoot ? FOOT_OFFSET : -FOOT_OFFSET;
        // Unit stride direction; moved is above zero here because the caller only runs this while
        // the player is moving.
        double nx = dx / moved;
        double nz = dz / moved;
        // Shifted along the perpendicular (-nz, nx); e.g. walking along +x gives nx 1 and nz 0, so
        // the print moves 0.15 along z to one side.
        double fx = player.m_20185_() - nz * side;
        double fz = player.m_20189_() + nx * side;
        // Just above the top of the block under the feet.
        double y = Mth.m_14107_(player.m_20186_() - 0.05) + 1.0 + 0.01;
        boolean running = player.m_20142_();
        // Random heading so prints don't all look identical.
        double angle = level.f_46441_.m_188500_() * 6.2831854820251465;
        level.m_7107_(CalnotiaRPGDrops.FROST_PRINT.get(),
                fx, y, fz, angle, 0.0, running ? 0.28 : 0.24);
        int puffs = running ? 7 : 4;
        for (int i = 0; i < puffs; i++) {
            // While sprinting, back is negative, so nx * back and nz * back throw the puff against
            // the stride; walking puffs get only the random sideways drift.
            double back = running ? -(0.04 + level.f_46441_.m_188500_() * 0.08) : 0.0;
            level.m_7106_(ParticleTypes.f_175821_,
                    fx,
                    y + 0.05,
                    fz,
                    nx * back + (level.f_46441_.m_188500_() - 0.5) * 0.06,
                    0.06 + level.f_46441_.m_188500_() * 0.06,
                    nz * back + (level.f_46441_.m_188500_() - 0.5) * 0.06);
        }
    }
}
