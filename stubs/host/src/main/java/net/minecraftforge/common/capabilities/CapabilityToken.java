// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously ({@code new CapabilityToken<>(){}}) so that its type argument names the capability. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType pt) {
            Type arg = pt.getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType inner) {
                arg = inner.getRawType();
            }
            if (arg instanceof Class<?> c) {
                return c.getName();
            }
        }
        throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass with a concrete type");
    }

    @Override
    public String toString() {
        return "CapabilityToken[" + getType() + "]";
    }
}
