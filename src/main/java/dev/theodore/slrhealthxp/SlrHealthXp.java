/*
 * Serves as the mod's entry point and holds the shared mod ids and logger; the constructor loads
 * or creates the config file before logging where it lives.
 */
package dev.theodore.slrhealthxp;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/** Mod entry point. */
@Mod(SlrHealthXp.MOD_ID)
public final class SlrHealthXp {
    public static final String MOD_ID = "slr_health_xp";
    /**
     * Compared with entity registry namespaces to exclude SLR's own mobs.
     */
    public static final String SLR_MOD_ID = "sololeveling";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SlrHealthXp() {
        // Runs first so the logged path refers to a file that now exists, unless creation failed.
        SlrHealthXpConfig.initialize();
        LOGGER.info(
                "SLR Health XP loaded: hostile non-SLR mobs award max health / configured divisor. "
                        + "Config file: {}",
                SlrHealthXpConfig.absoluteConfigPath());
    }
}
