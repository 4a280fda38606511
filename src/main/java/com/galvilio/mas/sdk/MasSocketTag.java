/*
 * Maps socket tag names to the integer codes passed to the socket implementation, and back again.
 * fromInt looks the code up in a map built once from values().
 */
package com.galvilio.mas.sdk;

import java.util.HashMap;
import java.util.Map;

public enum MasSocketTag
{
  Default                 ( 0 ),
  Seamless                ( 1 ),
  HighPrioritySeamless    ( 2 ),
  Replication             ( 3 ),
  HighPriorityReplication ( 4 ),
  BandwidthAggregation    ( 5 ),
  PreferWiFi              ( 6 ),
  PreferMobile            ( 7 ),
  ThresholdSeamless       ( 8 );

  private static final Map<Integer, MasSocketTag> valMap = new HashMap<>();

  static
  {
    for (MasSocketTag t : MasSocketTag.values())
    {
      valMap.put(t.value(), t);
    }
  }

  private final int value;

  public static MasSocketTag fromInt(int i)
  {
    MasSocketTag type = MasSocketTag.valMap.get(i);

    // An unknown code, such as 42, becomes Default instead of failing.
    if (type == null)
    {
      return MasSocketTag.Default;
    }

    return type;
  }

  private MasSocketTag(int value)
  {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
