/*
 * Checks PlayerData's probe schedule and ping figures, what it does with replies whose ids it
 * never sent, and its position histories, by counting the packets that reached a player's client
 * and reading the data's fields.
 */
package com.elvario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.comphenix.protocol.PacketType;
import com.elvario.PluginHost;

import org.junit.Test;

public class PlayerDataTest extends PluginHost {

	private long received(String name, PacketType type) {
		// Counts the packets of this type that reached the client; cancelled packets never enter
		// received.
		return player(name).received.stream().filter(packet -> packet.getType() == type).count();
	}

	@Test
	public void probesGoOutEvery250msAndPingIsTheLowerRoundTrip() {
		// Five ticks make 250 ms at 50 ms a tick, which is enough for one probe of each kind.
		run("join A 0 64 0", "tick 5");
		assertEquals(1, received("A", PacketType.Play.Server.KEEP_ALIVE));
		assertEquals(1, received("A", PacketType.Play.Server.TRANSACTION));
		run("sleep 100", "reply A keepalive 1", "sleep 50", "reply A transaction 1", "tick 1");
		PlayerData data = data("A");
		// The keep-alive is answered after about 100 ms and the transaction after about 150 ms, so
		// ping takes the lower keep-alive round trip and the transaction ping is at least 50 ms
		// longer.
		assertTrue(data.ping >= 100 && data.ping == data.keepAlivePing && data.transactionPing >= data.ping + 50);
		run("tick 5");
		long keepalives = received("A", PacketType.Play.Server.KEEP_ALIVE);
		// Either two or three is accepted, to allow for timing slack.
		assertTrue(keepalives == 2 || keepalives == 3);
		run("quit A", "tick 10");
		assertEquals(keepalives, received("A", PacketType.Play.Server.KEEP_ALIVE));
	}

	@Test
	public void ownKeepAliveWithAnotherIdIsCancelled() {
		run("join A 0 64 0", "keepalive A 999");
		assertTrue(printed("[cancelled] Server.KEEP_ALIVE to A"));
		assertEquals(0, received("A", PacketType.Play.Server.KEEP_ALIVE));
	}

	@Test
	public void over80UnknownRepliesKick() {
		run("join A 0 64 0", "join B 3 64 0");
		for (int i = 0; i < 80; i++)
			run("reply A keepalive 999", "reply B transaction 999");
		run("tick 1");
		assertFalse(printed("kicked"));
		// After 80 unknown replies nobody was kicked; the 81st leads to both kicks on the next
		// tick.
		run("reply A keepalive 999", "reply B transaction 999", "tick 1");
		assertTrue(printed("[A kicked] [Impulse] C00") && printed("[B kicked] [Impulse] C0F"));
	}

	@Test
	public void positionHistoryHoldsOneUpdateASlot() {
		run("join A 0 64 0", "pos A 1 64 0 true", "pos A 2 64 0 true", "pos A 3 65 0 true");
		PlayerData data = data("A");
		for (int slot = 0; slot < 3; slot++) {
			// Slot 0 holds the latest update: x is 3, then 2, then 1.
			assertEquals(3 - slot, data.reachLocations.get(slot).x, 0);
			assertEquals(3 - slot, data.auraLocations.get(slot).x, 0);
		}
		// Slot 20 reads x = 1, the earliest of the three updates, not the join position of 0.
		assertEquals(1, data.reachLocations.get(20).x, 0);
	}
}
