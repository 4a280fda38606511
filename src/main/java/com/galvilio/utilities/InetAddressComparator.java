package com.galvilio.utilities;

import java.net.InetAddress;
import java.util.Comparator;

/**
 * A comparator that sort InetAddress-es
 *
 */
public class InetAddressComparator implements Comparator<InetAddress> {

    /**
     * Compares two InetAddress-es byte by byte.
     *
     * @param o1   The first address
     * @param o2   The second address
     * @return (-1) if o1 < o2, 0 if o1 == o2, (1) if o1 > o2
     * @throws IllegalArgumentException if the addresses have different lengths
     */
    @Override
    public int compare(InetAddress o1, InetAddress o2) {
        // Compares signed bytes, so 128..255 sort below 0..127.
        byte[] o1Data = o1.getAddress();
        byte[] o2Data = o2.getAddress();

        // IPv4 and IPv6 addresses cannot be compared and throw.
        if (o1Data.length != o2Data.length) {
            throw new IllegalArgumentException("InetAddresses have different lengths");
        }

        for (int i = 0; i < o1Data.length; ++i) {
            if (o1Data[i] > o2Data[i]) {
                return (1);
            }
            if (o1Data[i] < o2Data[i]) {
                return (-1);
            }
        }
        return (0);
    }

}
