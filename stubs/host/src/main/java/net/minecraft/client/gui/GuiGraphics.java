// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

/**
 * Nothing is drawn; the pose stack is real and drawString answers the end x like vanilla. The text and item
 * stacks a frame would show are kept in order (what a player would read off the screen).
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<String> text = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public List<String> standInText() {
        return text;
    }

    public List<ItemStack> standInItems() {
        return items;
    }

    public void m_280262_() {
    }

    public void m_280656_(int minX, int maxX, int y, int color) {
    }

    public void m_280315_(int x, int minY, int maxY, int color) {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        this.text.add(text.getString());
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        this.text.add(text);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        this.text.add(Font.plain(text));
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        this.text.add(text.getString());
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                          int texWidth, int texHeight) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    /** The item tooltip: the stack's tooltip lines, coloured through RenderTooltipEvent.Color (Forge). */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        for (Component line : stack.m_41651_(minecraft.f_91074_, net.minecraft.world.item.TooltipFlag.f_256752_)) {
            text.add(line.getString());
        }
        // Only the Color event is posted; Forge also posts RenderTooltipEvent.GatherComponents and
        // Pre, which can change or cancel the tooltip.
        ForgeHooksClient.onRenderTooltipColor(stack, this, mouseX, mouseY, font);
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) text.add(line.getString());
    }

    public void m_286007_(Runnable drawer) {
        drawer.run();
    }
}
