// A plain stand-in for Bukkit's ChatColor: the colours DontStay names and the & code translation.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GOLD('6'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(m -> "\u00A7" + m.group(1).toLowerCase());
    }
}
