/*
 * Runs client renderers against entities added to the client level, recording the render types
 * they ask for through Buffers and failing if a render leaves the pose stack unbalanced.
 * clientEntity creates, places and adds an entity and records it in spawned so cleanUp can discard
 * it; cleanUp also resets the camera, chest slot, the flag set by the elytra test and the
 * artefacts, since the phoenix and elytra tests change them. perchOffset adds a capturing layer to
 * a fresh PhoenixCollectorRenderer to read where the pet is drawn. Particle tests read the client
 * particle list, and the boots test builds a small floor and drives the client tick by moving the
 * local player.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.HorseRendererName;
import com.calnotia.aylelrpgdrops.client.particle.BootsTrailParticles;
import com.calnotia.aylelrpgdrops.client.particle.PhoenixEmberParticle;
import com.calnotia.aylelrpgdrops.client.renderer.ArtefactMasterRenderer;
import com.calnotia.aylelrpgdrops.client.renderer.PhoenixCollectorRenderer;
import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
import com.calnotia.aylelrpgdrops.entity.HorseCollectorEntity;
import com.calnotia.aylelrpgdrops.entity.ModEntities;
import com.calnotia.aylelrpgdrops.entity.PhoenixCollectorEntity;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Entity renderers, the player elytra layer, the four particles and the boots trails on the client tick. */
class RenderersTest {

    /**
     * Every entity clientEntity adds, so cleanUp can discard them even when an assertion fails
     * mid-test.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        Minecraft mc = Minecraft.m_91087_();
        spawned.forEach(Entity::m_146870_);
        // The phoenix test switches to third person; first person is restored because that test
        // relies on it as the starting view.
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        LocalPlayer local = mc.f_91074_;
        local.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        local.m_20340_(false);
        Artefacts.fresh();
    }

    /** A buffer source that keeps the render types asked of it. */
    static final class Buffers implements MultiBufferSource {
        final List<String> asked = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(net.minecraft.client.renderer.RenderType type) {
            // The render type's string form is recorded, which is what the elytra test compares
            // against.
            asked.add(type.toString());
            // A consumer that discards vertices, so rendering runs without drawing anything.
            return VertexConsumer.NO_OP;
        }
    }

