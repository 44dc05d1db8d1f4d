/*
 * Keeps the three components of a server-given velocity in package-private fields set by the
 * constructor, with no getters.
 */
package com.elvario.event.events;

import com.elvario.event.Event;

import org.bukkit.entity.Player;

/**
 * Carries a velocity the server gives the player, in blocks per tick.
 */
public class VelocityEvent extends Event {

	double x, y, z;

	public VelocityEvent(Player player, double x, double y, double z) {
		super(player);
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
