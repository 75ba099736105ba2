// Stand-in for Minecraft's LivingEntity: max health and who gets credit for its death.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    private float maxHealth = 20.0F;
    private LivingEntity killCredit;

    protected LivingEntity(EntityType type) {
        super(type);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }

    /** The entity that last hurt this one, or null. */
    public LivingEntity getKillCredit() {
        return killCredit;
    }

    public void setKillCredit(LivingEntity killCredit) {
        this.killCredit = killCredit;
    }
}
