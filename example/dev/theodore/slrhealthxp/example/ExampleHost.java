// The start: plays the host around the mod, with the stand-ins in stubs/. As NeoForge's loader it
// constructs the mod's entry classes and registers its subscribers on the real event bus; as the
// game it posts three kills; as the mods list it opens, fills and saves the config screen.
package dev.theodore.slrhealthxp.example;

import dev.theodore.slrhealthxp.MobKillXpHandler;
import dev.theodore.slrhealthxp.SlrHealthXp;
import dev.theodore.slrhealthxp.SlrHealthXpConfig;
import dev.theodore.slrhealthxp.client.SlrHealthXpClientEvents;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.solocraft.network.SololevelingModVariables;

/**
 * Plays the loader, the game and the mods list in one process: main loads the mod onto a fresh
 * bus, posts three kills on it and then drives the config screen, printing each step and its
 * result so the output reads as a transcript.
 */
public final class ExampleHost {
    /** The classes that the loader finds in the mod's jar. */
    private static final List<Class<?>> MOD_CLASSES =
            List.of(SlrHealthXp.class, SlrHealthXpClientEvents.class, MobKillXpHandler.class);

    private ExampleHost() {
    }

    /**
     * The order matters: loadMod must run first, because the kill handler only sees events once
     * its class is registered on gameBus, and the container only offers the config screen factory
     * after the client events class has been constructed with it.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("== Loader: constructs the mod and registers its subscribers");
        ModContainer container = new ModContainer();
        IEventBus gameBus = BusBuilder.builder().build();
        loadMod(container, gameBus);

        System.out.println("== Game: an awakened player kills three mobs");
        ServerPlayer player = new ServerPlayer(entityType("minecraft", "player"));
        // getData hands back the player's SLR variables object and the next line changes it in
        // place; kills by a player whose Player flag is false pay nothing.
        SololevelingModVariables.PlayerVariables variables =
                player.getData(SololevelingModVariables.PLAYER_VARIABLES);
        variables.Player = true;
        System.out.println("Xp " + variables.Xp);
        // If the config file holds the defaults, divisor 10 and boss multiplier 1, the zombie pays
        // 20 / 10 = 2 Xp and the wither 300 / 10 = 30, its boss multiplier applying because 300 is
        // at least 200.
        kill(gameBus, player, new Monster(entityType("minecraft", "zombie"), 20.0F), "hostile 20 HP zombie");
        kill(gameBus, player, new Monster(entityType("minecraft", "wither"), 300.0F), "hostile 300 HP wither");
        // A cow is an Animal, not an Enemy, and targets no one, so it is not eligible and its line
        // shows no action bar.
        kill(gameBus, player, new Cow(entityType("minecraft", "cow")), "passive cow");

        System.out.println("== Mods list: Config button of SLR Health XP");
        Minecraft minecraft = new Minecraft();
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        minecraft.setScreen(modList);
        // orElseThrow makes a missing factory fail here, before any screen is shown; the list
        // screen is passed as the parent that Save returns to.
        Screen configScreen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, modList);
        minecraft.setScreen(configScreen);
        // init builds the widgets in a fixed order that the casts below rely on: 0 the divisor
        // field, 1 the boss multiplier field, 2 Reset, 3 Save & Done, 4 Cancel.
        configScreen.init(minecraft, 320, 240);
        GuiGraphics graphics = new GuiGraphics();
        configScreen.render(graphics, 0, 0, 0.0F);
        graphics.drawn().forEach(line -> System.out.println("  " + line));
        ((EditBox) configScreen.children().get(0)).setValue("4");
        ((EditBox) configScreen.children().get(1)).setValue("2.5");
        System.out.println("Typed divisor 4 and boss multiplier 2.5, pressed Save & Done");
        ((Button) configScreen.children().get(3)).onPress();
        System.out.print(Files.readString(SlrHealthXpConfig.configPath()));
        System.out.println("Screen shown: " + minecraft.screen.getTitle().getString());
    }

    /** Constructs each @Mod class of this mod and registers each of its @EventBusSubscriber classes. */
    private static void loadMod(ModContainer container, IEventBus gameBus) throws Exception {
        // The two annotations are checked independently, so one class could be both constructed
        // and registered.
        for (Class<?> type : MOD_CLASSES) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(SlrHealthXp.MOD_ID)) {
                // A constructor with one parameter gets the container, as the client events class
                // needs it to register its screen factory; any other is called with no arguments.
                Constructor<?> constructor = type.getConstructors()[0];
                if (constructor.getParameterCount() == 1) {
                    constructor.newInstance(container);
                } else {
                    constructor.newInstance();
                }
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(SlrHealthXp.MOD_ID)) {
                // Registering a Class subscribes its static listener methods.
                gameBus.register(type);
            }
        }
    }

    private static void kill(IEventBus gameBus, ServerPlayer player, LivingEntity mob, String name) {
        // Counting the packets already sent lets the sublist below read only those sent for this
        // kill.
        int before = player.connection.sent().size();
        gameBus.post(new LivingDeathEvent(mob, new DamageSource(player)));
        // The first action bar packet of this kill, or (none) when the kill paid nothing.
        String actionBar = player.connection.sent().subList(before, player.connection.sent().size()).stream()
                .filter(ClientboundSetActionBarTextPacket.class::isInstance)
                .map(packet -> ((ClientboundSetActionBarTextPacket) packet).text().getString())
                .findFirst().orElse("(none)");
        System.out.println("Killed a " + name + ": Xp "
                + player.getData(SololevelingModVariables.PLAYER_VARIABLES).Xp + ", action bar: " + actionBar);
    }

    /**
     * Registry keys are held by identity, so each call gives a new EntityType even for an id
     * registered before.
     */
    private static EntityType entityType(String namespace, String path) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath(namespace, path),
                new EntityType());
    }

    private static final class Monster extends Mob implements Enemy {
        private Monster(EntityType type, float maxHealth) {
            super(type);
            setMaxHealth(maxHealth);
        }
    }

    private static final class Cow extends Animal {
        private Cow(EntityType type) {
            super(type);
        }
    }
}
