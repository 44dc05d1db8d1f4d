/*
 * Kinds of movement update, telling whether position, rotation or both arrive.
 */
package com.elvario.util;

public enum FlyingType {
	FLYING, POSITION, LOOK, POS_LOOK;
}
