// Stand-in for the server console: what it receives is printed.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    public void sendMessage(String message) {
        server.log("[console] " + message);
    }
}
