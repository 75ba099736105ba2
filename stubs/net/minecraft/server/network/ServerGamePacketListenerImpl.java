// Stand-in for Minecraft's server side of a player's connection: keeps what was sent, in order,
// instead of writing it to a network.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    private final List<Object> sent = new ArrayList<>();

    public void send(Object packet) {
        sent.add(packet);
    }

    public List<Object> sent() {
        return sent;
    }
}
