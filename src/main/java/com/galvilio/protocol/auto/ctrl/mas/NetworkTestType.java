/*
 * Maps the network test type between its enum constants and the raw integers used on the wire,
 * where -1 is Invalid and 0 is VoIP. Decoding returns null for any other raw value, so callers
 * must check the result.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum NetworkTestType {
  Invalid(-1),
  VoIP(0);

  private final Integer value;

  public static NetworkTestType getDefault() {
    return Invalid;
  }

  public static NetworkTestType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException {
    Integer tmpVal = Codec.readInteger(hdr, readBuffer);
    return createFromRaw(tmpVal);
  }

  public static NetworkTestType createFromRaw(Integer rawValue) {
    // An unrecognised value such as 5 yields null, leaving the choice of error to the caller.
    switch (rawValue) {
      case -1:
        return Invalid;

      case 0:
        return VoIP;

      default:
        return null;
    }
  }

  public void serializeEnum(OutputStream writeTo, int fieldId)
    throws IOException, CodecException {
    Codec.appendField(writeTo, this.value, fieldId);
  }

  public String toString() {
    switch (this) {
      case Invalid:
        return "Invalid";

      case VoIP:
        return "VoIP";

      default:
        return "Unknown";
    }
  }

  private NetworkTestType(int value) {
    this.value = value;
  }
}
