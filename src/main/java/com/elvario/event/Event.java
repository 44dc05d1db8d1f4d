/*
 * Holds a cancel flag that stays set once cancel is called; the player is not stored.
 */
package com.elvario.event;

import org.bukkit.entity.Player;

public class Event {
	boolean cancelled = false;

	public Event(Player player) {}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void cancel() {
		cancelled = true;
	}
}
