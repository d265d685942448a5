// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package com.mojang.blaze3d.vertex;

/** Nothing is drawn: every call only returns the consumer for chaining. */
public interface VertexConsumer {
    VertexConsumer NO_OP = new VertexConsumer() { };

    default VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    default VertexConsumer m_85969_(int packedLight) {
        return this;
    }

    default void m_5752_() {
    }
}
