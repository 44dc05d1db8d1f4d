// Stand-in for ProtocolLib: the running server's protocol manager.
package com.comphenix.protocol;

import org.bukkit.Bukkit;

public final class ProtocolLibrary {
    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        // In this stub the manager belongs to the current Bukkit server, so a new server brings a
        // manager with no listeners.
        return Bukkit.getServer().protocol;
    }
}
