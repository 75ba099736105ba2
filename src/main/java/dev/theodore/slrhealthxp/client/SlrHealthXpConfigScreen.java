/*
 * A Minecraft client screen for editing two numeric XP settings, the XP divisor and the boss
 * multiplier, with a live preview and save. init builds two edit boxes and three buttons, and each
 * button passes its action code back through handleButton. Saving parses both fields through
 * SlrHealthXpConfig, writes them and returns to the parent screen. A parse or save failure keeps
 * the screen open and shows a red status line instead. Every frame, render redraws the labels, the
 * help text, an example computed from the current field text and the status message.
 */
package dev.theodore.slrhealthxp.client;

import dev.theodore.slrhealthxp.SlrHealthXp;
import dev.theodore.slrhealthxp.SlrHealthXpConfig;
import dev.theodore.slrhealthxp.XpFormula;

import java.io.IOException;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SlrHealthXpConfigScreen extends Screen {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int MUTED_COLOR = 0xB0B0B0;
    private static final int ACCENT_COLOR = 0x55FFFF;
    private static final int SUCCESS_COLOR = 0x55FF55;
    private static final int ERROR_COLOR = 0xFF5555;

    /**
     * Action codes tie each ConfigButton to a branch in handleButton; a code outside these three
     * is only logged.
     */
    private static final int ACTION_RESET = 0;
    private static final int ACTION_SAVE = 1;
    private static final int ACTION_CANCEL = 2;

    // ConfigButton overrides onPress(), so this callback is never invoked.
    private static final Button.OnPress NO_OP_PRESS = new NoOpPress();

    private final Screen parentScreen;
    private EditBox divisorBox;
    private EditBox bossMultiplierBox;
    private int fieldX;
    /**
     * Starts empty, so the status line at y 195 draws nothing until an action sets it.
     */
    private String statusMessage = "";
    private int statusColor = MUTED_COLOR;

    public SlrHealthXpConfigScreen(Screen parentScreen) {
        super(Component.literal("SLR Health XP Configuration"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        int centerX = width / 2;
        // Clamps width minus 50 into 140..240, e.g. width 320 gives 270, capped to 240, and width
        // 180 gives 130, raised to 140; fieldX is kept because render aligns the labels to it.
        int fieldWidth = Math.min(240, Math.max(140, width - 50));
        fieldX = centerX - fieldWidth / 2;

        divisorBox = new EditBox(font, fieldX, 58, fieldWidth, 20, Component.literal("XP divisor"));
        divisorBox.setMaxLength(32);
        divisorBox.setValue(SlrHealthXpConfig.formatDivisor(SlrHealthXpConfig.xpDivisor()));
        addRenderableWidget(divisorBox);

        bossMultiplierBox = new EditBox(font, fieldX, 103, fieldWidth, 20, Component.literal("Boss multiplier"));
        bossMultiplierBox.setMaxLength(32);
        bossMultiplierBox.setValue(SlrHealthXpConfig.formatBossMultiplier(SlrHealthXpConfig.bossMultiplier()));
        addRenderableWidget(bossMultiplierBox);

        // Keeps the buttons at y 205 or lower so they stay below the status line at 195; e.g.
        // height 240 gives 208.
        int buttonY = Math.max(205, height - 32);
        int sideButtonWidth = 84;
        int centerButtonWidth = 104;
        int gap = 5;
        // 84 + 5 + 104 + 5 + 84 = 282, so the row starts 141 pixels left of centre.
        int totalWidth = sideButtonWidth + gap + centerButtonWidth + gap + sideButtonWidth;
        int left = centerX - totalWidth / 2;

        addRenderableWidget(new ConfigButton(this, left, buttonY, sideButtonWidth, 20, Component.literal("Reset"), ACTION_RESET));
        addRenderableWidget(new ConfigButton(this, left + sideButtonWidth + gap, buttonY, centerButtonWidth, 20, Component.literal("Save & Done"), ACTION_SAVE));
        addRenderableWidget(new ConfigButton(this, left + sideButtonWidth + gap + centerButtonWidth + gap, buttonY, sideButtonWidth, 20, Component.literal("Cancel"), ACTION_CANCEL));
    }

    /**
     * Reached only from ConfigButton.onPress.
     */
    private void handleButton(int action) {
        switch (action) {
            case ACTION_RESET -> resetToDefault();
            case ACTION_SAVE -> saveAndClose();
            case ACTION_CANCEL -> onClose();
            default -> SlrHealthXp.LOGGER.error("Unknown SLR Health XP config button action " + action);
        }
    }

    private void resetToDefault() {
        // Only fills the fields; nothing is saved until Save & Done is pressed.
        divisorBox.setValue(SlrHealthXpConfig.formatDivisor(XpFormula.DEFAULT_XP_DIVISOR));
        bossMultiplierBox.setValue(SlrHealthXpConfig.formatBossMultiplier(XpFormula.DEFAULT_BOSS_MULTIPLIER));
        statusMessage = "Reset to defaults. Press Save & Done to apply them.";
        statusColor = ACCENT_COLOR;
    }

    /**
     * Both fields are parsed as arguments before setXpSettings runs, so an invalid value throws
     * before anything is written, and the exception's message becomes the status text.
     */
    private void saveAndClose() {
        try {
            SlrHealthXpConfig.setXpSettings(
                    SlrHealthXpConfig.parseUserDivisor(divisorBox.getValue()),
                    SlrHealthXpConfig.parseUserBossMultiplier(bossMultiplierBox.getValue()));
            statusMessage = "Saved.";
            statusColor = SUCCESS_COLOR;
            onClose();
        } catch (IllegalArgumentException exception) {
            statusMessage = exception.getMessage();
            statusColor = ERROR_COLOR;
        } catch (IOException exception) {
            statusMessage = "Could not save the config file. Check latest.log.";
            statusColor = ERROR_COLOR;
            SlrHealthXp.LOGGER.error("Could not save SLR Health XP from its in-game config screen", exception);
        }
    }

    @Override
    public void onClose() {
        // Without a client reference there is no screen to switch to, so closing does nothing.
        if (minecraft != null) {
            minecraft.setScreen(parentScreen);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the widgets through super.render, then the text, so the labels
        // and help lines draw on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int centerX = width / 2;
        super.render(graphics, mouseX, mouseY, partialTick);

        graphics.drawCenteredString(font, "SLR Health XP Configuration", centerX, 18, TEXT_COLOR);

        graphics.drawString(font, "XP divisor", fieldX, 45, TEXT_COLOR);
        graphics.drawString(font, "Boss multiplier", fieldX, 90, TEXT_COLOR);

        graphics.drawCenteredString(font, "Normal XP = mob max health / divisor", centerX, 130, MUTED_COLOR);
        graphics.drawCenteredString(font, "200+ max HP = boss; boss XP is multiplied", centerX, 143, ACCENT_COLOR);
        graphics.drawCenteredString(font, "Boss multiplier starts at 1 (no extra XP)", centerX, 156, MUTED_COLOR);
        graphics.drawCenteredString(font, "Dedicated multiplayer uses the SERVER config.", centerX, 169, MUTED_COLOR);
        graphics.drawCenteredString(font, exampleText(), centerX, 182, MUTED_COLOR);

        graphics.drawCenteredString(font, statusMessage, centerX, 195, statusColor);
    }

    private String exampleText() {
        // Guards against render running before init has created the boxes.
        if (divisorBox == null || bossMultiplierBox == null) {
            return "";
        }
        try {
            double divisor = SlrHealthXpConfig.parseUserDivisor(divisorBox.getValue());
            double bossMultiplier = SlrHealthXpConfig.parseUserBossMultiplier(bossMultiplierBox.getValue());
            // Evaluated on every frame from the raw field text, so the preview follows each
            // keystroke; 500 HP is the boss example matching the help line above.
            double normalXp = XpFormula.fromMaxHealth(20.0D, divisor, bossMultiplier);
            double bossXp = XpFormula.fromMaxHealth(500.0D, divisor, bossMultiplier);
            // Locale.ROOT keeps a dot as the decimal separator whatever the player's locale.
            return String.format(Locale.ROOT,
                    "20 HP mob: %.1f XP   |   500 HP boss: %.1f XP",
                    normalXp,
                    bossXp);
        } catch (IllegalArgumentException exception) {
            // On any parse error, the preview is replaced by the accepted ranges.
            return "Divisor: 0.1-1000000   |   Boss multiplier: 1-1000000";
        }
    }

    /**
     * Satisfies Button's constructor, which needs a press callback.
     */
    private static final class NoOpPress implements Button.OnPress {
        @Override
        public void onPress(Button button) {
        }
    }

    /**
     * Carries an owner and an action code so that all three buttons can share one class and one
     * press path.
     */
    private static final class ConfigButton extends Button {
        private final SlrHealthXpConfigScreen owner;
        private final int action;

        private ConfigButton(SlrHealthXpConfigScreen owner, int x, int y, int width, int height,
                Component message, int action) {
            super(x, y, width, height, message, NO_OP_PRESS, DEFAULT_NARRATION);
            this.owner = owner;
            this.action = action;
        }

        @Override
        public void onPress() {
            // Overrides the press handler, so the shared NO_OP_PRESS passed to the superclass is
            // bypassed for every ConfigButton.
            owner.handleButton(action);
        }
    }
}
