/*
 * Computes the yaw and pitch that aim from one point at another, returned in a Location with no
 * world.
 */
package com.elvario.util;

import org.bukkit.Location;

/**
 * A point in a world, without the world.
 */
public class Vec3d {

	double x, y, z;

	public Vec3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The rotation that looks from this point at the target, in degrees. Pitch is positive looking
	 * down, so a target below gives a positive pitch and one level with this point gives 0.
	 */
	public Location aim(Vec3d target) {
		double dx = target.x - x, dy = target.y - y, dz = target.z - z;
		// Yaw 0 faces +z and grows toward -x: a target at dx = 1, dz = 0 gives atan2(-1, 0), that
		// is -90.
		float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
		return new Location(null, x, y, z, yaw, pitch);
	}

}
