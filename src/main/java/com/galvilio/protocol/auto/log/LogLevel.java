package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LogLevel enum.
 */

public enum LogLevel {
    /**
     * The raw values are not contiguous: 11 to 14 for the debug levels, then 31, 41, 51 and 61.
     * Invalid uses -1 and is the default.
     */
    Invalid(-1),
    Debug4(11),
    Debug3(12),
    Debug2(13),
    Debug(14),
    Info(31),
    Warning(41),
    Error(51),
    FatalError(61),
    ;

    /**
     * Returns the value that should be used by default, if the field has not been set
     */
    public static LogLevel getDefault() {
        return Invalid;
    }

    /**
     * Creates a new enum value from a buffer
     */
    public static LogLevel deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Creates a new enum value from an underlying value
     */
    public static LogLevel createFromRaw(Integer rawValue) {
        // A raw value with no matching level returns null, not Invalid. For example, a raw 20
        // gives null. A null rawValue throws a NullPointerException.
        switch (rawValue.intValue()) {
            case -1: return Invalid;
            case 11: return Debug4;
            case 12: return Debug3;
            case 13: return Debug2;
            case 14: return Debug;
            case 31: return Info;
            case 41: return Warning;
            case 51: return Error;
            case 61: return FatalError;
            default: return null;
        }
    }

    /**
     * Serializes the enumeration to a stream
     */
    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
        // The level is written as its raw Integer, for example 41 for Warning, not as its name.
        Codec.appendField(writeTo, value, fieldId);
    }

    /**
     * Returns the name of the value, for easier readability / debugging.
     * @return The name of the value, for easier readability / debugging.
     */
    @Override
    public String toString() {
        switch (this) {
        case Invalid:
            return "Invalid";
        case Debug4:
            return "Debug4";
        case Debug3:
            return "Debug3";
        case Debug2:
            return "Debug2";
        case Debug:
            return "Debug";
        case Info:
            return "Info";
        case Warning:
            return "Warning";
        case Error:
            return "Error";
        case FatalError:
            return "FatalError";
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
    private LogLevel(int value) {
        this.value = value;
    }
}
