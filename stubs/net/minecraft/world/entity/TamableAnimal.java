// Stand-in for Minecraft's TamableAnimal: an animal that a player can tame.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;

public abstract class TamableAnimal extends Animal {
    private boolean tame;

    protected TamableAnimal(EntityType type) {
        super(type);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }
}
