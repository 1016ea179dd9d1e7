/*
 * Runs on the main thread at the period set in onEnable. Under the plugin lock, it counts how many
 * messages each player sent since the last run and silences or kicks anyone above the mode's
 * threshold. It then empties the list, so each period is counted from zero.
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
		synchronized (plugin) {
			if (this.plugin.uuidsSince != null && this.plugin.uuidsSince.size() > 0) {
				Set<UUID> distinct = new HashSet<UUID>(this.plugin.uuidsSince);
				for (UUID playerUUID : distinct) {
					// The test is strictly greater: with thresholdAmount 3, a fourth message in
					// one period triggers.
					if (Collections.frequency(this.plugin.uuidsSince, playerUUID) > this.plugin.thresholdAmount) {
						if (this.plugin.currentMode.equals("silenceMode")) {
							LocalDateTime now = LocalDateTime.now();
						
							// silenceTime is read from the config on each trigger; with the
							// default 15, a player caught now stays silenced for 15 seconds.
							this.plugin.silencedPlayers.put(playerUUID, now.plusSeconds(this.plugin.getConfig().getLong("modeSettings.silenceMode.silenceTime")));
							List<UUID> newUUIDs = new ArrayList<UUID>();
							for (UUID pUUID : this.plugin.uuidsSince) {
								if (!pUUID.equals(playerUUID)) {
									newUUIDs.add(pUUID);
								}
							}
							this.plugin.uuidsSince = newUUIDs;
						} else {
							Player target = Bukkit.getServer().getPlayer(playerUUID);
							// The player may have left before the check ran
							if (target != null) {
								target.kickPlayer(ChatColor.RED + "[TAS] " + this.plugin.messageOnTrigger.replaceAll("&", "§"));
							}
						
							List<UUID> newUUIDs = new ArrayList<UUID>();
							for (UUID pUUID : this.plugin.uuidsSince) {
								if (!pUUID.equals(playerUUID)) {
									newUUIDs.add(pUUID);
								}
							}
							this.plugin.uuidsSince = newUUIDs;
						}
					}
				}
				this.plugin.uuidsSince = new ArrayList<UUID>();
			}
		}
	}

}
