/*
 * Holds link statistics reported by a client: round-trip time, jitter, a WiFi RSSI value and two
 * GSM readings, each of which may be unset. deserializeField fills one field per call by wire id,
 * and serializeAllFields writes only the set fields, in ascending id order. No field is required,
 * so validate accepts any state. Three getters return fixed defaults when their field is unset,
 * while the RTT and jitter getters return null.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This message contains link-related statistics sent by the client
 */
public class ClientLinkStats extends Serializable
{
    /**
     * Wire ids. The gap between 2 and 10 shows they are not positions, and changing any value
     * would make data written under the old id decode into a different field.
     */
    public static final int FIELD_ID_LINK_RTT = 1;
    public static final int FIELD_ID_LINK_JITTER = 2;
    public static final int FIELD_ID_WIFI_RSSI = 10;
    public static final int FIELD_ID_GSM_SIGNAL_STRENGTH = 11;
    public static final int FIELD_ID_GSM_BIT_ERROR_RATE = 12;

    /**
     * Boxed types let null mean unset. The width of each type decides which Codec read call
     * deserializeField uses for it.
     */
    private Integer _valLinkRtt = null;
    private Integer _valLinkJitter = null;
    private Short _valWifiRssi = null;
    private Byte _valGsmSignalStrength = null;
    private Byte _valGsmBitErrorRate = null;

    public boolean hasLinkRtt()
    {
        return (_valLinkRtt != null);
    }

    public Integer getLinkRtt()
    {
        return _valLinkRtt;
    }

    public void setLinkRtt(Integer newValue)
    {
        _valLinkRtt = newValue;
    }

    public void unsetLinkRtt()
    {
        _valLinkRtt = null;
    }

    public boolean hasLinkJitter()
    {
        return (_valLinkJitter != null);
    }

    public Integer getLinkJitter()
    {
        return _valLinkJitter;
    }

    public void setLinkJitter(Integer newValue)
    {
        _valLinkJitter = newValue;
    }

    public void unsetLinkJitter()
    {
        _valLinkJitter = null;
    }

    public boolean hasWifiRssi()
    {
        return (_valWifiRssi != null);
    }

    public Short getWifiRssi()
    {
        // An unset field reads as 0, so only hasWifiRssi tells an unset value apart from a stored
        // 0.
        if (!hasWifiRssi())
        {
            return (short) 0;
        }
        return _valWifiRssi;
    }

    public void setWifiRssi(Short newValue)
    {
        _valWifiRssi = newValue;
    }

    public void unsetWifiRssi()
    {
        _valWifiRssi = null;
    }

    public boolean hasGsmSignalStrength()
    {
        return (_valGsmSignalStrength != null);
    }

    public Byte getGsmSignalStrength()
    {
        // An unset field reads as 99, so through this getter a stored 99 and an unset field look
        // the same.
        if (!hasGsmSignalStrength())
        {
            return (byte) 99;
        }
        return _valGsmSignalStrength;
    }

    public void setGsmSignalStrength(Byte newValue)
    {
        _valGsmSignalStrength = newValue;
    }

    public void unsetGsmSignalStrength()
    {
        _valGsmSignalStrength = null;
    }

    public boolean hasGsmBitErrorRate()
    {
        return (_valGsmBitErrorRate != null);
    }

    public Byte getGsmBitErrorRate()
    {
        // Uses the same 99 default as the signal strength getter; hasGsmBitErrorRate is the only
        // way to detect an unset field.
        if (!hasGsmBitErrorRate())
        {
            return (byte) 99;
        }
        return _valGsmBitErrorRate;
    }

    public void setGsmBitErrorRate(Byte newValue)
    {
        _valGsmBitErrorRate = newValue;
    }

    public void unsetGsmBitErrorRate()
    {
        _valGsmBitErrorRate = null;
    }

    @Override
    public void clear()
    {
        _valLinkRtt = null;
        _valLinkJitter = null;
        _valWifiRssi = null;
        _valGsmSignalStrength = null;
        _valGsmBitErrorRate = null;
    }

    /**
     * No field is required, so every combination of set and unset values passes.
     */
    @Override
    public void validate() throws CodecException
    {}

    @Override
    public void setupDefines()
    {}

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must end exactly where this field ends: offset 2 with fieldSize 4 passes only
        // when the size is 6.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean retVal = true;

        switch (hdr.fieldId)
        {
            case FIELD_ID_LINK_RTT:
                _valLinkRtt = Codec.readInteger(hdr, readBuffer);
                break;
            case FIELD_ID_LINK_JITTER:
                _valLinkJitter = Codec.readInteger(hdr, readBuffer);
                break;
            case FIELD_ID_WIFI_RSSI:
                _valWifiRssi = Codec.readShort(hdr, readBuffer);
                break;
            case FIELD_ID_GSM_SIGNAL_STRENGTH:
                _valGsmSignalStrength = Codec.readByte(hdr, readBuffer);
                break;
            case FIELD_ID_GSM_BIT_ERROR_RATE:
                _valGsmBitErrorRate = Codec.readByte(hdr, readBuffer);
                break;
            default:
                // Unknown ids are not read here; the false return reports that this class did not
                // handle the field.
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Only set fields are written, so the getter defaults for RSSI and the GSM readings never
        // reach the wire. When decoded, those fields stay unset and the getters fall back to the
        // same defaults.
        if (hasLinkRtt())
        {
            Codec.appendField(writeTo, _valLinkRtt, FIELD_ID_LINK_RTT);
        }

        if (hasLinkJitter())
        {
            Codec.appendField(writeTo, _valLinkJitter, FIELD_ID_LINK_JITTER);
        }

        if (hasWifiRssi())
        {
            Codec.appendField(writeTo, _valWifiRssi, FIELD_ID_WIFI_RSSI);
        }

        if (hasGsmSignalStrength())
        {
            Codec.appendField(writeTo, _valGsmSignalStrength, FIELD_ID_GSM_SIGNAL_STRENGTH);
        }

        if (hasGsmBitErrorRate())
        {
            Codec.appendField(writeTo, _valGsmBitErrorRate, FIELD_ID_GSM_BIT_ERROR_RATE);
        }
    }
}
