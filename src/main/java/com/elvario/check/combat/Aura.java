/*
 * Detects combat cheats from the timing and aim of hits on other players. onHit fails A when hits
 * keep arriving under 5 ms after a flying packet. It also records the target and its pitch offset.
 * The next flying event then checks that offset (B) and looks for a steady sprint speed (C).
 * Positions where the player is on the ground are kept in a three-deep history, which setback uses
 * to teleport the player back.
 */
package com.elvario.check.combat;

import com.elvario.Impulse;
import com.elvario.check.Check;
import com.elvario.check.CheckType;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.util.FlyingType;
import com.elvario.util.PlayerData;
import com.elvario.util.Vec3d;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Aura extends Check {

    public Aura(int max, double reduce, CheckType type, Player player) {
        super(max, true, false, reduce, type, player);
    }

    /**
     * Read by onHit to measure how soon a hit follows the last flying packet.
     */
    long lastFlying = System.currentTimeMillis();

    Player lastPlayer = null;
    boolean shouldCheck = false;
    float lastPreOffset = 0;

    double lastX = 0;
    double lastY = 0;
    double lastZ = 0;
    double lastDelta = 0;

    /**
     * The three most recent ground positions, newest first.
     */
    Vector lastGround = null;
    Vector lastLastGround = null;
    Vector lastLastLastGround = null;

    boolean onGround = true;

    int sprintTicks = 0;

    @Override
    public void onFlying(FlyingEvent event) {
        double x = event.getX();
        double y = event.getY();
        double z = event.getZ();

        if (player.isSprinting()) {
            // Capped at 100; sprinting must last more than 2 packets before C can apply.
            sprintTicks = Math.min(sprintTicks + 1, 100);
        } else {
            sprintTicks = 0;
        }

        // Packets without a position keep the last one, so the horizontal delta is zero.
        if (event.getType() == FlyingType.FLYING || event.getType() == FlyingType.LOOK) {
            x = lastX;
            y = lastY;
            z = lastZ;
        } else {
            // The first packet with a position fills the whole history, so setback never reads a
            // null vector.
            if (lastGround == null) {
                lastLastLastGround = new Vector(x, y, z);
                lastLastGround = new Vector(x, y, z);
                lastGround = new Vector(x, y, z);
            }
        }

        double delta = Math.hypot(x - lastX, z - lastZ);

        onGround = event.isOnGround();

        // History moves only when the client reports ground and the block test around the player's
        // server location agrees.
        if (onGround && nearGround()) {
            lastLastLastGround = lastLastGround;
            lastLastGround = lastGround;
            lastGround = new Vector(x, y, z);
        }

        lastFlying = System.currentTimeMillis();

        // The hit player must still have PlayerData; it is gone once that player has left.
        if (shouldCheck && lastPlayer != null && Impulse.checkManager.dataMap.get(lastPlayer.getUniqueId()) != null) {
            //the smaller of the offset at the hit and the offset now
            float offset = Math.min(lastPreOffset, getOffset(lastPlayer, player));

            // Example: speeds of 0.28 then 0.29 give 0.01, under 0.04, so sprinting at that steady
            // speed on the packet after a hit fails C.
            double accel = Math.abs(delta - lastDelta);

            if (sprintTicks > 2 && delta > 0.2 && lastDelta > 0.2 && accel < 0.04) {
                event.cancel();
                fail("Aura (C)");
                setback();
                addBadEffects = true;
                player.setSprinting(false);
            }

            // buffer is shared with test A in onHit. An offset of exactly 0 here raises it, and B
            // fails once it passes 1.
            if (offset == 0) {
                buffer++;

                if (buffer > 1) {
                    event.cancel();
                    fail("Aura (B)");
                }
            } else {
                buffer = 0;
            }

            // Only the first flying packet after a hit is examined.
            shouldCheck = false;
        }

        lastX = x;
        lastY = y;
        lastZ = z;

        lastDelta = delta;
    }

    public void setback() {
        // On the ground the player goes back three ground positions; otherwise they go to the
        // latest one. The current view angles are kept either way.
        if (onGround && lastGround != null) {
            player.teleport(new Location(player.getWorld(), lastLastLastGround.getX(), lastLastLastGround.getY(), lastLastLastGround.getZ(), player.getLocation().getYaw(), player.getLocation().getPitch()));
        } else {
            if (lastGround != null)
                player.teleport(new Location(player.getWorld(), lastGround.getX(), lastGround.getY(), lastGround.getZ(), player.getLocation().getYaw(), player.getLocation().getPitch()));
        }
    }

    public boolean nearGround() {
        // Samples a 3 by 3 grid at -0.3, 0 and 0.3 blocks around the player.
        double expand = 0.3;
        for (double x = -expand; x <= expand; x += expand) {
            for (double z = -expand; z <= expand; z += expand) {
                if (player.getLocation().clone().add(x, 0.0, z).getBlock().getType() == Material.WATER_LILY)
                    return true;
                if (player.getLocation().clone().add(x, -1.0E-4, z).getBlock().getType().isSolid() || player.getLocation().clone().add(x, -1.0E-4, z).getBlock().getType() == Material.LADDER)
                    return true;
                if (player.getLocation().clone().add(x, -0.5001, z).getBlock().getType().isSolid())
                    return true;
                if (player.getLocation().add(x, 0, z).clone().getBlock().getType() == Material.SNOW)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onHit(HitEvent event) {
        // A hit within 5 ms of the last flying packet raises buffer, and more than four in a row
        // cancel the hit and fail A. Any slower hit resets buffer.
        if (System.currentTimeMillis() - lastFlying < 5) {
            buffer++;
            if (buffer > 4) {
                event.cancel();
                fail("Aura (A)");
            }
        } else {
            buffer = 0;
        }

        // Only players within 10 blocks on each axis can match the hit entity ID, and the target
        // must have PlayerData, since getOffset looks it up.
        for (Entity entity : player.getNearbyEntities(10, 10, 10)) {
            if (entity.getEntityId() == event.getEntityID() && entity instanceof Player && Impulse.checkManager.dataMap.get(((Player) entity).getUniqueId()) != null) {
                shouldCheck = true;
                lastPlayer = (Player) entity;
                lastPreOffset = getOffset(lastPlayer, player);
            }
        }

        // Runs after every hit, including one that just failed A.
        pass();
    }

    /**
     * Finds the smallest absolute difference between the attacker's last pitch and the pitch
     * needed to aim at any stored victim position in the latency window. Returns 360 if no
     * position qualifies.
     */
    public float getOffset(Player v, Player a) {
        float pitch = 360;
        PlayerData ad = Impulse.checkManager.dataMap.get(a.getUniqueId());
        PlayerData vd = Impulse.checkManager.dataMap.get(v.getUniqueId());
        int delay = ad.ping + vd.ping;
        // Example: pings of 60 and 90 give round(150 / 50) + 7 = 10, so only keys 0 to 9 are used.
        int maxloc = Math.abs(Math.round(delay / 50.0f)) + 7;
        Vec3d attacker = new Vec3d(ad.lastX, ad.lastY, ad.lastZ);
        for (int i : vd.auraLocations.keySet()) {
            if (i < maxloc) {
                Vec3d victim = vd.auraLocations.get(i);
                float cpitch = Math.abs(ad.lastPitch - attacker.aim(victim).getPitch());
                if (cpitch < pitch) {
                    pitch = cpitch;
                }
            }
        }
        return pitch;
    }
}
