// Stand-in for Bukkit's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this event can't be cancelled.
 */
public class BlockPlaceEvent extends PlayerEvent {
    private final Block placed, against;
    private final ItemStack itemInHand;

    public BlockPlaceEvent(Player player, Block placed, Block against, ItemStack itemInHand) {
        super(player);
        this.placed = placed;
        this.against = against;
        this.itemInHand = itemInHand;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Block getBlockAgainst() {
        return against;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
