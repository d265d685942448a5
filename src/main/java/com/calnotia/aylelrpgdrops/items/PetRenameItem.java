/*
 * Item that hands both of its use overrides to PetRenameEffect and gets its name and tooltip from
 * TooltipStyle, using a fixed rarity and translation keys. It keeps no per-stack state, and each
 * tooltip call builds its line lists anew.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.PetRenameEffect;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PetRenameItem extends Item implements TooltipStyle.RarityStyledItem {
    /**
     * One rarity for every stack, read through getRarity so the name and tooltip styling match.
     */
    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.COMMUN_RARE;
    private static final String TRANSLATION_BASE = "item.aylelrpgdrops.pet_rename";
    /**
     * Tooltip keys add ".rp.N" or ".effect.N" to this prefix, so language files need exactly those
     * suffixes.
     */
    private static final String TOOLTIP_BASE = "item.aylelrpgdrops.pet_rename.tooltip";

    public PetRenameItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public TooltipStyle.Rarity getRarity() {
        return RARITY;
    }

    @Override
    public Component m_7626_(ItemStack pStack) {
        // The name comes from m_5524_() and the rarity; the stack is ignored, so every stack shows
        // the same name.
        return TooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    private List<Component> getRpLines() {
        return List.of(
            Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
            Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
            Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
            Component.m_237115_(TOOLTIP_BASE + ".rp.4")
        );
    }

    private List<Component> getEffectLines() {
        return List.of(
            Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
            Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
            Component.m_237115_(TOOLTIP_BASE + ".effect.3")
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pHand) {
        return PetRenameEffect.handleRenameItemUse(pLevel, pPlayer, pHand);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltip, TooltipFlag pFlag) {
        // Styled lines are added before the superclass call, so they come ahead of anything it
        // appends.
        TooltipStyle.addStandardTranslatedTooltip(pTooltip, getRarity(), getRpLines(), getEffectLines());
        super.m_7373_(pStack, pLevel, pTooltip, pFlag);
    }

    @Override
    public InteractionResult m_6880_(ItemStack pStack, Player pPlayer, LivingEntity pInteractionTarget, InteractionHand pUsedHand) {
        // The level is taken from the player, not the target, and the handler's result is returned
        // unchanged.
        return PetRenameEffect.handleRenameItemEntityInteraction(pPlayer.m_9236_(), pPlayer, pUsedHand, pInteractionTarget);
    }
}
