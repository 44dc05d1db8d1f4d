// Stand-in for ProtocolLib's PacketType: the play packets the plug-in and the host use.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;
    final boolean fromServer;

    private PacketType(String name, boolean fromServer) {
        this.name = name;
        this.fromServer = fromServer;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only the packets listed exist in this stub; ProtocolLib's PacketType.Play defines every
     * packet of the protocol.
     */
    public static final class Play {
        public static final class Client {
            public static final PacketType FLYING = new PacketType("Client.FLYING", false),
                    POSITION = new PacketType("Client.POSITION", false),
                    LOOK = new PacketType("Client.LOOK", false),
                    POSITION_LOOK = new PacketType("Client.POSITION_LOOK", false),
                    USE_ENTITY = new PacketType("Client.USE_ENTITY", false),
                    KEEP_ALIVE = new PacketType("Client.KEEP_ALIVE", false),
                    TRANSACTION = new PacketType("Client.TRANSACTION", false);
        }

        public static final class Server {
            public static final PacketType POSITION = new PacketType("Server.POSITION", true),
                    ENTITY_VELOCITY = new PacketType("Server.ENTITY_VELOCITY", true),
                    KEEP_ALIVE = new PacketType("Server.KEEP_ALIVE", true),
                    TRANSACTION = new PacketType("Server.TRANSACTION", true);
        }
    }
}
