/*
 * Static helpers for three-decimal rounding, inclusive range checks and one-decimal flooring.
 */
package com.elvario.util;

public class MathUtil {

	public static double truncate(double a) {
		return (double) Math.round(a * 1000) / 1000;
	}
	
	public static float truncate(float a) {
		return (float) Math.round(a * 1000) / 1000;
	}
	
	public static boolean inBounds(double d, double min, double max) {
		return d >= min && d <= max;
	}

	/**
	 * E.g. 1.2345: round(123.45) is 123, /10 gives 12.3, floor 12, /10 gives 1.2.
	 */
	public static double getTimer(double average) {
		return Math.floor(Math.round(average * 100) / 10.0) / 10;
	}

}
