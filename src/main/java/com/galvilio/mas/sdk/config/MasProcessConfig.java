package com.galvilio.mas.sdk.config;

import com.galvilio.mas.sdk.MasSocketTag;

/**
 * This class describes per process configuration for MasService.
 *
 */
public class MasProcessConfig {

    public MasSocketTag dnsSocketTag = null;
    public int processFlags = 0;

    /**
     * Compares with a different object, checks if they are identical.
     *
     * @param o The other object to compare with.
     *
     * @return true if this object and the given other object describe identical configuration,
     *  false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MasProcessConfig that = (MasProcessConfig) o;

        if (processFlags != that.processFlags) {
            return false;
        }

        // Tags are compared by reference, so two distinct but equivalent tag objects make configs
        // unequal, while hashCode() uses dnsSocketTag.hashCode().
        if (dnsSocketTag != that.dnsSocketTag) {
            return false;
        }

        return true;
    }

    /**
     * Provides the calculated hash code for this object.
     *
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        int result = ( dnsSocketTag != null ) ? dnsSocketTag.hashCode() : 0;
        result = 31 * result + processFlags;
        return result;
    }
}
