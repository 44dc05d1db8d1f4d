/*
 * Turns Bukkit block placements, a per-tick timer and ProtocolLib packets into the plugin's own
 * events. Each event is handed to every check registered for the player in checkMap, then to the
 * player's object in dataMap. Incoming movement, look and attack packets and outgoing teleport and
 * velocity packets each get their own listener and handler method. Only an attack's cancellation
 * flows back: if any receiver cancels the HitEvent, the packet itself is cancelled.
 */
package com.elvario.event;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.elvario.Impulse;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.event.events.PlaceEvent;
import com.elvario.event.events.TeleportEvent;
import com.elvario.event.events.TickEvent;
import com.elvario.event.events.VelocityEvent;
import com.elvario.util.FlyingType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class EventListener implements Listener {
	/**
	 * Registers the timer and packet listeners on construction, so a second instance would
	 * dispatch each tick and packet twice.
	 */
	public EventListener() {
		// Scheduled with no initial delay, then once every server tick.
		new BukkitRunnable() {
			public void run() {
				for (Player p : Bukkit.getOnlinePlayers()) {
					TickEvent e = new TickEvent(p);
					// Every online player must already have entries in checkMap and dataMap.
					// Checks run before the data object, so they see its state from before this
					// event. The data object is taken first, since a kick by a check removes it.
					EL data = Impulse.checkManager.dataMap.get(p.getUniqueId());
					for (EL el : Impulse.checkManager.checkMap.get(p.getUniqueId()))
						el.onTick(e);
					data.onTick(e);
				}
			}
		}.runTaskTimer(Impulse.instance, 0L, 1L);

		// Each client movement packet type gets its own listener because the fields each one
		// carries differ.
		ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Client.FLYING) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				flying(event);
			}
		});

		ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Client.POSITION) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				pos(event);
			}
		});

		ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Client.POSITION_LOOK) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				poslook(event);
			}
		});

		ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Client.LOOK) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				look(event);
			}
		});

		ProtocolLibrary.getProtocolManager()
				.addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Client.USE_ENTITY) {
					@Override
					public void onPacketReceiving(PacketEvent event) {
						interact(event);
					}
				});

		// Outgoing packets are seen in onPacketSending, before they reach the client.
		ProtocolLibrary.getProtocolManager()
				.addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Server.POSITION) {
					@Override
					public void onPacketSending(PacketEvent event) {
						teleport(event);
					}
				});

		ProtocolLibrary.getProtocolManager()
				.addPacketListener(new PacketAdapter(Impulse.instance, PacketType.Play.Server.ENTITY_VELOCITY) {
					@Override
					public void onPacketSending(PacketEvent event) {
						velocity(event);
					}
				});
	}

	/**
	 * Copies the placed block, the block clicked against and the held item into a PlaceEvent.
	 */
	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		PlaceEvent e = new PlaceEvent(event.getPlayer(), event.getBlockPlaced(), event.getBlockAgainst(), event.getItemInHand());

		for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
			el.onPlace(e);
		Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onPlace(e);
	}

	public void interact(PacketEvent event)
	{	
		// Only attacks become HitEvents, and other entity-use actions pass untouched; the first
		// integer field is the target's entity id.
		if (event.getPacket().getEntityUseActions().read(0) == EnumWrappers.EntityUseAction.ATTACK) {
			HitEvent e = new HitEvent(event.getPlayer(), event.getPacket().getIntegers().read(0));

			for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
				el.onHit(e);
			Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onHit(e);
			
			// Cancelling the packet keeps the server from processing the attack.
			if (e.isCancelled())
				event.setCancelled(true);
		}
	}

	public void flying(PacketEvent event) {
		// Position and rotation are zero here, which is why Scaffold replaces FLYING and LOOK
		// coordinates with the last known position.
		FlyingEvent e = new FlyingEvent(event.getPlayer(), FlyingType.FLYING, 0, 0, 0, 0, 0, event.getPacket().getBooleans().read(0));

		for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
			el.onFlying(e);
		Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onFlying(e);
	}

	public void pos(PacketEvent event) {
		// Doubles 0 to 2 are x, y and z, while rotation stays zero.
		FlyingEvent e = new FlyingEvent(event.getPlayer(), FlyingType.POSITION, event.getPacket().getDoubles().read(0),
				event.getPacket().getDoubles().read(1), event.getPacket().getDoubles().read(2), 0, 0,
				event.getPacket().getBooleans().read(0));

		for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
			el.onFlying(e);
		Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onFlying(e);
	}

	public void poslook(PacketEvent event) {

		// Carries position, plus yaw and pitch from the first two float fields.
		FlyingEvent e = new FlyingEvent(event.getPlayer(), FlyingType.POS_LOOK, event.getPacket().getDoubles().read(0),
				event.getPacket().getDoubles().read(1), event.getPacket().getDoubles().read(2),
				event.getPacket().getFloat().read(0), event.getPacket().getFloat().read(1), event.getPacket().getBooleans().read(0));

		for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
			el.onFlying(e);
		Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onFlying(e);
	}

	public void look(PacketEvent event) {
		// Position stays zero, so receivers must not read it as coordinates.
		FlyingEvent e = new FlyingEvent(event.getPlayer(), FlyingType.LOOK, 0, 0, 0, event.getPacket().getFloat().read(0), event.getPacket().getFloat().read(1), event.getPacket().getBooleans().read(0));

		for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
			el.onFlying(e);
		Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onFlying(e);
	}

	public void teleport(PacketEvent event) {
		// Server position packets mark teleports; Timer lowers its balance on each one.
		TeleportEvent e = new TeleportEvent(event.getPlayer(), event.getPacket().getDoubles().read(0),
				event.getPacket().getDoubles().read(1), event.getPacket().getDoubles().read(2),
				event.getPacket().getFloat().read(0), event.getPacket().getFloat().read(1));

		for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
			el.onTeleport(e);
		Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onTeleport(e);
	}

	public void velocity(PacketEvent event) {
		// Velocity packets can target any entity, so only those for this player's own entity are
		// passed on.
		if (event.getPacket().getIntegers().read(0) == event.getPlayer().getEntityId()) {
			// Packet velocity is in units of 1/8000 block per tick, so 4000 becomes 0.5.
			VelocityEvent e = new VelocityEvent(event.getPlayer(), event.getPacket().getIntegers().read(1) / 8000D,
					event.getPacket().getIntegers().read(2) / 8000D, event.getPacket().getIntegers().read(3) / 8000D);

			for (EL el : Impulse.checkManager.checkMap.get(event.getPlayer().getUniqueId()))
				el.onVelocity(e);
			Impulse.checkManager.dataMap.get(event.getPlayer().getUniqueId()).onVelocity(e);
		}
	}
}
