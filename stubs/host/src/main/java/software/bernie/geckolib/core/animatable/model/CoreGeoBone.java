// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package software.bernie.geckolib.core.animatable.model;

/**
 * Lacks GeckoLib's pivot, snapshot and change-tracking methods.
 */
public interface CoreGeoBone {
    String getName();

    float getRotX();

    float getRotY();

    float getRotZ();

    void setRotX(float rotation);

    void setRotY(float rotation);

    void setRotZ(float rotation);

    float getPosX();

    float getPosY();

    float getPosZ();

    void setPosX(float position);

    void setPosY(float position);

    void setPosZ(float position);

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setScaleX(float scale);

    void setScaleY(float scale);

    void setScaleZ(float scale);

    boolean isHidden();

    void setHidden(boolean hidden);
}
