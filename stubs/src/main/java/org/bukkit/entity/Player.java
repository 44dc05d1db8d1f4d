// Stand-in for a Bukkit player on a Spigot 1.8 server, with its client's side: the packets that reached it.
package org.bukkit.entity;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.potion.PotionEffect;

public class Player implements Entity {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final int entityId;
    private Location location;
    private boolean sprinting, sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    /** Every packet that reached the client; those before answered have been answered. */
    public final List<PacketContainer> received = new ArrayList<>();
    private int answered = 0;

    public Player(Server server, String name, int entityId, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.entityId = entityId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    /** An op holds every permission; nobody else holds any. */
    public boolean hasPermission(String permission) {
        // The argument is ignored; Bukkit checks the named permission and grants non-ops those
        // whose default is true.
        return server.ops.contains(name);
    }

    public void sendMessage(String message) {
        server.log("[" + name + "] " + message);
    }

    /** Disconnects at once; an offline player is left alone. */
    public void kickPlayer(String reason) {
        if (server.getOnlinePlayers().contains(this)) {
            server.log("[" + name + " kicked] " + reason);
            server.quit(this);
        }
    }

    public void addPotionEffect(PotionEffect effect) {
        // Only logged, and the effect is never held, whereas Bukkit applies it and returns whether
        // it was added.
        server.log("[" + name + " effect] " + effect);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /** Moves the player and sends the client a POSITION packet. */
    public void teleport(Location to) {
        // Fires no PlayerTeleportEvent and returns nothing, unlike Bukkit, which fires the event
        // and returns whether the teleport happened.
        location = to.clone();
        server.log("[" + name + " teleport] " + to);
        PacketContainer packet = server.protocol.createPacket(PacketType.Play.Server.POSITION);
        packet.getDoubles().write(0, to.getX()).write(1, to.getY()).write(2, to.getZ());
        packet.getFloat().write(0, to.getYaw()).write(1, to.getPitch());
        server.protocol.handle(this, packet);
    }

    /** The other online players and the NPCs within the box that reaches x, y and z from this player. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        List<Player> players = server.getOnlinePlayers();
        players.addAll(server.npcs);
        for (Player other : players) {
            Location at = other.location;
            // Compares feet positions, whereas Bukkit widens the player's bounding box by x, y and
            // z and returns every entity whose box meets it.
            if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z)
                near.add(other);
        }
        return near;
    }

    /** The client sends a packet; the server applies a movement that no listener cancelled. */
    public void send(PacketContainer packet) {
        if (!server.protocol.handle(this, packet))
            return;
        PacketType type = packet.getType();
        boolean moves = type == PacketType.Play.Client.POSITION || type == PacketType.Play.Client.POSITION_LOOK;
        boolean turns = type == PacketType.Play.Client.LOOK || type == PacketType.Play.Client.POSITION_LOOK;
        location = new Location(location.getWorld(), moves ? packet.getDoubles().read(0) : location.getX(),
                moves ? packet.getDoubles().read(1) : location.getY(), moves ? packet.getDoubles().read(2) : location.getZ(),
                turns ? packet.getFloat().read(0) : location.getYaw(), turns ? packet.getFloat().read(1) : location.getPitch());
    }

    /** The client sends a keep-alive or transaction reply with this id. */
    public void reply(PacketType type, int id) {
        PacketContainer packet = server.protocol.createPacket(type);
        if (type == PacketType.Play.Client.KEEP_ALIVE) {
            packet.getIntegers().write(0, id);
        } else {
            packet.getShorts().write(0, (short) id);
            packet.getBooleans().write(0, true);
        }
        send(packet);
    }

    /** The client answers each keep-alive and transaction that reached it since the last answer. */
    public void answer() {
        for (; answered < received.size(); answered++) {
            PacketContainer probe = received.get(answered);
            if (probe.getType() == PacketType.Play.Server.KEEP_ALIVE)
                reply(PacketType.Play.Client.KEEP_ALIVE, probe.getIntegers().read(0));
            if (probe.getType() == PacketType.Play.Server.TRANSACTION)
                reply(PacketType.Play.Client.TRANSACTION, probe.getShorts().read(0));
        }
    }
}
