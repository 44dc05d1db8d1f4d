// Stand-in for Bukkit's PluginManager: registers listeners and calls their handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Object[]> handlers = new ArrayList<>();

    /**
     * Takes only public methods and ignores the plugin argument, while Bukkit also finds
     * non-public handlers.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
                handlers.add(new Object[] {listener, method});
        }
    }

    /** Calls each handler whose parameter takes this event; a handler that throws is printed. */
    public void callEvent(Object event) {
        // Handlers run in registration order, with no priority order as in Bukkit.
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event))
                continue;
            try {
                method.invoke(handler[0], event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Bukkit.getServer().log("[error] " + method.getName() + " threw " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
