/*
 * Lets a legendary item plant the ancient mushroom sapling. On the server, a click on an accepted
 * ground block places the sapling in the block above when that space is replaceable, plays a sound
 * and takes one item unless the player is in creative mode. The item's name and its two-part
 * tooltip (RP lines, then effect lines) come from translation keys that TooltipStyle styles with
 * the item's rarity.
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

public class AncientMushroomSporeItem extends Item implements TooltipStyle.RarityStyledItem {

    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;

    private static final String TOOLTIP_BASE =
            "item.aylelrpgdrops.ancient_mushroom_spore.tooltip";

    public AncientMushroomSporeItem(Properties props) {
        super(props);
    }

    @Override
    public TooltipStyle.Rarity getRarity() {
        return RARITY;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name goes through TooltipStyle with getRarity(), so changing RARITY also changes how
        // the name is shown.
        return TooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Keys are built from TOOLTIP_BASE, for example
        // item.aylelrpgdrops.ancient_mushroom_spore.tooltip.rp.1; each one needs a language entry,
        // or the raw key is displayed.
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
        // The styled lines are added before the superclass call, so any lines the superclass
        // appends come after them.
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client only reports success; all world and stack changes happen on the server pass.
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        BlockPos clicked = ctx.m_8083_();
        // The sapling always goes one block above the clicked block, whichever face was hit.
        BlockPos target = clicked.m_7494_();

        BlockState ground = level.m_8055_(clicked);
        // Ground is accepted if it carries the tag or is one of the three listed blocks; anything
        // else fails with no side effects.
        boolean validGround = ground.m_204336_(BlockTags.f_144274_)
                || ground.m_60713_(Blocks.f_50093_)
                || ground.m_60713_(Blocks.f_50195_)
                || ground.m_60713_(Blocks.f_50599_);
        if (!validGround) return InteractionResult.FAIL;

        // The space above must be replaceable (air, for example); otherwise nothing is placed and
        // the stack is untouched.
        if (!level.m_8055_(target).m_247087_()) return InteractionResult.FAIL;

        // Flag 3 causes block updates and also sends the change to clients.
        level.m_7731_(target, ModBlocks.ANCIENT_MUSHROOM_SAPLING.get().m_49966_(), 3);
        // A pitch of 0.8 makes this sound lower than the oak seed's 1.0.
        level.m_5594_(null, target, SoundEvents.f_11991_, SoundSource.BLOCKS, 1.0f, 0.8f);

        // Creative players keep the item; everyone else loses exactly one from the stack they
        // used.
        if (!ctx.m_43723_().m_7500_()) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
