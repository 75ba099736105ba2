// Stand-in for NeoForge's config screen extension: the mods list's Config button asks it for a
// screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);

    @Deprecated(forRemoval = true)
    Screen createScreen(Minecraft minecraft, Screen modListScreen);
}
