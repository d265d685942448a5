/*
 * Centralizes how mod items present rarity: an enum pairs each tier with a label key and a chat
 * color, and static helpers build names and multi-section tooltips from it. Items pass their
 * rarity and their own lines, and the helpers always add lines in the same order: rarity header,
 * separator, gray italic flavor lines, separator, effect header in the rarity color, then gray
 * effect lines. The collector-pet variants insert a collection number and labelled value lines
 * before the flavor section. Each helper only appends to the list it is given, so callers control
 * where in the tooltip the block lands.
 */
package com.calnotia.aylelrpgdrops.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class TooltipStyle {

    /**
     * Tiers are declared from lowest to highest. Each tier's color is used both for item names and
     * for the tooltip headers.
     */
    public enum Rarity {
        BASIQUE("tooltip.aylelrpgdrops.rarity.basic", ChatFormatting.GRAY),
        COMMUN("tooltip.aylelrpgdrops.rarity.common", ChatFormatting.GREEN),
        COMMUN_RARE("tooltip.aylelrpgdrops.rarity.uncommon_rare", ChatFormatting.DARK_GREEN),
        RARE("tooltip.aylelrpgdrops.rarity.rare", ChatFormatting.BLUE),
        LEGENDAIRE("tooltip.aylelrpgdrops.rarity.legendary", ChatFormatting.DARK_PURPLE),
        MYTHIQUE("tooltip.aylelrpgdrops.rarity.mythic", ChatFormatting.GOLD),
        DIVIN("tooltip.aylelrpgdrops.rarity.divine", ChatFormatting.RED);

        private final String translationKey;
        private final ChatFormatting color;

        Rarity(String translationKey, ChatFormatting color) {
            this.translationKey = translationKey;
            this.color = color;
        }

        public String getTranslationKey() { return translationKey; }
        public Component getTranslatedName() { return Component.m_237115_(translationKey); }
        public ChatFormatting getColor() { return color; }
    }

    /**
     * Implemented by items so that code holding only the item can ask for its tier.
     */
    public interface RarityStyledItem {
        Rarity getRarity();
    }

    /**
     * Works like buildTranslatedItemName but takes a literal name, so the text is shown as given
     * and is never looked up.
     */
    public static Component buildItemName(String name, Rarity rarity) {
        return Component.m_237113_(name)
                .m_130944_(new ChatFormatting[]{ rarity.getColor(), ChatFormatting.BOLD });
    }

    public static Component buildTranslatedItemName(String translationKey, Rarity rarity) {
        return Component.m_237115_(translationKey)
                .m_130944_(new ChatFormatting[]{ rarity.getColor(), ChatFormatting.BOLD });
    }

    public static void addStandardTooltip(
            List<Component> tooltip,
            Rarity rarity,
            List<String> rpLines,
            List<String> effectLines
    ) {
        // The label key comes first, then the tier name in the tier's color, so only the name part
        // is colored.
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.rarity_label")
                .m_7220_(rarity.getTranslatedName().m_6881_()
                        .m_130940_(rarity.getColor())));

        // Separator between the rarity header and the flavor lines. It is added even when rpLines
        // is empty, so an empty list still leaves two separators around nothing.
        tooltip.add(Component.m_237119_());

        for (String line : rpLines) {
            tooltip.add(Component.m_237113_(line)
                    .m_130944_(new ChatFormatting[]{ ChatFormatting.GRAY, ChatFormatting.ITALIC }));
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.effect_label").m_130940_(rarity.getColor()));

        for (String line : effectLines) {
            tooltip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Same layout as addStandardTooltip, but the lines arrive as components. Each line has m_6881_
     * called on it before styling, and the gray or italic style is applied here, so callers should
     * pass unstyled lines.
     */
    public static void addStandardTranslatedTooltip(
            List<Component> tooltip,
            Rarity rarity,
            List<Component> rpLines,
            List<Component> effectLines
    ) {
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.rarity_label")
                .m_7220_(rarity.getTranslatedName().m_6881_()
                        .m_130940_(rarity.getColor())));

        tooltip.add(Component.m_237119_());

        for (Component line : rpLines) {
            tooltip.add(line.m_6881_()
                    .m_130944_(new ChatFormatting[]{ ChatFormatting.GRAY, ChatFormatting.ITALIC }));
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.effect_label").m_130940_(rarity.getColor()));

        for (Component line : effectLines) {
            tooltip.add(line.m_6881_().m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Literal-string variant of the pet layout: a collection number line, the rarity header, then
     * name and collected-count lines, before the usual flavor and effect sections.
     */
    public static void addCollectorPetTooltip(
            List<Component> tooltip,
            Rarity rarity,
            String collectionNumber,
            String petName,
            int collectedCount,
            List<String> rpLines,
            List<String> effectLines
    ) {
        // The collection number is shown as given in gray, with no key lookup or prefix added
        // here.
        tooltip.add(Component.m_237113_(collectionNumber).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.rarity_label")
                .m_7220_(rarity.getTranslatedName().m_6881_()
                        .m_130940_(rarity.getColor())));

        tooltip.add(Component.m_237119_());
        addRarityLabelGrayValueLine(tooltip, rarity, Component.m_237115_("tooltip.aylelrpgdrops.name_label"), Component.m_237113_(petName));
        addRarityLabelGrayValueLine(tooltip, rarity, Component.m_237115_("tooltip.aylelrpgdrops.collected_items_label"), Component.m_237113_(String.valueOf(collectedCount)));

        tooltip.add(Component.m_237119_());

        for (String line : rpLines) {
            tooltip.add(Component.m_237113_(line)
                    .m_130944_(new ChatFormatting[]{ ChatFormatting.GRAY, ChatFormatting.ITALIC }));
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.effect_label").m_130940_(rarity.getColor()));

        for (String line : effectLines) {
            tooltip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Adds level and XP lines to the pet layout. petLevel is capped by maxLevel for display, and
     * XP is replaced by a max-level key once the cap is reached.
     */
    public static void addTranslatedCollectorPetTooltip(
            List<Component> tooltip,
            Rarity rarity,
            String collectionNumber,
            Component petName,
            int collectedCount,
            int petLevel,
            int maxLevel,
            long petXp,
            long xpRequired,
            List<Component> rpLines,
            List<Component> effectLines
    ) {
        tooltip.add(Component.m_237113_(collectionNumber).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.rarity_label")
                .m_7220_(rarity.getTranslatedName().m_6881_()
                        .m_130940_(rarity.getColor())));

        tooltip.add(Component.m_237119_());
        addRarityLabelGrayValueLine(tooltip, rarity, Component.m_237115_("tooltip.aylelrpgdrops.name_label"), petName);
        addRarityLabelGrayValueLine(tooltip, rarity, Component.m_237115_("tooltip.aylelrpgdrops.collected_items_label"), Component.m_237113_(String.valueOf(collectedCount)));
        // The level is capped on display only: petLevel 12 with maxLevel 10 shows "10 / 10", and
        // petLevel 3 shows "3 / 10".
        addRarityLabelGrayValueLine(tooltip, rarity, Component.m_237115_("tooltip.aylelrpgdrops.collector_level_label"), Component.m_237113_(Math.min(petLevel, maxLevel) + " / " + maxLevel));
        // The check is >= rather than ==, so an over-cap level still shows the max-level key.
        // Below the cap both numbers go through AbstractCollectorPetItem.formatGrouped.
        addRarityLabelGrayValueLine(
                tooltip,
                rarity,
                Component.m_237115_("tooltip.aylelrpgdrops.collector_xp_label"),
                petLevel >= maxLevel
                        ? Component.m_237115_("tooltip.aylelrpgdrops.collector_max_level")
                        : Component.m_237113_(AbstractCollectorPetItem.formatGrouped(petXp) + " / " + AbstractCollectorPetItem.formatGrouped(xpRequired))
        );

        tooltip.add(Component.m_237119_());

        for (Component line : rpLines) {
            tooltip.add(line.m_6881_()
                    .m_130944_(new ChatFormatting[]{ ChatFormatting.GRAY, ChatFormatting.ITALIC }));
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("tooltip.aylelrpgdrops.effect_label").m_130940_(rarity.getColor()));

        for (Component line : effectLines) {
            tooltip.add(line.m_6881_().m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Label in the rarity color followed by the value in gray. Both are used as literal text.
     */
    public static void addRarityLabelGrayValueLine(List<Component> tooltip, Rarity rarity, String label, String value) {
        tooltip.add(Component.m_237113_(label).m_130940_(rarity.getColor())
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.GRAY)));
    }

    /**
     * Converts the int with String.valueOf, so negative numbers keep their minus sign.
     */
    public static void addRarityLabelGrayValueLine(List<Component> tooltip, Rarity rarity, String label, int value) {
        addRarityLabelGrayValueLine(tooltip, rarity, label, String.valueOf(value));
    }

    /**
     * Component overload used by the translated pet tooltip. Each part has m_6881_ called on it
     * before its color is set.
     */
    public static void addRarityLabelGrayValueLine(List<Component> tooltip, Rarity rarity, Component label, Component value) {
        tooltip.add(label.m_6881_().m_130940_(rarity.getColor())
                .m_7220_(value.m_6881_().m_130940_(ChatFormatting.GRAY)));
    }

    /**
     * Returns ARGB ints with a full FF alpha byte. They are separate from the ChatFormatting
     * colors, so a tier's border color and text color can differ. The switch expression must cover
     * every tier, so a new Rarity constant will not compile until it gets a case here.
     */
    public static int getBorderColor(Rarity rarity) {
        return switch (rarity) {
            case BASIQUE -> 0xFF9E9E9E;
            case COMMUN -> 0xFF55FF55;
            case COMMUN_RARE -> 0xFF1B5E20;
            case RARE -> 0xFF3F51B5;
            case LEGENDAIRE -> 0xFF9C27B0;
            case MYTHIQUE -> 0xFFFF9800;
            case DIVIN -> 0xFFD32F2F;
        };
    }
}
