package org.talnenex.dontstay;

import java.util.regex.Pattern;

import org.bukkit.ChatColor;

/**
 * Turns &#RRGGBB into the server's hex form (§x§R§R§G§G§B§B), then & codes into § codes.
 */
public class ColorUtil {
    private static final Pattern HEX = Pattern.compile("&#([0-9A-Fa-f]{6})");

    public static String color(String message) {
        String hex = HEX.matcher(message).replaceAll(m -> "§x" + m.group(1).replaceAll(".", "§$0"));
        return ChatColor.translateAlternateColorCodes('&', hex);
    }
}
