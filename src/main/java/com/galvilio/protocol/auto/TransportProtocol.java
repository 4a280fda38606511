/*
 * Encodes a transport protocol as an integer on the wire. deserializeEnum reads the integer with
 * Codec.readInteger and maps it through createFromRaw, and serializeEnum writes the stored number
 * with Codec.appendField.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum TransportProtocol {

/**
 * Invalid at -1 is what getDefault returns. UDP is 0 although its ordinal is 1, so the encoding
 * depends on these explicit numbers, not on declaration order.
 */
Invalid	( -1 ),
UDP	( 0 ),
TCP	( 1 );


public static TransportProtocol getDefault() {
  return TransportProtocol.Invalid;
}

public static TransportProtocol deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
  Integer tmpVal = Codec.readInteger(hdr, readBuffer);
  return TransportProtocol.createFromRaw(tmpVal);
}

public static TransportProtocol createFromRaw(Integer rawValue)
{
  // Any value besides -1, 0 and 1 yields null, and a null argument throws NullPointerException
  // when the switch unboxes it.
  switch (rawValue) {

  case -1: return TransportProtocol.Invalid;
  case 0: return TransportProtocol.UDP;
  case 1: return TransportProtocol.TCP;
  }

  return null;
}

public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
  Codec.appendField(writeTo, this.value, fieldId);
}

@Override
public String toString() {
  switch (this) {

  case Invalid: return "Invalid";
  case UDP: return "UDP";
  case TCP: return "TCP";
  }

  return "Unknown";
}

private final Integer value;

private TransportProtocol (int value) {

  this.value = value;
}

}
