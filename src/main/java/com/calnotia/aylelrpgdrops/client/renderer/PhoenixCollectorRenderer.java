/*
 * Renders the phoenix pet with GeckoLib and, while it is perched, draws it on its owner's head or
 * shoulder instead of at its own position. The render method finds the owner from the synced UUID
 * and computes a world-space perch point from the owner's interpolated position, body yaw, head
 * yaw and pitch, and sneaking state. It then translates the pose stack by the gap between that
 * point and the entity before delegating to GeckoLib. Perch context is stored in instance fields
 * for the duration of that call, so applyRotations can swap in the owner's yaw. The armor height
 * under the pet is measured once per item by walking the armor model's cubes, then cached with
 * config offsets applied.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.PhoenixCollectorEntity;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector4f;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class PhoenixCollectorRenderer extends GeoEntityRenderer<PhoenixCollectorEntity> {

    /**
     * Key passed to every JsonConfigManager lookup for the extra perch offsets.
     */
    private static final String CONFIG_ID = "phoenix_collector_pet";
    private static final float SHADOW_RADIUS = 0.3F;
    /**
     * Converts model-space offsets to world scale, e.g. a 6 px shoulder offset becomes 6/16 *
     * 0.9375 ≈ 0.352 blocks.
     */
    private static final double PLAYER_SCALE = 15.0 / 16.0;

    // ---- Hybrid perch: player model measurements (px, model space) ----
    private static final double PLAYER_MODEL_OFFSET = 24.016 / 16.0;
    /**
     * Model-space Y grows downward, so a more negative top is higher; Math.min against these bare
     * values keeps the perch from sinking below skin level.
     */
    private static final float BARE_SHOULDER_TOP = -4.0F / 16.0F;
    private static final float BARE_HEAD_TOP = -136.0F / 16.0F;
    /**
     * Shoulder X distance from the body centre, in px; negated for the right shoulder.
     */
    private static final float SHOULDER_CENTER_X = 6.0F;
    /**
     * Half-width in Z that a cube must overlap in highestPoint to count as lying under the pet.
     */
    private static final float FOOTPRINT = 24.0F / 16.0F;
    /**
     * Keyed by Item only; chest arrays hold [right, left] and helmet arrays a single value.
     * Nothing in this class removes entries, so config offsets are read only when an item is first
     * measured.
     */
    private static final Map<Item, float[]> CHEST_TOPS = new HashMap<>();
    private static final Map<Item, float[]> HELMET_TOPS = new HashMap<>();
    private static HumanoidModel<LivingEntity> restArmorModel;

    /** Perch context, set only while a perched pet is being rendered; read in applyRotations. */
    private Player perchOwner;
    /**
     * 3 selects the head and head yaw; 0 means no perched render is in progress.
     */
    private int perchSpot;

    /**
     * The anonymous GeoModel returns the same three fixed resources for every entity; the glowing
     * layer is added on top of the base model.
     */
    public PhoenixCollectorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeoModel<>() {
            private final ResourceLocation geo = rl("geo/phoenix_collector_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/phoenix_collector_pet.png");
            private final ResourceLocation anim = rl("animations/phoenix_collector_pet.animation.json");

            @Override public ResourceLocation getModelResource(PhoenixCollectorEntity e) { return geo; }
            @Override public ResourceLocation getTextureResource(PhoenixCollectorEntity e) { return tex; }
            @Override public ResourceLocation getAnimationResource(PhoenixCollectorEntity e) { return anim; }
        });
        this.f_114477_ = SHADOW_RADIUS;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgdrops", path);
    }

    @Override
    public void m_7392_(PhoenixCollectorEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        int spot = entity.getPerchSpot();
        // Spot 0: not perched
        Player owner = spot == PhoenixCollectorEntity.PERCH_NONE ? null : findOwner(entity);

        if (owner == null) {
            // Restored on every unperched frame because a perched frame on this shared renderer
            // instance sets it to 0.
            f_114477_ = SHADOW_RADIUS;
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        // Invisible owner, or the local owner in first person: hide the pet.
        if (owner.m_20145_()) return;
        // The pet is skipped only when the owner is this client's own player and the camera check
        // passes; other players' pets still render.
        if (owner == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) return;

        // The pose stack arrives positioned at the entity's interpolated position, so translating
        // by perch minus that position moves the model onto the perch; e.g. a perch at y=65.9 with
        // the entity at y=64.0 shifts it up 1.9.
        Vec3 perch = perchPosition(owner, spot, partialTick);
        double ex = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double ey = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double ez = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());

        // Set before delegating so applyRotations, called from inside the base render, can read
        // them.
        perchOwner = owner;
        perchSpot = spot;
        f_114477_ = 0F;

        poseStack.m_85836_();
        poseStack.m_85837_(perch.f_82479_ - ex, perch.f_82480_ - ey, perch.f_82481_ - ez);
        // The finally pops the pushed pose and clears the perch context even if rendering throws,
        // keeping the stack balanced and stopping a later frame from using a stale owner.
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
            poseStack.m_85849_();
            perchOwner = null;
            perchSpot = 0;
        }
    }

    /** While perched, follow the owner's head yaw (head spot) or body yaw (shoulders). */
    @Override
    protected void applyRotations(PhoenixCollectorEntity animatable, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick) {
        Player owner = perchOwner;
        if (owner != null) {
            // Both branches interpolate between the owner's previous and current yaw with
            // partialTick, so the pet turns smoothly with the owner.
            rotationYaw = perchSpot == 3
                    ? Mth.m_14189_(partialTick, owner.f_20886_, owner.f_20885_)
                    : Mth.m_14189_(partialTick, owner.f_20884_, owner.f_20883_);
        }
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
    }

    @Override
    public boolean m_6512_(PhoenixCollectorEntity entity) {
        // Perched pets always return false here, whatever the base class would return.
        return entity.getPerchSpot() == PhoenixCollectorEntity.PERCH_NONE && super.m_6512_(entity);
    }

    private static Player findOwner(PhoenixCollectorEntity entity) {
        UUID uuid = entity.getSyncedOwnerUuid();
        // Null when no owner UUID is synced or that player is not in the entity's level; the
        // caller then renders normally.
        return uuid == null ? null : entity.m_9236_().m_46003_(uuid);
    }

    /** Perch point in world space (spot 3: head, spot 1: right shoulder, otherwise left shoulder). */
    private static Vec3 perchPosition(Player owner, int spot, float partialTick) {
        boolean sneaking = owner.m_6047_();
        float bodyYaw = Mth.m_14189_(partialTick, owner.f_20884_, owner.f_20883_);
        double sumX, sumY, sumZ;
        // Head spot: the vector (0, top) is tilted by the pitch in the Y-Z plane, then turned by
        // head yaw relative to body yaw. With top -8.5 and pitch 30 this gives ly ≈ -7.36 and lz =
        // -4.25.
        if (spot == PhoenixCollectorEntity.PERCH_HEAD) {
            float top = Math.min(BARE_HEAD_TOP, PhoenixCollectorRenderer.helmetTop(owner));
            float headYaw = Mth.m_14189_(partialTick, owner.f_20886_, owner.f_20885_);
            // Pitch is clamped to ±35 degrees so the perch does not swing far forward or back when
            // looking straight up or down.
            float pitch = Mth.m_14036_(Mth.m_14179_(partialTick, owner.f_19860_, owner.m_146909_()), -35F, 35F);
            double pr = Math.toRadians(pitch);
            double ry = Math.toRadians(Mth.m_14177_(headYaw - bodyYaw));
            double ly = top * Math.cos(pr);
            double lz = top * Math.sin(pr);
            sumX = lz * Math.sin(ry);
            // Sneaking adds 67.2/16 = 4.2 px here, lowering the perch, since positive Y is down.
            sumY = ly + (sneaking ? 67.2 / 16.0 : 0.0);
            sumZ = lz * Math.cos(ry);
        } else {
            boolean right = spot == PhoenixCollectorEntity.PERCH_RIGHT_SHOULDER;
            // Math.min keeps the higher of the bare shoulder and the measured armor top.
            float y = Math.min(BARE_SHOULDER_TOP, shoulderTop(owner, right));
            sumX = right ? -SHOULDER_CENTER_X : SHOULDER_CENTER_X;
            sumY = y + (sneaking ? 3.2 : 0.0);
            sumZ = 0.0;
        }

        // Converts px to blocks and flips Y. For the bare head top of -8.5: (1.501 + 0.531) *
        // 0.9375 ≈ 1.905 blocks above the feet, with 0.125 taken off while sneaking.
        double localX = -(sumX / 16.0) * PLAYER_SCALE;
        double localY = (PLAYER_MODEL_OFFSET - sumY / 16.0) * PLAYER_SCALE + (sneaking ? -0.125 : 0.0);
        double localZ = (sumZ / 16.0) * PLAYER_SCALE;

        // Rotates the local offset about Y by 180 minus body yaw; at body yaw 180 the angle is 0
        // and the offset is used unchanged.
        double yaw180 = Math.toRadians(180.0 - bodyYaw);
        double cos = Math.cos(yaw180);
        double sin = Math.sin(yaw180);
        double rx = cos * localX + sin * localZ;
        double rz = -sin * localX + cos * localZ;

        double px = Mth.m_14139_(partialTick, owner.f_19790_, owner.m_20185_());
        double py = Mth.m_14139_(partialTick, owner.f_19791_, owner.m_20186_());
        double pz = Mth.m_14139_(partialTick, owner.f_19792_, owner.m_20189_());
        return new Vec3(px + rx, py + localY, pz + rz);
    }

    /** Top (px, model space) of the chest armor on a shoulder; bare chest if unarmored. */
    private static float shoulderTop(Player owner, boolean right) {
        ItemStack chest = owner.m_6844_(EquipmentSlot.CHEST);
        // Chest items that are not ArmorItem are treated as bare.
        if (!(chest.m_41720_() instanceof ArmorItem)) return BARE_SHOULDER_TOP;
        float[] tops = CHEST_TOPS.computeIfAbsent(chest.m_41720_(),
                item -> measureArmor(owner, chest, EquipmentSlot.CHEST));
        return tops[right ? 0 : 1];
    }

    /** Top (px, model space) of the helmet; bare head if unarmored. */
    private static float helmetTop(Player owner) {
        ItemStack helmet = owner.m_6844_(EquipmentSlot.HEAD);
        // An empty slot gives the bare head; a non-ArmorItem head item is raised by the configured
        // unmeasured extra, subtracted because up is negative.
        if (helmet.m_41619_()) return BARE_HEAD_TOP;
        if (!(helmet.m_41720_() instanceof ArmorItem)) {
            return BARE_HEAD_TOP
                    - (float) JsonConfigManager.getCollectorHybridPerchUnmeasuredArmorExtraPx(CONFIG_ID);
        }
        return HELMET_TOPS.computeIfAbsent(helmet.m_41720_(),
                item -> measureArmor(owner, helmet, EquipmentSlot.HEAD))[0];
    }

    /** Per-slot top (px, model space) of a humanoid armor stack, manual offsets applied. */
    private static float[] measureArmor(Player owner, ItemStack stack, EquipmentSlot slot) {
        // Unresolvable results (a GeoArmorRenderer, any other model type, or an exception) become
        // NaN, which the loop below turns into bare minus the unmeasured extra. For a
        // HumanoidModel the head uses two parts in X [-1.5, 1.5]; the chest uses three parts, with
        // index 0 over X [-7.5, -4.5] and index 1 over [4.5, 7.5].
        boolean isHead = slot == EquipmentSlot.HEAD;
        float bare = isHead ? BARE_HEAD_TOP : BARE_SHOULDER_TOP;
        float[] tops;
        try {
            Model armorModel = ForgeHooksClient.getArmorModel(owner, stack, slot, restArmorModel());
            if (armorModel instanceof GeoArmorRenderer<?>) {
                tops = isHead ? new float[]{Float.NaN} : new float[]{Float.NaN, Float.NaN};
            } else if (armorModel instanceof HumanoidModel<?> humanoid) {
                if (isHead) {
                    tops = new float[]{highestPoint(new ModelPart[]{humanoid.f_102808_, humanoid.f_102809_}, -1.5F, 1.5F)};
                } else {
                    ModelPart[] chestParts = {humanoid.f_102810_, humanoid.f_102811_, humanoid.f_102812_};
                    tops = new float[]{highestPoint(chestParts, -7.5F, -4.5F), highestPoint(chestParts, 4.5F, 7.5F)};
                }
            } else {
                tops = isHead ? new float[]{Float.NaN} : new float[]{Float.NaN, Float.NaN};
            }
        } catch (RuntimeException ex) {
            tops = isHead ? new float[]{Float.NaN} : new float[]{Float.NaN, Float.NaN};
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        double manual = id != null
                ? JsonConfigManager.getCollectorHybridPerchArmorExtraPx(CONFIG_ID, id.toString()) : Double.NaN;
        float unmeasured = (float) JsonConfigManager.getCollectorHybridPerchUnmeasuredArmorExtraPx(CONFIG_ID);
        // Example: with bare -0.25, a measured -1.0 stays -1.0, and a manual extra of 2 makes it
        // -3.0. A NaN with an unmeasured extra of 1 becomes -1.25.
        for (int i = 0; i < tops.length; i++) {
            float t;
            if (Float.isNaN(tops[i])) t = bare - unmeasured;
            else if (Float.isInfinite(tops[i])) t = bare; // no box under the footprint: rests at bare
            else t = Math.min(bare, tops[i]);             // never lower than bare
            if (!Double.isNaN(manual)) t -= (float) manual;
            tops[i] = t;
        }
        return tops;
    }

    /**
     * Top (lowest Y, px, model space) of the boxes of the given parts that overlap the X span
     * [minX, maxX] and the footprint in Z; positive infinity if none does.
     */
    private static float highestPoint(ModelPart[] parts, float minX, float maxX) {
        // A one-element array so the lambda can update the running best; corner is reused across
        // all cubes to avoid allocation.
        float[] best = {Float.POSITIVE_INFINITY};
        Vector4f corner = new Vector4f();
        for (ModelPart part : parts) {
            part.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
                float pMinX = Float.MAX_VALUE, pMaxX = -Float.MAX_VALUE;
                float pMinY = Float.MAX_VALUE;
                float pMinZ = Float.MAX_VALUE, pMaxZ = -Float.MAX_VALUE;
                // Bits 0, 1 and 2 of i pick the min or max X, Y and Z, covering all eight cube
                // corners. Corners are scaled to 1/16 before transforming and back to px after.
                for (int i = 0; i < 8; i++) {
                    corner.set(((i & 1) == 0 ? cube.f_104335_ : cube.f_104338_) / 16F,
                            ((i & 2) == 0 ? cube.f_104336_ : cube.f_104339_) / 16F,
                            ((i & 4) == 0 ? cube.f_104337_ : cube.f_104340_) / 16F,
                            1F);
                    pose.m_252922_().transform(corner);
                    pMinX = Math.min(pMinX, corner.x() * 16F);
                    pMaxX = Math.max(pMaxX, corner.x() * 16F);
                    pMinY = Math.min(pMinY, corner.y() * 16F);
                    pMinZ = Math.min(pMinZ, corner.z() * 16F);
                    pMaxZ = Math.max(pMaxZ, corner.z() * 16F);
                }
                // Inclusive interval overlap tests in X and Z; only the cube's lowest transformed
                // Y is compared, and the smallest wins as the highest point.
                boolean overlapsX = pMaxX >= minX && pMinX <= maxX;
                boolean underBody = pMaxZ >= -FOOTPRINT && pMinZ <= FOOTPRINT;
                if (overlapsX && underBody && pMinY < best[0]) best[0] = pMinY;
            });
        }
        return best[0];
    }

    /** Dummy HumanoidModel for armor-model resolution; never rendered or configured. */
    private static HumanoidModel<LivingEntity> restArmorModel() {
        // Built lazily on first use from the client's baked model layers, so it needs those layers
        // to be loaded.
        if (restArmorModel == null) {
            restArmorModel = new HumanoidModel<>(
                    Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171165_));
        }
        return restArmorModel;
    }
}
