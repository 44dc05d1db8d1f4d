/*
 * Holds the player of a hit, passed to the Event base, and the integer entity ID of what was hit.
 */
package com.elvario.event.events;

import com.elvario.event.Event;

import org.bukkit.entity.Player;

public class HitEvent extends Event {

	int entityID;
	
	public HitEvent(Player player, int entityID) {
		super(player);
		this.entityID = entityID;
	}

	public int getEntityID() {
		return entityID;
	}

}
