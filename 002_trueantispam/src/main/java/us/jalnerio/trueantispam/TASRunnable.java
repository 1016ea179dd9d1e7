/*
 * Runs periodically on the main thread to count each player's messages since the last run from the
 * UUIDs the chat listener appended. Players over thresholdAmount are silenced until a set time or
 * kicked, by mode, and the list is emptied every run so each period counts afresh.
 */
package us.jalnerio.trueantispam;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TASRunnable implements Runnable {

    private TASPlugin plugin;

    public TASRunnable(TASPlugin instance) {
        this.plugin = instance;
    }

    @Override
    public void run() {
        // Same lock the async chat listener holds while adding, so no message arrives while the
        // list is counted or replaced.
        synchronized (plugin) {
            if (plugin.uuidsSince != null) {
                if (plugin.uuidsSince.size() > 0) {
                    // Loops over a distinct copy because uuidsSince is replaced inside the loop.
                    Set<UUID> distinct = new HashSet<>(plugin.uuidsSince);
                    for (UUID playerUUID : distinct) {
                        // Strictly more: with thresholdAmount 5, six messages trigger, five do
                        // not.
                        if (Collections.frequency(plugin.uuidsSince, playerUUID) > plugin.thresholdAmount) {
                            if (plugin.currentMode.equals("silenceMode")) {

                                LocalDateTime now = LocalDateTime.now();
                                // With silenceTime 15, silenced until 15 seconds from now; the
                                // listener lifts it on their first message at or after then.
                                plugin.silencedPlayers.put(playerUUID, now.plusSeconds(plugin.getConfig().getLong("modeSettings.silenceMode.silenceTime")));
                                List<UUID> newUUIDs = new ArrayList<>();
                                for (UUID pUUID : plugin.uuidsSince) {
                                    if (!pUUID.equals(playerUUID)) {
                                        newUUIDs.add(pUUID);
                                    }
                                }

                                plugin.uuidsSince = newUUIDs;
                            } else {
                                // The player may have logged off since sending the messages
                                Player player = Bukkit.getServer().getPlayer(playerUUID);
                                if (player != null) {
                                    player.kickPlayer(ChatColor.RED + "[TAS] " + plugin.messageOnTrigger.replaceAll("&", "§"));
                                }

                                List<UUID> newUUIDs = new ArrayList<>();
                                for (UUID pUUID : plugin.uuidsSince) {
                                    if (!pUUID.equals(playerUUID)) {
                                        newUUIDs.add(pUUID);
                                    }
                                }

                                plugin.uuidsSince = newUUIDs;
                            }
                        }
                    }
                    plugin.uuidsSince = new ArrayList<>();
                }
            }
        }
    }
}
