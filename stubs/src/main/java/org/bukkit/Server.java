// Stand-in for a Spigot 1.8 server with ProtocolLib: not the real server, just what the plug-in calls and the host's part.
package org.bukkit;

import com.comphenix.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public final World world = new World();
    public final ProtocolManager protocol = new ProtocolManager();
    /** Names that hold every permission. */
    public final Set<String> ops = new HashSet<>();
    /** Every line printed, without colour codes. */
    public final List<String> log = new ArrayList<>();
    /** Player entities in the world that no client plays, as an NPC plug-in adds them. */
    public final List<Player> npcs = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private int lastEntityId = 0;

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** The players online at the call. */
    public List<Player> getOnlinePlayers() {
        // A snapshot copy, whereas CraftBukkit returns a live, unmodifiable view of the players.
        return new ArrayList<>(players);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player join(String name, double x, double y, double z) {
        Player player = new Player(this, name, ++lastEntityId, new Location(world, x, y, z, 0, 0));
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Adds an NPC: a player entity standing at X Y Z, which neither joins nor is online. */
    public Player npc(String name, double x, double y, double z) {
        Player npc = new Player(this, name, ++lastEntityId, new Location(world, x, y, z, 0, 0));
        npcs.add(npc);
        return npc;
    }

    /** Disconnects an online player; false when the player is not online. */
    public boolean quit(Player player) {
        if (!players.contains(player))
            return false;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        return true;
    }

    public void log(String line) {
        line = line.replaceAll("\u00A7.", "");
        log.add(line);
        System.out.println(line);
    }
}
