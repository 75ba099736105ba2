// Stand-in for Minecraft's packet that shows a text on the player's action bar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetActionBarTextPacket(Component text) {
}
