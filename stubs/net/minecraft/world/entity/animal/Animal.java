// Stand-in for Minecraft's Animal: a passive, breedable mob.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public abstract class Animal extends Mob {
    protected Animal(EntityType type) {
        super(type);
    }
}
