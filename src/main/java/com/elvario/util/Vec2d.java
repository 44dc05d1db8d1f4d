/*
 * Euclidean distance on x and z alone: from (0, 0) to (3, 4) gives 5.
 */
package com.elvario.util;

/**
 * A point on the horizontal plane.
 */
public class Vec2d {

	double x, z;

	public Vec2d(double x, double z) {
		this.x = x;
		this.z = z;
	}

	public double distance(Vec2d other) {
		return Math.hypot(other.x - x, other.z - z);
	}

}
