// Stand-in for ProtocolLib's EnumWrappers.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    public enum EntityUseAction {
        /**
         * ProtocolLib also has INTERACT_AT.
         */
        INTERACT, ATTACK
    }
}
