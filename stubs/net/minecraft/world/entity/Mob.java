// Stand-in for Minecraft's Mob: a living entity that can target another.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType type) {
        super(type);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
