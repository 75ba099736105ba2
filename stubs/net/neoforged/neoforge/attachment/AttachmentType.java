// Stand-in for NeoForge's data attachments: a token for per-entity data, made on first use.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;

    public AttachmentType(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T createDefault() {
        return defaultValue.get();
    }
}
