/*
 * Lets a legendary seed plant the ancient oak sapling. On the server it accepts the click only on
 * ground that matches the tag or the single listed block, and only when the block above can be
 * replaced. It then places the sapling there, plays a sound at normal pitch and takes one seed
 * from non-creative players. The name and the tooltip are built from translation keys and styled
 * by TooltipStyle with the item's rarity.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.blocks.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class AncientOakSeedItem extends Item implements TooltipStyle.RarityStyledItem {

    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;

    private static final String TOOLTIP_BASE =
            "item.aylelrpgdrops.ancient_oak_seed.tooltip";

    public AncientOakSeedItem(Properties props) {
        super(props);
    }

    @Override
    public TooltipStyle.Rarity getRarity() {
        return RARITY;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is styled through TooltipStyle using this item's rarity, so it matches the
        // tooltip header.
        return TooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Each key extends TOOLTIP_BASE, for example
        // item.aylelrpgdrops.ancient_oak_seed.tooltip.effect.4; a missing language entry shows up
        // as the raw key.
        List<Component> rpLines = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.3"));
        List<Component> effectLines = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.3"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.4"));
        TooltipStyle.addStandardTranslatedTooltip(
                tooltip, getRarity(), rpLines, effectLines);
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client side stops here with SUCCESS, and the server performs the actual planting.
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        BlockPos clicked = ctx.m_8083_();
        // The target is always the block above the clicked one, not the block next to the clicked
        // face.
        BlockPos target = clicked.m_7494_();

        BlockState ground = level.m_8055_(clicked);
        // The ground check is narrower than the mushroom spore's: only the tag or this one block
        // is accepted.
        if (!ground.m_204336_(BlockTags.f_144274_)
                && !ground.m_60713_(Blocks.f_50093_)) {
            return InteractionResult.FAIL;
        }

        // An occupied, non-replaceable space above refuses the click and leaves the stack as it
        // was.
        if (!level.m_8055_(target).m_247087_()) return InteractionResult.FAIL;

        // Flag 3 sends the new sapling to clients and also notifies neighbouring blocks.
        level.m_7731_(target, ModBlocks.ANCIENT_OAK_SAPLING.get().m_49966_(), 3);
        level.m_5594_(null, target, SoundEvents.f_11991_, SoundSource.BLOCKS, 1.0f, 1.0f);

        // One seed is used per planting unless the player is in creative mode.
        if (!ctx.m_43723_().m_7500_()) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
