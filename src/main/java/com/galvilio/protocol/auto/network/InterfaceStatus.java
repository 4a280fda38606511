/*
 * Converts between interface status numbers 0 to 4 and enum constants for the field codec.
 * deserializeEnum reads an integer field and maps it through createFromRaw, and serializeEnum
 * writes the constant's stored number back under a field id chosen by the caller.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface status enumerator
 *
 */
public enum InterfaceStatus {
    /**
     * Unknown status
     */
    Unknown(0),

    /**
     * Interface enabled
     */
    Enabled(1),

    /**
     * Interface disabled
     */
    Disabled(2),

    /**
     * Connected: interface is enabled and has an IP address
     */
    Connected(3),

    /**
     * Usable: interface is connected and usable for the client
     */
    Usable(4)
    ;

    /**
     * Stored boxed as Integer, which serializeEnum hands directly to Codec.appendField.
     */
    private final Integer value;

    InterfaceStatus(int value)
    {
        this.value = value;
    }

    public static InterfaceStatus getDefault()
    {
        return Unknown;
    }

    public static InterfaceStatus deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
    {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        // A number outside 0..4 comes back as null rather than as an exception, so callers must
        // check the result.
        return createFromRaw(tmpVal);
    }

    public static InterfaceStatus createFromRaw(Integer rawValue)
    {
        InterfaceStatus tmpVal = null;

        // Switching on the boxed rawValue unboxes it, so a null argument throws
        // NullPointerException. An unmatched number leaves tmpVal null; for example, 7 returns
        // null.
        switch(rawValue) {
        case 0:
            tmpVal = Unknown;
            break;

        case 1:
            tmpVal = Enabled;
            break;

        case 2:
            tmpVal = Disabled;
            break;

        case 3:
            tmpVal = Connected;
            break;

        case 4:
            tmpVal = Usable;
            break;

        }

        return tmpVal;
    }

    public void serializeEnum(OutputStream writeTo, int fieldId)
            throws IOException, CodecException
    {
            Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString()
    {
        // Every constant has its own case, so this starting value is never returned.
        String name = "Unknown";

        switch(this) {
        case Unknown: name = "Unknown"; break;
        case Enabled: name = "Enabled"; break;
        case Disabled: name = "Disabled"; break;
        case Connected: name = "Connected"; break;
        case Usable: name = "Usable"; break;


        }

        return name;
    }

}
