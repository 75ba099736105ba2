/*
 * Converts a max-health value into XP by dividing it by a divisor, then multiplying by a boss
 * multiplier when health reaches the boss threshold. The shorter overloads fill in defaults.
 */
package dev.theodore.slrhealthxp;

/** Pure conversion from entity health to SLR XP. */
public final class XpFormula {
    public static final double DEFAULT_XP_DIVISOR = 10.0;
    public static final double BOSS_HEALTH_THRESHOLD = 200.0;
    public static final double DEFAULT_BOSS_MULTIPLIER = 1.0;

    private XpFormula() {
    }

    public static double fromMaxHealth(double maxHealth) {
        return fromMaxHealth(maxHealth, DEFAULT_XP_DIVISOR, DEFAULT_BOSS_MULTIPLIER);
    }

    static double fromMaxHealth(double maxHealth, double divisor) {
        return fromMaxHealth(maxHealth, divisor, DEFAULT_BOSS_MULTIPLIER);
    }

    /**
     * Bad health is checked first, so health 0 with divisor 0 returns 0 without throwing. Example:
     * health 300 with divisor 10 and multiplier 2 gives 60, while health 150 gives 15.
     */
    public static double fromMaxHealth(double maxHealth, double divisor, double bossMultiplier) {
        if (!Double.isFinite(maxHealth) || maxHealth <= 0.0) {
            return 0.0;
        }
        if (!Double.isFinite(divisor) || divisor <= 0.0) {
            throw new IllegalArgumentException("xpDivisor must be finite and greater than zero");
        }
        if (!Double.isFinite(bossMultiplier) || bossMultiplier < 1.0) {
            throw new IllegalArgumentException("bossMultiplier must be finite and at least one");
        }
        double xp = maxHealth / divisor;
        if (isBossHealth(maxHealth)) {
            xp *= bossMultiplier;
        }
        // An overflow such as huge health over a tiny divisor becomes infinity here, and the
        // result is then 0.
        return Double.isFinite(xp) && xp > 0.0 ? xp : 0.0;
    }

    public static boolean isBossHealth(double maxHealth) {
        return Double.isFinite(maxHealth) && maxHealth >= BOSS_HEALTH_THRESHOLD;
    }
}
