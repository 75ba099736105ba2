// Stand-in for Minecraft's client: the font it draws with and the screen it shows. Nothing is
// rendered.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    public final Font font = new Font();
    /** The screen shown now, or null in game. */
    public Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
