// Stand-in for Minecraft's AbstractVillager: villagers and wandering traders.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public abstract class AbstractVillager extends Mob {
    protected AbstractVillager(EntityType type) {
        super(type);
    }
}
