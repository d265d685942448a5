// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Runs the animatable's state handler each processed frame and keeps the animation it sets. No animation
 * files are loaded, so every non-looping animation has length 0: a triggered animation plays for the frame
 * that processes it and ends at the next one.
 */
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    /**
     * Kept only for getTransitionLength. setAnimation switches animations at once here, while
     * GeckoLib blends into a new animation over this many ticks.
     */
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected Function<T, Double> animationSpeedModifier = animatable -> 1.0D;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected boolean triggeredPlayed;
    protected State animationState = State.STOPPED;
    protected double animationSpeed = 1.0D;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public int getTransitionLength() {
        return transitionLength;
    }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedModFunction) {
        this.animationSpeedModifier = speedModFunction;
        return this;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        triggeredPlayed = false;
        setAnimation(animation);
        return true;
    }

    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        currentRawAnimation = animation;
        animationState = State.RUNNING;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public State getAnimationState() {
        return animationState;
    }

    public double getAnimationSpeed() {
        return animationSpeed;
    }

    public void stop() {
        animationState = State.STOPPED;
    }

    /** One processed frame: the triggered animation if one is playing, else the state handler's choice. */
    public void process(AnimationState<T> state) {
        state.withController(this);
        // The speed is only recorded for getAnimationSpeed, since this stub has no animation clock
        // for it to scale. GeckoLib multiplies the controller's tick advance by it.
        animationSpeed = animationSpeedModifier.apply(animatable);
        if (triggeredAnimation != null) {
            if (!triggeredPlayed) {
                triggeredPlayed = true;
                return;
            }
            triggeredAnimation = null;
            currentRawAnimation = null;
        }
        if (stateHandler.handle(state) == PlayState.STOP) stop();
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
