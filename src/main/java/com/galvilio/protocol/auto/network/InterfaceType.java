/*
 * Converts between interface type numbers 0 to 5 and enum constants for the field codec. Reading
 * goes through Codec.readInteger and then createFromRaw. Writing emits the constant's stored
 * number under the field id the caller passes. getDefault supplies Unknown (0).
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface type enumerator
 *
 */
public enum InterfaceType {
    /**
     * Unknown interface type
     */
    Unknown(0),

    /**
     * Ethernet interface
     */
    Ethernet(1),

    /**
     * Wi-Fi interface
     */
    WiFi(2),

    /**
     * Mobile interface
     */
    Mobile(3),

    /**
     * Mobile LTE interface
     */
    MobileLTE(4),

    /**
     * DSRC interface
     */
    DSRC(5)
    ;

    /**
     * The number written on the wire. Encoding and decoding use the same numbers, because
     * createFromRaw's cases repeat the constructor arguments.
     */
    private final Integer value;

    InterfaceType(int value)
    {
        this.value = value;
    }

    public static InterfaceType getDefault()
    {
        return Unknown;
    }

    public static InterfaceType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
    {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        // If the integer read is 6 or any other number not listed, the result is null, not
        // Unknown.
        return createFromRaw(tmpVal);
    }

    public static InterfaceType createFromRaw(Integer rawValue)
    {
        InterfaceType tmpVal = null;

        // A null rawValue throws NullPointerException here, because the switch unboxes it.
        switch(rawValue) {
        case 0:
            tmpVal = Unknown;
            break;

        case 1:
            tmpVal = Ethernet;
            break;

        case 2:
            tmpVal = WiFi;
            break;

        case 3:
            tmpVal = Mobile;
            break;

        case 4:
            tmpVal = MobileLTE;
            break;

        case 5:
            tmpVal = DSRC;
            break;

        }

        return tmpVal;
    }

    public void serializeEnum(OutputStream writeTo, int fieldId)
            throws IOException, CodecException
    {
            // Only the number is written, never the name, so renaming a constant leaves the
            // encoding unchanged.
            Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString()
    {
        // toString returns the exact constant names, so changing a name here alters printed output
        // only.
        String name = "Unknown";

        switch(this) {
        case Unknown: name = "Unknown"; break;
        case Ethernet: name = "Ethernet"; break;
        case WiFi: name = "WiFi"; break;
        case Mobile: name = "Mobile"; break;
        case MobileLTE: name = "MobileLTE"; break;
        case DSRC: name = "DSRC"; break;


        }

        return name;
    }

}
