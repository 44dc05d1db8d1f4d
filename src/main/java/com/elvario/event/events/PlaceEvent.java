/*
 * Packages a block placement: the player goes to the Event base, while the placed block, the block
 * it was placed against and the held item are kept for the getters.
 */
package com.elvario.event.events;

import com.elvario.event.Event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlaceEvent extends Event {

	Block blockPlaced, blockAgainst;

	ItemStack itemInHand;
	
	public PlaceEvent(Player player, Block blockPlaced, Block blockAgainst, ItemStack itemInHand) {
		super(player);
		this.blockPlaced = blockPlaced;
		this.blockAgainst = blockAgainst;
		this.itemInHand = itemInHand;
	}
	
	public Block getBlockPlaced() {
		return blockPlaced;
	}
	
	public Block getBlockAgainst() {
		return blockAgainst;
	}
	
	public ItemStack getItemInHand() {
		return itemInHand;
	}

}
