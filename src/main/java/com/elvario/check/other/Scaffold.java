/*
 * Watches block placements made at the player's own level, below their feet, and calls fail for
 * patterns A to I, such as fast, rhythmic, sprinting or far-reaching placements. onFlying tracks
 * position, acceleration and the number of movement packets since the last placement. onPlace
 * reads that state and updates its own counters. Rising, diagonal movement, acceleration or
 * sneaking in onFlying refill or clear those counters, so the two methods share every field and
 * the order in which their events arrive decides the outcome.
 */
package com.elvario.check.other;

import com.elvario.check.Check;
import com.elvario.check.CheckType;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.PlaceEvent;
import com.elvario.util.FlyingType;
import com.elvario.util.MathUtil;

import org.bukkit.entity.Player;

public class Scaffold extends Check {
	public Scaffold(int max, double reduce, CheckType type, Player player) {
		super(max, true, false, reduce, type, player);
	}

	long lastFlying = System.currentTimeMillis();

	double lastX = 0, lastY = 0, lastZ = 0, lastDeltaX = 0, lastDeltaZ = 0;
	/**
	 * sameLevelPlacementsLeft starts and resets at 16, so the 17th same-level placement without a
	 * reset fails C.
	 */
	int sameLevelPlacementsLeft = 16, delay = 0, lastDelay = 0;
	int quickPlacements = 0, sameDelayCount = 0, yawChangeCount = 0, pitchChangeCount = 0;
	double quickPlacementScore = 0;
	float lastYaw = 0f, lastPitch = 0f;

	@Override
	public void onFlying(FlyingEvent event) {
		double x = event.getX();
		double y = event.getY();
		double z = event.getZ();

		// FLYING and LOOK events carry zero coordinates, so the last position is reused; otherwise
		// the delta would jump back to the origin and set off the resets below.
		if (event.getType() == FlyingType.FLYING
				|| event.getType() == FlyingType.LOOK) {
			x = lastX;
			y = lastY;
			z = lastZ;
		}

		double deltaX = x - lastX;
		double deltaZ = z - lastZ;

		// Any upward step clears the same-level allowance and both quick-placement counters.
		if (y > lastY) {
			sameLevelPlacementsLeft = 16;
			quickPlacements = 0;
			quickPlacementScore = 0;
		}

		double accelX = deltaX - lastDeltaX;
		double accelZ = deltaZ - lastDeltaZ;

		// Movement counts here only when both axes change at once; for example, deltaX 0.1 with
		// deltaZ 0.02 resets nothing.
		if (Math.abs(deltaX) > 0.05 && Math.abs(deltaZ) > 0.05) {
			sameLevelPlacementsLeft = 16;
			quickPlacements = 0;
			quickPlacementScore = 0;
		}

		// A change of more than 0.05 in either delta refills only the same-level allowance.
		if (Math.abs(accelX) > 0.05 || Math.abs(accelZ) > 0.05) {
			sameLevelPlacementsLeft = 16;
		}

		if (player.isSneaking()) {
			sameLevelPlacementsLeft = 16;
		}

		lastX = x;
		lastY = y;
		lastZ = z;
		lastDeltaX = deltaX;
		lastDeltaZ = deltaZ;
		lastFlying = System.currentTimeMillis();

		// Counts movement packets since the last placement, which onPlace reads and then sets back
		// to 0; the cap keeps it bounded while no block is placed.
		delay = Math.min(delay + 1, 100);
	}

	@Override
	public void onPlace(PlaceEvent event) {
		// A: the placed block sits lower than the block it was placed against, while the player
		// stands above that block.
		if (event.getBlockPlaced().getLocation().getY() < event.getBlockAgainst().getLocation().getY() && player.getLocation().getY() > event.getBlockAgainst().getLocation().getY())
			fail("Scaffold (A)");
		
		// Horizontal distances from the player to the placed block and to the clicked block,
		// measured to the blocks' integer corner coordinates.
		double dist = Math.hypot(event.getBlockPlaced().getX() - player.getLocation().getX(),
				event.getBlockPlaced().getZ() - player.getLocation().getZ());
		double dist2 = Math.hypot(event.getBlockAgainst().getX() - player.getLocation().getX(),
				event.getBlockAgainst().getZ() - player.getLocation().getZ());

		// Every test below applies only when the placed and clicked blocks are at one height,
		// lower than the player.
		if (player.getLocation().getY() > event.getBlockPlaced().getLocation().getY()
				&& event.getBlockPlaced().getLocation().getY() == event.getBlockAgainst().getLocation().getY()) {			
			// B: a player at x 0.5, z 0.5 placing at x 2, z 1 gives hypot(1.5, 0.5) ≈ 1.58, which
			// passes; the placed block must also be no nearer than the clicked one.
			if (dist > 1.6 && dist >= dist2){
				fail("Scaffold (B)");
			}

			// Clamping at 0 makes each later placement fail C until onFlying refills the
			// allowance.
			if (--sameLevelPlacementsLeft < 0) {
				sameLevelPlacementsLeft = 0;
				fail("Scaffold (C)");
			}

			// D: the fourth sprinting placement in a row fails, and so does each one after it; a
			// single non-sprinting placement clears buffer.
			if (player.isSprinting()) {
				if ((buffer += 1) > 3)
					fail("Scaffold (D)");
			} else
				buffer = 0;

			// E: quickPlacements is cleared only in onFlying, on rising or diagonal movement, so
			// once it passes 2, every placement within 5 packets fails.
			if (delay < 5)
				if (++quickPlacements > 2)
					fail("Scaffold (E)");
			
			if (delay < 6) {
				// quickPlacementScore rises by 1 per quick placement and decays by 0.8 per slow one.
				// After a fail it drops to 2, so two more quick placements fail again.
				if ((quickPlacementScore += 1) > 3) {
					quickPlacementScore = 2;
					fail("Scaffold (F)");
				}
			} else
				quickPlacementScore = MathUtil.truncate(Math.max(quickPlacementScore - 0.8, 0));
			
			// G: the sixth placement in a row with the same gap, each gap under 7 packets, fails,
			// as the first of them only sets lastDelay.
			if (delay == lastDelay && delay < 7) {
				if (++sameDelayCount > 4)
					fail("Scaffold (G)");
			} else
				sameDelayCount = 0;
			
			// H and I: the ninth placement in a row whose yaw, or pitch, differs from the previous
			// placement's fails.
			if (player.getLocation().getYaw() != lastYaw) {
				if (++yawChangeCount > 8)
					fail("Scaffold (H)");
			} else
				yawChangeCount = 0;
			
			if (player.getLocation().getPitch() != lastPitch) {
				if (++pitchChangeCount > 8)
					fail("Scaffold (I)");
			} else
				pitchChangeCount = 0;
		}
		
		lastYaw = player.getLocation().getYaw();
		lastPitch = player.getLocation().getPitch();
		lastDelay = delay;
		delay = 0;

		pass();
	}
}
