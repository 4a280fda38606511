package com.galvilio.service;

import android.telephony.SignalStrength;

/**
 * Reads the mobile signal values from a SignalStrength. 99 means unknown.
 */
public class SignalStrengthApi
{
    private final SignalStrength signalStrength;

    public SignalStrengthApi(final SignalStrength signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    /**
     * getAsuLevel() is hidden since API 29, so it is called by reflection; without it, the public
     * GSM getter gives the ASU level.
     */
    public int getAsuLevel()
    {
        try {
            // The reflected method returns an int, which arrives boxed and is unboxed here.
            return (Integer) SignalStrength.class.getMethod("getAsuLevel").invoke(signalStrength);
        }
        catch (final Exception e) {
            // Any failure lands here, not only a missing method.
            return signalStrength.getGsmSignalStrength();
        }
    }

    public int getGsmErrorRate()
    {
        return signalStrength.getGsmBitErrorRate();
    }
}
