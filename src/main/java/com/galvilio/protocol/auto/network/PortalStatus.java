/*
 * Converts between portal detection status numbers -1 to 5 and enum constants for the field codec.
 * deserializeEnum reads an integer and maps it through createFromRaw, and serializeEnum writes the
 * constant's number under a caller-given field id. Unlike the other status enums, the range starts
 * at -1.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Portal status enumerator
 *
 */
public enum PortalStatus {
    /**
     * Invalid portal detection status
     */
    Invalid(-1),

    /**
     * Not Checked
     */
    NotChecked(0),

    /**
     * Portal redirect detected
     */
    Blocked(1),

    /**
     * Decodes from and encodes to raw value 2.
     */
    Failed(2),

    /**
     * Checking on going
     */
    Checking(3),

    /**
     * No portal redirect detected
     */
    Cleared(4),

    /**
     * No portal status
     */
    None(5)
    ;

    private final Integer value;

    PortalStatus(int value)
    {
        this.value = value;
    }

    /**
     * The default is Invalid (-1), not NotChecked (0), so a zero on the wire and the default are
     * different constants.
     */
    public static PortalStatus getDefault()
    {
        return Invalid;
    }

    public static PortalStatus deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
    {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        // Any integer outside -1..5 maps to null.
        return createFromRaw(tmpVal);
    }

    public static PortalStatus createFromRaw(Integer rawValue)
    {
        PortalStatus tmpVal = null;

        // The case -1 makes a negative wire value decode to Invalid. A null rawValue throws
        // NullPointerException on unboxing, and an unmatched number such as 6 returns null.
        switch(rawValue) {
        case -1:
            tmpVal = Invalid;
            break;

        case 0:
            tmpVal = NotChecked;
            break;

        case 1:
            tmpVal = Blocked;
            break;

        case 2:
            tmpVal = Failed;
            break;

        case 3:
            tmpVal = Checking;
            break;

        case 4:
            tmpVal = Cleared;
            break;

        case 5:
            tmpVal = None;
            break;

        }

        return tmpVal;
    }

    public void serializeEnum(OutputStream writeTo, int fieldId)
            throws IOException, CodecException
    {
            // Invalid is written as the integer -1, so the codec's integer encoding must carry
            // negative values.
            Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString()
    {
        // Each constant has a case, so this fallback is only the starting value.
        String name = "Unknown";

        switch(this) {
        case Invalid: name = "Invalid"; break;
        case NotChecked: name = "NotChecked"; break;
        case Blocked: name = "Blocked"; break;
        case Failed: name = "Failed"; break;
        case Checking: name = "Checking"; break;
        case Cleared: name = "Cleared"; break;
        case None: name = "None"; break;


        }

        return name;
    }

}
