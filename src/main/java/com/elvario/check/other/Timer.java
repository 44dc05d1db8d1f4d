/*
 * Compares the rate of movement packets against one per 50 ms by keeping a balance that gains 50
 * per packet and loses the real gap in milliseconds.
 */
package com.elvario.check.other;

import com.elvario.check.Check;
import com.elvario.check.CheckType;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.TeleportEvent;

import org.bukkit.entity.Player;

public class Timer extends Check {
	public Timer(int max, double reduce, CheckType type, Player player) {
		super(max, true, false, reduce, type, player);
	}

	long lastFlying = System.currentTimeMillis();
	long balance = 0;
	
	@Override
	public void onFlying(FlyingEvent event) {
		long flying = System.currentTimeMillis();
		
		long delay = flying - lastFlying;
		
		// For example, packets 40 ms apart add 10 each, so from 0 the seventh reaches 70 and fails
		// A.
		balance += 50;
		balance -= delay;
		
		if (delay < 50)
			buffer = 0;

		if (balance > 60) {
			fail("Timer (A)");
			balance = 50;
		}
		
		if (balance < -1000) {
			if ((buffer += 1) > 2){
				fail("Timer (B)");
				balance = 0;
			}
		}
		
		lastFlying = System.currentTimeMillis();
	}

	@Override
	public void onTeleport(TeleportEvent event) {
		// Each teleport lowers balance by 55, but only while it is above -55.
		if (balance > -55)
			balance -= 55;
	}
}
