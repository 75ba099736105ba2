// Stand-in for Minecraft's EditBox: a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private int maxLength = 32;
    private String value = "";

    /**
     * This stub ignores width and height, which Minecraft's EditBox uses for its size.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Longer text is cut to the maximum length. */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(null, "[" + value + "]", x, y, 0xE0E0E0);
    }
}
