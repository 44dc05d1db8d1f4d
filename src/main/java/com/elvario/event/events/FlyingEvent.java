/*
 * Bundles one movement update with its player, passing every value in through the constructor and
 * handing each back unchanged through a getter.
 */
package com.elvario.event.events;

import com.elvario.event.Event;
import com.elvario.util.FlyingType;

import org.bukkit.entity.Player;

/**
 * Carries a movement update; its type tells which of position and rotation it holds, and the
 * absent ones are zero.
 */
public class FlyingEvent extends Event {

	FlyingType type;

	double x, y, z;

	float yaw, pitch;

	/**
	 * Stored for every type, whatever the type says about position and rotation.
	 */
	boolean onGround;

	public FlyingEvent(Player player, FlyingType type, double x, double y, double z, float yaw, float pitch, boolean onGround) {
		super(player);
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
		this.onGround = onGround;
	}

	public FlyingType getType() {
		return type;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public boolean isOnGround() {
		return onGround;
	}

}
