// Stand-in for ProtocolLib's PacketAdapter: a listener for the packet types it names.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class PacketAdapter {
    public final List<PacketType> types;

    public PacketAdapter(JavaPlugin plugin, PacketType... types) {
        // The plugin argument is ignored here; ProtocolLib's PacketAdapter keeps it.
        this.types = Arrays.asList(types);
    }

    /** A client packet, before the server applies it. */
    public void onPacketReceiving(PacketEvent event) {
    }

    /** A server packet, before it reaches the client. */
    public void onPacketSending(PacketEvent event) {
    }
}
