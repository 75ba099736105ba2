/*
 * Gives SLR XP to a server player who kills a qualifying mob, with the amount scaled from the
 * mob's maximum health. On each living-death event, onLivingDeath guards awardXp, which credits a
 * player, skips mobs already paid, SLR's own entities and mobs tagged by SLR dungeons, and keeps
 * only eligible combat mobs. It then reads the divisor and boss multiplier from SlrHealthXpConfig,
 * computes the amount with XpFormula, and hands it to SlrPlayerDataBridge. A persistent-data mark
 * on the mob and a shared one-shot warning flag tie the steps together, and an action-bar message
 * follows each successful award.
 */
package dev.theodore.slrhealthxp;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Awards SLR XP whenever a qualifying non-SLR combat mob is killed by a player.
 *
 * <p>The reward is derived from the mob's maximum health and the configured divisor and boss
 * multiplier. SLR's own entities, and mobs carrying SLR dungeon metadata, are left untouched.
 */
@EventBusSubscriber(modid = SlrHealthXp.MOD_ID)
public final class MobKillXpHandler {
    /**
     * The presence of any of these keys excludes the mob, whatever value the key holds.
     */
    private static final String[] SLR_DUNGEON_METADATA_TAGS = {
            "slr_dungeon_spawned",
            "slr_dungeon_instance",
            "slr_dungeon_encounter",
            "slr_dungeon_marker",
            "slr_dungeon_role",
            "slr_dungeon_base_xp",
            "slr_dungeon_pending_track",
            "slr_dungeon_scaling_version"
    };

    /**
     * Set on the dying entity just before the award and kept only when the award succeeds, so
     * later death events for the same entity are ignored.
     */
    private static final String REWARDED_TAG = "slr_health_xp_rewarded";
    /**
     * Shared across kills so a failing bridge logs its error once rather than on every kill, until
     * a successful award re-arms it.
     */
    private static final AtomicBoolean SLR_DATA_WARNING_LOGGED = new AtomicBoolean(false);

    private MobKillXpHandler() {
    }

