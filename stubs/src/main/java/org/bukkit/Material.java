// Stand-in for Bukkit's Material: the block types the plug-in and the scenarios name.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), WATER_LILY(false), LADDER(false), SNOW(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
