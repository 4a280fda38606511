/*
 * Holds one IPv4 endpoint (address, port and whether unencrypted transfer is preferred) in final
 * fields, and gives it value equality so MasConfig's equals and hashCode can compare its
 * wifiConnection and mobileConnection fields by content.
 */
package com.galvilio.mas.sdk.config;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;

public class MasConnection implements Serializable {
    public final InetAddress ip;
    
    public final int port;
    
    public final boolean preferUnencrypted;

    /**
     * A null ip also fails the instanceof test and is rejected, so a constructed instance always
     * has a non-null IPv4 address.
     */
    public MasConnection(InetAddress ip, int port, boolean preferUnencrypted) throws IllegalArgumentException {
        // Only IPv4 addresses are accepted.
        if (!(ip instanceof Inet4Address)) {
            throw new IllegalArgumentException(
                    "InetAddress '" + ip + "' must be instance of Inet4Address");
        }

        this.ip = ip;
        this.port = port;
        this.preferUnencrypted = preferUnencrypted;
    }

    /**
     * Applies the same IPv4 check and sets preferUnencrypted to false.
     */
    public MasConnection(InetAddress ip, int port) throws IllegalArgumentException {
        if (!(ip instanceof Inet4Address)) {
            throw new IllegalArgumentException(
                    "InetAddress '" + ip + "' must be instance of Inet4Address");
        }

        this.ip = ip;
        this.port = port;
        this.preferUnencrypted = false;
    }

    @Override
    public int hashCode() {
        int result = ip != null ? ip.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + (preferUnencrypted ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Comparing getClass() means an instance of a subclass never equals a plain MasConnection.
        if (other == null || getClass() != other.getClass()) return false;

        MasConnection that = (MasConnection) other;

        return port == that.port
                && preferUnencrypted == that.preferUnencrypted
                && !(ip != null ? !ip.equals(that.ip) : that.ip != null);
    }
}
