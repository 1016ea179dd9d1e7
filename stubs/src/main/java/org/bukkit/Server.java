// Stand-in for a Bukkit server, not the real one: it loads plug-ins, ticks their tasks and turns console lines into chat.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream console;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<Player> online = new HashSet<>();

    public Server(File folder, PrintStream console) {
        this.folder = folder;
        this.console = console;
        Bukkit.setServer(this);
    }

    // Usage: java -jar stubs.jar PLUGIN.jar... then type "NAME: MESSAGE" to chat or "op NAME".
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            // Ticks and console lines share this lock, so here a chat handler never runs alongside
            // scheduled tasks, unlike Bukkit, which fires chat off the main thread.
            synchronized (server) {
                try {
                    server.getScheduler().tick();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            synchronized (server) {
                try {
                    server.command(line);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
        ticker.shutdownNow();
    }

    // Loads the plug-in that the loader's plugin.yml names, with its data folder plugins/NAME.
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.enable(this, new File(folder, "plugins/" + description.get("name")));
        return plugin;
    }

    public void command(String line) throws ReflectiveOperationException {
        int colon = line.indexOf(": ");
        if (line.startsWith("op ")) {
            player(line.substring(3).trim()).setOp(true);
        } else if (colon > 0) {
            String name = line.substring(0, colon);
            Player player = player(name);
            online.add(player);
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, line.substring(colon + 2));
            // A handler's exception propagates wrapped in a reflective exception here; Bukkit logs
            // it and carries on.
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                console.println("<" + name + "> " + event.getMessage());
            }
        } else {
            console.println("Type NAME: MESSAGE to chat, or op NAME");
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, console, online));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayer(UUID id) {
        for (Player player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
