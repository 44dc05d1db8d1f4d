/*
 * Measures one player's latency by sending numbered transaction and keep-alive packets and timing
 * the replies, and keeps a short history of the player's positions. The constructor starts a
 * repeating sync task that sends one probe of each kind whenever more than 200 ms have passed,
 * records its send time by ID, and kicks the player when more than 200 probes of a kind go
 * unanswered. It also registers four ProtocolLib adapters that route this player's replies into
 * keepalive and transaction and cancel outgoing packets of those types whose ID is not the latest.
 * stop undoes both.
 */
package com.elvario.util;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.elvario.Impulse;
import com.elvario.event.EL;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.event.events.PlaceEvent;
import com.elvario.event.events.TeleportEvent;
import com.elvario.event.events.TickEvent;
import com.elvario.event.events.VelocityEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerData implements EL, Listener {

	/*
	 * Ping listeners registered within
	 */
	public ConcurrentHashMap<Short, Long> transactions = new ConcurrentHashMap<>();
	/**
	 * Each map holds outstanding probe IDs and their send times in ms; a matching reply removes
	 * the entry, so a map's size is its unanswered count, and the maps are shared by the task and
	 * the packet listeners.
	 */
	public ConcurrentHashMap<Integer, Long> keepalives = new ConcurrentHashMap<>();
	public ArrayList<PacketAdapter> listeners = new ArrayList<>();
	/**
	 * Scheduler ID of the probe task, kept so stop can cancel it.
	 */
	public int task;

	/**
	 * Latest IDs sent; the sending adapters cancel outgoing packets of the same type with any
	 * other ID.
	 */
	public short nextTransaction = 0;
	public int nextKeepAlive = 0;

	public Player target;

	/**
	 * Round-trip times in ms of the last answered probe of each kind; zero until a first reply.
	 */
	public long transactionPing = 0;
	public long keepAlivePing = 0;

	/**
	 * Number of filled history slots, counted up to 20.
	 */
	public int loggedLocations = 0;

	/**
	 * Position history keyed by age in updates, 0 being newest, up to key 20; the reach map keeps
	 * only x and z.
	 */
	public HashMap<Integer, Vec3d> auraLocations = new HashMap<>();
	public HashMap<Integer, Vec2d> reachLocations = new HashMap<>();

	public int ping = 0;
	public int unansweredTransactions = 0;
	public int unansweredKeepAlives = 0;

	/**
	 * Set to construction time, so the first probes go out only after more than 200 ms.
	 */
	public long lastKeepAlive = System.currentTimeMillis();
	public long lastTransaction = System.currentTimeMillis();

	public PlayerData(Player target) {

		this.target = target;

		// Runs every server tick (delay 1, period 1); the 200 ms gates decide when a probe is
		// actually sent.
		task = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Impulse.instance, new Runnable() {
			@Override
			public void run() {

				/* Transactions */
				if (System.currentTimeMillis() - lastTransaction > 200) { // Every 200ms
					lastTransaction = System.currentTimeMillis();
					PacketContainer transaction = ProtocolLibrary.getProtocolManager()
							.createPacket(PacketType.Play.Server.TRANSACTION);
					transaction.getIntegers().write(0, 0);

					nextTransaction++;

					// Wraps to keep IDs within the short range: 30000 increments to 30001, which
					// resets to 0 before sending.
					if (nextTransaction > 30000) {
						nextTransaction = 0;
					}

					transaction.getShorts().write(0, nextTransaction);
					transaction.getBooleans().write(0, false);

					try {
						ProtocolLibrary.getProtocolManager().sendServerPacket(target, transaction);

						// Recorded only after a successful send, so a failed send leaves no entry
						// to count as unanswered.
						transactions.put(nextTransaction, System.currentTimeMillis());
					} catch (InvocationTargetException ex) {

					}

					// Over 200 outstanding transactions means replies have stopped coming; the
					// kick is handed to the scheduler as a separate task.
					if (transactions.keySet().size() > 200) {

						Bukkit.getScheduler().runTask(Impulse.instance, new BukkitRunnable() {
							@Override
							public void run() {
								target.kickPlayer(cc("&8[&bImpulse&8] &bC0F"));
							}
						});
					}
				}

				/* Keep Alive */
				if (System.currentTimeMillis() - lastKeepAlive > 200) { // Every 200ms
					lastKeepAlive = System.currentTimeMillis();
					PacketContainer keepalive = ProtocolLibrary.getProtocolManager()
							.createPacket(PacketType.Play.Server.KEEP_ALIVE);

					nextKeepAlive++;

					// Resets after 5000000, so the int ID stays far from overflow.
					if (nextKeepAlive > 5000000) {
						nextKeepAlive = 0;
					}

					keepalive.getIntegers().write(0, nextKeepAlive);

					try {
						ProtocolLibrary.getProtocolManager().sendServerPacket(target, keepalive);

						keepalives.put(nextKeepAlive, System.currentTimeMillis());
					} catch (InvocationTargetException e) {

					}

					if (keepalives.keySet().size() > 200) {

						Bukkit.getScheduler().runTask(Impulse.instance, new BukkitRunnable() {
							@Override
							public void run() {
								target.kickPlayer(cc("&8[&bImpulse&8] &bC00"));
							}
						});
					}
				}

				// Takes the lower of the two round-trip times.
				ping = (int) Math.min(transactionPing, keepAlivePing);
				// Map sizes equal the probes still awaiting a reply.
				unansweredTransactions = transactions.keySet().size();
				unansweredKeepAlives = keepalives.keySet().size();

			}
		}, 1, 1);

		listeners.add(new PacketAdapter(Impulse.instance,
				PacketType.Play.Client.KEEP_ALIVE) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				// Adapters see packets for every player, so those of other players are ignored.
				if (!(event.getPlayer() == target))
					return;

				keepalive(event.getPacket().getIntegers().read(0));
			}
		});

		listeners.add(new PacketAdapter(Impulse.instance,
				PacketType.Play.Client.TRANSACTION) {
			@Override
			public void onPacketReceiving(PacketEvent event) {
				if (!(event.getPlayer() == target))
					return;

				transaction(event.getPacket().getShorts().read(0));
			}
		});

		// Packet Cancellation System
		listeners.add(new PacketAdapter(Impulse.instance,
				PacketType.Play.Server.KEEP_ALIVE) {

			// Any keep-alive to this player whose ID differs from nextKeepAlive is cancelled, so
			// only the latest probe of this kind reaches the client.
			@Override
			public void onPacketSending(PacketEvent event) {

				if (!(event.getPlayer() == target))
					return;

				if (event.getPacket().getIntegers().read(0) != nextKeepAlive) {
					event.setCancelled(true);
				}
			}
		});

		// Packet Cancellation System
		listeners.add(new PacketAdapter(Impulse.instance,
				PacketType.Play.Server.TRANSACTION) {

			@Override
			public void onPacketSending(PacketEvent event) {

				if (!(event.getPlayer() == target))
					return;

				// Same rule for transactions: only the packet carrying nextTransaction is let
				// through.
				if (event.getPacket().getShorts().read(0) != nextTransaction) {
					event.setCancelled(true);
				}
			}
		});

		// Registered only once all four are built; stop removes this same list.
		for (PacketAdapter listener : listeners)
			ProtocolLibrary.getProtocolManager().addPacketListener(listener);
	}

	/**
	 * Cancels the probe task and removes the packet listeners, once the player has left.
	 */
	public void stop() {
		Bukkit.getScheduler().cancelTask(task);
		for (PacketAdapter listener : listeners)
			ProtocolLibrary.getProtocolManager().removePacketListener(listener);
	}

	/**
	 * Counts consecutive keep-alive replies with no matching outstanding ID; a matched reply
	 * resets it.
	 */
	int unknownKeepAliveReplies = 0;

	public void keepalive(int i) {

		if (!keepalives.containsKey(i)) {
			unknownKeepAliveReplies++;

			// The 81st consecutive unknown reply schedules a kick, and the counter is cleared
			// inside that task.
			if (unknownKeepAliveReplies > 80) {
				Bukkit.getScheduler().runTask(Impulse.instance, new BukkitRunnable() {
					@Override
					public void run() {
						unknownKeepAliveReplies = 0;
						target.kickPlayer(cc("&8[&bImpulse&8] &bC00"));
					}
				});
			}
		} else {
			unknownKeepAliveReplies = 0;
		}

		// Finds the matching key, turns its send time into keepAlivePing and removes it, so a
		// repeated reply counts as unknown.
		for (Integer key : keepalives.keySet()) {
			if (key == i) {
				keepAlivePing = System.currentTimeMillis() - keepalives.get(key);
				keepalives.remove(key);
				// Each ID is stored once, so the loop ends at its match.
				break;
			}
		}
	}

	/**
	 * Same role as the keep-alive counter, for transaction replies.
	 */
	int unknownTransactionReplies = 0;

	public void transaction(short s) {

		if (!transactions.containsKey(s)) {
			unknownTransactionReplies++;

			// Same threshold of 80 as keep-alives; only the kick code differs.
			if (unknownTransactionReplies > 80) {
				Bukkit.getScheduler().runTask(Impulse.instance, new BukkitRunnable() {
					@Override
					public void run() {
						unknownTransactionReplies = 0;
						target.kickPlayer(cc("&8[&bImpulse&8] &bC0F"));
					}
				});
			}
		} else {
			unknownTransactionReplies = 0;
		}

		for (Short key : transactions.keySet()) {
			if (key == s) {
				// E.g. sent at 1000 ms and answered at 1085 ms gives a transactionPing of 85.
				transactionPing = System.currentTimeMillis() - transactions.get(key);
				transactions.remove(key);
				break;
			}
		}
	}

	/**
	 * Turns & codes into colour codes for the kick messages.
	 */
	public String cc(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	/**
	 * Last known position and rotation; before any position arrives they are zero, so an early
	 * FLYING or LOOK update logs the origin.
	 */
	public double lastX = 0, lastY = 0, lastZ = 0;
	public float lastYaw = 0, lastPitch = 0;

	@Override
	public void onFlying(FlyingEvent event) {

		double x = event.getX(), y = event.getY(), z = event.getZ();
		float yaw = event.getYaw(), pitch = event.getPitch();

		// FLYING and LOOK carry no position, so the previous coordinates are reused.
		if (event.getType() == FlyingType.FLYING || event.getType() == FlyingType.LOOK) {
			x = lastX;
			y = lastY;
			z = lastZ;
		}

		// FLYING and POSITION carry no rotation, so the previous yaw and pitch are kept.
		if (event.getType() == FlyingType.FLYING || event.getType() == FlyingType.POSITION) {
			yaw = lastYaw;
			pitch = lastPitch;
		}

		// Slot 0 is newest; slots absent on early updates default to the current position. The
		// slots shift first, so slot k holds the position from k updates earlier.
		Vec2d vec2d = new Vec2d(x, z);
		// After updates A, B, C, slot 0 is C, slot 1 is B, and slots 2 to 20 all hold A.
		for (int i = 20; i > 0; i--) {
			reachLocations.put(i, reachLocations.getOrDefault(i - 1, vec2d));
		}
		reachLocations.put(0, vec2d);

		Vec3d vec3d = new Vec3d(x, y, z);
		for (int i = 20; i > 0; i--) {
			auraLocations.put(i, auraLocations.getOrDefault(i - 1, vec3d));
		}
		auraLocations.put(0, vec3d);

		// Reaches 20 on the twentieth update and stays there.
		if (loggedLocations < 20)
			loggedLocations++;

		// Saved after the history is updated, so the next update fills its missing fields from
		// these.
		lastX = x;
		lastY = y;
		lastZ = z;

		lastYaw = yaw;
		lastPitch = pitch;
	}

	/**
	 * These callbacks do nothing here; only movement updates feed this class.
	 */
	@Override
	public void onTeleport(TeleportEvent event) {

	}

	@Override
	public void onPlace(PlaceEvent event) {

	}

	@Override
	public void onVelocity(VelocityEvent event) {

	}

	@Override
	public void onHit(HitEvent event) {

	}

	@Override
	public void onTick(TickEvent event) {

	}

}
