// Stand-in for Bukkit's JavaPlugin, not the real Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private boolean enabled;
    private YamlConfiguration config;

    // Called by the stand-in server once it has created the plug-in.
    public final void enable(Server host, File folder) {
        server = host;
        dataFolder = folder;
        enabled = true;
        onEnable();
    }

    public void onEnable() {
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public Server getServer() {
        return server;
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            // Unlike Bukkit, this stub does not add the plug-in jar's own config.yml as defaults.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
