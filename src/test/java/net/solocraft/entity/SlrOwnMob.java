package net.solocraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

/** A hostile mob of an SLR class, registered under another mod's namespace. */
public class SlrOwnMob extends Mob implements Enemy {
    public SlrOwnMob(EntityType type) {
        super(type);
    }
}
