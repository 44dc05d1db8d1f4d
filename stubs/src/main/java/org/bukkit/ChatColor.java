// Stand-in for Bukkit's ChatColor: only the colour code translation.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {
    }

    /** Turns ALT followed by a colour or format code into the section sign and that code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        // Keeps the code's case, whereas Bukkit lowercases it.
        return text.replaceAll(Pattern.quote(String.valueOf(alt)) + "([0-9a-fk-orA-FK-OR])", "\u00A7$1");
    }
}
