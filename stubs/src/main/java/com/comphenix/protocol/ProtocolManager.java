// Stand-in for ProtocolLib's ProtocolManager: hands packets to the listeners of their type.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
    }

    public void removePacketListener(PacketAdapter listener) {
        listeners.remove(listener);
    }

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    public void sendServerPacket(Player player, PacketContainer packet) throws InvocationTargetException {
        // Never throws here, though it keeps the checked exception of ProtocolLib's signature.
        handle(player, packet);
    }

    /**
     * Hands a packet between the server and the player's client to each listener for its type, and
     * tells whether none cancelled it. A server packet that none cancelled reaches the client.
     */
    public boolean handle(Player player, PacketContainer packet) {
        PacketType type = packet.getType();
        PacketEvent event = new PacketEvent(player, packet);
        // Listeners run in the order they were added; ProtocolLib orders them by their listener
        // priority.
        for (PacketAdapter listener : new ArrayList<>(listeners)) {
            if (!listener.types.contains(type))
                continue;
            if (type.fromServer)
                listener.onPacketSending(event);
            else
                listener.onPacketReceiving(event);
        }
        if (event.isCancelled())
            Bukkit.getServer().log("[cancelled] " + type + (type.fromServer ? " to " : " from ") + player.getName());
        else if (type.fromServer)
            player.received.add(packet);
        return !event.isCancelled();
    }
}
