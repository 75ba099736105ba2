/*
 * Builds the pieces the tests need: a bus with only MobKillXpHandler registered, players whose SLR
 * awakened flag is set at creation, death events credited to a player, the action bar texts sent
 * to a player, and the config file written with a fresh modification time. Each call of gameBus or
 * player makes a new object, so tests don't share kills or Xp through them.
 */
package dev.theodore.slrhealthxp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.solocraft.network.SololevelingModVariables;

/** The game as the tests play it: the real bus with the mod's handler, players, mobs, the config file. */
final class TestWorld {
    /** Each write gets a new modification time, so a reload never depends on the clock. */
    private static final AtomicLong NEXT_MODIFIED_MILLIS = new AtomicLong(1_000_000_000_000L);

    private TestWorld() {
    }

    /**
     * Registering the class subscribes its static listeners; nothing else listens on this bus.
     */
    static IEventBus gameBus() {
        IEventBus bus = BusBuilder.builder().build();
        bus.register(MobKillXpHandler.class);
        return bus;
    }

    /**
     * Registry keys are held by identity, so each call gives a distinct EntityType even for an id
     * used before.
     */
    static EntityType type(String namespace, String path) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath(namespace, path),
                new EntityType());
    }

    static ServerPlayer player(boolean awakened) {
        ServerPlayer player = new ServerPlayer(type("minecraft", "player"));
        variables(player).Player = awakened;
        return player;
    }

    static SololevelingModVariables.PlayerVariables variables(ServerPlayer player) {
        return player.getData(SololevelingModVariables.PLAYER_VARIABLES);
    }

    /**
     * The damage source is built from the player, so the handler can find the killer through it;
     * the kill credit route is covered separately.
     */
    static LivingDeathEvent killedBy(LivingEntity victim, ServerPlayer player) {
        return new LivingDeathEvent(victim, new DamageSource(player));
    }

    /**
     * Reads every packet sent to the player so far and keeps the action bar texts in the order
     * sent.
     */
    static List<String> actionBarTexts(ServerPlayer player) {
        return player.connection.sent().stream()
                .filter(ClientboundSetActionBarTextPacket.class::isInstance)
                .map(packet -> ((ClientboundSetActionBarTextPacket) packet).text().getString())
                .toList();
    }

    static void writeConfig(String contents) throws IOException {
        // Creating the directory first lets the write succeed before the mod has made its config
        // folder.
        Files.createDirectories(SlrHealthXpConfig.configPath().getParent());
        Files.writeString(SlrHealthXpConfig.configPath(), contents);
        // Successive writes get times one second apart, for example 1_000_000_000_000 then
        // 1_000_000_001_000, so each is newer than the last.
        Files.setLastModifiedTime(SlrHealthXpConfig.configPath(),
                FileTime.fromMillis(NEXT_MODIFIED_MILLIS.getAndAdd(1_000L)));
    }

    static class Monster extends Mob implements Enemy {
        Monster(EntityType type, float maxHealth) {
            super(type);
            setMaxHealth(maxHealth);
        }

        /**
         * Uses a new zombie-id type; implementing Enemy makes the mob eligible without a target.
         */
        Monster(float maxHealth) {
            this(type("minecraft", "zombie"), maxHealth);
        }
    }
}
