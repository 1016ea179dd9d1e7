// Stand-in for a Bukkit player, not the real Bukkit API: what it is sent, and its kick, print on the server's console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class Player {
    private final String name;
    private final PrintStream console;
    private final Set<Player> online;
    private boolean op;

    public Player(String name, PrintStream console, Set<Player> online) {
        this.name = name;
        this.console = console;
        this.online = online;
    }

    /**
     * Same name, same UUID; Bukkit's offline mode hashes "OfflinePlayer:" plus the name.
     */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public void setOp(boolean value) {
        op = value;
    }

    // An operator holds every permission that no plug-in declares, as on a Bukkit server.
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        console.println("[to " + name + "] " + message);
    }

    public void kickPlayer(String reason) {
        console.println(name + " was kicked: " + reason);
        online.remove(this);
    }
}