    /**
     * Creates the entity in the client level, places it and adds it to the level, and keeps it for
     * cleanup.
     */
    private <T extends Entity> T clientEntity(EntityType<T> type, double x, double y, double z) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        T entity = type.m_20615_(level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        spawned.add(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> Buffers render(EntityRenderer<? super T> renderer, T entity) {
        PoseStack pose = new PoseStack();
        Buffers buffers = new Buffers();
        // Renders at partial tick 1 with the entity's own yaw.
        renderer.m_7392_(entity, entity.m_146908_(), 1F, pose, buffers, 0xF000F0);
        // Every push during rendering must be matched by a pop, or later renders would inherit a
        // stray transform.
        assertTrue(pose.m_85851_(), "pose stack balanced after " + entity);
        return buffers;
    }

    @Test
    void everyModEntityHasARendererThatDrawsIt() {
        Minecraft mc = StandInGame.client();
        int count = 0;
        // Only entity types in the mod's namespace are visited.
        for (ResourceLocation key : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (!key.m_135827_().equals("aylelrpgdrops")) continue;
            Entity entity = clientEntity(ForgeRegistries.ENTITY_TYPES.getValue(key), 0.5, 80, 0.5);
            EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(entity);
            assertNotNull(renderer, key.toString());
            render(renderer, entity);
            // Besides drawing, the renderer must return a non-null value for the entity.
            assertNotNull(renderer.m_5478_(entity), key.toString());
            count++;
        }
        // The mod registers exactly 21 entity types; adding or removing one changes this count.
        assertEquals(21, count);

        // The horse pet's name tag is asked for by the mod's renderer, not the vanilla horse one it wraps, with the name and
        // its visibility given back.
        List<String> asked = new ArrayList<>();
        HorseCollectorEntity horse = clientEntity(ModEntities.HORSE_COLLECTOR_PET.get(), 2.5, 80, 0.5);
        horse.m_6593_(Component.m_237113_("Comet"));
        horse.m_20340_(true);
        // An anonymous subclass logs the name and the flag each time the name check runs, then
        // defers to the real check.
        render(new HorseRendererName(mc.m_91290_().standInContext()) {
            @Override
            public boolean m_6512_(HorseCollectorEntity e) {
                asked.add(e.m_7770_().getString() + " " + e.m_20151_());
                return super.m_6512_(e);
            }
        }, horse);
        // The check ran once, on the mod renderer, seeing the name and the flag set above.
        assertEquals(List.of("Comet true"), asked);
    }

    @Test
    void mastersTurnTheirHeadBoneWithinTheirLimits() {
        Minecraft mc = StandInGame.client();
        ArtefactMasterRenderer renderer = new ArtefactMasterRenderer(mc.m_91290_().standInContext());
        // A bare head bone registered with the animation processor, so the renderer finds a bone
        // to rotate and the test can read it back.
        GeoBone head = new GeoBone(null, "head");
        renderer.getGeoModel().getAnimationProcessor().standInRegisterBone(head);
        ArtefactMasterEntity master = clientEntity(ModEntities.ARTEFACT_MASTER.get(), 4.5, 80, 0.5);

        // Head turned 90 degrees from the body and looking 30 degrees down: yaw stops at 45, pitch at 15.
        master.f_20883_ = master.f_20884_ = 0F;
        master.f_20885_ = master.f_20886_ = 90F;
        master.m_146926_(30F);
        // The current and paired angle fields get the same values, so whichever the renderer reads
        // or blends gives the intended pose.
        master.f_19860_ = 30F;
        render(renderer, master);
        assertEquals(-45F, Math.toDegrees(head.getRotY()), 1e-3);
        assertEquals(-15F, Math.toDegrees(head.getRotX()), 1e-3);

        // Within the limits the angles pass unchanged (the model data carries them negated, as GeckoLib does).
        head.setRotX(0F);
        head.setRotY(0F);
        master.f_20885_ = master.f_20886_ = -20F;
        master.m_146926_(-5F);
        master.f_19860_ = -5F;
        render(renderer, master);
        // Inside the limits the head yaw of -20 reaches the bone as +20, and the pitch of -5 as
        // +5.
        assertEquals(20F, Math.toDegrees(head.getRotY()), 1e-3);
        assertEquals(5F, Math.toDegrees(head.getRotX()), 1e-3);
    }

    /** The perched phoenix is drawn at the point its layers see as the origin; returns that point minus the pet's position. */
    private static double[] perchOffset(PhoenixCollectorRenderer renderer, PhoenixCollectorEntity phoenix) {
        double[] offset = new double[3];
        boolean[] drawn = {false};
        // A layer that records the translation column of the pose matrix when it runs, i.e. where
        // its origin sits relative to the pet.
        renderer.addRenderLayer(new GeoRenderLayer<>(renderer) {
            @Override
            public void render(PoseStack pose, PhoenixCollectorEntity animatable, MultiBufferSource buffers, float partialTick,
                               int light, int overlay) {
                Matrix4f m = pose.m_85850_().m_252922_();
                offset[0] = m.m30();
                offset[1] = m.m31();
                offset[2] = m.m32();
                drawn[0] = true;
            }
        });
        render(renderer, phoenix);
        // Null when the layer never ran, which is how a pet that is not drawn shows up.
        return drawn[0] ? offset : null;
    }

    @Test
    void perchedPhoenixSitsOnItsOwnersShoulderOrHead() {
        Minecraft mc = StandInGame.client();
        LocalPlayer owner = mc.f_91074_;
        PhoenixCollectorEntity phoenix = clientEntity(ModEntities.PHOENIX_COLLECTOR_PET.get(), 10.5, 80, 10.5);
        // Owned by the local player and perched on spot 1, the right shoulder.
        phoenix.setCollectorOwnerUuid(owner.m_20148_());
        phoenix.setPerchSpot(1);
        owner.m_6034_(10.5, 70, 12.5);
        // Previous position set equal to the current one, so the owner's interpolated position is
        // the same at any partial tick.
        owner.f_19790_ = 10.5;
        owner.f_19791_ = 70;
        owner.f_19792_ = 12.5;
        owner.f_20883_ = owner.f_20884_ = owner.f_20885_ = owner.f_20886_ = 0F;

        // The owner's own perched pet is not drawn in first person.
        assertNull(perchOffset(new PhoenixCollectorRenderer(mc.m_91290_().standInContext()), phoenix));
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);

        // Facing south (yaw 0) the right shoulder is to the west: 6 px out, on the bare shoulder top, scaled 15/16.
        double shoulderX = 6 / 16.0 * 15 / 16.0, shoulderY = (24.016 / 16 + 4 / 16.0 / 16) * 15 / 16.0;
        double[] right = perchOffset(new PhoenixCollectorRenderer(mc.m_91290_().standInContext()), phoenix);
        // Offsets are the perch point minus the pet's own position (10.5, 80, 10.5): x = -0.3516,
        // y = 70 + 1.4218 - 80 = -8.578, z = 2.
        assertEquals(10.5 - shoulderX - 10.5, right[0], 1e-4);
        assertEquals(70 + shoulderY - 80, right[1], 1e-4);
        assertEquals(12.5 - 10.5, right[2], 1e-4);
        // The perched pet's name check returns false.
        assertFalse(new PhoenixCollectorRenderer(mc.m_91290_().standInContext()).m_6512_(phoenix));

        // Facing west (yaw 90) the right shoulder is to the north.
        owner.f_20883_ = owner.f_20884_ = owner.f_20885_ = owner.f_20886_ = 90F;
        right = perchOffset(new PhoenixCollectorRenderer(mc.m_91290_().standInContext()), phoenix);
        // Turned 90 degrees, the shoulder offset moves from x to z: x is 0 and z = 2 - 0.3516 =
        // 1.6484.
        assertEquals(0, right[0], 1e-4);
        assertEquals(12.5 - shoulderX - 10.5, right[2], 1e-4);

        // On the head: centred, higher than the shoulders by the head height.
        phoenix.setPerchSpot(3);
        double[] head = perchOffset(new PhoenixCollectorRenderer(mc.m_91290_().standInContext()), phoenix);
        assertEquals(0, head[0], 1e-4);
        // Head height: (1.501 + 136/256) * 0.9375 = 1.9052, so y = 70 + 1.9052 - 80 = -8.0948.
        assertEquals(70 + (24.016 / 16 + 136 / 16.0 / 16) * 15 / 16.0 - 80, head[1], 1e-4);
        assertEquals(12.5 - 10.5, head[2], 1e-4);

        // Not perched: drawn where it is.
        phoenix.setPerchSpot(0);
        double[] free = perchOffset(new PhoenixCollectorRenderer(mc.m_91290_().standInContext()), phoenix);
        // Unperched, the layer origin is the pet itself; z is left unchecked here.
        assertEquals(0, free[0], 1e-6);
        assertEquals(0, free[1], 1e-6);
    }

    @Test
    void elytraArtefactShowsWingsOnTheBackUnlessRealWingsOrInvisibility() {
        Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        LocalPlayer local = mc.f_91074_;
        // The render-type string the wings layer is expected to ask for.
        String wings = "armor_cutout_no_cull[minecraft:textures/entity/elytra.png]";
        // Without the artefact, no wings are asked for.
        assertFalse(render(mc.m_91290_().m_114382_(local), local).asked.contains(wings));

        Artefacts.equip(0, new ItemStack(Items.f_42741_));
        assertTrue(render(mc.m_91290_().m_114382_(local), local).asked.contains(wings));
        // The same item worn in the chest slot counts as real wings, and the artefact wings are
        // not asked for.
        local.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42741_));
        assertFalse(render(mc.m_91290_().m_114382_(local), local).asked.contains(wings));
        local.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        local.m_20340_(true);
        // Chest cleared again and the two flags set, including the one the test name calls
        // invisibility; the artefact wings stay hidden.
        local.m_6842_(true);
        assertFalse(render(mc.m_91290_().m_114382_(local), local).asked.contains(wings));
    }

    @Test
    void theFourParticlesComeFromTheModsProviders() {
        Minecraft mc = StandInGame.client();
        // Each mod particle type mapped to the class its provider must create.
        Map<SimpleParticleType, Class<?>> types = Map.of(CalnotiaRPGDrops.PHOENIX_EMBER.get(), PhoenixEmberParticle.class,
                CalnotiaRPGDrops.TIDE_RIPPLE.get(), BootsTrailParticles.RippleParticle.class,
                CalnotiaRPGDrops.EARTH_PILLAR.get(), BootsTrailParticles.PillarParticle.class,
                CalnotiaRPGDrops.FROST_PRINT.get(), BootsTrailParticles.FrostPrintParticle.class);
        types.forEach((type, particle) -> {
            // Each type is spawned on its own and the newest particle checked, so the map's
            // iteration order does not matter.
            mc.f_91073_.m_7106_(type, 0.5, 64, 0.5, 0.2, 1.0, 0.3);
            List<Particle> all = mc.f_91061_.standInParticles();
            assertInstanceOf(particle, all.get(all.size() - 1));
        });
    }

    /**
     * Counts live client particles of the given class, used to compare totals before and after a
     * tick.
     */
    private static long particles(Class<?> type) {
        return Minecraft.m_91087_().f_91061_.standInParticles().stream().filter(type::isInstance).count();
    }

    @Test
    void frostBootsPrintTheSnowEveryFewStepsAndRockBootsRaiseAPillarOnAStepUp() {
        Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        LocalPlayer local = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        BlockPos floor = new BlockPos(40, 63, 40);
        // Four floor blocks at y 63 from x 40 to 43 under the walking path.
        for (int x = 0; x < 4; x++) level.m_46597_(floor.m_7918_(x, 0, 0), Blocks.f_152499_.m_49966_());
        local.m_6034_(40.2, 64, 40.5);
        local.m_6853_(true);
        Artefacts.equip(0, Artefacts.stack(ModItems.HJALMAR_BOOTS, 1));
        try {
            // The first tick sets the baseline position and count.
            mc.standInTick();
            long prints = particles(BootsTrailParticles.FrostPrintParticle.class);
            local.m_6034_(40.7, 64, 40.5);
            mc.standInTick();
            // A 0.5-block step is not enough for a print.
            assertEquals(prints, particles(BootsTrailParticles.FrostPrintParticle.class));
            local.m_6034_(41.2, 64, 40.5);
            mc.standInTick();
            // A total of 1.0 block from the start leaves exactly one print.
            assertEquals(prints + 1, particles(BootsTrailParticles.FrostPrintParticle.class));
            // Standing still leaves no print.
            mc.standInTick();
            assertEquals(prints + 1, particles(BootsTrailParticles.FrostPrintParticle.class));

            // Switching boots, with one tick to take a new baseline.
            Artefacts.equip(0, Artefacts.stack(ModItems.ORVALD_BOOTS, 1));
            mc.standInTick();
            long pillars = particles(BootsTrailParticles.PillarParticle.class);
            local.m_6034_(41.2, 65, 40.5);
            mc.standInTick();
            // A one-block step up raises one pillar.
            assertEquals(pillars + 1, particles(BootsTrailParticles.PillarParticle.class));
            // A climb of three blocks at once raises none.
            local.m_6034_(41.2, 68, 40.5);
            mc.standInTick();
            assertEquals(pillars + 1, particles(BootsTrailParticles.PillarParticle.class));
        } finally {
            // The floor blocks are replaced again even when an assertion fails, so later tests
            // find the level as before.
            for (int x = 0; x < 4; x++) level.m_46597_(floor.m_7918_(x, 0, 0), Blocks.f_50016_.m_49966_());
        }
    }
}
