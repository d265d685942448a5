// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** A model bone: its name, parent and children, and the rotation / position / scale set on it. */
public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1F;
    private float scaleY = 1F;
    private float scaleZ = 1F;
    private boolean hidden;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) parent.children.add(this);
    }

    @Override
    public String getName() {
        return name;
    }

    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    @Override
    public float getRotX() {
        return rotX;
    }

    @Override
    public float getRotY() {
        return rotY;
    }

    @Override
    public float getRotZ() {
        return rotZ;
    }

    @Override
    public void setRotX(float rotation) {
        // The position, rotation and scale setters only store the value; GeckoLib's setters also
        // mark that property as changed.
        this.rotX = rotation;
    }

    @Override
    public void setRotY(float rotation) {
        this.rotY = rotation;
    }

    @Override
    public void setRotZ(float rotation) {
        this.rotZ = rotation;
    }

    @Override
    public float getPosX() {
        return posX;
    }

    @Override
    public float getPosY() {
        return posY;
    }

    @Override
    public float getPosZ() {
        return posZ;
    }

    @Override
    public void setPosX(float position) {
        this.posX = position;
    }

    @Override
    public void setPosY(float position) {
        this.posY = position;
    }

    @Override
    public void setPosZ(float position) {
        this.posZ = position;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public float getScaleZ() {
        return scaleZ;
    }

    @Override
    public void setScaleX(float scale) {
        this.scaleX = scale;
    }

    @Override
    public void setScaleY(float scale) {
        this.scaleY = scale;
    }

    @Override
    public void setScaleZ(float scale) {
        this.scaleZ = scale;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        // Only this bone's flag changes; GeckoLib's GeoBone also hides or shows all its children.
        this.hidden = hidden;
    }
}
