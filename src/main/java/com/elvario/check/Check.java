/*
 * Base class for per-player detection checks. Subclasses override the empty event hooks and call
 * fail to raise the violation level or pass to decay it. When the level reaches max, fail only
 * sets a kick flag. The kick itself, and any blindness and slowness a subclass asks for, happen on
 * the next onTick call. Alerts go to online players with the impulse.notify permission and are
 * throttled by lastAlert.
 */
package com.elvario.check;

import com.elvario.event.EL;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.event.events.PlaceEvent;
import com.elvario.event.events.TeleportEvent;
import com.elvario.event.events.TickEvent;
import com.elvario.event.events.VelocityEvent;
import com.elvario.util.MathUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Check implements EL {

    //number of violations needed to result in punishment
    public int max;
    //whether or not the check is enabled
    public boolean enabled;
    //whether or not the check is experimental. this only changes the punishment message
    public boolean experimental;
    //how much to reduce the violations on each pass
    public double reduce;
    //the check type
    public CheckType type;
    //the player the check is checking
    public Player player;

    /**
     * Violation level. Each fail adds 1 and each pass removes reduce, never going below 0. It is
     * reset to 0 when it reaches max and again when the kick happens.
     */
    public double vl = 0;
    /**
     * Counter for subclasses that want several suspicious events before they fail; the base class
     * never reads it.
     */
    public double buffer = 0;

    /**
     * Starts at construction time, so fails in the first 200 ms after a check is created send no
     * alert.
     */
    public long lastAlert = System.currentTimeMillis();

    /**
     * Set by fail and consumed by onTick, so the kick happens on the next tick rather than inside
     * the event that failed.
     */
    public boolean kick = false;
    /**
     * Set by subclasses; onTick applies the effects once and clears the flag.
     */
    public boolean addBadEffects = false;

    public Check(int max, boolean enabled, boolean experimental, double reduce, CheckType type, Player player) {
        this.max = max;
        this.enabled = enabled;
        this.experimental = experimental;
        this.reduce = reduce;
        this.type = type;
        this.player = player;
    }

    public void fail(String check) {
        vl++;
        vl = MathUtil.truncate(vl);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("impulse.notify")) {
                // Within 200 ms of the last alert, fails still count toward vl but send no
                // message.
                if (System.currentTimeMillis() - lastAlert > 200) {
                    if (!check.contains("AimAssist")) {
                        p.sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7failed &b" + check + " &8(&bx" + (int) Math.floor(vl) + "&8)"));
                    } else {
                        // AimAssist alerts are held back until the level passes 5.
                        if (vl > 5) {
                            p.sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7failed &b" + check + " &8(&bx" + (int) Math.floor(vl) + "&8)"));
                        }
                    }
                }
            }
        }
        // Updated after the loop, so every notified player sees the same throttle decision for one
        // call.
        if (System.currentTimeMillis() - lastAlert > 200)
            lastAlert = System.currentTimeMillis();
        // With max 10 and no passes in between, the tenth fail sets kick and resets vl.
        if (vl >= max) {
            vl = 0;
            kick = true;
        }
    }

    /**
     * Same as fail(String), but the info text follows the check name in the alert.
     */
    public void fail(String check, String info) {
        vl++;
        vl = MathUtil.truncate(vl);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("impulse.notify")) {
                if (System.currentTimeMillis() - lastAlert > 200) {
                    if (!check.contains("AimAssist")) {
                        p.sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7failed &b" + check + "&7, " + info + " &8(&bx" + (int) Math.floor(vl) + "&8)"));
                    } else {
                        if (vl > 5) {
                            p.sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7failed &b" + check + "&7, " + info + " &8(&bx" + (int) Math.floor(vl) + "&8)"));
                        }
                    }
                }
            }
        }
        if (System.currentTimeMillis() - lastAlert > 200)
            lastAlert = System.currentTimeMillis();
        if (vl >= max) {
            vl = 0;
            kick = true;
        }
    }

    public void pass() {
        // Decay per pass; with reduce 0.025, forty passes remove one violation.
        vl = Math.max(vl - reduce, 0);
        vl = MathUtil.truncate(vl);
    }

    public String cc(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public void onFlying(FlyingEvent event) {

    }

    public void onTeleport(TeleportEvent event) {

    }

    public void onPlace(PlaceEvent event) {

    }

    public void onVelocity(VelocityEvent event) {

    }

    public void onHit(HitEvent event) {

    }

    public void onTick(TickEvent event) {
        // Kicks the player, tells every online player, and logs to the console, marking checks
        // flagged experimental.
        if (kick) {
            kick = false;
            vl = 0;
            player.kickPlayer(cc("&8[&bImpulse&8] &bUnfair Advantage"));
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7was kicked for &bUnfair Advantage"));
            }
            if (experimental) {
                Bukkit.getConsoleSender().sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7was kicked for &bUnfair Advantage &7&o(EXPERIMENTAL)"));
            } else {
                Bukkit.getConsoleSender().sendMessage(cc("&8[&bImpulse&8] &b" + player.getName() + " &7was kicked for &bUnfair Advantage"));
            }
        }
        if (addBadEffects) {
            addBadEffects = false;
            // Both effects last 10 ticks; the slowness amplifier of 99 makes the slowness extreme.
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 10, 0, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 10, 99, true));
        }
    }
}
