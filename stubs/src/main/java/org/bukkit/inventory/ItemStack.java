// Stand-in for Bukkit's ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Has no getters, unlike Bukkit's.
 */
public class ItemStack {
    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }
}
