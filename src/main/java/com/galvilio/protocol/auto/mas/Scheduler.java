/*
 * Maps each scheduler kind to an integer wire code and back. deserializeEnum reads an integer
 * field through Codec and passes it to createFromRaw, which returns null for any code it does not
 * list; the config classes turn that null into an InvalidData error. serializeEnum writes the
 * stored code under whatever field id the caller passes, so one enum serves several fields.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum Scheduler {
    InvalidScheduler(0),
    Drop(1),
    SimpleHash(2),
    Seamless(3),
    Hash(4),
    Replication(5),
    RoundRobin(6),
    ThresholdSeamless(7),
    Priority0(15),
    Priority1(16),
    Priority2(17),
    Priority3(18),
    Priority4(19),
    Priority5(20);

    /**
     * Returns code 0, whereas MasClientStandAloneConfig.getDefaultScheduler falls back to Seamless
     * when its field is unset.
     */
    public static Scheduler getDefault() {
        return InvalidScheduler;
    }

    public static Scheduler deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        Integer rawValue = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(rawValue);
    }

    /**
     * The switch repeats each constructor code by hand, so a new constant needs a matching case
     * here. Codes 8 to 14, negative codes and codes above 20 map to null; for example, 9 yields
     * null. Unboxing a null rawValue throws NullPointerException.
     */
    public static Scheduler createFromRaw(Integer rawValue) {
        switch (rawValue) {
            case 0: {
                return InvalidScheduler;
            }

            case 1: {
                return Drop;
            }

            case 2: {
                return SimpleHash;
            }

            case 3: {
                return Seamless;
            }

            case 4: {
                return Hash;
            }

            case 5: {
                return Replication;
            }

            case 6: {
                return RoundRobin;
            }

            case 7: {
                return ThresholdSeamless;
            }

            case 15: {
                return Priority0;
            }

            case 16: {
                return Priority1;
            }

            case 17: {
                return Priority2;
            }

            case 18: {
                return Priority3;
            }

            case 19: {
                return Priority4;
            }

            case 20: {
                return Priority5;
            }

            default: {
                return null;
            }
        }
    }

    /**
     * Writes the numeric code rather than the name, so Seamless goes out as 3.
     */
    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        switch (this) {
            case InvalidScheduler: return "InvalidScheduler";
            case Drop: return "Drop";
            case SimpleHash: return "SimpleHash";
            case Seamless: return "Seamless";
            case Hash: return "Hash";
            case Replication: return "Replication";
            case RoundRobin: return "RoundRobin";
            case ThresholdSeamless: return "ThresholdSeamless";
            case Priority0: return "Priority0";
            case Priority1: return "Priority1";
            case Priority2: return "Priority2";
            case Priority3: return "Priority3";
            case Priority4: return "Priority4";
            case Priority5: return "Priority5";
            default: return "Unknown";
        }
    }

    /**
     * Holds the wire code from each constant's declaration; serializeEnum writes it.
     */
    private final Integer value;
    private Scheduler(int value) {
        this.value = value;
    }
}
