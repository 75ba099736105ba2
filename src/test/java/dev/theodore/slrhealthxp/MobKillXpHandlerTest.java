/*
 * Checks which kills MobKillXpHandler pays for, posting deaths on a bus where only that handler
 * listens. Eligibility is probed directly through isEligibleCombatMob; the other tests read the
 * killer's Xp after posting, so a case that pays nothing shows as 0.0. Each test starts from
 * divisor 10 and boss multiplier 1, so a plain kill pays max health over 10.
 */
package dev.theodore.slrhealthxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.solocraft.entity.SlrOwnMob;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MobKillXpHandlerTest {
    /**
     * JUnit builds a new instance for each test, so each gets a fresh bus and a fresh awakened
     * player with 0 Xp.
     */
    private final IEventBus bus = TestWorld.gameBus();
    private final ServerPlayer player = TestWorld.player(true);

    @BeforeEach
    void defaultConfig() throws Exception {
        TestWorld.writeConfig("xpDivisor = 10\nbossMultiplier = 1\n");
    }

    @Test
    void onlyEnemiesAndMobsTargetingAPlayerAreEligible() {
        // Targeting the player does not help a villager or a tamed pet; a plain Mob such as the
        // golem counts only while its target is a player, so idle or fighting another mob it does
        // not.
        Villager villager = new Villager();
        villager.setTarget(player);
        Pet tamedPet = new Pet();
        tamedPet.setTame(true);
        tamedPet.setTarget(player);
        Golem idleGolem = new Golem();
        Golem angryGolem = new Golem();
        angryGolem.setTarget(player);
        Golem golemFightingAMob = new Golem();
        golemFightingAMob.setTarget(new TestWorld.Monster(20.0F));

        assertFalse(MobKillXpHandler.isEligibleCombatMob(villager));
        assertFalse(MobKillXpHandler.isEligibleCombatMob(tamedPet));
        // A mob implementing Enemy counts without any target.
        assertTrue(MobKillXpHandler.isEligibleCombatMob(new TestWorld.Monster(20.0F)));
        assertTrue(MobKillXpHandler.isEligibleCombatMob(angryGolem));
        assertFalse(MobKillXpHandler.isEligibleCombatMob(idleGolem));
        assertFalse(MobKillXpHandler.isEligibleCombatMob(golemFightingAMob));
        assertFalse(MobKillXpHandler.isEligibleCombatMob(new Cow()));
    }

    @Test
    void slrMobsPayNothing() {
        // Three ways a mob is marked as SLR's own: its type id's namespace, its class's package,
        // and a slr_dungeon_role tag in its persistent data; each 50 HP kill would otherwise pay
        // 5.
        TestWorld.Monster slrNamespace = new TestWorld.Monster(TestWorld.type("sololeveling", "shadow"), 50.0F);
        SlrOwnMob slrClass = new SlrOwnMob(TestWorld.type("othermod", "knight"));
        TestWorld.Monster dungeonMob = new TestWorld.Monster(50.0F);
        dungeonMob.getPersistentData().putBoolean("slr_dungeon_role", true);

        bus.post(TestWorld.killedBy(slrNamespace, player));
        bus.post(TestWorld.killedBy(slrClass, player));
        bus.post(TestWorld.killedBy(dungeonMob, player));
        assertEquals(0.0, TestWorld.variables(player).Xp);
    }

    @Test
    void cancelledDeathPaysNothing() {
        // A listener at HIGHEST priority runs before the handler and cancels the death, which must
        // then pay nothing.
        bus.addListener(EventPriority.HIGHEST, LivingDeathEvent.class, event -> event.setCanceled(true));
        bus.post(TestWorld.killedBy(new TestWorld.Monster(20.0F), player));
        assertEquals(0.0, TestWorld.variables(player).Xp);
    }

    @Test
    void killCreditPaysWhenTheDamageSourceNamesNoPlayer() {
        TestWorld.Monster mob = new TestWorld.Monster(30.0F);
        mob.setKillCredit(player);
        // The damage source has no entity, so the 3 Xp (30 / 10) can only come from the kill
        // credit.
        bus.post(new LivingDeathEvent(mob, new DamageSource(null)));
        assertEquals(3.0, TestWorld.variables(player).Xp, 1e-9);
    }

    @Test
    void aSecondDeathEventOfOneMobPaysOnce() {
        TestWorld.Monster mob = new TestWorld.Monster(30.0F);
        bus.post(TestWorld.killedBy(mob, player));
        // The same mob dying twice must pay 3 once, not 6.
        bus.post(TestWorld.killedBy(mob, player));
        assertEquals(3.0, TestWorld.variables(player).Xp, 1e-9);
    }

    @Test
    void aKillByANonAwakenedPlayerLeavesTheMobUnmarked() {
        ServerPlayer sleeper = TestWorld.player(false);
        TestWorld.Monster mob = new TestWorld.Monster(30.0F);
        // The sleeper's kill pays nothing, yet the mob must not be marked as paid: once the
        // sleeper is awakened, the same mob's death pays 30 / 10 = 3.
        bus.post(TestWorld.killedBy(mob, sleeper));
        assertEquals(0.0, TestWorld.variables(sleeper).Xp);

        TestWorld.variables(sleeper).Player = true;
        bus.post(TestWorld.killedBy(mob, sleeper));
        assertEquals(3.0, TestWorld.variables(sleeper).Xp, 1e-9);
    }

    @Test
    void bossMultiplierStartsAtExactly200MaxHealth() throws Exception {
        TestWorld.writeConfig("xpDivisor = 10\nbossMultiplier = 2\n");
        // 199 HP pays 199 / 10 = 19.9 unmultiplied; 200 HP pays 200 / 10 times 2 = 40, so the boss
        // threshold is inclusive.
        bus.post(TestWorld.killedBy(new TestWorld.Monster(199.0F), player));
        assertEquals(19.9, TestWorld.variables(player).Xp, 1e-9);
        bus.post(TestWorld.killedBy(new TestWorld.Monster(200.0F), player));
        assertEquals(19.9 + 40.0, TestWorld.variables(player).Xp, 1e-9);
    }

    /**
     * Minimal entity classes, each under a minecraft type id, so none is caught by the SLR
     * namespace rule.
     */
    private static final class Villager extends AbstractVillager {
        Villager() {
            super(TestWorld.type("minecraft", "villager"));
        }
    }

    private static final class Pet extends TamableAnimal {
        Pet() {
            super(TestWorld.type("minecraft", "wolf"));
        }
    }

    private static final class Golem extends Mob {
        Golem() {
            super(TestWorld.type("minecraft", "iron_golem"));
        }
    }

    private static final class Cow extends Animal {
        Cow() {
            super(TestWorld.type("minecraft", "cow"));
        }
    }
}
