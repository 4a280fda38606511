package com.galvilio.mas.sdk.internal.auto;

/**
 * Bit flags that are meant to be OR-ed together when the VTun socket is initialized. A value of 0
 * means fully enabled with logging on.
 */
public class VTunSocketInitFlags
{
    /*
     * Flags used when initializing the VTun socket.
     *
     * If no flags are set, the client will be fully enabled,
     * and it will be able to receive from and send packets to native traffic
     *
     * If VTUN_FLAG_DISABLED is set, the client is fully disabled and will not
     * be able to receive from and send packets to native traffic
     * If VTUN_FLAG_DISABLED is not set, the client is enabled and will be able to
     * send/receive packets to/from native traffic.
     *
     * If VTUN_FLAG_DISABLE_NATIVE_FALLBACK is set, the client will not be able
     * to receive from and send packets to native traffic
     * If VTUN_FLAG_DISABLE_NATIVE_FALLBACK is not set, the client will be able to
     * send/receive packets to/from native traffic.
     *
     * If VTUN_FLAG_DISABLE_LOGS is set, the client will not write any logs.
     * If it is not set, the client will write logs.
     */

    /**
     * Completely disables the socket.
     * When this flag is set, socket behaves as if the MAS hasn't started.
     */
    public static final int VTUN_FLAG_DISABLED = 0x01;

    /**
     * Disables native traffic fallback, but keeps the client running.
     */
    public static final int VTUN_FLAG_DISABLE_NATIVE_FALLBACK = 0x02;

    /**
     * This will disable any logging the client might do.
     */
    public static final int VTUN_FLAG_DISABLE_LOGS = 0x04;
}
