/*
 * Drives SlrHealthXpConfigScreen directly, with the mods list as its parent, through the widget
 * order init builds: fields 0 and 1, then Reset, Save & Done and Cancel at 2, 3 and 4. Before each
 * test the file holds SAVED and the screen is shown and initialised; the status line is read back
 * from what render draws.
 */
package dev.theodore.slrhealthxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.theodore.slrhealthxp.client.SlrHealthXpConfigScreen;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SlrHealthXpConfigScreenTest {
    /**
     * Compared with the file afterwards to prove that nothing was saved.
     */
    private static final String SAVED = "xpDivisor = 10\nbossMultiplier = 1\n";

    private final Minecraft minecraft = new Minecraft();
    private final Screen modList = new Screen(Component.literal("Mods")) {
    };
    private final SlrHealthXpConfigScreen screen = new SlrHealthXpConfigScreen(modList);

    @BeforeEach
    void showScreen() throws Exception {
        TestWorld.writeConfig(SAVED);
        minecraft.setScreen(screen);
        screen.init(minecraft, 320, 240);
    }

    @Test
    void invalidInputIsShownOnTheStatusLineWithoutSavingOrClosing() throws Exception {
        // Each case fails on one field, a word as divisor, a blank multiplier or a multiplier
        // below 1, and the status text names that problem.
        assertEquals("The XP divisor must be a number.", statusAfterSaving("ten", "1"));
        assertEquals("Enter a boss multiplier.", statusAfterSaving("10", " "));
        assertEquals("The boss multiplier must be between 1 and 1000000.", statusAfterSaving("10", "0.5"));
        // None of the failed saves touched the file or closed the screen.
        assertEquals(SAVED, Files.readString(SlrHealthXpConfig.configPath()));
        assertSame(screen, minecraft.screen);
    }

    @Test
    void resetFillsTheDefaultsWithoutSaving() throws Exception {
        field(0).setValue("3");
        field(1).setValue("7");
        button(2).onPress();
        // The defaults 10 and 1 come back even after other values were typed.
        assertEquals(List.of("10", "1"), List.of(field(0).getValue(), field(1).getValue()));
        assertTrue(status().startsWith("Reset to defaults."));
        assertSame(screen, minecraft.screen);
    }

    @Test
    void cancelReturnsToTheParentWithoutSaving() throws Exception {
        field(0).setValue("3");
        // Cancel discards the typed 3: the parent is shown and the file still holds SAVED.
        button(4).onPress();
        assertSame(modList, minecraft.screen);
        assertEquals(SAVED, Files.readString(SlrHealthXpConfig.configPath()));
    }

    private String statusAfterSaving(String divisor, String bossMultiplier) {
        field(0).setValue(divisor);
        field(1).setValue(bossMultiplier);
        button(3).onPress();
        return status();
    }

    /** The status line is the last text that render draws. */
    private String status() {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        String last = graphics.drawn().get(graphics.drawn().size() - 1);
        // Drawn lines look like "at 10,20 #FF0000 text", so the text starts after the first space
        // that follows the #, past the colour.
        return last.substring(last.indexOf(' ', last.indexOf('#')) + 1);
    }

    private EditBox field(int index) {
        return (EditBox) screen.children().get(index);
    }

    private Button button(int index) {
        return (Button) screen.children().get(index);
    }
}
