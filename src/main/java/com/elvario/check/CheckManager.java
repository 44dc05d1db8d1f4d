package com.elvario.check;

import com.elvario.Impulse;
import com.elvario.check.combat.AimAssist;
import com.elvario.check.combat.Aura;
import com.elvario.check.combat.Reach;
import com.elvario.check.other.Scaffold;
import com.elvario.check.other.Timer;
import com.elvario.util.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CheckManager implements Listener {

    /**
     * Registers itself for join and quit events, so Impulse.instance must already be set.
     */
    public CheckManager() {
        Bukkit.getServer().getPluginManager().registerEvents(this, Impulse.instance);
    }

    public HashMap<UUID, ArrayList<Check>> checkMap = new HashMap<>();
    public HashMap<UUID, PlayerData> dataMap = new HashMap<>();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {

        Player p = event.getPlayer();
        // Every check gets the same reduce, so 40 passes clear one violation.
        double r = 0.025;

        // PlayerData is stored under the same UUID as the check list. Combat checks look up both
        // players in dataMap.
        dataMap.put(p.getUniqueId(), new PlayerData(p));

        ArrayList<Check> checks = new ArrayList<>();

        //constructor values:
        //max (max VLs, when hit the player is kicked)
        //enabled (whether or not the check is enabled)
        //experimental (whether or not the check is experimental)
        //reduce (how much to reduce the VLs by on each pass)
        //type (the type of check -> COMBAT or OTHER)
        //player (the player the check is operating for)

        //AimAssist
        checks.add(new AimAssist(25, r, CheckType.COMBAT, p));

        //Aura
        checks.add(new Aura(10, r, CheckType.COMBAT, p));

        //Reach
        checks.add(new Reach(10, r, CheckType.COMBAT, p));

        //Timer
        checks.add(new Timer(50, r, CheckType.OTHER, p));

        //Scaffold
        checks.add(new Scaffold(25, r, CheckType.OTHER, p));

        checkMap.put(p.getUniqueId(), checks);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        //if the player somehow doesnt exist in the checkmap
        if (!checkMap.containsKey(event.getPlayer().getUniqueId()))
            return;

        // dataMap is cleared only for players that had a check list, since the early return skips
        // both removals.
        checkMap.remove(event.getPlayer().getUniqueId());
        dataMap.remove(event.getPlayer().getUniqueId()).stop();
    }
}
