/*
 * Reads config.yml once at startup into package-visible fields shared with the chat listener and
 * the repeating checker. When the config enables it, onEnable settles on one mode, loads the word
 * and link filters and that mode's settings, then schedules the checker and registers the
 * listener. If it is disabled, neither is started and the fields stay unset.
 */
package us.jalnerio.trueantispam;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class TASPlugin extends JavaPlugin {

	/**
	 * Holds either "silenceMode" or "kickMode" once onEnable has run with the plugin enabled.
	 */
	String currentMode = null;

	/**
	 * Holds one UUID per counted message since the checker last ran; the checker swaps in new
	 * lists, so read it only while locked on the plugin.
	 */
	List<UUID> uuidsSince = new ArrayList<UUID>();
	
	int thresholdTime;

	String messageOnTrigger;

	int thresholdAmount;

	/**
	 * Maps a silenced player's UUID to the time the silence ends.
	 */
	HashMap<UUID, LocalDateTime> silencedPlayers = new HashMap<UUID, LocalDateTime>();
	
	List<String> wordList;
	
	List<String> linkWhitelist = new ArrayList<String>();
	
	boolean linkFilterEnabled;

	public void onEnable() {
		int pluginId = 6589;
		new Metrics(this, pluginId);
		File configFile = new File(this.getDataFolder(), "config.yml");

		// Defaults are written only when no config file exists; an existing file is read as it is.
		if (!configFile.exists()) {
			generateDefaultConfiguration();
		}

        String[] welcomeMessages = new String[] {
        		ChatColor.GOLD + "[TrueAntiSpam] You Are Using TrueAntiSpam by Jordan Sample", 
        		ChatColor.GOLD + "[TrueAntiSpam] If you appreciate this plugin please leave it a 5-Star Review on SpigotMC!" 
        	};
        
        for (String msg : welcomeMessages) {
            System.out.println(msg);
        }

		if (this.getConfig().getBoolean("enabled")) {
			System.out.println("[TrueAntiSpam] Loading TAS Client...");
			// When exactly one mode flag is set, that mode is picked; both or neither fall back to
			// silenceMode.
			if (this.getConfig().getBoolean("mode.silenceMode") && !this.getConfig().getBoolean("mode.kickMode")) {
				currentMode = "silenceMode";
			} else if (this.getConfig().getBoolean("mode.kickMode") && !this.getConfig().getBoolean("mode.silenceMode")) {
				currentMode = "kickMode";
			} else {
				currentMode = "silenceMode";
				System.out.println(
						"[TrueAntiSpam] You have both or no modes enabled, because of this Silence Mode has been enabled by default");
			}
			
			linkFilterEnabled = false;
			if (this.getConfig().getBoolean("linkFilter.enabled")) {
				if (this.getConfig().getStringList("linkFilter.whitelist").size() > 0) {
					for (String str : this.getConfig().getStringList("linkFilter.whitelist")) {
						linkWhitelist.add(str);
					}
				}
				
				linkFilterEnabled = true;
				
			}
			
			wordList = this.getConfig().getStringList("wordFilter");
			
			// Threshold and message keys come from the chosen mode's section, so kickMode never
			// uses silenceMode's values.
			thresholdTime = this.getConfig().getInt("modeSettings." + this.currentMode + ".thresholdTimeframe");

			messageOnTrigger = this.getConfig().getString("modeSettings." + currentMode + ".message");
			System.out.println("[TrueAntiSpam] TAS Loaded!");
			thresholdAmount = this.getConfig().getInt("modeSettings." + this.currentMode + ".thresholdAmount");

			// The checker runs every thresholdTime / 50 ticks, truncated: the default 1750 ms
			// gives 35 ticks, and any value under 50 ms gives 0.
			Runnable checker = new TASRunnable(this);

			// Converts the timeframe from milliseconds to ticks (50 ms per tick)
			Bukkit.getScheduler().scheduleSyncRepeatingTask(this, checker, 0L, (long) (this.thresholdTime * .01 * 2));

			// The listener is registered only after every field it reads has been set.
			getServer().getPluginManager().registerEvents(new TASChatListener(this), this);
			
		} else {
			System.out.println("[TrueAntiSpam] Config has set TAS to disabled. Not Loading TAS.");
		}
	}
	
	private void generateDefaultConfiguration() {
		this.getConfig().addDefault("enabled", true);

		this.getConfig().addDefault("mode.silenceMode", true);
		this.getConfig().addDefault("mode.kickMode", false);

		this.getConfig().addDefault("modeSettings.silenceMode.thresholdAmount", 3);
		this.getConfig().addDefault("modeSettings.silenceMode.thresholdTimeframe", 1750); // Time in milliseconds
		this.getConfig().addDefault("modeSettings.silenceMode.silenceTime", 15); // Time in seconds
		this.getConfig().addDefault("modeSettings.silenceMode.message",
				"&6You have been silenced for spamming in chat! Nobody will see your messages.");

		this.getConfig().addDefault("modeSettings.kickMode.thresholdAmount", 3);
		this.getConfig().addDefault("modeSettings.kickMode.thresholdTimeframe", 1750); // Time in milliseconds
		this.getConfig().addDefault("modeSettings.kickMode.message", "&6You have been kicked for spamming in the chat!");
		
		this.getConfig().addDefault("wordFilter", new ArrayList<String>());
		
		this.getConfig().addDefault("linkFilter.enabled", true);
		this.getConfig().addDefault("linkFilter.whitelist", new ArrayList<String>());

		// copyDefaults(true) merges the defaults added above into the live config, so saveConfig
		// writes them all to config.yml.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
	}

}