    /**
     * LOWEST priority makes this run after the other listeners, so the isCanceled check in awardXp
     * sees their cancellations.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(final LivingDeathEvent event) {
        // LinkageError is caught alongside runtime failures so a broken bridge to the other mod is
        // logged and the kill is simply left unrewarded instead of escaping the event handler.
        try {
            awardXp(event);
        } catch (RuntimeException | LinkageError e) {
            SlrHealthXp.LOGGER.error("SLR Health XP failed while processing a mob death; the kill was ignored", e);
        }
    }

    private static void awardXp(final LivingDeathEvent event) {
        if (event == null || event.isCanceled()) {
            return;
        }

        final LivingEntity entity = event.getEntity();
        if (entity == null) {
            return;
        }

        // Kills with no server player behind them, such as environmental deaths, end here with no
        // reward.
        final ServerPlayer player = creditedPlayer(event, entity);
        if (player == null) {
            return;
        }

        final CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.contains(REWARDED_TAG)) {
            return;
        }

        final ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Cheap identity checks run before the combat-eligibility check.
        if (entityId == null || isHandledBySlr(entity, entityId, persistentData)) {
            return;
        }
        if (!isEligibleCombatMob(entity)) {
            return;
        }

        final double divisor = SlrHealthXpConfig.xpDivisor();
        final double bossMultiplier = SlrHealthXpConfig.bossMultiplier();
        final double xp = XpFormula.fromMaxHealth(entity.getMaxHealth(), divisor, bossMultiplier);
        // A non-positive result, for example from a mob with zero maximum health, awards nothing
        // and never sets the mark.
        if (xp <= 0.0d) {
            return;
        }

        // Mark the entity before awarding so a repeated death event cannot pay twice; the mark is
        // removed again if no XP ends up being awarded.
        persistentData.putBoolean(REWARDED_TAG, true);
        boolean rewarded = false;
        try {
            final SlrPlayerDataBridge.AwardResult result = SlrPlayerDataBridge.award(player, xp);
            // The player cannot receive SLR XP yet; this is expected, so nothing is logged, and
            // the finally block clears the mark.
            if (result == SlrPlayerDataBridge.AwardResult.NOT_AWAKENED) {
                return;
            }
            // Any result other than AWARDED or NOT_AWAKENED is treated as failure to reach SLR's
            // player data.
            if (result != SlrPlayerDataBridge.AwardResult.AWARDED) {
                if (SLR_DATA_WARNING_LOGGED.compareAndSet(false, true)) {
                    SlrHealthXp.LOGGER.error("SLR Health XP could not access/sync SLR player data. No XP was awarded. "
                            + "Verify that a Minecraft 1.21.1 Solo Leveling: Reawakening 1.3.x build is installed.");
                }
                return;
            }

            // From here on the mark stays, even if the notification below throws.
            rewarded = true;
            // Re-arms the one-shot warning so a later failure is reported again.
            SLR_DATA_WARNING_LOGGED.set(false);
            showNativeStyleXpMessage(player, xp);
            SlrHealthXp.LOGGER.debug("Awarded {} SLR XP for killing {} (divisor {})", xp, entityId, divisor);
        } finally {
            if (!rewarded) {
                persistentData.remove(REWARDED_TAG);
            }
        }
    }

    private static ServerPlayer creditedPlayer(final LivingDeathEvent event, final LivingEntity entity) {
        // The causing entity of the damage source counts first, so a player's arrow credits the
        // shooter.
        if (event.getSource().getEntity() instanceof ServerPlayer source) {
            return source;
        }
        // Otherwise the kill credit the game recorded is used, which can name a player even when
        // the final damage came from elsewhere.
        if (entity.getKillCredit() instanceof ServerPlayer credited) {
            return credited;
        }
        return null;
    }

    /**
     * Shows the XP gain on the player's action bar, falling back to sending an action-bar packet
     * directly if the normal display path fails.
     */
    private static void showNativeStyleXpMessage(final ServerPlayer player, final double xp) {
        try {
            // Building the text sits inside the outer try so a formatting failure is logged
            // without affecting the XP already given.
            final MutableComponent message = Component.literal(XpGainMessage.format(xp));
            try {
                player.displayClientMessage(message, true);
                return;
            } catch (RuntimeException | LinkageError primaryFailure) {
                SlrHealthXp.LOGGER.error("Native SLR-style XP notification failed; trying direct action-bar packet fallback",
                        primaryFailure);
            }

            try {
                // Sends the same action-bar text straight over the player's connection.
                player.connection.send(new ClientboundSetActionBarTextPacket(message));
            } catch (RuntimeException | LinkageError backupFailure) {
                SlrHealthXp.LOGGER.error("SLR Health XP awarded the XP, but both notification paths failed",
                        backupFailure);
            }
        } catch (RuntimeException | LinkageError messageFailure) {
            SlrHealthXp.LOGGER.error("SLR Health XP awarded the XP, but could not build the native-style XP notification",
                    messageFailure);
        }
    }

    static boolean isEligibleCombatMob(final LivingEntity entity) {
        // Players and villagers never qualify, even while hostile.
        if (entity instanceof Player || entity instanceof AbstractVillager) {
            return false;
        }
        // A tamed animal is excluded before the targeting check, so a pet attacking a player gives
        // nothing.
        if (entity instanceof TamableAnimal tamable && tamable.isTame()) {
            return false;
        }

        // Hostile mobs carry the Enemy marker interface.
        if (entity instanceof Enemy) {
            return true;
        }

        // Other mobs count while they are targeting a player (for example iron golems).
        if (entity instanceof Mob mob && mob.getTarget() instanceof Player) {
            return true;
        }
        return false;
    }

    private static boolean isHandledBySlr(final LivingEntity entity, final ResourceLocation entityId,
                                          final CompoundTag persistentData) {
        // The registry namespace matches SLR-registered types, and the class-name prefix also
        // catches SLR classes registered under another namespace.
        if (SlrHealthXp.SLR_MOD_ID.equals(entityId.getNamespace())
                || entity.getClass().getName().startsWith("net.solocraft.")) {
            return true;
        }

        // Mobs spawned by SLR dungeons carry these tags in their persistent data.
        for (final String tag : SLR_DUNGEON_METADATA_TAGS) {
            if (persistentData.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
