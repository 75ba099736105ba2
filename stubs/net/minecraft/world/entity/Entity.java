// Stand-in for Minecraft's Entity: its type, NeoForge's persistent data and data attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    private final EntityType type;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** This entity's own value for the token, created on first use and kept. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> attachment) {
        return (T) attachments.computeIfAbsent(attachment, AttachmentType::createDefault);
    }
}
