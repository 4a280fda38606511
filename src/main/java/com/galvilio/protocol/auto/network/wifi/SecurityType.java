package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Type of the wireless network security
 */
public enum SecurityType {
    /**
     * The security type of this network is not known
     */
    Unknown(0),

    /**
     * Public network
     */
    Open(1),

    /**
     * Still common, but not too secure network
     */
    WEP(2),

    /**
     * Semi-secure
     */
    WPA_PSK(3),

    /**
     * Preferred secure network type
     */
    WPA2_PSK(4),

    ;

    /**
     * Wire code used by serializeEnum; it is fixed per constant and does not depend on ordinal().
     */
    private final Integer value;

    /**
     * @return default value for this enum (for cases where it was not specified by the user)
     */
    public static SecurityType getDefault() {
        return SecurityType.Unknown;
    }

    /**
     * Deserializes the field from the buffer, based on provided field header
     * @param  hdr Field Header
     * @param  readBuffer Source buffer
     * @return Deserialized Enum value (same as returned by SecurityType.createFromRaw())
     * @throws CodecException When deserialization fails
     */
    public static SecurityType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException {
        // Reads the raw integer; an unrecognized code maps to null, and callers must reject it.
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Creates new SecurityType out of provided raw value
     * @param  rawValue Raw Value
     * @return SecurityType, or null if raw value is not valid for this enum
     */
    public static SecurityType createFromRaw(Integer rawValue) {
        SecurityType retVal;

        // The switch unboxes rawValue, so null throws NullPointerException; values outside 0..4
        // return null.
        switch (rawValue) {
            case 0:
                retVal = SecurityType.Unknown;
                break;
            case 1:
                retVal = SecurityType.Open;
                break;
            case 2:
                retVal = SecurityType.WEP;
                break;
            case 3:
                retVal = SecurityType.WPA_PSK;
                break;
            case 4:
                retVal = SecurityType.WPA2_PSK;
                break;
            default:
                retVal = null;
                break;
        }

        return retVal;
    }

    /**
     * Serializes the value to writeTo with the specified field ID
     * @param  writeTo  Output stream
     * @param  fieldId    Field ID to use while serializing
     * @throws IOException    When writing to output stream fails
     * @throws CodecException When serialization fails
     */
    public void serializeEnum(OutputStream writeTo, int fieldId)
            throws IOException, CodecException {
        // Writes the explicit code, so the peer must decode with the same number-to-constant
        // mapping.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        String retVal;

        switch (this) {
            case Unknown:
                retVal = "Unknown";
                break;
            case Open:
                retVal = "Open";
                break;
            case WEP:
                retVal = "WEP";
                break;
            case WPA_PSK:
                retVal = "WPA_PSK";
                break;
            case WPA2_PSK:
                retVal = "WPA2_PSK";
                break;
            // Unreachable while every constant is handled; it ensures retVal is always assigned.
            default:
                retVal = "Unknown";
                break;
        }

        return retVal;
    }

    private SecurityType(int value) {
        this.value = value;
    }
}
