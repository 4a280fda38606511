/*
 * Encodes a location source as an integer on the wire. deserializeEnum reads the integer with
 * Codec.readInteger and maps it through createFromRaw, and serializeEnum writes the stored number
 * with Codec.appendField.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum LocationProvider {

Unknown	( 0 ),
GPS	( 1 ),
Network	( 2 );


public static LocationProvider getDefault() {
  return LocationProvider.Unknown;
}

public static LocationProvider deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
  Integer tmpVal = Codec.readInteger(hdr, readBuffer);
  return LocationProvider.createFromRaw(tmpVal);
}

public static LocationProvider createFromRaw(Integer rawValue)
{
  // Values other than 0, 1 and 2 return null, and a null argument throws NullPointerException when
  // the switch unboxes it.
  switch (rawValue) {

  case 0: return LocationProvider.Unknown;
  case 1: return LocationProvider.GPS;
  case 2: return LocationProvider.Network;
  }

  return null;
}

public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
  Codec.appendField(writeTo, this.value, fieldId);
}

@Override
public String toString() {
  switch (this) {

  case Unknown: return "Unknown";
  case GPS: return "GPS";
  case Network: return "Network";
  }

  return "Unknown";
}

/**
 * The serialized number comes from this field; it equals each ordinal here, but the code never
 * relies on that.
 */
private final Integer value;

private LocationProvider (int value) {

  this.value = value;
}

}
