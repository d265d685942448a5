package com.calnotia.aylelrpgdrops.items;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public interface CollectorPetBehavior {
    /** Initialise les entrées par défaut si elles sont absentes du NBT. */
    void initializePetData(ItemStack stack);

    /** UUID persistant du collecteur porté par l'item. */
    UUID getPetUUID(ItemStack stack);

    /** Nom effectif du collecteur (custom si défini, sinon nom par défaut). */
    String getPetName(ItemStack stack);

    /** Type logique du collecteur persistant. */
    String getPetType(ItemStack stack);

    /** Met à jour le nom et le statut custom name. */
    void setPetName(ItemStack stack, String newName, boolean hasCustomName);

    /** Indique si le nom initial peut encore être choisi. */
    boolean canChooseInitialName(ItemStack stack);

    /** Persiste l'état du premier naming (visible dans le tooltip). */
    void setInitialNamingDone(ItemStack stack, boolean done);

    /** Rayon de ramassage actuellement appliqué (config). */
    double getPickupRadius(ItemStack stack);

    /** Vitesse actuellement appliquée (config). */
    double getMoveSpeed(ItemStack stack);

    /** Compteur de collecte persistant de l'item. */
    int getCollectedCount(ItemStack stack);

    /** Ajoute des items collectés au compteur persistant (no-op si amount <= 0). */
    void addCollectedCount(ItemStack stack, int amount);

    /** Remet le compteur de collecte à zéro. */
    void resetCollectedCount(ItemStack stack);

    /** Retourne l'état on/off du collecteur stocké dans l'item. */
    boolean isPetActive(ItemStack stack);

    /** Écrit l'état on/off du collecteur dans le NBT de l'item. */
    void setPetActive(ItemStack stack, boolean active);
}
