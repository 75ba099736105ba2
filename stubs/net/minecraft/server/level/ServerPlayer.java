// Stand-in for Minecraft's ServerPlayer: a player on the server, with its network connection.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    public ServerPlayer(EntityType type) {
        super(type);
    }

    /** Action-bar messages go to the client as a packet; chat is not stood in. */
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            connection.send(new ClientboundSetActionBarTextPacket(message));
        }
    }
}
