/*
 * Runs each job of the mod through the entry points the host uses: constructing SlrHealthXp writes
 * a default config file, a posted death pays max health over the divisor and reports it on the
 * action bar, a hand-edited file takes effect on the next kill, and the config screen reached
 * through the container's factory saves typed values and goes back to its parent. The tests share
 * the one config file, so each writes or deletes it first.
 */
package dev.theodore.slrhealthxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.theodore.slrhealthxp.client.SlrHealthXpClientEvents;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;

/** One test a job, through the mod as the loader, the game and the mods list join it. */
class JobsTest {
    @Test
    void constructingTheModCreatesTheDefaultConfigFile() throws Exception {
        // With the file gone, only the constructor can have created the lines checked below.
        Files.deleteIfExists(SlrHealthXpConfig.configPath());
        new SlrHealthXp();
        List<String> lines = Files.readAllLines(SlrHealthXpConfig.configPath());
        assertTrue(lines.contains("xpDivisor = 10"), lines::toString);
        assertTrue(lines.contains("bossMultiplier = 1"), lines::toString);
    }

    @Test
    void hostileKillPaysMaxHealthOverDivisorAndShowsItOnTheActionBar() throws Exception {
        TestWorld.writeConfig("xpDivisor = 10\nbossMultiplier = 1\n");
        ServerPlayer player = TestWorld.player(true);
        // 40 max health over divisor 10 gives 4 Xp; the action bar is expected to show the amount
        // with a decimal comma, as 4,0.
        TestWorld.gameBus().post(TestWorld.killedBy(new TestWorld.Monster(40.0F), player));

        assertEquals(4.0, TestWorld.variables(player).Xp, 1e-9);
        assertEquals(List.of("§bGained §f4,0§b XP"), TestWorld.actionBarTexts(player));
    }

    @Test
    void editingTheFileByHandChangesTheNextAward() throws Exception {
        IEventBus bus = TestWorld.gameBus();
        ServerPlayer player = TestWorld.player(true);
        TestWorld.writeConfig("xpDivisor = 10\n");
        // The first file lacks bossMultiplier, yet the kill still pays 20 / 10 = 2; after the
        // rewrite, which gets a newer modification time, the same kind of kill pays 20 / 4 = 5.
        bus.post(TestWorld.killedBy(new TestWorld.Monster(20.0F), player));
        TestWorld.writeConfig("xpDivisor = 4\nbossMultiplier = 1\n");
        bus.post(TestWorld.killedBy(new TestWorld.Monster(20.0F), player));

        assertEquals(2.0 + 5.0, TestWorld.variables(player).Xp, 1e-9);
    }

    @Test
    void configScreenFromTheModsListSavesTypedValuesAndReturnsToItsParent() throws Exception {
        TestWorld.writeConfig("xpDivisor = 10\nbossMultiplier = 1\n");
        ModContainer container = new ModContainer();
        // Constructing the client events class with the container registers the factory read
        // below.
        new SlrHealthXpClientEvents(container);
        Minecraft minecraft = new Minecraft();
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, modList);
        minecraft.setScreen(screen);
        screen.init(minecraft, 320, 240);

        ((EditBox) screen.children().get(0)).setValue("2,5");
        ((EditBox) screen.children().get(1)).setValue("3");
        ((Button) screen.children().get(3)).onPress();

        // The typed 2,5 is expected back with a decimal point, as 2.5, and Save must leave the
        // mods list shown.
        List<String> lines = Files.readAllLines(SlrHealthXpConfig.configPath());
        assertTrue(lines.contains("xpDivisor = 2.5") && lines.contains("bossMultiplier = 3"), lines::toString);
        assertSame(modList, minecraft.screen);
    }
}
