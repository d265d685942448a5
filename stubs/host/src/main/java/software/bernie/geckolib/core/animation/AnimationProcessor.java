// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * The bones of the active model and the controllers' ticking. Models are not loaded from .geo.json files on
 * the stand-in, so a model has only the bones registered through {@link #standInRegisterBone}.
 */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void standInRegisterBone(GeoBone bone) {
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) standInRegisterBone(child);
    }

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    public Collection<GeoBone> getRegisteredBones() {
        return Collections.unmodifiableCollection(bones.values());
    }

    /** Processes every controller of the instance's manager with the given state. */
    public void tickAnimation(T animatable, long instanceId, AnimationState<T> state) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state);
        }
    }
}
