// Stand-in for the host: loads a plug-in jar as a Spigot 1.8 server with ProtocolLib does, then plays a scenario.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {
    public final Server server = new Server();
    /** The players by name, the latest to join under each. */
    public final Map<String, Player> players = new HashMap<>();

    public Main() {
        Bukkit.setServer(server);
    }

    /** Arguments: the plug-in jar, then the scenario file (standard input without one). */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar server-stand-in-1.0.jar PLUGIN.jar [SCENARIO]");
            System.exit(2);
        }
        Main host = new Main();
        String main = null;
        try (JarFile jar = new JarFile(args[0]); BufferedReader yml = new BufferedReader(
                new InputStreamReader(jar.getInputStream(jar.getEntry("plugin.yml")), StandardCharsets.UTF_8))) {
            // Only a line starting with main: is read, with no YAML parsing and no check of name,
            // version or dependencies as a real server makes.
            for (String line; (line = yml.readLine()) != null;)
                if (line.startsWith("main:"))
                    main = line.substring(5).trim();
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader());
        // The main class is built by its no-argument constructor and enabled at once, so onLoad is
        // never called and no plug-in class loader sets it up as on a real server.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        try (BufferedReader scenario = new BufferedReader(new InputStreamReader(
                args.length > 1 ? new FileInputStream(args[1]) : System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = scenario.readLine()) != null;)
                host.run(line);
        }
        plugin.onDisable();
    }

    /** Plays scenario lines in order; a line that can't be read is printed and passed over. */
    public void run(String... lines) {
        for (String line : lines) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            try {
                if (!w[0].isEmpty())
                    act(w);
            } catch (Exception e) {
                server.log("[scenario] can't read: " + line.trim() + " (" + e + ")");
            }
        }
    }

    private void act(String[] w) throws Exception {
        Player p = players.get(w.length > 1 ? w[1] : "");
        switch (w[0]) {
            case "op":
                server.ops.add(w[1]);
                break;
            case "join":
                players.put(w[1], server.join(w[1], num(w[2]), num(w[3]), num(w[4])));
                break;
            case "npc":
                players.put(w[1], server.npc(w[1], num(w[2]), num(w[3]), num(w[4])));
                break;
            case "quit":
                server.quit(p);
                break;
            case "block":
                server.world.setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Material.valueOf(w[4]));
                break;
            case "sprint":
                p.setSprinting(Boolean.parseBoolean(w[2]));
                break;
            case "sneak":
                p.setSneaking(Boolean.parseBoolean(w[2]));
                break;
            case "gamemode":
                p.setGameMode(GameMode.valueOf(w[2]));
                break;
            case "flying":
                move(p, PacketType.Play.Client.FLYING, 0, 0, 0, 0, 0, w[2]);
                break;
            case "pos":
                move(p, PacketType.Play.Client.POSITION, num(w[2]), num(w[3]), num(w[4]), 0, 0, w[5]);
                break;
            case "look":
                move(p, PacketType.Play.Client.LOOK, 0, 0, 0, num(w[2]), num(w[3]), w[4]);
                break;
            case "poslook":
                move(p, PacketType.Play.Client.POSITION_LOOK, num(w[2]), num(w[3]), num(w[4]), num(w[5]), num(w[6]), w[7]);
                break;
            case "hit":
            case "use":
                PacketContainer use = server.protocol.createPacket(PacketType.Play.Client.USE_ENTITY);
                use.getIntegers().write(0, players.get(w[2]).getEntityId());
                use.getEntityUseActions().write(0, w[0].equals("hit") ? EnumWrappers.EntityUseAction.ATTACK : EnumWrappers.EntityUseAction.INTERACT);
                p.send(use);
                break;
            case "place":
                int x = Integer.parseInt(w[2]), y = Integer.parseInt(w[3]), z = Integer.parseInt(w[4]);
                server.world.setType(x, y, z, Material.STONE);
                Block placed = server.world.getBlockAt(x, y, z);
                Block against = server.world.getBlockAt(Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7]));
                server.getPluginManager().callEvent(new BlockPlaceEvent(p, placed, against, new ItemStack(Material.STONE)));
                break;
            case "teleport":
                Location at = p.getLocation();
                p.teleport(new Location(at.getWorld(), num(w[2]), num(w[3]), num(w[4]), at.getYaw(), at.getPitch()));
                break;
            case "velocity":
                PacketContainer velocity = server.protocol.createPacket(PacketType.Play.Server.ENTITY_VELOCITY);
                velocity.getIntegers().write(0, players.get(w[2]).getEntityId());
                for (int i = 1; i <= 3; i++)
                    velocity.getIntegers().write(i, (int) (num(w[i + 2]) * 8000));
                server.protocol.handle(p, velocity);
                break;
            case "keepalive":
                PacketContainer keepalive = server.protocol.createPacket(PacketType.Play.Server.KEEP_ALIVE);
                keepalive.getIntegers().write(0, Integer.parseInt(w[2]));
                server.protocol.handle(p, keepalive);
                break;
            case "answer":
                p.answer();
                break;
            case "reply":
                p.reply(w[2].equals("keepalive") ? PacketType.Play.Client.KEEP_ALIVE : PacketType.Play.Client.TRANSACTION, Integer.parseInt(w[3]));
                break;
            case "tick":
                // Ticks pass only on these lines, 50 ms apart for 20 per second, and none run
                // between them, unlike a server, which ticks all the time.
                for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                    Thread.sleep(50);
                    server.getScheduler().tick();
                }
                break;
            case "sleep":
                Thread.sleep(Long.parseLong(w[1]));
                break;
            default:
                throw new IllegalArgumentException("no such action");
        }
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private void move(Player p, PacketType type, double x, double y, double z, double yaw, double pitch, String ground) {
        PacketContainer packet = server.protocol.createPacket(type);
        packet.getDoubles().write(0, x).write(1, y).write(2, z);
        packet.getFloat().write(0, (float) yaw).write(1, (float) pitch);
        packet.getBooleans().write(0, Boolean.parseBoolean(ground));
        p.send(packet);
    }
}
