/*
 * Defines the interface status values and their fixed integer wire codes, -1 to 3. Decoding reads
 * an integer field and maps it back through createFromRaw, and encoding writes the code with
 * Codec.appendField.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum IfaceStatus
{
	/**
	 * Invalid carries code -1 and is what getDefault returns.
	 */
	Invalid(-1),
	/**
	 * Interface is disconnected.
	 */
    Disconnected(0),
    /**
     * Interface is waiting.
     */
    Waiting(1),
    /**
     * Interface is trying to connect.
     */
    Connecting(2),

    /**
     * Interface is connected.
     */
    Connected(3);

    private final Integer value;

    public static IfaceStatus getDefault()
    {
        return Invalid;
    }

    public static IfaceStatus deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        Integer raw = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(raw);
    }

    public static IfaceStatus createFromRaw(Integer rawValue)
    {
        // Codes outside -1 to 3 yield null rather than an exception, and callers decide how to
        // treat that; IfaceState, for example, raises InvalidData.
        switch (rawValue)
        {
            case -1: return Invalid;
            case 0: return Disconnected;
            case 1: return Waiting;
            case 2: return Connecting;
            case 3: return Connected;
            default: return null;
        }
    }

    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException
    {
        // Writes the numeric code, not the name, so code 3 goes out for Connected.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString()
    {
        switch (this)
        {
            case Invalid: return "Invalid";
            case Disconnected: return "Disconnected";
            case Waiting: return "Waiting";
            case Connecting: return "Connecting";
            case Connected: return "Connected";
            default: return "Unknown";
        }
    }

    private IfaceStatus(int value)
    {
        this.value = value;
    }
}
