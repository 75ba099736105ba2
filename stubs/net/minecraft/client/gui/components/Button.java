// Stand-in for Minecraft's Button: pressing it runs its OnPress. Narration is not stood in.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected static final CreateNarration DEFAULT_NARRATION = new CreateNarration() {
    };

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
            CreateNarration createNarration) {
        super(x, y, message);
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
    }
}
