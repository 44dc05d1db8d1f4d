// Stand-in for Bukkit's JavaPlugin: the host creates the plug-in's main class and enables it.
package org.bukkit.plugin.java;

public abstract class JavaPlugin {
    public void onEnable() {
    }

    public void onDisable() {
    }
}
