/*
 * Builds the XP-gain chat text, formatting the amount to one decimal with French-locale grouping
 * and decimal comma.
 */
package dev.theodore.slrhealthxp;

import java.util.Locale;

public final class XpGainMessage {
    private XpGainMessage() {
    }

    public static String format(double amount) {
        return "§bGained §f"
                + String.format(Locale.FRANCE, "%,.1f", amount)
                + "§b XP";
    }
}
