/*
 * Callbacks for each kind of player event; EventListener calls them on every check in a player's
 * list, then on that player's data object.
 */
package com.elvario.event;

import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.event.events.PlaceEvent;
import com.elvario.event.events.TeleportEvent;
import com.elvario.event.events.TickEvent;
import com.elvario.event.events.VelocityEvent;

public interface EL {
	public void onFlying(FlyingEvent event);

	public void onTeleport(TeleportEvent event);

	public void onPlace(PlaceEvent event);
	
	public void onVelocity(VelocityEvent event);

	public void onHit(HitEvent event);
	
	public void onTick(TickEvent event);
}
