// Stand-in for Minecraft's Font: nothing is measured or rendered.
package net.minecraft.client.gui;

public class Font {
}
