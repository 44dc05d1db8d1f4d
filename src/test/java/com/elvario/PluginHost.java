/*
 * Gives every test a fresh server and plugin before it runs, plus short helpers that play scenario
 * lines, search the log, find players by name, and read Impulse.checkManager's per-UUID data and
 * checks. The helpers read static state, so they see whatever the latest enable set up.
 */
package com.elvario;

import com.elvario.check.Check;
import com.elvario.util.PlayerData;

import org.bukkit.entity.Player;
import org.junit.Before;

import standin.Main;

/**
 * Enables Impulse on a new stand-in server for each test, and plays scenario lines through it as
 * the server would.
 */
public abstract class PluginHost {

    protected Main host;

    @Before
    public void enable() {
        host = new Main();
        new Impulse().onEnable();
    }

    protected void run(String... lines) {
        host.run(lines);
    }

    protected boolean printed(String text) {
        // Matches a substring of any logged line, so a short text also matches a longer line that
        // contains it.
        return host.server.log.stream().anyMatch(line -> line.contains(text));
    }

    protected Player player(String name) {
        return host.players.get(name);
    }

    protected PlayerData data(String name) {
        return Impulse.checkManager.dataMap.get(player(name).getUniqueId());
    }

    protected <T extends Check> T check(String name, Class<T> type) {
        for (Check check : Impulse.checkManager.checkMap.get(player(name).getUniqueId()))
            if (type.isInstance(check))
                return type.cast(check);
        // The first check in list order that is an instance of the type, so a subclass counts too;
        // null when none is.
        return null;
    }
}
