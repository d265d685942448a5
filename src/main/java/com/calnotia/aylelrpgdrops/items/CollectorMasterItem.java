/*
 * Spawns a Collector Master entity when the item is used on a block. On the server it targets the
 * block adjacent to the clicked face, and it continues only if that block is empty and an entity
 * instance is created. The entity is positioned at the block's bottom centre, faces the player,
 * records that player as owner and joins the world; non-creative players then lose one item. The
 * name and tooltip come from translation keys styled with the legendary rarity.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.CollectorMasterEntity;
import com.calnotia.aylelrpgdrops.entity.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Item magique : clic-droit sur un bloc pour invoquer un Maître des
 * Collecteurs, tourné face au joueur. Style RarityStyledItem (Légendaire).
 */
public class CollectorMasterItem extends Item implements TooltipStyle.RarityStyledItem {

    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
    private static final String TOOLTIP_BASE = "item.aylelrpgdrops.collector_master.tooltip";

    public CollectorMasterItem(Properties props) {
        super(props);
    }

    @Override
    public TooltipStyle.Rarity getRarity() { return RARITY; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TooltipStyle.buildTranslatedItemName(m_5524_(), RARITY);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag isAdvanced) {
        List<Component> rpLines = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2"));
        List<Component> effectLines = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2"));
        TooltipStyle.addStandardTranslatedTooltip(
                tooltip, RARITY, rpLines, effectLines);
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // On the client the click is accepted without effect; the server does the spawning.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The spawn block is offset from the clicked block toward the face that was hit, so
        // clicking a wall's side puts the master beside it.
        BlockPos spawnPos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        // If the spot is not empty, CONSUME is returned with no entity and no item used.
        if (!level.m_46859_(spawnPos)) return InteractionResult.CONSUME;

        CollectorMasterEntity master = ModEntities.COLLECTOR_MASTER.get().m_20615_(level);
        // A null entity from the type also ends the use without shrinking the stack.
        if (master == null) return InteractionResult.CONSUME;

        Player player = ctx.m_43723_();
        Vec3 at = Vec3.m_82539_(spawnPos);
        // The player's yaw plus 180 makes the master face back toward them; a yaw of -45 becomes
        // 135. Without a player the yaw falls back to 0.
        float yaw = player != null ? player.m_146908_() + 180.0f : 0.0f;
        master.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0f);
        // Head and body are given the same yaw as the entity's own rotation, so they start facing
        // the same way.
        master.m_5616_(yaw);
        master.m_5618_(yaw);
        if (player != null) {
            // The owner is recorded as the player's UUID and their display name at the moment of
            // spawning.
            master.setOwner(player.m_20148_(), player.m_7755_().getString());
        }
        level.m_7967_(master);

        // Only a present, non-creative player loses one item, and only after the master was added.
        if (player != null && !player.m_7500_()) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
