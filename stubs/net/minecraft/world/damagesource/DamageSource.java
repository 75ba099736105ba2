// Stand-in for Minecraft's DamageSource: what dealt a blow, and who is behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** The entity responsible, or null for environmental damage. */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
