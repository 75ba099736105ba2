// Stand-in for the part of the SLR mod (modid sololeveling) that SlrPlayerDataBridge reaches by
// reflection: each player's SLR variables, kept as a NeoForge data attachment.
package net.solocraft.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.AttachmentType;

public class SololevelingModVariables {
    public static final AttachmentType<PlayerVariables> PLAYER_VARIABLES = new AttachmentType<>(PlayerVariables::new);

    public static class PlayerVariables {
        /** Whether the player has awakened, and so earns XP. */
        public boolean Player;
        public double Xp;

        /** Sends this data to the player's client. */
        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer serverPlayer) {
                serverPlayer.connection.send(new PlayerVariablesSyncMessage(Player, Xp));
            }
        }
    }

    public record PlayerVariablesSyncMessage(boolean awakened, double xp) {
    }
}
