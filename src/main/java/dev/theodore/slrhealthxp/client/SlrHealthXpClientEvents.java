/*
 * Runs only on the physical client and registers a config screen factory for this mod with
 * NeoForge; whichever factory overload is invoked, it builds a new SlrHealthXpConfigScreen around
 * the parent screen it receives.
 */
package dev.theodore.slrhealthxp.client;

import dev.theodore.slrhealthxp.SlrHealthXp;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@SuppressWarnings("removal")
@Mod(value = SlrHealthXp.MOD_ID, dist = Dist.CLIENT)
public final class SlrHealthXpClientEvents {
    public SlrHealthXpClientEvents(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, new CompatibleConfigScreenFactory());
    }

    // Implements both the container-based and the deprecated Minecraft-based overloads
    @SuppressWarnings("removal")
    private static final class CompatibleConfigScreenFactory implements IConfigScreenFactory {
        @Override
        public Screen createScreen(ModContainer container, Screen screen) {
            // The container argument is ignored, and each call builds a fresh screen.
            return new SlrHealthXpConfigScreen(screen);
        }

        @Override
        public Screen createScreen(Minecraft minecraft, Screen screen) {
            // Returns the same kind of screen as the other overload, so both entry points behave
            // alike.
            return new SlrHealthXpConfigScreen(screen);
        }
    }
}
