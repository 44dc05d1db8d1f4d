/*
 * Keeps the target position and rotation of a server teleport for its player in package-private
 * fields, with no getters.
 */
package com.elvario.event.events;

import com.elvario.event.Event;

import org.bukkit.entity.Player;

/**
 * Carries a teleport the server sends the player: where to and the rotation.
 */
public class TeleportEvent extends Event {

	double x, y, z;

	float yaw, pitch;

	public TeleportEvent(Player player, double x, double y, double z, float yaw, float pitch) {
		super(player);
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

}
