/*
 * Entry point of the Bukkit plugin. On enable it stores itself in the static instance field, then
 * builds the shared CheckManager and registers the event listener. That order matters, because the
 * CheckManager constructor registers itself through Impulse.instance.
 */
package com.elvario;

import com.elvario.check.CheckManager;
import com.elvario.event.EventListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Impulse extends JavaPlugin {

    public boolean enabled = false;
    public static Impulse instance;
    public static CheckManager checkManager;

    @Override
    public void onEnable() {
        enabled = true;
        instance = this;

        checkManager = new CheckManager();

        Bukkit.getServer().getPluginManager().registerEvents(new EventListener(), this);
    }

    @Override
    public void onDisable() {
        enabled = false;
    }
}
