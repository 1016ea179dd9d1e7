// Stand-in for Bukkit's ChatColor, not the real Bukkit API: the colours that TrueAntiSpam uses.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
