/*
 * Spawns an Artefact Master entity when the item is used on a block. On the server it picks the
 * block next to the clicked face, and it only proceeds if that block is empty and the entity type
 * creates an instance. The entity is placed at the bottom centre of that block, turned to face the
 * player, owned by that player, and added to the world; one item is then used unless the player is
 * in creative mode. The name and tooltip follow the same translated, rarity-styled pattern as the
 * other items.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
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
 * Artéfacts, tourné face au joueur. Style RarityStyledItem (Légendaire).
 */
public class ArtefactMasterItem extends Item implements TooltipStyle.RarityStyledItem {

    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
    private static final String TOOLTIP_BASE = "item.aylelrpgdrops.artefact_master.tooltip";

    public ArtefactMasterItem(Properties props) {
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
        // The client returns SUCCESS right away; spawning happens only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The entity goes on the side of the clicked block that was hit, for example one block up
        // when the top face is clicked.
        BlockPos spawnPos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        // A blocked spot returns CONSUME without spawning anything and without taking an item.
        if (!level.m_46859_(spawnPos)) return InteractionResult.CONSUME;

        ArtefactMasterEntity master = ModEntities.ARTEFACT_MASTER.get().m_20615_(level);
        // If the entity cannot be created, the click is still consumed and the stack is kept.
        if (master == null) return InteractionResult.CONSUME;

        Player player = ctx.m_43723_();
        Vec3 at = Vec3.m_82539_(spawnPos);
        // Adding 180 turns the entity back toward the player: a player at yaw 90 gives the entity
        // yaw 270. With no player, yaw is 0.
        float yaw = player != null ? player.m_146908_() + 180.0f : 0.0f;
        master.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0f);
        // Head and body rotation are set to the same yaw as the position, so all three start
        // aligned.
        master.m_5616_(yaw);
        master.m_5618_(yaw);
        if (player != null) {
            // Ownership stores the player's UUID together with their current display name as a
            // string.
            master.setOwner(player.m_20148_(), player.m_7755_().getString());
        }
        level.m_7967_(master);

        // The stack shrinks only after a successful spawn, and only for a non-creative player who
        // is present.
        if (player != null && !player.m_7500_()) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
