package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LogType enum.
 */

public enum LogType {
    /**
     * The raw values are 0, 1 and 3. Any other value, 2 included, does not map to a type.
     */
    InvalidType(0),
    TextMessage(1),
    DiagnosticMessage(3),
    ;

    /**
     * Returns the value that should be used by default, if the field has not been set
     */
    public static LogType getDefault() {
        return InvalidType;
    }

    /**
     * Creates a new enum value from a buffer
     */
    public static LogType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Creates a new enum value from an underlying value
     */
    public static LogType createFromRaw(Integer rawValue) {
        // An unrecognised raw value returns null. LogMessage reports that case as InvalidData.
        switch (rawValue.intValue()) {
            case 0: return InvalidType;
            case 1: return TextMessage;
            case 3: return DiagnosticMessage;
            default: return null;
        }
    }

    /**
     * Serializes the enumeration to a stream
     */
    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
        // The type is written as its raw integer, for example 3 for DiagnosticMessage.
        Codec.appendField(writeTo, value, fieldId);
    }

    /**
     * Returns the name of the value, for easier readability / debugging.
     * @return The name of the value, for easier readability / debugging.
     */
    @Override
    public String toString() {
        switch (this) {
        case InvalidType:
            return "InvalidType";
        case TextMessage:
            return "TextMessage";
        case DiagnosticMessage:
            return "DiagnosticMessage";
        default:
            return "Unknown";
        }
    }

    /**
     * Returns the value stored in this enumeration, that can be serialized.
     */
    private final Integer value;

    /**
     * Private enum constructor
     */
    private LogType(int value) {
        this.value = value;
    }
}
