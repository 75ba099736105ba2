/*
 * Checks SlrPlayerDataBridge.awardWithHolder against small holder classes shaped like the SLR
 * variables: one reached through a static getter, one through a Supplier of an attachment type
 * read with player.getData, and one whose sync throws. Each call's AwardResult is checked together
 * with the Xp it leaves.
 */
package dev.theodore.slrhealthxp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.AttachmentType;
import org.junit.jupiter.api.Test;

/** The bridge's routes other than the SLR mod's own data-attachment token. */
class SlrPlayerDataBridgeTest {
    private final ServerPlayer player = TestWorld.player(true);

    @Test
    void staticGetterRoutePays() {
        // DATA is static and shared, so it is set first to keep the result independent of earlier
        // runs.
        GetterHolder.DATA.Xp = 1.0;
        assertEquals(SlrPlayerDataBridge.AwardResult.AWARDED,
                SlrPlayerDataBridge.awardWithHolder(player, 2.5, GetterHolder.class));
        assertEquals(3.5, GetterHolder.DATA.Xp, 1e-9);
    }

    @Test
    void providerTokenRoutePaysIntoAnIntXpField() {
        assertEquals(SlrPlayerDataBridge.AwardResult.AWARDED,
                SlrPlayerDataBridge.awardWithHolder(player, 12.5, ProviderHolder.class));
        // 12.5 paid into an int Xp field is expected to land as 12.
        assertEquals(12, player.getData(ProviderHolder.TYPE).Xp);
    }

    @Test
    void failedSyncLeavesXpAsItWas() {
        FailingSyncHolder.DATA.Xp = 7.0;
        // The sync throws, so the award reports UNAVAILABLE and Xp must still read 7.0.
        assertEquals(SlrPlayerDataBridge.AwardResult.UNAVAILABLE,
                SlrPlayerDataBridge.awardWithHolder(player, 3.0, FailingSyncHolder.class));
        assertEquals(7.0, FailingSyncHolder.DATA.Xp);
    }

    /**
     * Player defaults to true so each holder counts as awakened; the two sync methods, one taking
     * the entity and one taking nothing, cover both shapes.
     */
    public static class Variables {
        public boolean Player = true;
        public double Xp;

        public void syncPlayerVariables(Entity entity) {
        }
    }

    public static class IntVariables {
        public boolean Player = true;
        public int Xp;

        public void syncPlayerVariables() {
        }
    }

    /**
     * Throws where the parent's sync does nothing.
     */
    public static class FailingVariables extends Variables {
        @Override
        public void syncPlayerVariables(Entity entity) {
            throw new IllegalStateException("client gone");
        }
    }

    static final class GetterHolder {
        static final Variables DATA = new Variables();

        public static Variables getPlayerVariables(Entity entity) {
            return DATA;
        }
    }

    static final class ProviderHolder {
        static final AttachmentType<IntVariables> TYPE = new AttachmentType<>(IntVariables::new);
        /**
         * A public Supplier named PLAYER_VARIABLES that yields TYPE, the token route the bridge
         * reads.
         */
        public static final Supplier<AttachmentType<IntVariables>> PLAYER_VARIABLES = () -> TYPE;
    }

    static final class FailingSyncHolder {
        static final FailingVariables DATA = new FailingVariables();

        public static Variables getPlayerData(Entity entity) {
            return DATA;
        }
    }
}
