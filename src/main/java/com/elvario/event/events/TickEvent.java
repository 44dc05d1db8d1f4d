/*
 * Marks a tick for one player, holding only what Event keeps.
 */
package com.elvario.event.events;

import com.elvario.event.Event;

import org.bukkit.entity.Player;

public class TickEvent extends Event {

	public TickEvent(Player player) {
		super(player);
	}

}
