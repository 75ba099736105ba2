// Stand-in for Minecraft's AbstractWidget: a labelled box on a screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final Component message;

    /**
     * Unlike Minecraft's, this stub's constructor takes no width or height.
     */
    protected AbstractWidget(int x, int y, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(null, "[" + message.getString() + "]", x, y, 0xFFFFFF);
    }
}
