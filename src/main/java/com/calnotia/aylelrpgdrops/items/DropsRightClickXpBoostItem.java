/*
 * Adds a right-click action to an artefact while keeping the base artefact's name, tooltip and
 * rarity. On the server, right-clicking passes the player and the held stack to the use callback
 * supplied at construction, instead of refusing.
 */
package com.calnotia.aylelrpgdrops.items;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * DropsArtefactItem dont le clic-droit REMPLACE le refus : côté serveur, il
 * applique l'action {@code use} (le boost d'XP). Conserve nom, tooltip et
 * rareté de la base.
 */
public class DropsRightClickXpBoostItem extends DropsArtefactItem {

    /**
     * Called with the server player and the exact stack in hand; this class never changes the
     * stack, so any change to it is up to the callback.
     */
    private final BiConsumer<ServerPlayer, ItemStack> use;

    public DropsRightClickXpBoostItem(Item.Properties properties, TooltipStyle.Rarity rarity, String id,
                                      int rpLineCount, Supplier<List<Component>> effectLines,
                                      BiConsumer<ServerPlayer, ItemStack> use) {
        super(properties, rarity, id, rpLineCount, effectLines);
        this.use = use;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The callback runs only on the server and only for a ServerPlayer, so it is never called
        // on the client.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            use.accept(serverPlayer, stack);
        }
        // Returns SUCCESS on the client and CONSUME on the server, with the held stack itself as
        // the result.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
