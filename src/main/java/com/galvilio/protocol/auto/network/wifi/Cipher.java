package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Defines the cipher used for the wireless network
 */
public enum Cipher {
    /**
     * Unknown cipher, or no cipher
     */
    Unknown(0),

    /**
     * 40-bit WEP
     */
    WEP40(1),

    /**
     * 104-bit WEP
     */
    WEP104(2),

    /**
     * AES in CCMP mode
     */
    CCMP(3),

    /**
     * Only supported by WPA, not WPA2
     */
    TKIP(4),

    ;

    /**
     * Wire code written by serializeEnum; it is fixed per constant and is independent of
     * ordinal(), so reordering constants does not change the encoding.
     */
    private final Integer value;

    /**
     * @return default value for this enum (for cases where it was not specified by the user)
     */
    public static Cipher getDefault() {
        return Cipher.Unknown;
    }

    /**
     * Deserializes the field from the buffer, based on provided field header
     * @param  hdr Field Header
     * @param  readBuffer Source buffer
     * @return Deserialized Enum value (same as returned by Cipher.createFromRaw())
     * @throws CodecException When deserialization fails
     */
    public static Cipher deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException {
        // Reads the field as an integer and maps it; an unrecognized code comes back as null
        // rather than throwing here.
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Creates new Cipher out of provided raw value
     * @param  rawValue Raw Value
     * @return Cipher, or null if raw value is not valid for this enum
     */
    public static Cipher createFromRaw(Integer rawValue) {
        Cipher retVal;

        // The switch unboxes rawValue, so a null argument throws NullPointerException instead of
        // returning null; any value outside 0..4 returns null, which callers must treat as invalid
        // data.
        switch (rawValue) {
            case 0:
                retVal = Cipher.Unknown;
                break;
            case 1:
                retVal = Cipher.WEP40;
                break;
            case 2:
                retVal = Cipher.WEP104;
                break;
            case 3:
                retVal = Cipher.CCMP;
                break;
            case 4:
                retVal = Cipher.TKIP;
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
        // Writes the fixed wire code, not the ordinal, so the peer's createFromRaw must map the
        // same numbers back.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        String retVal;

        switch (this) {
            case Unknown:
                retVal = "Unknown";
                break;
            case WEP40:
                retVal = "WEP40";
                break;
            case WEP104:
                retVal = "WEP104";
                break;
            case CCMP:
                retVal = "CCMP";
                break;
            case TKIP:
                retVal = "TKIP";
                break;
            // Unreachable while every constant has a case; it keeps the compiler satisfied that
            // retVal is always assigned.
            default:
                retVal = "Unknown";
                break;
        }

        return retVal;
    }

    private Cipher(int value) {
        this.value = value;
    }
}
