package com.galvilio.socket;

/**
 * Specifies how a socket should be bound to an interface.
 */
public enum BoundSocketMode {
    /**
     * Binding to a socket is only possible if a platform allows that.
     * In other words, the platform must be Android >= 5.0 .
     */
    Normal,

    /**
     * On Android < 5.0 it is possible to set a route for connecting the socket (if needed).
     *
     * When using this bind mode on Android >= 5.0, it will do exactly the same thing
     * as {@link #Normal} mode. I.e. it will only succeed if the platform allows binding directly to interfaces.
     */
    AllowUnsafeSetRoute;
}
