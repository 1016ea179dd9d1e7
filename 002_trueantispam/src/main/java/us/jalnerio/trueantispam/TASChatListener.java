package us.jalnerio.trueantispam;

import java.time.LocalDateTime;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Cancels filtered chat and records every other sender for TASRunnable, which counts messages per
 * period. It is registered only after the plugin has loaded its config, so the plugin fields are
 * set.
 */
public final class TASChatListener implements Listener {

    TASPlugin plugin;

    public TASChatListener(TASPlugin instance) {
        this.plugin = instance;
    }

    /**
     * HIGH runs after LOW and NORMAL listeners. Every path below sets the cancelled flag itself,
     * so their decision is replaced.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onChat(AsyncPlayerChatEvent event) {
        // Check if the player can bypass anti spam
        if (!event.getPlayer().hasPermission("tas.bypass")) {

            // Word Filter
            if (plugin.wordList.size() > 0) {
                for (String word : plugin.wordList) {
                    // The match is a case-sensitive substring test, so an entry also blocks any
                    // longer word that contains it.
                    if (event.getMessage().contains(word)) {

                        event.setCancelled(true);
                        event.getPlayer().sendMessage(ChatColor.RED + "[TAS] Your message has been blocked due to our filters.");

                        return;
                    }
                }
            }

            // Link Filter
            if (plugin.linkFilterEnabled) {
                String parsedMsg = event.getMessage().replaceAll(" ", "");
                parsedMsg = parsedMsg.replaceAll("(dot)", "");

                // Any one of these markers makes the message a link. "https" also contains "http".
                if (parsedMsg.contains("http") || parsedMsg.contains("www.") || parsedMsg.contains("://")) {
                    boolean shouldCancel = true;
                    if (plugin.linkWhitelist.size() > 0) {
                        for (String whiteListed : plugin.linkWhitelist) {
                            // Take out each whitelisted link with its scheme and subdomains: any other link is still blocked
                            parsedMsg = parsedMsg.replaceAll("(\\w+://)?([\\w-]+\\.)*" + Pattern.quote(whiteListed), "");
                        }
                        shouldCancel = parsedMsg.contains("http") || parsedMsg.contains("www.") || parsedMsg.contains("://");
                    }
                    event.setCancelled(shouldCancel);

                    if (shouldCancel) {
                        event.getPlayer().sendMessage(ChatColor.RED + "[TAS] Your message has been blocked due to our filters.");
                        return;
                    }
                }
            }

            // Chat arrives on async threads while the checker reads and replaces these on the main thread
            synchronized (plugin) {
                //Silent Spam Mode
                if (plugin.currentMode.equalsIgnoreCase("silenceMode")) {
                    // Silenced players are checked only in silence mode. In kick mode the map is
                    // never filled.
                    if (plugin.silencedPlayers.size() > 0) {
                        if (plugin.silencedPlayers.containsKey(event.getPlayer().getUniqueId())) {
                            LocalDateTime now = LocalDateTime.now();
                            // An expired silence is lifted by the player's next message, not by a
                            // timer. That message is allowed and counted below.
                            if (plugin.silencedPlayers.get(event.getPlayer().getUniqueId()).isEqual(now) || plugin.silencedPlayers.get(event.getPlayer().getUniqueId()).isBefore(now)) {
                                // Return player to cancelled = false so they can talk again
                                plugin.silencedPlayers.remove(event.getPlayer().getUniqueId());
                                event.setCancelled(false);
                                event.getPlayer().sendMessage(ChatColor.RED + "[TAS] You have been unsilenced!");
                            } else {
                                // Leave them silenced (still in list)
                                event.setCancelled(true);
                                // "&" becomes "§" so configured color codes show.
                                event.getPlayer().sendMessage(ChatColor.RED + "[TAS] " + plugin.messageOnTrigger.replace("&", "§"));
                                return;
                            }
                        }
                    }
                }

                // If the player isn't silenced or in the list it'll submit their uuid to the list & return cancel = false
                plugin.uuidsSince.add(event.getPlayer().getUniqueId());
            }
            // The message is allowed, and its sender was added once for this message to the spam
            // count.
            event.setCancelled(false);
        } else {
            event.setCancelled(false);
        }
    }
}
