/*
 * Keeps the XP divisor and boss multiplier in a small key=value file in the config directory and
 * holds the last valid values in volatile fields. initialize creates or loads the file at startup.
 * The getters call reloadIfChanged, which re-reads the file only when its modification time
 * differs from the one last recorded, and waits a fixed delay after an I/O failure. setXpSettings
 * validates and writes new values through a temporary file. parseNumber and formatNumber convert
 * user input and stored values, and the same range checks guard both the file and the setters.
 */
package dev.theodore.slrhealthxp;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * File-backed config for the XP divisor and boss multiplier. Reading a value reloads the file when
 * its modification time changes.
 */
public final class SlrHealthXpConfig {
    public static final String FILE_NAME = "slr_health_xp-common.toml";

    public static final double MIN_DIVISOR = 0.1d;
    public static final double MAX_DIVISOR = 1_000_000.0d;
    public static final double MIN_BOSS_MULTIPLIER = 1.0d;
    public static final double MAX_BOSS_MULTIPLIER = 1_000_000.0d;
    /**
     * After a filesystem error, reloads are skipped for 30 seconds so a failing disk isn't hit on
     * every kill.
     */
    private static final long IO_RETRY_DELAY_MILLIS = 30_000L;

    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);

    /**
     * Volatile so the getters can read without holding the class lock while reloads write under
     * it.
     */
    private static volatile double xpDivisor = XpFormula.DEFAULT_XP_DIVISOR;
    private static volatile double bossMultiplier = XpFormula.DEFAULT_BOSS_MULTIPLIER;
    /**
     * Starts at Long.MIN_VALUE so the first comparison with a real file timestamp always differs.
     */
    private static volatile long lastObservedModifiedMillis = Long.MIN_VALUE;
    /**
     * Zero means no wait is in force; otherwise reloads wait until the wall clock passes this
     * time.
     */
    private static volatile long retryIoAfterMillis;

    private SlrHealthXpConfig() {
    }

    /**
     * Creates the file with defaults when missing, then loads it. A bad file falls back to
     * defaults, and an I/O failure also falls back and starts the retry delay; neither throws.
     */
    public static synchronized void initialize() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                writeConfigFile(XpFormula.DEFAULT_XP_DIVISOR, XpFormula.DEFAULT_BOSS_MULTIPLIER);
                SlrHealthXp.LOGGER.info("Created SLR Health XP config at {}", absoluteConfigPath());
            }

            // The timestamp is taken before reading, so an edit made during the read has a newer
            // time and is picked up on the next check.
            final long modifiedBeforeRead = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            try {
                loadFromDisk(modifiedBeforeRead);
            } catch (final ConfigFormatException invalidConfig) {
                // Record the modification time so an invalid file isn't rechecked every kill. A later
                // save observes a newer timestamp and can recover without restarting the server.
                lastObservedModifiedMillis = modifiedBeforeRead;
                xpDivisor = XpFormula.DEFAULT_XP_DIVISOR;
                bossMultiplier = XpFormula.DEFAULT_BOSS_MULTIPLIER;
                SlrHealthXp.LOGGER.error("Invalid SLR Health XP config at " + absoluteConfigPath()
                        + "; using defaults divisor 10.0 and boss multiplier 1.0", invalidConfig);
            }
            retryIoAfterMillis = 0L;
        } catch (final IOException ioException) {
            xpDivisor = XpFormula.DEFAULT_XP_DIVISOR;
            bossMultiplier = XpFormula.DEFAULT_BOSS_MULTIPLIER;
            retryIoAfterMillis = System.currentTimeMillis() + IO_RETRY_DELAY_MILLIS;
            SlrHealthXp.LOGGER.error("Could not create/read SLR Health XP config at " + absoluteConfigPath()
                    + "; using default values", ioException);
        }
    }

    /** Reloads on changed modification times and returns the latest valid divisor. */
    public static double xpDivisor() {
        reloadIfChanged();
        return xpDivisor;
    }

    public static double bossMultiplier() {
        reloadIfChanged();
        return bossMultiplier;
    }

    /**
     * The boss multiplier is kept from the in-memory field, without first checking the file for
     * changes.
     */
    public static synchronized void setXpDivisor(final double divisor) throws IOException {
        setXpSettings(divisor, bossMultiplier);
    }

    public static synchronized void setXpSettings(final double divisor, final double bossMultiplier)
            throws IOException {
        // Both values are checked before anything is written, so an out-of-range value never
        // reaches the file or the fields.
        validateDivisor(divisor);
        validateBossMultiplier(bossMultiplier);
        Files.createDirectories(CONFIG_PATH.getParent());
        writeConfigFile(divisor, bossMultiplier);
        xpDivisor = divisor;
        SlrHealthXpConfig.bossMultiplier = bossMultiplier;
        // Recording the timestamp of this write stops the next reloadIfChanged from reading back
        // the values it just saved.
        lastObservedModifiedMillis = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
        retryIoAfterMillis = 0L;
        SlrHealthXp.LOGGER.info("Saved SLR Health XP divisor {} and boss multiplier {} to {}",
                divisor, bossMultiplier, absoluteConfigPath());
    }

    public static double parseUserDivisor(final String rawValue) {
        return parseNumber(rawValue, "XP divisor", true);
    }

    public static double parseUserBossMultiplier(final String rawValue) {
        return parseNumber(rawValue, "boss multiplier", false);
    }

    /**
     * Trims the input and turns commas into dots, so "2,5" reads as 2.5. Empty or non-numeric
     * input, or a value out of range, raises IllegalArgumentException with a message meant for the
     * user.
     */
    private static double parseNumber(final String rawValue, final String label,
                                      final boolean divisor) {
        if (rawValue == null || rawValue.trim().isEmpty()) {
            throw new IllegalArgumentException("Enter a " + label + ".");
        }
        final String normalized = rawValue.trim().replace(',', '.');
        final double value;
        try {
            value = Double.parseDouble(normalized);
        } catch (final NumberFormatException numberFormatException) {
            throw new IllegalArgumentException("The " + label + " must be a number.", numberFormatException);
        }
        if (divisor) {
            validateDivisor(value);
        } else {
            validateBossMultiplier(value);
        }
        return value;
    }

    public static String formatDivisor(final double value) {
        return formatNumber(value);
    }

    public static String formatBossMultiplier(final double value) {
        return formatNumber(value);
    }

    /**
     * Stripping trailing zeros and printing in plain form writes 10.0 as "10" and 1000000.0 as
     * "1000000" rather than "1E+6".
     */
    private static String formatNumber(final double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static Path configPath() {
        return CONFIG_PATH;
    }

    public static String absoluteConfigPath() {
        return CONFIG_PATH.toAbsolutePath().normalize().toString();
    }

    private static void validateDivisor(final double value) {
        // isFinite rejects NaN and infinities, which would otherwise slip through the range
        // comparisons.
        if (!Double.isFinite(value) || value < MIN_DIVISOR || value > MAX_DIVISOR) {
            throw new IllegalArgumentException("The divisor must be between "
                    + formatNumber(MIN_DIVISOR) + " and " + formatNumber(MAX_DIVISOR) + ".");
        }
    }

    private static void validateBossMultiplier(final double value) {
        if (!Double.isFinite(value) || value < MIN_BOSS_MULTIPLIER || value > MAX_BOSS_MULTIPLIER) {
            throw new IllegalArgumentException("The boss multiplier must be between "
                    + formatNumber(MIN_BOSS_MULTIPLIER) + " and "
                    + formatNumber(MAX_BOSS_MULTIPLIER) + ".");
        }
    }

    /**
     * Called on every getter read. Taking the class lock and reading the timestamp again keeps
     * concurrent readers from loading the same change twice. A missing file is recreated through
     * initialize. A bad file keeps the previous values, and the timestamp is recorded so it isn't
     * parsed again until it changes.
     */
    private static void reloadIfChanged() {
        final long now = System.currentTimeMillis();
        if (now < retryIoAfterMillis) {
            return;
        }

        try {
            // A deleted file is recreated with defaults and reloaded instead of being treated as
            // an I/O error.
            if (Files.notExists(CONFIG_PATH)) {
                initialize();
                return;
            }
            final long modifiedMillis = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            // This unlocked check is the common path on most kills and avoids taking the lock.
            if (modifiedMillis == lastObservedModifiedMillis) {
                return;
            }

            synchronized (SlrHealthXpConfig.class) {
                final long currentModifiedMillis = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
                if (currentModifiedMillis == lastObservedModifiedMillis) {
                    return;
                }
                try {
                    loadFromDisk(currentModifiedMillis);
                    retryIoAfterMillis = 0L;
                } catch (final ConfigFormatException invalidConfig) {
                    lastObservedModifiedMillis = currentModifiedMillis;
                    SlrHealthXp.LOGGER.error("Invalid SLR Health XP config at " + absoluteConfigPath()
                            + "; keeping divisor " + xpDivisor
                            + " and boss multiplier " + bossMultiplier, invalidConfig);
                }
            }
        } catch (final IOException ioException) {
            // The delay is measured from the time read on entry, not from when the failure
            // happened.
            retryIoAfterMillis = now + IO_RETRY_DELAY_MILLIS;
            SlrHealthXp.LOGGER.error("Could not reload SLR Health XP config at " + absoluteConfigPath()
                    + "; keeping divisor " + xpDivisor + " and boss multiplier " + bossMultiplier
                    + ". Another filesystem retry will be attempted later.", ioException);
        }
    }

    /**
     * Reads the lines with '#' comments and blank lines skipped. Each line is split on its first
     * '=', and text after a '#' in the value is dropped. Unknown keys are ignored, and for a
     * repeated key the last value wins. xpDivisor is required, while a missing bossMultiplier
     * falls back to the default and is written back. Any parse or range error throws
     * ConfigFormatException and leaves the fields unchanged.
     */
    private static void loadFromDisk(final long modifiedMillis) throws IOException {
        final List<String> lines = Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8);
        double divisor = XpFormula.DEFAULT_XP_DIVISOR;
        double multiplier = XpFormula.DEFAULT_BOSS_MULTIPLIER;
        boolean foundDivisor = false;
        boolean foundBossMultiplier = false;
        for (final String rawLine : lines) {
            final String line = rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final int separator = line.indexOf('=');
            if (separator < 0) {
                continue;
            }
            final String key = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            final int comment = value.indexOf('#');
            if (comment >= 0) {
                value = value.substring(0, comment).trim();
            }
            if ("xpDivisor".equals(key)) {
                try {
                    divisor = Double.parseDouble(value.replace(',', '.'));
                    foundDivisor = true;
                } catch (final NumberFormatException numberFormatException) {
                    throw new ConfigFormatException("Invalid xpDivisor value: " + value, numberFormatException);
                }
            } else if ("bossMultiplier".equals(key)) {
                try {
                    multiplier = Double.parseDouble(value.replace(',', '.'));
                    foundBossMultiplier = true;
                } catch (final NumberFormatException numberFormatException) {
                    throw new ConfigFormatException("Invalid bossMultiplier value: " + value, numberFormatException);
                }
            }
        }
        if (!foundDivisor) {
            throw new ConfigFormatException("Missing xpDivisor setting in " + FILE_NAME);
        }
        try {
            // Both checks run before either field is assigned, so the file's values are all
            // applied or none are.
            validateDivisor(divisor);
            validateBossMultiplier(multiplier);
        } catch (final IllegalArgumentException invalidRange) {
            throw new ConfigFormatException(invalidRange.getMessage(), invalidRange);
        }

        xpDivisor = divisor;
        bossMultiplier = multiplier;
        // Rewrites the file so it gains the bossMultiplier line while keeping the divisor that was
        // read.
        if (!foundBossMultiplier) {
            writeConfigFile(divisor, multiplier);
            lastObservedModifiedMillis = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            SlrHealthXp.LOGGER.info("Added default bossMultiplier=1 to existing SLR Health XP config");
        }
        lastObservedModifiedMillis = modifiedMillis;
        SlrHealthXp.LOGGER.info("SLR Health XP divisor is {} and boss multiplier is {} (config: {})",
                xpDivisor, bossMultiplier, absoluteConfigPath());
    }

    /**
     * Writes the full contents to a sibling temp file and then moves it over the config, so a
     * reader never sees a half-written file.
     */
    private static void writeConfigFile(final double divisor, final double bossMultiplier)
            throws IOException {
        final Path temporary = CONFIG_PATH.resolveSibling(FILE_NAME + ".tmp");
        Files.writeString(
                temporary,
                configFileContents(divisor, bossMultiplier),
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE);
        try {
            Files.move(temporary, CONFIG_PATH,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (final AtomicMoveNotSupportedException unsupportedAtomicReplace) {
            Files.move(temporary, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp file is already gone; this only removes it when the
            // move failed.
            Files.deleteIfExists(temporary);
        }
    }

    private static String configFileContents(final double divisor, final double bossMultiplier) {
        return "# SLR Health XP configuration\n"
                + "# Normal reward formula: mob maximum health / xpDivisor\n"
                + "# Lower divisor values = MORE XP. Higher values = LESS XP.\n"
                + "# Hostile mobs with 200 or more maximum HP count as bosses.\n"
                + "# Boss reward = normal reward x bossMultiplier.\n"
                + "# bossMultiplier starts at 1, so bosses use normal XP until you raise it.\n"
                + "# Dedicated multiplayer: the SERVER copy of this file controls XP rewards.\n"
                + "# Values can also be changed from Minecraft -> Mods -> SLR Health XP -> Config.\n\n"
                + "xpDivisor = " + formatDivisor(divisor) + "\n"
                + "bossMultiplier = " + formatBossMultiplier(bossMultiplier) + "\n";
    }

    /**
     * Extending IOException lets loadFromDisk declare only IOException, which is why callers catch
     * this type first to tell a bad file from a disk failure.
     */
    private static final class ConfigFormatException extends IOException {
        private ConfigFormatException(final String message) {
            super(message);
        }

        private ConfigFormatException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
