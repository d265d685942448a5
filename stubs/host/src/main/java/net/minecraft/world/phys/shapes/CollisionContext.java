// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext m_82749_() {
        return EntityCollisionContext.EMPTY;
    }

    final class EntityCollisionContext implements CollisionContext {
        static final CollisionContext EMPTY = new EntityCollisionContext(null);
        private final Entity entity;

        EntityCollisionContext(Entity entity) {
            this.entity = entity;
        }
    }
}
