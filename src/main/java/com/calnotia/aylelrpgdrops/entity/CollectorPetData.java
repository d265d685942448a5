/*
 * A contract that collector pet entities implement, so callers can set pet id, owner, type and
 * speed without knowing the concrete class. Through a default method, the stored collector owner
 * also serves as the OwnableEntity owner. Hybrid and PickupAnimated are optional extra contracts a
 * pet may also implement.
 */
package com.calnotia.aylelrpgdrops.entity;

import java.util.UUID;

import net.minecraft.world.entity.OwnableEntity;

public interface CollectorPetData extends OwnableEntity {
    void setCollectorPetUuid(UUID uuid);

    void setCollectorOwnerUuid(UUID uuid);

    void setCollectorPetType(String petType);

    void setCollectorMoveSpeed(double speed);

    /**
     * Reports the stored collector owner UUID as the entity's owner.
     */
    @Override
    default UUID m_21805_() {
        return getCollectorOwnerUuid();
    }

    UUID getCollectorOwnerUuid();

    /**
     * Optional contract that lets mod-pet entities opt into the hybrid air/perch behavior.
     */
    interface Hybrid {
        /**
         * Integer codes used by getPerchSpot and setPerchSpot; PERCH_NONE, 0, means not perched.
         */
        int PERCH_NONE = 0;
        int PERCH_RIGHT_SHOULDER = 1;
        int PERCH_LEFT_SHOULDER = 2;
        int PERCH_HEAD = 3;

        boolean isAirborne();

        void setAirborne(boolean airborne);

        int getPerchSpot();

        void setPerchSpot(int spot);
    }

    /**
     * Optional contract for pet entities that play an animation when they pick something up.
     */
    interface PickupAnimated {
        /** Plays the pickup animation. */
        void playPickupAnimation();
    }
}
