/*
 * Reads config.yml on enable, settles on one spam mode and copies that mode's settings into
 * fields, then starts the repeating spam checker and registers the chat listener. The fields are
 * state shared with both: the listener adds each sender's UUID to uuidsSince and reads
 * silencedPlayers on chat threads, while the checker counts the UUIDs, silences or kicks, and
 * resets the list, both locking on this plugin object.
 */
package us.jalnerio.trueantispam;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class TASPlugin extends JavaPlugin {

    // Holds the Mode the plugin is running in
    String currentMode = null;

    // Holds list of UUIDsByTime
    List<UUID> uuidsSince = new ArrayList<>();

    // Time tracker
    int thresholdTime;

    //Message when triggered
    String messageOnTrigger;

    // Amount before triggering TAS
    int thresholdAmount;

    // Holds silenced players and length of their silence
    HashMap<UUID, LocalDateTime> silencedPlayers = new HashMap<>();

    // Word List
    List<String> wordList;

    // Link Filter
    List<String> linkWhitelist = new ArrayList<>();
    boolean linkFilterEnabled;

    @Override
    public void onEnable() {

        // Create Config.yml
        File config = new File(getDataFolder(), "config.yml");
        // Defaults are written only when no config file exists yet, so an existing file is never
        // overwritten here.
        if (!config.exists()) {
            generateDefaultConfiguration();
        }

        // Print Our Startup Message
        String[] welcomeMessages = {
            ChatColor.GOLD + "[TrueAntiSpam] You Are Using TrueAntiSpam by Sam Rivera",
            ChatColor.GOLD + "[TrueAntiSpam] If you appreciate this plugin please leave it a 5-Star Review on SpigotMC!"
        };

        for (String msg : welcomeMessages) {
            System.out.println(msg);
        }

        // Load Config.yml
        if (getConfig().getBoolean("enabled")) {

            System.out.println("[TrueAntiSpam] Loading TAS Client...");

            // A mode is chosen only when exactly one flag is true; both or neither fall through to
            // silence mode. The chosen name also forms the keys read below, e.g.
            // "modeSettings.kickMode.thresholdAmount".
            if (getConfig().getBoolean("mode.silenceMode") && !getConfig().getBoolean("mode.kickMode")) {
                this.currentMode = "silenceMode";
            } else if (getConfig().getBoolean("mode.kickMode") && !getConfig().getBoolean("mode.silenceMode")) {
                this.currentMode = "kickMode";
            } else {
                this.currentMode = "silenceMode";
                System.out.println("[TrueAntiSpam] You have both or no modes enabled, because of this Silence Mode has been enabled by default");
            }

            // Check if Link Filter is enabled
            linkFilterEnabled = false;
            // The whitelist is read only when the filter is on; its entries are appended to the
            // list, and the listener strips each one from a message before looking for links.
            if (getConfig().getBoolean("linkFilter.enabled")) {

                if (getConfig().getStringList("linkFilter.whitelist").size() > 0) {
                    for (String str : getConfig().getStringList("linkFilter.whitelist")) {
                        linkWhitelist.add(str);
                    }
                }

                linkFilterEnabled = true;
            }

            wordList = getConfig().getStringList("wordFilter");
            thresholdTime = getConfig().getInt("modeSettings." + this.currentMode + ".thresholdTimeframe");
            messageOnTrigger = getConfig().getString("modeSettings." + this.currentMode + ".message");
            System.out.println("[TrueAntiSpam] TAS Loaded!");
        } else {
            System.out.println("[TrueAntiSpam] Config has set TAS to disabled. Not Loading TAS.");

            // Returning here skips scheduling the checker and registering the listener, so a
            // disabled config leaves chat untouched.
            return;
        }

        // Set Max Threshold
        thresholdAmount = getConfig().getInt("modeSettings." + this.currentMode + ".thresholdAmount");

        // Schedule TAS Runnables, repeating every thresholdTime * 2 ticks
        Runnable r = new TASRunnable(this);
        // Starts with zero delay and repeats every thresholdTime * 2 ticks on the main thread; the
        // default 500 gives 1000 ticks, about 50 seconds at 20 ticks per second.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, r, 0L, this.thresholdTime * 2L);

        //Register Listener
        getServer().getPluginManager().registerEvents(new TASChatListener(this), this);
    }

    /**
     * copyDefaults(true) copies the registered defaults into the loaded config so saveConfig
     * writes them out. silenceTime gets no field; the checker reads it from the config each time
     * it silences someone.
     */
    private void generateDefaultConfiguration() {
        getConfig().addDefault("enabled", true);

        //Mode Settings
        getConfig().addDefault("mode.silenceMode", true);
        getConfig().addDefault("mode.kickMode", false);

        getConfig().addDefault("modeSettings.silenceMode.thresholdAmount", 5);
        getConfig().addDefault("modeSettings.silenceMode.thresholdTimeframe", 500);
        getConfig().addDefault("modeSettings.silenceMode.silenceTime", 15);
        getConfig().addDefault("modeSettings.silenceMode.message", "&6You have been silenced for spamming in chat! Nobody will see your messages.");

        getConfig().addDefault("modeSettings.kickMode.thresholdAmount", 5);
        getConfig().addDefault("modeSettings.kickMode.thresholdTimeframe", 500);
        getConfig().addDefault("modeSettings.kickMode.message", "&6You have been kicked for spamming in the chat!");

        // Word Filter
        getConfig().addDefault("wordFilter", new ArrayList<String>());

        // Link Filter
        getConfig().addDefault("linkFilter.enabled", true);
        getConfig().addDefault("linkFilter.whitelist", new ArrayList<String>());

        getConfig().options().copyDefaults(true);
        saveConfig();
    }
}
