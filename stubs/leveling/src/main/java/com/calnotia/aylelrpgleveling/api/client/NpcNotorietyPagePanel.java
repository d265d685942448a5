// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api.client;

import com.calnotia.aylelrpgleveling.LevelingNetwork;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.NpcNotorietyRankingEntry;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyGaugeRenderer;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.api.type.MobRarity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The shared notoriety page of one NPC: open() asks the server for the page (snapshot, spec,
 * ranking); render draws the page or the ranking view; clicking the header switches the view.
 */
@OnlyIn(Dist.CLIENT)
public class NpcNotorietyPagePanel {
    private static final int LINE = 10;
    private static final int TEXT = 0xFF3A1A00;
    private static final int DONE = 0xFF2E7D32;

    private final String npcType;
    private final Component title;
    private boolean rankingView;
    private int x, y, w;

    public NpcNotorietyPagePanel(String npcType, Component title) {
        this.npcType = npcType;
        this.title = title;
    }

    /** Back to the page view, and a fresh copy of the page requested from the server. */
    public void open() {
        rankingView = false;
        LevelingNetwork.toServer(new LevelingNetwork.PageRequest(npcType));
    }

    public void render(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        this.x = x;
        this.y = y;
        this.w = w;
        g.m_280614_(font, title, x, y, TEXT, false);
        g.m_280614_(font, Component.m_237115_("gui.aylelrpgleveling.notoriety.tab.page"), x, y + LINE, rankingView ? 0xFF8B7050 : TEXT, false);
        g.m_280614_(font, Component.m_237115_("gui.aylelrpgleveling.notoriety.tab.ranking"), x + w / 2, y + LINE, rankingView ? TEXT : 0xFF8B7050, false);
        NotorietyClientCache.PageData data = NotorietyClientCache.page(npcType);
        int cy = y + 2 * LINE + 4;
        int bottom = y + h - LINE;
        if (data == null) {
            g.m_280614_(font, Component.m_237115_("gui.aylelrpgleveling.notoriety.loading"), x, cy, TEXT, false);
            return;
        }
        if (rankingView) {
            for (NpcNotorietyRankingEntry r : data.ranking()) {
                if (cy > bottom) break;
                g.m_280056_(font, r.rank() + ". " + r.name() + "  " + r.snapshot().level(), x, cy, TEXT, false);
                cy += LINE;
            }
            return;
        }
        NpcNotorietyGaugeRenderer.render(g, font, x, cy, w, data.snapshot());
        cy += NpcNotorietyGaugeRenderer.HEIGHT;
        NpcNotorietyPageSpec spec = data.spec();
        for (NpcNotorietyPageSpec.Line line : spec.earnLines()) {
            if (cy > bottom) return;
            g.m_280614_(font, line.toComponent(), x, cy, TEXT, false);
            cy += LINE;
        }
        MobRarity[] rarities = MobRarity.values();
        for (int i = 0; i < spec.rarityWeights().length && i < rarities.length; i++) {
            if (cy > bottom) return;
            g.m_280056_(font, rarities[i].name() + ": " + spec.rarityWeights()[i], x, cy, TEXT, false);
            cy += LINE;
        }
        g.m_280614_(font, Component.m_237115_(spec.unlocksTitleKey()), x, cy, TEXT, false);
        cy += LINE;
        for (NpcNotorietyPageSpec.Unlock unlock : spec.unlocks()) {
            if (cy > bottom) return;
            int color = data.snapshot().level() >= unlock.level() ? DONE : TEXT;
            g.m_280056_(font, unlock.level() + "  " + unlock.label().toComponent().getString()
                    + (unlock.condition() == null ? "" : "  " + unlock.condition().toComponent().getString()), x, cy, color, false);
            cy += LINE;
        }
    }

    /** A click on the header row picks the page (left half) or the ranking (right half). */
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (mouseY < y + LINE || mouseY >= y + 2 * LINE || mouseX < x || mouseX >= x + w) return false;
        rankingView = mouseX >= x + w / 2.0;
        return true;
    }
}
