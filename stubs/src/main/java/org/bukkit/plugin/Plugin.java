// Stand-in for Bukkit's Plugin, not the real Bukkit API: what bStats asks of a plug-in.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    File getDataFolder();

    boolean isEnabled();
}
