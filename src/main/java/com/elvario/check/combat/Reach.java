/*
 * Flags hits made from too far away. onHit remembers the hit player. The next flying event then
 * measures the horizontal distance from the attacker's last position to the nearest of the
 * victim's stored positions within a latency window. Going over 3 blocks (4.5 in creative) on more
 * than 15 checked hits in a row fails, and going over 4.5 (6 in creative) fails at once.
 */
package com.elvario.check.combat;

import com.elvario.Impulse;
import com.elvario.check.Check;
import com.elvario.check.CheckType;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.util.MathUtil;
import com.elvario.util.PlayerData;
import com.elvario.util.Vec2d;

import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class Reach extends Check {

    public Reach(int max, double reduce, CheckType type, Player player) {
        super(max, true, false, reduce, type, player);
    }

    Player lastPlayer = null;
    boolean shouldCheck = false;

    @Override
    public void onFlying(FlyingEvent event) {
        //if the player has hit another player who has not left since
        if (shouldCheck && lastPlayer != null && Impulse.checkManager.dataMap.get(lastPlayer.getUniqueId()) != null) {
            double reach = getReach(lastPlayer, player);

            double reachLimit = (player.getGameMode() == GameMode.CREATIVE) ? 4.5 : 3;
            double hardReachLimit = (player.getGameMode() == GameMode.CREATIVE) ? 6.0 : 4.5;

            if (reach > reachLimit) {
                buffer++;
                if (buffer > 15) {
                    // After 16 hits in a row over the soft limit, each further one fails until a
                    // hit within the limit resets buffer.
                    fail("Reach (A)", reach + "/" + reachLimit);
                }
            } else {
                buffer = 0;
            }

            //flags reach beyond the hard limit right away
            if (reach > hardReachLimit) {
                fail("Reach (A)", reach + "/" + hardReachLimit);
            }

            // Only the first flying packet after a hit is measured.
            shouldCheck = false;
        }
    }

    @Override
    public void onHit(HitEvent event) {
        for (Entity entity : player.getNearbyEntities(10, 10, 10)) {
            if (entity.getEntityId() == event.getEntityID() && entity instanceof Player && Impulse.checkManager.dataMap.get(((Player) entity).getUniqueId()) != null) {
                shouldCheck = true;
                lastPlayer = (Player) entity;
            }
        }
    }

    public double getReach(Player v, Player a) {
        // Starting value, so an empty window passes 10 - 0.6 = 9.4 to truncate.
        double reach = 10;
        PlayerData ad = Impulse.checkManager.dataMap.get(a.getUniqueId());
        PlayerData vd = Impulse.checkManager.dataMap.get(v.getUniqueId());
        int delay = ad.ping + vd.ping;
        // Same window as in Aura: combined ping divided by 50, rounded, plus 7. Only stored
        // positions with keys below it count.
        int maxloc = Math.abs(Math.round(delay / 50.0f)) + 7;
        Vec2d attacker = new Vec2d(ad.lastX, ad.lastZ);
        for (int i : vd.reachLocations.keySet()) {
            if (i < maxloc) {
                Vec2d victim = vd.reachLocations.get(i);
                if (attacker.distance(victim) < reach) {
                    reach = attacker.distance(victim);
                }
            }
        }
        // 0.6 is taken off the nearest distance before truncation.
        return MathUtil.truncate(reach - 0.6);
    }
}
