// Stand-in for Minecraft's GuiGraphics: records each text drawn, where and in which colour,
// instead of drawing pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add(String.format("at %d,%d #%06X %s", x, y, color, text));
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawn.add(String.format("centred on %d,%d #%06X %s", centerX, y, color, text));
    }

    public List<String> drawn() {
        return drawn;
    }
}
