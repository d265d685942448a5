// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Baked model layers. The player and elytra layers carry vanilla's box geometry (HumanoidModel.createMesh,
 * ElytraModel.createLayer); any other layer bakes to an empty part.
 */
public class EntityModelSet {
    public ModelPart m_171103_(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.f_171141_)) return elytra();
        if (layer.equals(ModelLayers.f_171165_)) return humanoid(1.0F);
        if (layer.equals(ModelLayers.f_171164_)) return humanoid(0.5F);
        // Both player layers bake the plain humanoid mesh here; vanilla's player mesh adds jacket,
        // sleeves, pants, ears and cloak, with three-wide arms on the slim layer.
        if (layer.equals(ModelLayers.f_171162_) || layer.equals(ModelLayers.f_171166_)) return humanoid(0F);
        // Vanilla throws IllegalArgumentException for a layer with no definition instead.
        return new ModelPart(List.of(), new HashMap<>());
    }

    private static ModelPart humanoid(float grow) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0F, 0F, 0F, new ModelPart.Cube(-4F, -8F, -4F, 8F, 8F, 8F, grow)));
        parts.put("hat", part(0F, 0F, 0F, new ModelPart.Cube(-4F, -8F, -4F, 8F, 8F, 8F, grow + 0.5F)));
        parts.put("body", part(0F, 0F, 0F, new ModelPart.Cube(-4F, 0F, -2F, 8F, 12F, 4F, grow)));
        parts.put("right_arm", part(-5F, 2F, 0F, new ModelPart.Cube(-3F, -2F, -2F, 4F, 12F, 4F, grow)));
        parts.put("left_arm", part(5F, 2F, 0F, new ModelPart.Cube(-1F, -2F, -2F, 4F, 12F, 4F, grow)));
        parts.put("right_leg", part(-1.9F, 12F, 0F, new ModelPart.Cube(-2F, 0F, -2F, 4F, 12F, 4F, grow)));
        parts.put("left_leg", part(1.9F, 12F, 0F, new ModelPart.Cube(-2F, 0F, -2F, 4F, 12F, 4F, grow)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart elytra() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        ModelPart left = part(5F, 0F, 0F, new ModelPart.Cube(-10F, 0F, 0F, 10F, 20F, 2F, 1F));
        left.f_104203_ = 0.2617994F;
        left.f_104205_ = -0.2617994F;
        ModelPart right = part(-5F, 0F, 0F, new ModelPart.Cube(0F, 0F, 0F, 10F, 20F, 2F, 1F));
        right.f_104203_ = 0.2617994F;
        right.f_104205_ = 0.2617994F;
        parts.put("left_wing", left);
        parts.put("right_wing", right);
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(float x, float y, float z, ModelPart.Cube cube) {
        ModelPart part = new ModelPart(List.of(cube), new HashMap<>());
        part.m_104227_(x, y, z);
        return part;
    }
}
